/*
 * Finds package archive files (.apk, .xapk, .apks, .aab) on external storage and splits them into
 * two lists: archives whose package and version name AppUtils.isPackageVersionEqual matches, and
 * all others. Both lists are shown as two expanded groups in a RecyclerView through GroupAdapter,
 * and the user can delete the files. A ScanTask walks the folders on a background thread via
 * scanDirectory, filling its own lists. On the main thread it appends them to mainItems and
 * otherItems, and showResults then sorts and reveals them. openItem records the section and
 * position of the item in the detail dialog, which deleteCurrentItem and refreshAfterResult later
 * act on.
 */
package bralarix.cleanmaster.batterysaver.batterydoctor.appmanage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.rey.material.widget.FrameLayout;

import appinfo.AppInfo;
import appinfo.AppInfoSection;

import app.dialog.DialogManager;
import app.dialog.FontManager;
import app.dialog.AppUtils;

import appslist.GroupAdapter;

import bralarix.cleanmaster.batterysaver.batterydoctor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class ApkFilesFragment extends Fragment {
    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the fragment is created. openItem passes it to the detail dialog, and every result, whatever
     * its code, runs refreshAfterResult.
     */
    public final ActivityResultLauncher<Intent> resultLauncher = this.registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        result -> this.refreshAfterResult(result)
    );
    private Activity activity;
    private PackageManager packageManager;
    private LottieAnimationView loadingView;
    private RecyclerView recyclerView;
    private GroupAdapter adapter;
    private FrameLayout cleanButton;
    private DialogManager cleanManager;
    /**
     * Set on the background thread in doInBackground and cleared in onPostExecute; reloadApps
     * reads it so it does not start a second scan.
     */
    private boolean scanning = false;
    /**
     * mainItems and otherItems are the same objects handed to the two AppInfoSection groups in
     * onCreateView, so they are changed in place with clear, addAll and remove.
     */
    private ArrayList<AppInfo> mainItems = new ArrayList<>();
    private ArrayList<AppInfo> otherItems = new ArrayList<>();
    private ArrayList<AppInfoSection> groups = new ArrayList<>();
    /**
     * Held for the whole folder walk so that two tasks never write through scanMainItems and
     * scanOtherItems at once.
     */
    private final Object scanLock = new Object();
    /**
     * Pointed at the running task's own lists before each walk; scanDirectory writes through these
     * fields.
     */
    private ArrayList<AppInfo> scanMainItems = new ArrayList<>();
    private ArrayList<AppInfo> scanOtherItems = new ArrayList<>();
    /**
     * position and showingMain are set by openItem and read later by deleteCurrentItem and
     * refreshAfterResult.
     */
    private int position;
    private boolean showingMain = true;
    private boolean sortDescending = false;

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_clean) {
                // Counts selections across both groups; for example, two selected in mainItems and
                // one in otherItems gives 3. The dialog opens only when the count is above zero.
                int selectedCount = 0;
                for (AppInfo info : mainItems) {
                    if (info.selected) selectedCount++;
                }
                for (AppInfo info : otherItems) {
                    if (info.selected) selectedCount++;
                }
                if (selectedCount > 0) {
                    cleanManager.showApkDeleteDialog(ApkFilesFragment.this, selectedCount);
                }
            }
        }
    };

    /**
     * Returns false for a null path; otherwise returns File.delete's result, which is false when
     * the file is missing or could not be removed.
     */
    private boolean deleteFile(String path) {
        File f = null;
        if (path != null) {
            f = new File(path);
        }
        if (f != null) {
            return f.delete();
        }
        return false;
    }

    // Recursively collects package archives; those whose version is installed go to mainItems.
    private void scanDirectory(String path) {
        if (path != null) {
            File dir = new File(path);
            // listFiles returns null when the path is not a readable directory, which ends this
            // branch of the walk.
            if (dir.listFiles() != null) {
                for (File file : dir.listFiles()) {
                    if (file != null) {
                        // Non-directories and hidden entries are checked by extension, so a hidden
                        // folder is never entered; only visible folders recurse.
                        if (!file.isDirectory() || file.isHidden()) {
                            if (file.getName().endsWith(".apk") || file.getName().endsWith(".xapk")
                                || file.getName().endsWith(".apks") || file.getName().endsWith(".aab")) {
                                // Returns null when the file cannot be parsed as an APK; those
                                // files go to the else branch below.
                                PackageInfo pi = packageManager.getPackageArchiveInfo(file.getAbsolutePath(), 0);
                                if (pi != null) {
                                    // The archive path must be set on applicationInfo so that
                                    // loadIcon and loadLabel can read resources from a package
                                    // that is not installed.
                                    pi.applicationInfo.sourceDir = file.getAbsolutePath();
                                    pi.applicationInfo.publicSourceDir = file.getAbsolutePath();
                                    if (AppUtils.isPackageVersionEqual(pi.packageName, pi.versionName, activity)) {
                                        scanMainItems.add(new AppInfo(
                                            pi.applicationInfo.loadIcon(packageManager),
                                            pi.packageName,
                                            pi.applicationInfo.loadLabel(packageManager),
                                            pi.versionName,
                                            file.getAbsolutePath(),
                                            file.length(),
                                            file.getPath()
                                        ));
                                    } else {
                                        scanOtherItems.add(new AppInfo(
                                            pi.applicationInfo.loadIcon(packageManager),
                                            pi.packageName,
                                            pi.applicationInfo.loadLabel(packageManager),
                                            pi.versionName,
                                            file.getAbsolutePath(),
                                            file.length(),
                                            file.getPath()
                                        ));
                                    }
                                } else {
                                    // Unparsable archives are labelled with the last path segment;
                                    // for "/storage/emulated/0/Download/game.xapk" the label is
                                    // "game.xapk". Icon is null and package and version are empty.
                                    String[] parts = file.getPath().split("/");
                                    scanOtherItems.add(new AppInfo(
                                        null, "", parts[parts.length - 1], "", file.getAbsolutePath(), file.length(), file.getPath()
                                    ));
                                }
                            }
                        } else {
                            // Recursion has no depth limit; each visible subfolder is walked in
                            // full.
                            scanDirectory(file.toString());
                        }
                    }
                }
            }
        }
    }

    // Moves items that became installed after the launched activity returned.
    private void refreshAfterResult(ActivityResult result) {
        // Acts only when the last opened item came from otherItems.
        if (!showingMain) {
            for (int i = 0; i < otherItems.size(); i++) {
                if (AppUtils.isPackageVersionEqual(
                    otherItems.get(i).packageName, otherItems.get(i).versionName, activity)) {
                    ActivityApplicationManager.isPermissionChecked = true;
                    mainItems.add(otherItems.get(i));
                    otherItems.remove(i);
                    // Steps the index back after a removal so the element that shifted into slot i
                    // is checked. Removing index 2 moves index 3 into 2.
                    i--;
                }
            }
            // Only mainItems is re-sorted, because it gained entries; removals leave otherItems in
            // order.
            if (sortDescending) {
                Collections.sort(mainItems, new comparator.DescendingComparator());
            } else {
                Collections.sort(mainItems, new comparator.AscendingComparator());
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void setSortOrder(boolean descending) {
        sortDescending = descending;
        // Before onCreateView there is no adapter, so only the flag is stored; showResults applies
        // it after the first scan.
        if (adapter == null) return;
        if (descending) {
            Collections.sort(mainItems, new comparator.DescendingComparator());
            Collections.sort(otherItems, new comparator.DescendingComparator());
        } else {
            Collections.sort(mainItems, new comparator.AscendingComparator());
            Collections.sort(otherItems, new comparator.AscendingComparator());
        }
        adapter.notifyDataSetChanged();
    }

    public static ApkFilesFragment newInstance() {
        Bundle bundle = new Bundle();
        ApkFilesFragment fragment = new ApkFilesFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void reloadApps() {
        // Shows the loading animation and empties both lists so the next scan's results replace,
        // not extend, the old ones. If a scan is already running, none starts and that scan's
        // results fill the emptied lists.
        loadingView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        if (mainItems != null) mainItems.clear();
        if (otherItems != null) otherItems.clear();
        if (!scanning) {
            new ScanTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void showResults() {
        try {
            if (sortDescending) {
                Collections.sort(mainItems, new comparator.DescendingComparator());
                Collections.sort(otherItems, new comparator.DescendingComparator());
            } else {
                Collections.sort(mainItems, new comparator.AscendingComparator());
                Collections.sort(otherItems, new comparator.AscendingComparator());
            }
            // With no items, img_no_item is looked up in the activity's view tree, not this
            // fragment's root view. Any exception in this method is printed and dropped.
            if (mainItems.size() > 0 || otherItems.size() > 0) {
                loadingView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                updateCleanButton();
                // The slide-in animation plays only the first time the button becomes visible.
                if (cleanButton.getVisibility() != View.VISIBLE) {
                    Animation anim = AnimationUtils.loadAnimation(activity, R.anim.anim_button_move_up_fade_in);
                    cleanButton.setVisibility(View.VISIBLE);
                    cleanButton.startAnimation(anim);
                }
            } else {
                loadingView.setVisibility(View.GONE);
                activity.findViewById(R.id.img_no_item).setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the enabled background as soon as one selected item is found in either group; otherwise
     * it uses the disabled one.
     */
    public void updateCleanButton() {
        for (AppInfo info : mainItems) {
            if (info.selected) {
                cleanButton.setBackgroundResource(R.drawable.bg_button_app_manager);
                cleanButton.requestLayout();
                return;
            }
        }
        for (AppInfo info : otherItems) {
            if (info.selected) {
                cleanButton.setBackgroundResource(R.drawable.bg_button_app_manager);
                cleanButton.requestLayout();
                return;
            }
        }
        cleanButton.setBackgroundResource(R.drawable.bg_button_app_manager_disable);
        cleanButton.requestLayout();
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frangment_apps_apk_file, container, false);
        activity = this.getActivity();
        packageManager = activity.getPackageManager();
        loadingView = rootView.findViewById(R.id.progress_loading);
        recyclerView = rootView.findViewById(R.id.expandable_recycler_view);
        // Group index 0 wraps mainItems and index 1 wraps otherItems; openItem's sectionType
        // follows this order.
        groups.add(new AppInfoSection("", mainItems));
        groups.add(new AppInfoSection("", otherItems));
        adapter = new GroupAdapter(activity, this, groups);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.expandGroup(0);
        adapter.expandGroup(1);

        cleanButton = rootView.findViewById(R.id.btn_clean);
        cleanButton.setOnClickListener(clickListener);
        TextView cleanText = rootView.findViewById(R.id.tv_clean);
        FontManager.applyProductSansBold(activity, cleanText);

        cleanManager = new DialogManager(getActivity());
        // Without storage permission no scan starts here; startScan starts one separately.
        if (AppUtils.hasStoragePermission(getContext())) {
            new ScanTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        ((ActivityApplicationManager) activity).setPrimarySortListener(this::setSortOrder);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lists are nulled here; ScanTask.onPostExecute checks for null so a late scan does not
        // append to them.
        if (mainItems != null) {
            mainItems.clear();
            mainItems = null;
        }
        if (otherItems != null) {
            otherItems.clear();
            otherItems = null;
        }
        if (groups != null) {
            groups.clear();
            groups = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("dev.tm", "onResume 2");
        // Consumes the host activity's static flag, so the rescan runs once per set.
        if (ActivityApplicationManager.isRefreshPending) {
            ActivityApplicationManager.isRefreshPending = false;
            activity.findViewById(R.id.img_no_item).setVisibility(View.INVISIBLE);
            reloadApps();
        }
    }

    /**
     * Deletes the file behind the item recorded by openItem. The row is removed only when deletion
     * succeeds.
     */
    public void deleteCurrentItem() {
        if (showingMain) {
            if (deleteFile(mainItems.get(position).path)) {
                mainItems.remove(position);
                adapter.notifyDataSetChanged();
            }
        } else {
            if (deleteFile(otherItems.get(position).path)) {
                otherItems.remove(position);
                adapter.notifyDataSetChanged();
            }
        }
        updateCleanButton();
    }

    public void deleteSelectedItems() {
        // Failed deletions are ignored. The rescan in reloadApps rebuilds both lists from what is
        // left on disk.
        for (AppInfo info : mainItems) {
            if (info != null && info.selected) {
                deleteFile(info.path);
            }
        }
        for (AppInfo info : otherItems) {
            if (info != null && info.selected) {
                deleteFile(info.path);
            }
        }
        reloadApps();
    }

    public void openItem(int sectionType, int index) {
        position = index;
        // showingMain is false only for sectionType 1, while the item is read from mainItems only
        // for sectionType 0.
        showingMain = sectionType != 1;
        cleanManager.showApkDetail(this,
            sectionType == 0 ? mainItems.get(index) : otherItems.get(index),
            showingMain, resultLauncher);
    }

    public void startScan() {
        // Skips the scanning check and the clearing that reloadApps does, so its results are
        // appended to what the lists already hold.
        new ScanTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("StaticFieldLeak")
    public class ScanTask extends AsyncTask<Void, String, HashMap<String, HashMap<String, ArrayList<String>>>> {
        /**
         * Each task fills its own lists, and the adapter's lists change only on the main thread in
         * onPostExecute.
         */
        private final ArrayList<AppInfo> foundMain = new ArrayList<>();
        private final ArrayList<AppInfo> foundOther = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected HashMap<String, HashMap<String, ArrayList<String>>> doInBackground(Void... params) {
            scanning = true;
            try {
                // A second task waits here until the first finishes its walk, then points the
                // shared fields at its own lists.
                synchronized (scanLock) {
                    scanMainItems = foundMain;
                    scanOtherItems = foundOther;
                    // The SD card path is walked first, then primary external storage. If the SD
                    // path is null, scanDirectory does nothing.
                    scanDirectory(AppUtils.getExternalSdCardPath(activity));
                    scanDirectory(Environment.getExternalStorageDirectory().toString());
                }
                publishProgress("");
                // Adds a 500 ms pause after the walk before onPostExecute runs.
                SystemClock.sleep(500L);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
        }

        @Override
        protected void onPostExecute(HashMap<String, HashMap<String, ArrayList<String>>> result) {
            super.onPostExecute(result);
            scanning = false;
            // The lists are null after onDestroy; appending is skipped then, but showResults still
            // runs.
            if (mainItems != null && otherItems != null) {
                mainItems.addAll(foundMain);
                otherItems.addAll(foundOther);
            }
            showResults();
        }
    }
}
