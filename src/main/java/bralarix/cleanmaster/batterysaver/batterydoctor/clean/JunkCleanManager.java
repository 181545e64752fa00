/*
 * Keeps six groups of junk items, shows them in an expandable list, and deletes the selected ones
 * on a background task while a text view shows the path being handled. The constructor wraps each
 * list and size in a JunkGroup in a fixed order (system cache, app cache, APK, ad cache, download,
 * big file), so indices 0 to 5 used everywhere below refer to that order. startClean runs
 * CacheCleanTask, which asks the package manager through reflection to free storage and then walks
 * groups 1 to 5, deleting selected items and adding their sizes to totalFreed. openDetail records
 * a group and child index that refreshAfterResult and removeSelected act on later, so it must be
 * called first.
 */
package bralarix.cleanmaster.batterysaver.batterydoctor.clean;

import android.annotation.SuppressLint;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.AppUtils;
import app.dialog.DialogManager;

import bralarix.cleanmaster.batterysaver.batterydoctor.R;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import app.junk.adapter.JunkExpandableAdapter;
import model.JunkGroup;
import model.JunkItem;

/**
 * The activity passed in must be an ActivityAdvancedCleaning, because the task, clearPackageCache
 * and removeSelected cast it to call animateCleanComplete and onBytesCleaned. Its layout must also
 * hold the two views that initViews looks up.
 */
public class JunkCleanManager {
    /**
     * Static, so every instance shares one list; openDetail replaces it on each call and release
     * sets it to null.
     */
    private static ArrayList<String> selectedPaths = new ArrayList<>();
    private JunkExpandableAdapter adapter;
    private final AppCompatActivity activity;
    /**
     * Running byte totals for groups 1 to 5; removeSelected subtracts a removed item's size and
     * hands all five to the adapter.
     */
    private double adCacheSize;
    private double apkSize;
    /**
     * Last cache size queried in clearPackageCache, narrowed to int.
     */
    private int cacheSize;
    /**
     * Set by cancel and never reset here, so once set, any later run on this instance stops at its
     * first check.
     */
    private boolean cancelled;
    /**
     * Set by openDetail together with groupIndex; both start at 0.
     */
    private int childIndex;
    private double downloadSize;
    /**
     * False while the task runs and true after onPostExecute, which also runs when the task
     * returns early on cancellation.
     */
    private boolean finished;
    /**
     * Looked up once in the constructor and left null if absent; only used below API 23.
     */
    private Method freeStorageMethod;
    private TextView infoText;
    private final ActivityResultLauncher<Intent> launcher;
    private Method sizeInfoMethod;
    /**
     * Sums sizes from three sources: items the task deletes, drops in an app's cache found by
     * clearPackageCache, and items taken out by removeSelected.
     */
    private double totalFreed;
    private int groupIndex;
    private double bigFileSize;
    private DialogManager progressDialog;
    /**
     * Position in this list is the group index used by the task, getItem, removeSelected and
     * openDetail.
     */
    private ArrayList<JunkGroup> groups = new ArrayList<>();
    private double appCacheSize;

    @SuppressLint({"StaticFieldLeak"})
    public class CacheCleanTask extends AsyncTask<Void, Void, Void> {
        private String currentPath;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The outer catch turns any unexpected exception into a null result, so onPostExecute
            // still runs.
            try {
                JunkCleanManager.this.finished = false;
                // One count, released by the observer callback below API 23 or at once otherwise,
                // so the await further down only blocks on older platforms.
                final CountDownLatch countDownLatch = new CountDownLatch(1);
                // The size request is the block count cast to long times the block size, which
                // keeps the product from overflowing int; for example 8,000,000 blocks of 4096
                // bytes is 32,768,000,000.
                StatFs statFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
                try {
                    int sdkInt = Build.VERSION.SDK_INT;
                    // If freeStorageMethod was not found, this invoke throws NullPointerException,
                    // which the inner catches do not list, so the outer catch ends the task before
                    // any group is processed.
                    if (sdkInt < 23) {
                        // Request the whole data partition so the system drops every app cache
                        JunkCleanManager.this.freeStorageMethod.invoke(JunkCleanManager.this.activity.getPackageManager(), Long.valueOf((long) statFs.getBlockCount() * statFs.getBlockSize()), new IPackageDataObserver.Stub() {
                            @Override
                            public void onRemoveCompleted(String packageName, boolean succeeded) {
                                countDownLatch.countDown();
                            }
                        });
                    } else {
                        // Released here so the later await does not block on API 23 and above.
                        countDownLatch.countDown();
                    }
                    if (sdkInt < 23) {
                        // Remove the cache folders of every app under Android/data
                        if (AppUtils.isExternalStorageMounted()) {
                            File dataDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data");
                            // The %s takes each app folder name, so a folder named x maps to
                            // Android/data/x/cache.
                            String cacheDirFormat = dataDir.getAbsolutePath() + "/%s/cache";
                            if (dataDir.isDirectory()) {
                                File[] appDirs = dataDir.listFiles();
                                if (appDirs != null) {
                                    for (File appDir : appDirs) {
                                        if (JunkCleanManager.this.cancelled) {
                                            return null;
                                        }
                                        // requireDirectory is true, so a cache entry that is a
                                        // plain file is left alone; a directory is emptied and
                                        // then removed.
                                        JunkCleanManager.this.deleteRecursively(new File(String.format(cacheDirFormat, appDir.getName())), true);
                                        // Progress shows the app folder, not the cache folder
                                        // beneath it.
                                        this.currentPath = appDir.getPath();
                                        publishProgress(new Void[0]);
                                        try {
                                            // A 10 ms pause per item paces the progress text; N
                                            // items add at least N times 10 ms.
                                            Thread.sleep(10L);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        PackageManager packageManager = JunkCleanManager.this.activity.getPackageManager();
                        // Searches the runtime class's declared methods for the first freeStorage
                        // taking two parameters; the break means it is invoked at most once.
                        Method[] methods = packageManager.getClass().getDeclaredMethods();
                        for (Method method : methods) {
                            if (method.getName().equals("freeStorage") && method.getParameterTypes().length == 2) {
                                try {
                                    // 8589934592 is 8 × 1024³ bytes (8 GiB), passed as the long
                                    // the method takes; any exception from the call is printed
                                    // and ignored.
                                    method.invoke(packageManager, Long.valueOf(8589934592L), null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            }
                        }
                        // For group 0 this loop only shows each package name and checks for
                        // cancellation; it deletes nothing itself.
                        for (JunkItem junkItem : JunkCleanManager.this.groups.get(0).getItems()) {
                            this.currentPath = junkItem.packageName;
                            publishProgress(new Void[0]);
                            if (JunkCleanManager.this.cancelled) {
                                return null;
                            }
                            try {
                                Thread.sleep(10L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Below API 23 this waits for onRemoveCompleted; an interrupt is caught next
                    // and the task goes on to the file groups.
                    countDownLatch.await();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                    return null;
                } catch (InterruptedException | IllegalAccessException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
                // App cache items: each selected item deletes every listed path, and its size is
                // added once per item whatever File.delete returns.
                if (JunkCleanManager.this.groups.get(1).getItems() != null && JunkCleanManager.this.groups.get(1).getItems().size() > 0) {
                    for (JunkItem junkItem : JunkCleanManager.this.groups.get(1).getItems()) {
                        if (JunkCleanManager.this.cancelled) {
                            return null;
                        }
                        if (junkItem.isSelected) {
                            if (junkItem.paths != null) {
                                Iterator<String> pathIterator = junkItem.paths.iterator();
                                while (pathIterator.hasNext()) {
                                    String path = pathIterator.next();
                                    // File.delete removes only files or empty directories and
                                    // reports failure by returning false, which is not checked.
                                    new File(path).delete();
                                    this.currentPath = path;
                                    publishProgress(new Void[0]);
                                }
                            }
                            JunkCleanManager.this.totalFreed += junkItem.size;
                            try {
                                Thread.sleep(10L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // APK items hold one path each; selected ones are deleted and counted.
                if (JunkCleanManager.this.groups.get(2).getItems() != null && JunkCleanManager.this.groups.get(2).getItems().size() > 0) {
                    Iterator<JunkItem> apkIterator = JunkCleanManager.this.groups.get(2).getItems().iterator();
                    File file = null;
                    while (apkIterator.hasNext()) {
                        JunkItem apkItem = apkIterator.next();
                        if (JunkCleanManager.this.cancelled) {
                            return null;
                        }
                        if (apkItem.isSelected) {
                            if (apkItem.path != null) {
                                file = new File(apkItem.path);
                            }
                            if (file != null) {
                                file.delete();
                            }
                            this.currentPath = apkItem.path;
                            publishProgress(new Void[0]);
                            JunkCleanManager.this.totalFreed += apkItem.size;
                            try {
                                Thread.sleep(10L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Ad cache items hold several paths; cancellation is checked and the pause taken
                // per path, and the item's size is added after all its paths.
                if (JunkCleanManager.this.groups.get(3).getItems() != null && JunkCleanManager.this.groups.get(3).getItems().size() > 0) {
                    Iterator<JunkItem> adIterator = JunkCleanManager.this.groups.get(3).getItems().iterator();
                    File adFile = null;
                    while (adIterator.hasNext()) {
                        JunkItem adItem = adIterator.next();
                        if ((adItem.isSelected) == true) {
                            Iterator<String> adPathIterator = adItem.paths.iterator();
                            while (adPathIterator.hasNext()) {
                                String adPath = adPathIterator.next();
                                if (JunkCleanManager.this.cancelled) {
                                    return null;
                                }
                                if (adPath != null) {
                                    adFile = new File(adPath);
                                }
                                if (adFile != null) {
                                    adFile.delete();
                                }
                                this.currentPath = adPath;
                                publishProgress(new Void[0]);
                                try {
                                    Thread.sleep(10L);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            JunkCleanManager.this.totalFreed += adItem.size;
                        }
                    }
                }
                // Download items hold one path each and follow the same steps as APKs.
                if (JunkCleanManager.this.groups.get(4).getItems() != null && JunkCleanManager.this.groups.get(4).getItems().size() > 0) {
                    Iterator<JunkItem> downloadIterator = JunkCleanManager.this.groups.get(4).getItems().iterator();
                    File downloadFile = null;
                    while (downloadIterator.hasNext()) {
                        JunkItem downloadItem = downloadIterator.next();
                        if (JunkCleanManager.this.cancelled) {
                            return null;
                        }
                        if (downloadItem.isSelected) {
                            if (downloadItem.path != null) {
                                downloadFile = new File(downloadItem.path);
                            }
                            if (downloadFile != null) {
                                downloadFile.delete();
                            }
                            this.currentPath = downloadItem.path;
                            publishProgress(new Void[0]);
                            JunkCleanManager.this.totalFreed += downloadItem.size;
                            try {
                                Thread.sleep(10L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Big file items hold one path each and follow the same steps as APKs.
                if (JunkCleanManager.this.groups.get(5).getItems() != null && JunkCleanManager.this.groups.get(5).getItems().size() > 0) {
                    Iterator<JunkItem> bigFileIterator = JunkCleanManager.this.groups.get(5).getItems().iterator();
                    File bigFile = null;
                    while (bigFileIterator.hasNext()) {
                        JunkItem bigFileItem = bigFileIterator.next();
                        if (JunkCleanManager.this.cancelled) {
                            return null;
                        }
                        if (bigFileItem.isSelected) {
                            if (bigFileItem.path != null) {
                                bigFile = new File(bigFileItem.path);
                            }
                            if (bigFile != null) {
                                bigFile.delete();
                            }
                            this.currentPath = bigFileItem.path;
                            publishProgress(new Void[0]);
                            JunkCleanManager.this.totalFreed += bigFileItem.size;
                            try {
                                Thread.sleep(10L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onProgressUpdate(Void... voids) {
            // Reads the field when the update runs on the main thread, so the text shows whatever
            // path was written last by then.
            JunkCleanManager.this.infoText.setText(this.currentPath);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            ((ActivityAdvancedCleaning) JunkCleanManager.this.activity).animateCleanComplete();
            JunkCleanManager.this.finished = true;
        }
    }

    /**
     * The six lists become groups in a fixed order. systemCacheSize goes into its group only,
     * while the other five sizes are also kept in fields that removeSelected updates.
     */
    JunkCleanManager(AppCompatActivity appCompatActivity, ActivityResultLauncher<Intent> activityResultLauncher, ArrayList<JunkItem> systemCache, double systemCacheSize, ArrayList<JunkItem> appCache, double appCacheSize, ArrayList<JunkItem> apks, double apkSize, ArrayList<JunkItem> adCache, double adCacheSize, ArrayList<JunkItem> downloads, double downloadSize, ArrayList<JunkItem> bigFiles, double bigFileSize) {
        this.activity = appCompatActivity;
        this.launcher = activityResultLauncher;
        this.appCacheSize = appCacheSize;
        this.apkSize = apkSize;
        this.adCacheSize = adCacheSize;
        this.downloadSize = downloadSize;
        this.bigFileSize = bigFileSize;
        this.groups.add(new JunkGroup("System Cache", systemCache, systemCacheSize));
        this.groups.add(new JunkGroup("App Cache", appCache, this.appCacheSize));
        this.groups.add(new JunkGroup("APK", apks, this.apkSize));
        this.groups.add(new JunkGroup("Ad Cache", adCache, this.adCacheSize));
        this.groups.add(new JunkGroup("Download", downloads, this.downloadSize));
        this.groups.add(new JunkGroup("Big File", bigFiles, this.bigFileSize));
        try {
            // getMethod finds only public methods, including inherited ones; if none matches, the
            // field stays null.
            this.freeStorageMethod = appCompatActivity.getPackageManager().getClass().getMethod("freeStorageAndNotify", Long.TYPE, IPackageDataObserver.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        // Runs last because the adapter needs the filled groups list, and it needs the activity's
        // content view already set for findViewById.
        initViews();
    }

    private void initViews() {
        this.infoText = (TextView) this.activity.findViewById(R.id.tv_clean_junk_delete_info);
        RecyclerView recyclerView = (RecyclerView) this.activity.findViewById(R.id.expandable_recycler_view);
        // The adapter gets the same groups list, so changes made in removeSelected show after
        // notifyDataSetChanged.
        this.adapter = new JunkExpandableAdapter(this.activity, this.groups);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
        recyclerView.setAdapter(this.adapter);
    }

    /**
     * Only sets the flag; the task stops at its next check, after the delete in progress finishes.
     */
    public void cancel() {
        this.cancelled = true;
    }

    public void startClean() {
        // Uses the thread pool executor, not the serial default; each call makes a new task, so
        // two calls would run at once on the same fields.
        new CacheCleanTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    public double getTotalFreed() {
        return this.totalFreed;
    }

    public boolean isFinished() {
        return this.finished;
    }

    /**
     * Acts only when the last openDetail was for group 0, re-querying that app's cache size; any
     * other group does nothing.
     */
    public void refreshAfterResult() {
        if (this.groupIndex == 0) {
            clearPackageCache(this.groups.get(0).getItems().get(this.childIndex));
        }
    }

    @SuppressLint({"NotifyDataSetChanged"})
    private void clearPackageCache(final JunkItem item) {
        // Reset so a failed query leaves 0 and not the previous package's value.
        this.cacheSize = 0;
        try {
            // Up to API 25 a reflective getPackageSizeInfo answers through a callback; from API 26
            // StorageStatsManager answers at once.
            if (Build.VERSION.SDK_INT <= 25) {
                try {
                    // Looked up on every call; if missing, the invoke below throws and the
                    // exception is caught and printed.
                    this.sizeInfoMethod = this.activity.getPackageManager().getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
                try {
                    this.sizeInfoMethod.invoke(this.activity.getPackageManager(), item.packageName, new IPackageStatsObserver.Stub() {
                        @Override
                        public void onGetStatsCompleted(PackageStats packageStats, boolean succeeded) {
                            // The reply arrives on a binder thread; the totals and views change on
                            // the main thread.
                            JunkCleanManager.this.activity.runOnUiThread(() -> {
                                // The long sum of internal and external cache is narrowed to int,
                                // which holds at most 2,147,483,647.
                                JunkCleanManager.this.cacheSize = (int) (packageStats.cacheSize + packageStats.externalCacheSize);
                                // The drop is the old size minus the new cache size: an item of
                                // 50,000 bytes now at 12,000 adds 38,000. If the cache grew,
                                // nothing is counted, but item.size still takes the new value.
                                double freed = item.size - JunkCleanManager.this.cacheSize;
                                if (freed > 0.0d) {
                                    JunkCleanManager.this.totalFreed += freed;
                                    ((ActivityAdvancedCleaning) JunkCleanManager.this.activity).onBytesCleaned(freed);
                                }
                                item.size = JunkCleanManager.this.cacheSize;
                                if (JunkCleanManager.this.adapter != null) {
                                    JunkCleanManager.this.adapter.notifyDataSetChanged();
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (Build.VERSION.SDK_INT >= 26) {
                StorageStatsManager storageStatsManager = (StorageStatsManager) this.activity.getSystemService(Context.STORAGE_STATS_SERVICE);
                StorageManager storageManager = (StorageManager) this.activity.getSystemService(Context.STORAGE_SERVICE);
                if (storageStatsManager != null && storageManager != null) {
                    // Every volume is queried in turn and each overwrites item.size, so later
                    // volumes compare with the updated size: 50,000 then 12,000 on volume A frees
                    // 38,000, and 12,000 again on volume B frees 0.
                    for (StorageVolume storageVolume : storageManager.getStorageVolumes()) {
                        try {
                            String uuid = storageVolume.getUuid();
                            // A null UUID stands for primary storage and maps to UUID_DEFAULT; an
                            // exception for one volume is printed and the loop moves on.
                            this.cacheSize = (int) storageStatsManager.queryStatsForPackage(uuid == null ? StorageManager.UUID_DEFAULT : UUID.fromString(uuid), item.packageName, Process.myUserHandle()).getCacheBytes();
                            double freed = item.size - this.cacheSize;
                            if (freed > 0.0d) {
                                this.totalFreed += freed;
                                ((ActivityAdvancedCleaning) this.activity).onBytesCleaned(freed);
                            }
                            item.size = this.cacheSize;
                            JunkExpandableAdapter junkExpandableAdapter = this.adapter;
                            if (junkExpandableAdapter != null) {
                                junkExpandableAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Depth first: children go before their parent because File.delete cannot remove a non-empty
     * directory. The mount check repeats at every level, and children pass false so plain files
     * inside are removed.
     */
    private void deleteRecursively(File file, boolean requireDirectory) {
        if (!AppUtils.isExternalStorageMounted()) {
            return;
        }
        if (file != null && file.exists()) {
            if (!requireDirectory || file.isDirectory()) {
                if (file.isDirectory()) {
                    File[] children = file.listFiles();
                    if (children != null) {
                        for (File child : children) {
                            deleteRecursively(child, false);
                        }
                    }
                }
                file.delete();
            }
        }
    }

    /**
     * Empties and drops the groups list and the static selectedPaths, which every instance shares.
     * Any method that reads groups afterwards throws; openDetail makes a new paths list.
     */
    public void release() {
        try {
            if (this.groups != null) {
                this.groups.clear();
            }
            this.groups = null;
            this.groups = null;
            if (selectedPaths != null) {
                selectedPaths.clear();
            }
            selectedPaths = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the indices stored by openDetail. It removes that item from its group, subtracts its
     * size from the group total, adds the size to totalFreed, and tells the activity.
     */
    public void removeSelected() {
        try {
            double checkedSize = 0.0d;
            double removedSize;
            switch (this.groupIndex) {
                case 1:
                    removedSize = this.groups.get(1).getItems().get(this.childIndex).size;
                    // checkedSize is the size only when the item was selected, so the adapter can
                    // lower its selected total: a selected 4,096-byte APK gives 4,096, an
                    // unselected one gives 0.
                    checkedSize = this.groups.get(1).getItems().get(this.childIndex).isSelected ? removedSize : 0.0d;
                    this.appCacheSize -= removedSize;
                    this.groups.get(1).getItems().remove(this.childIndex);
                    break;
                case 2:
                    removedSize = this.groups.get(2).getItems().get(this.childIndex).size;
                    checkedSize = this.groups.get(2).getItems().get(this.childIndex).isSelected ? removedSize : 0.0d;
                    this.apkSize -= removedSize;
                    this.groups.get(2).getItems().remove(this.childIndex);
                    break;
                case 3:
                    removedSize = this.groups.get(3).getItems().get(this.childIndex).size;
                    checkedSize = this.groups.get(3).getItems().get(this.childIndex).isSelected ? removedSize : 0.0d;
                    this.adCacheSize -= removedSize;
                    this.groups.get(3).getItems().remove(this.childIndex);
                    break;
                case 4:
                    removedSize = this.groups.get(4).getItems().get(this.childIndex).size;
                    checkedSize = this.groups.get(4).getItems().get(this.childIndex).isSelected ? removedSize : 0.0d;
                    this.downloadSize -= removedSize;
                    this.groups.get(4).getItems().remove(this.childIndex);
                    break;
                case 5:
                    removedSize = this.groups.get(5).getItems().get(this.childIndex).size;
                    checkedSize = this.groups.get(5).getItems().get(this.childIndex).isSelected ? removedSize : 0.0d;
                    this.bigFileSize -= removedSize;
                    this.groups.get(5).getItems().remove(this.childIndex);
                    break;
                default:
                    // Group 0 and unknown indices remove nothing; totalFreed grows by 0 and the
                    // activity still gets a call with 0.
                    removedSize = 0.0d;
                    break;
            }
            this.totalFreed += removedSize;
            ((ActivityAdvancedCleaning) this.activity).onBytesCleaned(removedSize);
            if (this.adapter != null) {
                // All five totals are passed so the adapter can refresh every group header.
                this.adapter.onItemRemoved(this.groupIndex, checkedSize, this.appCacheSize, this.apkSize, this.adCacheSize, this.downloadSize, this.bigFileSize);
                this.adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            // Index errors, such as a stale childIndex after an earlier removal, are printed here.
            e.printStackTrace();
        }
    }

    /**
     * Stores the group and child indices that refreshAfterResult and removeSelected use later.
     */
    public void openDetail(int groupPosition, int childPosition) {
        this.groupIndex = groupPosition;
        this.childIndex = childPosition;
        // A new dialog each call; dismissDialog works on the latest one.
        this.progressDialog = new DialogManager(this.activity);
        selectedPaths = new ArrayList<>();
        // Group 0 passes null for the paths and returns before getItem.
        if (groupPosition == 0) {
            JunkItem junkItem = this.groups.get(0).getItems().get(this.childIndex);
            this.progressDialog.showAppCacheDetail(this.launcher, junkItem.label, junkItem.packageName, junkItem.size, null);
            return;
        }
        // getItem returns null only for group positions outside 1 to 5.
        JunkItem item = getItem(groupPosition, childPosition);
        if (item == null) {
            return;
        }
        ArrayList<String> paths = selectedPaths;
        if (paths == null) {
            selectedPaths = new ArrayList<>();
        } else {
            paths.clear();
        }
        // App cache and ad cache items list several paths; the other groups carry one path, shown
        // as the dialog title.
        if (groupPosition == 1) {
            selectedPaths.addAll(item.paths);
            this.progressDialog.showAppCacheDetail(this.launcher, item.label, item.packageName, item.size, selectedPaths);
        } else if (groupPosition == 3) {
            selectedPaths.addAll(item.paths);
            // Ad cache titles come from AppUtils.getCacheLabel, not the raw label.
            this.progressDialog.showJunkFileDetail(groupPosition, AppUtils.getCacheLabel(this.activity, item.label), item.size, selectedPaths);
        } else {
            selectedPaths.add(item.path);
            this.progressDialog.showJunkFileDetail(groupPosition, item.path, item.size, selectedPaths);
        }
    }

    /**
     * A child position out of range throws IndexOutOfBoundsException from the list.
     */
    private JunkItem getItem(int groupPosition, int childPosition) {
        switch (groupPosition) {
            case 1:
                return this.groups.get(1).getItems().get(childPosition);
            case 2:
                return this.groups.get(2).getItems().get(childPosition);
            case 3:
                return this.groups.get(3).getItems().get(childPosition);
            case 4:
                return this.groups.get(4).getItems().get(childPosition);
            case 5:
                return this.groups.get(5).getItems().get(childPosition);
            default:
                return null;
        }
    }

    /**
     * Calls adjustDetailLayout on the dialog made by the last openDetail; it does nothing if
     * openDetail was never called.
     */
    public void dismissDialog() {
        DialogManager dialogManager = this.progressDialog;
        if (dialogManager != null) {
            dialogManager.adjustDetailLayout();
        }
    }
}
