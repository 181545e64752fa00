/*
 * Shows installed apps in two groups, user apps without the system flag first and system apps
 * second, and lets the user uninstall selected user apps one after another. Two AsyncTasks read
 * the package list on worker threads, post each AppInfo to the UI thread and fill in its storage
 * sizes. When the last entry's size step runs, they call updateList to sort the lists and reveal
 * them. The uninstall button and both result launchers share selectedPosition, the user-list index
 * whose outcome is checked when a launched screen returns. The sort order comes from the host
 * activity through setSortOrder, and updateList reuses it.
 */
package bralarix.cleanmaster.batterysaver.batterydoctor.appmanage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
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

import appslist.AppListAdapter;

import appinfo.ContentSection;

import app.dialog.AppUtils;
import app.dialog.FontManager;

import bralarix.cleanmaster.batterysaver.batterydoctor.R;

import java.io.IOException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import o5.AppNameComparator;
import o5.AppSizeComparator;

import v5.AppInfo;

/**
 * The host must be ActivityApplicationManager: onCreateView and openSystemAppDetails cast the
 * activity to it without a guard, so any other host throws ClassCastException there.
 */
public class AppManageFragment extends Fragment {
    private Activity activity;
    private RecyclerView recyclerView;
    private FrameLayout uninstallButton;
    private LottieAnimationView loadingAnimation;
    private TextView loadingPercentView;
    /**
     * Both tasks share this flag. Each sets it true when its background work starts and false in
     * its onPostExecute, and reload starts new tasks only when it reads false.
     */
    private boolean loading = false;
    /**
     * When true, both lists are sorted with AppSizeComparator, otherwise with AppNameComparator.
     * Only setSortOrder changes it.
     */
    private boolean sortDescending = false;
    /**
     * Built in onCreateView as two sections around userApps and systemApps, in that order, and
     * handed to the adapter.
     */
    private ArrayList<ContentSection> groups = new ArrayList<>();
    private ArrayList<AppInfo> userApps = new ArrayList<>();
    private ArrayList<AppInfo> systemApps = new ArrayList<>();
    private AppListAdapter adapter;
    /**
     * Index into userApps of the entry whose uninstall or details screen was launched last. Both
     * result callbacks read it to decide which entry to check and possibly remove.
     */
    private int selectedPosition;

    /**
     * Attaches an empty Bundle so getArguments returns a non-null value.
     */
    public static AppManageFragment newInstance() {
        Bundle args = new Bundle();
        AppManageFragment fragment = new AppManageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Starts both loaders on the thread pool executor so user and system apps load in parallel
     * rather than one after the other on AsyncTask's serial default executor. Unlike reload, it
     * neither checks loading nor clears the lists.
     */
    public void loadApps() {
        new UserAppsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new SystemAppsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Puts the screen back into its loading state and empties both lists in place before starting
     * fresh loads. If a load is still flagged as running, the lists are cleared but no new tasks
     * start.
     */
    private void reload() {
        loadingAnimation.setVisibility(View.VISIBLE);
        loadingPercentView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        if (userApps != null) {
            userApps.clear();
        }

        if (systemApps != null) {
            systemApps.clear();
        }

        if (!loading) {
            new UserAppsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new SystemAppsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Sorts both lists in the current order. Once either list holds an entry, it swaps the loading
     * views for the list and refreshes the adapter; with both lists empty the loading views stay
     * up. Any exception, such as one from a list already nulled by onDestroy, is printed and
     * ignored.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void updateList() {
        try {
            if (sortDescending) {
                Collections.sort(userApps, new AppSizeComparator());
                Collections.sort(systemApps, new AppSizeComparator());
            } else {
                Collections.sort(userApps, new AppNameComparator());
                Collections.sort(systemApps, new AppNameComparator());
            }
            if (userApps.size() > 0 || systemApps.size() > 0) {
                loadingAnimation.setVisibility(View.GONE);
                loadingPercentView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                updateUninstallButton();
                // The move-up fade-in animation plays only the first time the button is revealed;
                // later calls leave it as it is.
                if (uninstallButton.getVisibility() != View.VISIBLE) {
                    Animation anim_move_up = AnimationUtils.loadAnimation(activity, R.anim.anim_button_move_up_fade_in);
                    uninstallButton.setVisibility(View.VISIBLE);
                    uninstallButton.startAnimation(anim_move_up);
                }

                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @SuppressLint("NotifyDataSetChanged")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_apps_manager, container, false);

        activity = getActivity();
        loadingAnimation = rootView.findViewById(R.id.progress_loading);
        loadingPercentView = rootView.findViewById(R.id.tv_loading_percent);
        uninstallButton = rootView.findViewById(R.id.btn_uninstall);
        uninstallButton.setOnClickListener(clickListener);

        FontManager fontManager = new FontManager(activity);
        fontManager.applyProductSansBold(rootView.findViewById(R.id.tv_uninstall));
        fontManager.applyProductSansBold(rootView.findViewById(R.id.tv_loading_percent));
        recyclerView = rootView.findViewById(R.id.expandable_recycler_view);
        // User apps form group 0 and system apps group 1, so expandGroup(0) below opens only the
        // user group.
        groups.add(new ContentSection("", userApps));
        groups.add(new ContentSection("", systemApps));

        adapter = new AppListAdapter(activity, this, groups);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.expandGroup(0);

        // Loading starts here only if usage-stats access is already granted. Otherwise the loading
        // views stay until a later reload, such as the one onResume runs when
        // ActivityApplicationManager.isPermissionChecked is set.
        if (AppUtils.hasUsageStatsAccess(getContext())) {
            new UserAppsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            new SystemAppsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        ((ActivityApplicationManager) activity).setSecondarySortListener(descending -> setSortOrder(descending));

        return rootView;
    }

    /**
     * Sets both lists and the groups to null. Tasks still running check for null before adding, so
     * entries they post after this point are discarded.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (userApps != null) {
            userApps.clear();
            userApps = null;
        }

        if (systemApps != null) {
            systemApps.clear();
            systemApps = null;
        }

        if (groups != null) {
            groups.clear();
            groups = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("dev.tag", "onResume 1");
        // The static flag is reset before reloading, so each time it is set causes one reload
        // here.
        if (ActivityApplicationManager.isPermissionChecked) {
            ActivityApplicationManager.isPermissionChecked = false;
            reload();
        }
    }

    /**
     * Only user apps count: the button gets the enabled background if any entry in userApps is
     * selected, and the disabled one otherwise. Only its look changes; clicks still reach
     * onUninstallClicked, where an empty selection launches nothing.
     */
    public void updateUninstallButton() {
        for (AppInfo info : userApps) {
            if (info.selected) {
                uninstallButton.setBackgroundResource(R.drawable.bg_button_app_manager);
                uninstallButton.requestLayout();
                return;
            }
        }
        uninstallButton.setBackgroundResource(R.drawable.bg_button_app_manager_disable);
        uninstallButton.requestLayout();
    }

    /**
     * A method reference stored in a field, so it already exists when onCreateView attaches it.
     */
    private final View.OnClickListener clickListener = this::onUninstallClicked;
    /**
     * Registered in a field initializer because registerForActivityResult must be called before
     * the fragment is created, so both launchers exist before any view does.
     */
    public final ActivityResultLauncher<Intent> detailsLauncher =
        registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onDetailsResult
        );

    /**
     * Launches the system uninstall screen. Its callback decides whether to drop the entry and
     * then moves on to the next selected app.
     */
    public final ActivityResultLauncher<Intent> uninstallLauncher =
        registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onUninstallResult
        );

    /**
     * Passes the system entry and detailsLauncher to the host activity's showInterstitial; pos
     * indexes systemApps directly.
     */
    public void openSystemAppDetails(int pos) {
        ((ActivityApplicationManager) activity).showInterstitial(systemApps.get(pos), detailsLauncher);
    }

    /**
     * Records pos before handing the entry to the activity so that onDetailsResult checks the same
     * entry. An out-of-range pos throws inside the try and is only printed.
     */
    public void openUserAppDetails(int pos) {
        try {
            selectedPosition = pos;
            ((ActivityApplicationManager) activity).showInterstitial(userApps.get(pos), detailsLauncher);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a package: URI for ACTION_DELETE, which asks the system to confirm uninstalling pkg.
     * The outcome comes back through onUninstallResult.
     */
    private void requestUninstall(String pkg) {
        Uri packageUri = Uri.parse("package:" + pkg);
        Intent intent = new Intent(Intent.ACTION_DELETE, packageUri);
        uninstallLauncher.launch(intent);
    }

    /**
     * Launches the uninstall for the first selected user app at or after start, records its index
     * and returns, so only one uninstall screen is open at a time. If nothing is selected from
     * start onward, nothing is launched and the chain ends. With selections at 1 and 3,
     * uninstallFrom(0) launches index 1.
     */
    private void uninstallFrom(int start) {
        for (int i = start; i < userApps.size(); i++) {
            if (userApps.get(i).selected) {
                selectedPosition = i;
                requestUninstall(userApps.get(i).packageName);
                return;
            }
        }
    }

    /**
     * Formats the package's first install time as day, short month and four-digit year, using the
     * default locale and time zone. If the package is not found, it falls back to
     * Date(0).toString(), the epoch in Date's default text form.
     */
    private String formatInstallDate(String packageName) {
        PackageManager pm = activity.getPackageManager();
        String strDate;
        try {
            long timestamp = pm.getPackageInfo(packageName, 0).firstInstallTime;
            DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(timestamp);
            strDate = dateFormat.format(cal.getTime());
        } catch (PackageManager.NameNotFoundException e) {
            Date defaultDate = new Date(0);
            strDate = defaultDate.toString();
        }

        return strDate;
    }

    /**
     * Starts the uninstall chain from the top of the user list. The id check keeps the listener
     * from acting on any other view.
     */
    private void onUninstallClicked(View v) {
        if (v.getId() == R.id.btn_uninstall) {
            uninstallFrom(0);
        }
    }

    /**
     * When a details screen returns, removes the entry at selectedPosition if its package is no
     * longer installed and sets the activity's static isRefreshPending. The bounds check guards
     * against a list that shrank meanwhile. Unlike onUninstallResult, it starts no further
     * uninstall.
     */
    private void onDetailsResult(ActivityResult result) {
        if (selectedPosition < userApps.size()) {
            if (!AppUtils.isPackageInstalledForActivity(userApps.get(selectedPosition).packageName, activity)) {
                ActivityApplicationManager.isRefreshPending = true;
                userApps.remove(selectedPosition);
                adapter.notifyDataSetChanged();
                updateUninstallButton();
            }
        }
    }

    /**
     * Continues the uninstall chain. If the app is gone, its entry is removed, the next entries
     * shift down one index, and the search restarts at the same index. If the app is still
     * installed, for instance because the screen was dismissed, the search resumes one past it.
     * With selections at 1 and 3: once index 1 is removed, the other selection shifts to 2 and
     * uninstallFrom(1) finds it; had index 1 stayed, uninstallFrom(2) would reach index 3.
     */
    private void onUninstallResult(ActivityResult result) {
        if (selectedPosition < userApps.size()) {
            if (!AppUtils.isPackageInstalledForActivity(userApps.get(selectedPosition).packageName, activity)) {
                ActivityApplicationManager.isRefreshPending = true;
                userApps.remove(selectedPosition);
                adapter.notifyDataSetChanged();
                updateUninstallButton();
                uninstallFrom(selectedPosition);
            } else {
                uninstallFrom(selectedPosition + 1);
            }
        }
    }

    /**
     * Loads apps without FLAG_SYSTEM and publishes progress as a percentage. The StaticFieldLeak
     * suppression covers the implicit reference this inner class keeps to the fragment.
     */
    @SuppressLint("StaticFieldLeak")
    class UserAppsTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Set on the worker thread rather than in onPreExecute; onPostExecute clears it on the
            // UI thread.
            loading = true;
            try {
                List<PackageInfo> packs = activity.getPackageManager().getInstalledPackages(0);
                List<PackageInfo> extractedPacks = new ArrayList<>();
                PackageManager pm = activity.getPackageManager();

                // A clear FLAG_SYSTEM bit marks a user app. SystemAppsTask keeps the packages with
                // the bit set, so the two tasks split the packages by this one bit.
                for (PackageInfo pi : packs) {
                    if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        extractedPacks.add(pi);
                    }
                }

                for (int i = 0; i < extractedPacks.size(); i++) {
                    PackageInfo p = extractedPacks.get(i);
                    AppInfo newInfo = new AppInfo();
                    newInfo.appName = p.applicationInfo.loadLabel(activity.getPackageManager()).toString();
                    newInfo.packageName = p.packageName;
                    newInfo.versionName = p.versionName;
                    newInfo.icon = AppUtils.getAppIcon(activity, p.packageName);
                    newInfo.isUserApp = true;
                    newInfo.visible = true;
                    newInfo.installDate = formatInstallDate(newInfo.packageName);

                    // Only the last entry triggers refreshList, so sorting and showing happen when
                    // its size step runs, not once per app.
                    if (i == extractedPacks.size() - 1) {
                        newInfo.isLast = true;
                    }
                    // The add runs on the UI thread because the adapter reads these lists there,
                    // and the null check skips it once onDestroy has dropped the list. This thread
                    // fills the object's size fields afterwards.
                    activity.runOnUiThread(() -> {
                        if (userApps != null) userApps.add(newInfo);
                    });

                    // Above N_MR1, that is from API 26 on, sizes come from StorageStatsManager.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                        StorageStatsManager storageStatsManager = (StorageStatsManager) activity.getSystemService(Context.STORAGE_STATS_SERVICE);
                        StorageManager storageManager = (StorageManager) activity.getSystemService(Context.STORAGE_SERVICE);
                        List<StorageVolume> storageVolumeList = storageManager.getStorageVolumes();
                        UserHandle uh = android.os.Process.myUserHandle();
                        for (StorageVolume storageVolume : storageVolumeList) {
                            String uuidStr = storageVolume.getUuid();
                            // Only 36-character ids reach UUID.fromString. The loop stops at the
                            // first other non-null id and skips the remaining volumes, while a
                            // null id maps to StorageManager.UUID_DEFAULT.
                            if (uuidStr != null && uuidStr.length() != 36) {
                                break;
                            }
                            UUID uuid = uuidStr == null ? StorageManager.UUID_DEFAULT : UUID.fromString(uuidStr);
                            try {
                                // Percent of user apps handled, using integer division: the 3rd of
                                // 8 gives 3 * 100 / 8 = 37. It is published once per volume
                                // visited.
                                publishPercent((extractedPacks.indexOf(p) + 1) * 100 / extractedPacks.size());
                                // Without usage access the sizes stay unset, but the isLast check
                                // below still runs, so the list still appears.
                                if (AppUtils.hasUsageStatsAccess(activity)) {
                                    // Each volume's query overwrites the same fields, so the
                                    // values kept are those of the last volume queried.
                                    StorageStats storageStats = storageStatsManager.queryStatsForPackage(uuid, p.packageName, uh);
                                    newInfo.cacheSize = storageStats.getCacheBytes();
                                    newInfo.dataSize = storageStats.getDataBytes();
                                    newInfo.appSize = storageStats.getAppBytes();
                                    newInfo.totalSize = newInfo.cacheSize + newInfo.dataSize + newInfo.appSize;
                                }

                                // This runs inside the volume loop, so for the last app
                                // refreshList can be posted once per volume.
                                if (newInfo.isLast) {
                                    activity.runOnUiThread(() -> refreshList());
                                }
                            } catch (PackageManager.NameNotFoundException | IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Older releases only expose package sizes through the hidden getPackageSizeInfo call
                        try {
                            // Reflection looks up the hidden method on the runtime PackageManager
                            // class. Any failure is printed and that app keeps unset sizes.
                            Method getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                            getPackageSizeInfo.invoke(pm, p.packageName, new IPackageStatsObserver.Stub() {

                                // Runs when the system delivers the stats, possibly after
                                // doInBackground has returned and loading has been cleared.
                                // succeeded is not checked, and the list is refreshed whenever the
                                // last app's callback arrives, regardless of the others.
                                @Override
                                public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
                                    try {
                                        publishPercent((extractedPacks.indexOf(p) + 1) * 100 / extractedPacks.size());
                                        newInfo.cacheSize = pStats.cacheSize;
                                        newInfo.dataSize = pStats.dataSize;
                                        // codeSize fills appSize, the counterpart of getAppBytes
                                        // in the newer path.
                                        newInfo.appSize = pStats.codeSize;
                                        newInfo.totalSize = newInfo.cacheSize + newInfo.dataSize + newInfo.appSize;
                                        if (newInfo.isLast) {
                                            activity.runOnUiThread(() -> refreshList());
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Shows the latest percent, so 37 becomes "37%"; the doubled percent sign prints one
            // literal sign.
            loadingPercentView.setText(String.format(Locale.getDefault(), "%d%%", values[0]));
        }

        private void publishPercent(int values) {
            publishProgress(values);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Clears the shared flag even though the other task may still be running.
            loading = false;

        }

        private void refreshList() {
            updateList();
        }
    }

    /**
     * Repeats UserAppsTask's steps for packages with FLAG_SYSTEM set, marking entries with
     * isUserApp false. It publishes no progress, matching its Void progress type.
     */
    class SystemAppsTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            loading = true;
            try {
                List<PackageInfo> packs = activity.getPackageManager().getInstalledPackages(0);
                List<PackageInfo> extractedPacks = new ArrayList<>();
                PackageManager pm = activity.getPackageManager();

                for (PackageInfo pi : packs) {
                    if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        extractedPacks.add(pi);
                    }
                }

                for (int i = 0; i < extractedPacks.size(); i++) {
                    PackageInfo p = extractedPacks.get(i);
                    AppInfo newInfo = new AppInfo();
                    newInfo.appName = p.applicationInfo.loadLabel(activity.getPackageManager()).toString();
                    newInfo.packageName = p.packageName;
                    newInfo.versionName = p.versionName;
                    newInfo.icon = AppUtils.getAppIcon(activity, p.packageName);
                    newInfo.isUserApp = false;
                    newInfo.visible = true;
                    newInfo.installDate = formatInstallDate(newInfo.packageName);

                    if (i == extractedPacks.size() - 1) {
                        newInfo.isLast = true;
                    }

                    activity.runOnUiThread(() -> {
                        if (systemApps != null) systemApps.add(newInfo);
                    });

                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                        StorageStatsManager storageStatsManager = (StorageStatsManager) activity.getSystemService(Context.STORAGE_STATS_SERVICE);
                        StorageManager storageManager = (StorageManager) activity.getSystemService(Context.STORAGE_SERVICE);
                        List<StorageVolume> storageVolumeList = storageManager.getStorageVolumes();
                        UserHandle uh = android.os.Process.myUserHandle();
                        for (StorageVolume storageVolume : storageVolumeList) {
                            String uuidStr = storageVolume.getUuid();
                            if (uuidStr != null && uuidStr.length() != 36) {
                                break;
                            }
                            UUID uuid = uuidStr == null ? StorageManager.UUID_DEFAULT : UUID.fromString(uuidStr);
                            try {
                                if (AppUtils.hasUsageStatsAccess(activity)) {
                                    StorageStats storageStats = storageStatsManager.queryStatsForPackage(uuid, p.packageName, uh);
                                    newInfo.cacheSize = storageStats.getCacheBytes();
                                    newInfo.dataSize = storageStats.getDataBytes();
                                    newInfo.appSize = storageStats.getAppBytes();
                                    newInfo.totalSize = newInfo.cacheSize + newInfo.dataSize + newInfo.appSize;
                                }

                                // As in the user task, only the last system entry posts
                                // refreshList, and updateList then re-sorts and refreshes both
                                // lists.
                                if (newInfo.isLast) {
                                    activity.runOnUiThread(() -> refreshList());
                                }
                            } catch (PackageManager.NameNotFoundException | IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Older releases only expose package sizes through the hidden getPackageSizeInfo call
                        try {
                            Method getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                            getPackageSizeInfo.invoke(pm, p.packageName, new IPackageStatsObserver.Stub() {

                                @Override
                                public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
                                    try {
                                        newInfo.cacheSize = pStats.cacheSize;
                                        newInfo.dataSize = pStats.dataSize;
                                        newInfo.appSize = pStats.codeSize;
                                        newInfo.totalSize = newInfo.cacheSize + newInfo.dataSize + newInfo.appSize;
                                        if (newInfo.isLast) {
                                            activity.runOnUiThread(() -> refreshList());
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            loading = false;

        }

        private void refreshList() {
            updateList();
        }
    }

    /**
     * Stores the order first so that a later updateList keeps it, then re-sorts and refreshes only
     * if the adapter exists; before onCreateView only the flag changes. It uses the same
     * comparators as updateList but leaves the loading views untouched.
     */
    private void setSortOrder(boolean descending) {
        this.sortDescending = descending;
        if (adapter == null) return;
        if (descending) {
            Collections.sort(userApps, new AppSizeComparator());
            Collections.sort(systemApps, new AppSizeComparator());
        } else {
            Collections.sort(userApps, new AppNameComparator());
            Collections.sort(systemApps, new AppNameComparator());
        }
        adapter.notifyDataSetChanged();
    }
}
