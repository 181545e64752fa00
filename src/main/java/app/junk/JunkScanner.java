/*
 * Measures reclaimable storage in six categories at once, each on its own AsyncTask that the
 * constructor starts on the thread-pool executor: system-reported cache per package, files under
 * each package's Android/data cache folders, package archives, named junk folders and file types,
 * files under Download folders, and files of at least 10 MiB. Worker threads add to shared size
 * fields and item lists and publish progress, and the UI-thread handlers redraw the category texts
 * and the grand total through updateTotals. Once all six finished flags are true, updateTotals
 * hands every list and size to the ScanListener registered through scan.
 */
package app.junk;

import android.annotation.SuppressLint;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.os.SystemClock;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.comparator.SizeComparator;
import app.db.BatteryDoctorDatabase;
import app.dialog.AppUtils;
import app.dialog.SizeFormatter;
import model.JunkItem;

import bralarix.cleanmaster.batterysaver.batterydoctor.R;
import bralarix.cleanmaster.batterysaver.batterydoctor.clean.CleanCacheViewHolder;

import bralarix.cleanmaster.batterysaver.batterydoctor.view.CircularLoadingView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

/**
 * Owns every result of one scan. The constructor starts all six tasks, cancelScan stops their
 * loops but lets them finish normally, and release cancels the tasks and drops the results. No
 * method resets the totals or lists, so an instance runs its scans only once.
 */
public class JunkScanner {
    /**
     * Used by the archive scan to parse archives and load their icons; the other scans fetch the
     * manager from the activity each time.
     */
    private final PackageManager packageManager;
    private final AppCompatActivity activity;
    /**
     * Supplies the per-category text, spinner and done-icon views that bindViews reads.
     */
    private final CleanCacheViewHolder scanController;
    /**
     * Set only by scan; once all six finished flags are true, updateTotals calls it with no null
     * check.
     */
    private ScanListener listener;
    /**
     * Receives the combined junk total in reportJunkFound; release closes it and sets it to null.
     */
    private BatteryDoctorDatabase notifier;

    // completion state of each scan
    private boolean appCacheFinished = false;
    /**
     * Each flag, including appCacheFinished, is cleared at the start of its task's doInBackground
     * and set in its onPostExecute on the UI thread; updateTotals calls the listener only while
     * all six are true.
     */
    private boolean cacheFolderFinished = false;
    private boolean apkFinished = false;
    private boolean junkFinished = false;
    private boolean downloadFinished = false;
    private boolean largeFilesFinished = false;
    /**
     * Set by cancelScan and release and never cleared; every scan loop and the pre-O stats
     * callback check it and stop at their next check.
     */
    private boolean cancelled = false;

    // size from found file
    private double appCacheSize = 0;
    /**
     * Category totals in bytes. Each is written by one task's worker and read on the UI thread,
     * and totalSize is recomputed as their sum on every updateTotals call.
     */
    private double cacheFolderSize = 0;
    private double apkSize = 0;
    private double downloadSize = 0;
    private double junkSize = 0;
    private double largeFilesSize = 0;
    private double totalSize = 0;

    /**
     * Per-category results. Each list is filled by its task's worker, sorted in onPostExecute, and
     * passed by reference to the listener, so the listener sees the same objects that release
     * later clears.
     */
    private ArrayList<JunkItem> appCacheItems = new ArrayList<>();
    private ArrayList<JunkItem> cacheFolderItems = new ArrayList<>();
    private ArrayList<JunkItem> apkItems = new ArrayList<>();
    private ArrayList<JunkItem> junkItems = new ArrayList<>();
    private ArrayList<JunkItem> downloadItems = new ArrayList<>();
    private ArrayList<JunkItem> largeFilesItems = new ArrayList<>();

    /**
     * Subtotals of the junk scan's categories; every addition to one of these is also made to
     * junkSize, so junkSize always equals their sum.
     */
    private double logSize = 0;
    private double webCacheSize = 0;
    private double faceCacheSize = 0;
    private double imSdkSize = 0;
    private double unityAdsSize = 0;
    private double gameCacheSize = 0;
    private double shareSdkSize = 0;
    private double tempFilesSize = 0;
    private double thumbnailsSize = 0;
    private double emptyFoldersSize = 0;
    private double binFilesSize = 0;

    /**
     * Paths found by the junk scan, one list per category; JunkFilesTask turns each non-empty list
     * into a single item when it finishes.
     */
    private ArrayList<String> logFiles = new ArrayList<>();
    private ArrayList<String> webCacheFiles = new ArrayList<>();
    private ArrayList<String> faceCacheFiles = new ArrayList<>();
    private ArrayList<String> imSdkFiles = new ArrayList<>();
    private ArrayList<String> unityAdsFiles = new ArrayList<>();
    private ArrayList<String> gameCacheFiles = new ArrayList<>();
    private ArrayList<String> shareSdkFiles = new ArrayList<>();
    private ArrayList<String> tempFiles = new ArrayList<>();
    private ArrayList<String> thumbnailFiles = new ArrayList<>();
    private ArrayList<String> emptyFolders = new ArrayList<>();
    private ArrayList<String> binFiles = new ArrayList<>();

    /**
     * Running byte count for one cache folder; scanPackageCache resets it before each location and
     * collectCacheFiles adds to it.
     */
    private double appCacheBytes;
    /**
     * Paths gathered for the same single cache folder as appCacheBytes, reset and filled in step
     * with it.
     */
    private ArrayList<String> cacheFilePaths = new ArrayList<>();
    /**
     * Reflective handle to getPackageSizeInfo(String, IPackageStatsObserver), resolved when
     * PackageSizeTask runs and invoked only on API 25 and below.
     */
    private Method sizeMethod;

    /**
     * Zoom-in animations for the six done icons; the fade-out set that follows is for the six
     * spinners. Each view gets its own loaded instance.
     */
    private final Animation appCacheDoneAnim;
    private final Animation cacheFolderDoneAnim ;
    private final Animation apkDoneAnim ;
    private final Animation junkDoneAnim ;
    private final Animation downloadDoneAnim ;
    private final Animation largeFilesDoneAnim ;
    private final Animation appCacheHideAnim ;
    private final Animation cacheFolderHideAnim ;
    private final Animation apkHideAnim ;
    private final Animation junkHideAnim ;
    private final Animation downloadHideAnim ;
    private final Animation largeFilesHideAnim ;
    /**
     * All filled by bindViews; the total text and unit come from the activity, the rest from the
     * scan controller.
     */
    private TextView totalSizeText, sizeUnitText;
    private TextView appCacheSizeText, cacheFolderSizeText, apkSizeText, junkSizeText, downloadSizeText, largeFilesSizeText;
    private CircularLoadingView appCacheLoading, cacheFolderLoading, apkLoading, junkLoading, downloadLoading, largeFilesLoading;
    private ImageView appCacheDone, cacheFolderDone, apkDone, junkDone, downloadDone, largeFilesDone;

    /**
     * Kept so the scan helpers can cast each one to its concrete task type and call its
     * notifyProgress, and so release can cancel them.
     */
    private AsyncTask<Void, String, HashMap<String, HashMap<String, ArrayList<String>>>> appCacheTask;
    private AsyncTask<Void, String, HashMap<String, HashMap<String, ArrayList<String>>>> cacheFolderTask;
    private AsyncTask<Void, String, HashMap<String, HashMap<String, ArrayList<String>>>> apkTask;
    private AsyncTask<Void, String, HashMap<String, HashMap<String, ArrayList<String>>>> junkTask;
    private AsyncTask<Void, String, HashMap<String, HashMap<String, ArrayList<String>>>> downloadTask;
    private AsyncTask<Void, String, HashMap<String, HashMap<String, ArrayList<String>>>> largeFilesTask;

    /**
     * Works in a fixed order: loads twelve animations, binds the views, then starts the six scans.
     * Views must be bound before any task starts, because each task's onProgressUpdate writes to
     * them as soon as something is found.
     */
    public JunkScanner(AppCompatActivity activity, CleanCacheViewHolder scanController) {
        this.activity = activity;
        this.scanController = scanController;
        this.packageManager = activity.getPackageManager();
        this.notifier = new BatteryDoctorDatabase(activity.getApplicationContext());
        appCacheDoneAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_zoom_in);
        cacheFolderDoneAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_zoom_in);
        apkDoneAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_zoom_in);
        junkDoneAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_zoom_in);
        downloadDoneAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_zoom_in);
        largeFilesDoneAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_zoom_in);
        appCacheHideAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_fade_out_300);
        cacheFolderHideAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_fade_out_300);
        apkHideAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_fade_out_300);
        junkHideAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_fade_out_300);
        downloadHideAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_fade_out_300);
        largeFilesHideAnim = AnimationUtils.loadAnimation(activity, R.anim.anim_fade_out_300);
        this.bindViews();

        // executeOnExecutor with THREAD_POOL_EXECUTOR lets the six scans run in parallel; plain
        // execute would queue them one after another on AsyncTask's serial executor.
        try {
            // Each field is set before its task starts: the scans report progress through these
            // fields, and a task that ran ahead of the assignment lost the rest of its folder.
            (appCacheTask = new PackageSizeTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            (cacheFolderTask = new PackageCacheTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            (apkTask = new ApkFilesTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            (junkTask = new JunkFilesTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            (downloadTask = new DownloadsTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            (largeFilesTask = new LargeFilesTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds up the cache bytes the system reports for every installed package and lists the
     * packages; on API 26 and later this is done once per storage volume.
     */
    @SuppressLint("StaticFieldLeak")
    public class PackageSizeTask extends AsyncTask<Void, String, HashMap<String, HashMap<String, ArrayList<String>>>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected HashMap<String, HashMap<String, ArrayList<String>>> doInBackground(Void... forParams) {
            appCacheFinished = false;
            try {
                // Resolved on every SDK level, though only the API 25 and below branch calls it.
                sizeMethod = activity.getPackageManager().getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            List<ApplicationInfo> list = activity.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
            // One count per installed package. On the old-API path each asynchronous stats reply
            // counts down once, so await holds the worker until every package has answered. On API
            // 26 and later the queries are synchronous and count down once per package per volume;
            // counting down at zero has no effect.
            final CountDownLatch countDownLatch = new CountDownLatch(list.size());
            try {
                // A value above 25 selects API 26 and later, where StorageStatsManager is
                // available.
                if (Build.VERSION.SDK_INT > 25) {
                    StorageStatsManager storageStatsManager = (StorageStatsManager) activity.getSystemService(Context.STORAGE_STATS_SERVICE);
                    StorageManager sm = (StorageManager) activity.getSystemService(Context.STORAGE_SERVICE);
                    // With either service missing, the task returns null at once; onPostExecute
                    // still runs, marks the category finished and shows whatever total it has,
                    // which is zero here.
                    if (storageStatsManager == null || sm == null) {
                        return null;
                    }
                    List<StorageVolume> storageVolumes = sm.getStorageVolumes();
                    UserHandle user = Process.myUserHandle();
                    for (StorageVolume volume : storageVolumes) {
                        // A volume whose UUID is null is queried with StorageManager.UUID_DEFAULT;
                        // any other volume is queried with its parsed UUID string.
                        String strUuid = volume.getUuid();
                        UUID uuid;
                        if (strUuid == null) {
                            uuid = StorageManager.UUID_DEFAULT;
                        } else {
                            uuid = UUID.fromString(strUuid);
                        }
                        // a failing query leaves that package's cache at 0; the loop still counts it down
                        for (ApplicationInfo applicationInfo : list) {
                            final ApplicationInfo info2 = applicationInfo;
                            // Returning here skips await, so a cancel on this path ends the task
                            // without waiting on the latch.
                            if (cancelled) {
                                return null;
                            }
                            long totalCacheBytes = 0;
                            // Without usage-stats access the query is skipped and totalCacheBytes
                            // stays 0; the package is still counted down and listed with size 0.
                            if (AppUtils.hasUsageStatsAccess(activity)) {
                                try {
                                    StorageStats stats = storageStatsManager.queryStatsForPackage(uuid, info2.packageName, user);
                                    totalCacheBytes = stats.getCacheBytes();
                                } catch (PackageManager.NameNotFoundException | IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            Double.isNaN(totalCacheBytes);
                            // Written on the worker thread; the UI thread reads it in
                            // onProgressUpdate after notifyProgress posts an update.
                            appCacheSize += totalCacheBytes;
                            notifyProgress();

                            // Add an item for this package
                            try {
                                // Unlike addCacheStats on the old path, this branch lists every
                                // package it can look up, including ones with no cache; a package
                                // that has vanished is skipped but its bytes are already counted.
                                PackageManager pm = activity.getPackageManager();
                                ApplicationInfo app = pm.getApplicationInfo(info2.packageName, PackageManager.GET_META_DATA);

                                JunkItem junkItem = new JunkItem();
                                junkItem.packageName = info2.packageName;
                                junkItem.label = pm.getApplicationLabel(app).toString();
                                junkItem.isSelected = true;
                                junkItem.size = (int) totalCacheBytes;
                                junkItem.icon = AppUtils.getAppIcon(activity, info2.packageName);
                                appCacheItems.add(junkItem);
                            } catch (PackageManager.NameNotFoundException e2) {
                                e2.printStackTrace();
                            }

                            synchronized (countDownLatch) {
                                countDownLatch.countDown();
                            }
                        }
                    }
                } else {
                    // Each invoke only queues a request; the observer's onGetStatsCompleted runs
                    // later on another thread, so replies may arrive while this loop is still
                    // sending requests.
                    for (ApplicationInfo applicationInfo2 : list) {
                        // Returning here leaves the requests already sent to call back later; the
                        // callback handles them through its own cancel check.
                        if (cancelled) {
                            return null;
                        }
                        sizeMethod.invoke(activity.getPackageManager(), new Object[]{applicationInfo2.packageName, new IPackageStatsObserver.Stub() {
                            @Override
                            public void onGetStatsCompleted(PackageStats packageStats, boolean succeeded) {
                                // A reply after a cancel still counts down, so a stopped scan
                                // gets past await() and finishes.
                                if (cancelled) {
                                    countDownLatch.countDown();
                                    return;
                                }
                                // Reads the total before addCacheStats and writes the sum after
                                // it. Example: 1,000 bytes so far plus a package with 3,000
                                // internal and 2,000 external cache bytes gives 6,000.
                                double sizeBefore = appCacheSize;
                                double foundBytes = (double) addCacheStats(appCacheItems, packageStats, succeeded);
                                Double.isNaN(foundBytes);
                                appCacheSize = sizeBefore + foundBytes;
                                notifyProgress();
                                synchronized (countDownLatch) {
                                    countDownLatch.countDown();
                                }
                            }
                        }});
                    }
                }
                // Blocks until the count reaches zero; an interrupt from release makes await
                // throw, and the catch below ends the task.
                countDownLatch.await();
                // One last publish so the final total reaches the text before the half-second
                // pause.
                publishProgress(new String[]{""});
                // Holds the task half a second longer, so onPostExecute runs at least 500 ms after
                // the last count-down.
                SystemClock.sleep(500);
                return null;
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... strings) {
            // Runs on the UI thread for each publish. The string values are ignored; each call
            // redraws the grand total and this category's text from the shared fields.
            try {
                updateTotals();
                appCacheSizeText.setText(SizeFormatter.formatSizeWithUnit(appCacheSize));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(HashMap<String, HashMap<String, ArrayList<String>>> result) {
            super.onPostExecute(result);
            // Set before updateTotals below, so if this task is the last to finish, that call is
            // the one that reaches the listener.
            appCacheFinished = Boolean.valueOf(true);
            try {
                // Sorted only after the worker has returned, so the list handed to the listener is
                // ordered by SizeComparator.
                Collections.sort(appCacheItems, new SizeComparator());
                updateTotals();
                appCacheSizeText.setText(SizeFormatter.formatSizeWithUnit(appCacheSize));
                // The spinner is hidden and, on API 26 and later, also plays its fade-out; then
                // the done icon appears with its zoom-in.
                appCacheLoading.setVisibility(View.GONE);
                if (Build.VERSION.SDK_INT > 25) {
                    appCacheLoading.startAnimation(appCacheHideAnim);
                }

                appCacheDone.setVisibility(View.VISIBLE);
                appCacheDone.startAnimation(appCacheDoneAnim);
                // The first four categories each call this when they finish, and each call
                // overwrites the stored figure, so after the last of them it holds all four
                // totals.
                reportJunkFound();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Publishes through this task; here it is called only by this task's own loop and its
         * stats callback.
         */
        private void notifyProgress() {
            publishProgress(new String[]{""});
        }
    }

    /**
     * Walks each installed package's Android/data cache folder, on primary storage and on the SD
     * card path, one package at a time through scanPackageCache.
     */
    @SuppressLint("StaticFieldLeak")
    public class PackageCacheTask extends AsyncTask<Void, String, HashMap<String, HashMap<String, ArrayList<String>>>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected HashMap<String, HashMap<String, ArrayList<String>>> doInBackground(Void... voids) {
            cacheFolderFinished = Boolean.valueOf(false);
            try {
                // Packages are handled one after another on this single worker, which the shared
                // cacheFilePaths and appCacheBytes accumulators in scanPackageCache rely on.
                for (ApplicationInfo app : activity.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA)) {
                    scanPackageCache(app.packageName);
                }
                // No publish follows the loop; the text is last updated when an item is found or
                // in onPostExecute.
                SystemClock.sleep(500);
            } catch (Exception e) {
               e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Same redraw as in the other tasks: grand total first, then this category's text.
            updateTotals();
            cacheFolderSizeText.setText(SizeFormatter.formatSizeWithUnit(cacheFolderSize));
        }

        @Override
        protected void onPostExecute(HashMap<String, HashMap<String, ArrayList<String>>> result) {
            super.onPostExecute(result);
            cacheFolderFinished = Boolean.valueOf(true);
            try {
                Collections.sort(cacheFolderItems, new SizeComparator());
                updateTotals();
                cacheFolderSizeText.setText(SizeFormatter.formatSizeWithUnit(cacheFolderSize));
                cacheFolderLoading.setVisibility(View.GONE);
                if (Build.VERSION.SDK_INT > 25) {
                    cacheFolderLoading.startAnimation(cacheFolderHideAnim);
                }
                cacheFolderDone.setVisibility(View.VISIBLE);
                cacheFolderDone.startAnimation(cacheFolderDoneAnim);
                reportJunkFound();
            } catch (Exception e) {
               e.printStackTrace();
            }
        }

        /**
         * The scanner's helpers call this because publishProgress is protected in AsyncTask and
         * cannot be reached from the enclosing class; as an inner class member, this private
         * method can.
         */
        private void notifyProgress() {
            publishProgress(new String[]{""});
        }
    }

    /**
     * Counts package archive files found under the storage roots, skipping hidden directories.
     */
    @SuppressLint("StaticFieldLeak")
    public class ApkFilesTask extends AsyncTask<Void, String, HashMap<String, HashMap<String, ArrayList<String>>>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected HashMap<String, HashMap<String, ArrayList<String>>> doInBackground(Void... voids) {
            apkFinished = false;
            try {
                // Scans the primary storage root and then the SD card path, each through
                // scanApkDir.
                scanApkRoots();
                publishProgress(new String[]{""});
                SystemClock.sleep(500);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            try {
                updateTotals();
                apkSizeText.setText(SizeFormatter.formatSizeWithUnit(apkSize));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(HashMap<String, HashMap<String, ArrayList<String>>> result) {
            super.onPostExecute(result);
            apkFinished = Boolean.valueOf(true);
            try {
                // Same finish as the other categories: sort, redraw, swap the spinner for the done
                // icon, then store the junk figure.
                Collections.sort(apkItems, new SizeComparator());
                updateTotals();
                apkSizeText.setText(SizeFormatter.formatSizeWithUnit(apkSize));
                apkLoading.setVisibility(View.GONE);
                if (Build.VERSION.SDK_INT > 25) {
                    apkLoading.startAnimation(apkHideAnim);
                }
                apkDone.setVisibility(View.VISIBLE);
                apkDone.startAnimation(apkDoneAnim);
                reportJunkFound();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void notifyProgress() {
            publishProgress(new String[]{""});
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class JunkFilesTask extends AsyncTask<Void, String, HashMap<String, HashMap<String, ArrayList<String>>>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected HashMap<String, HashMap<String, ArrayList<String>>> doInBackground(Void... voids) {
            junkFinished = false;
            try {
                // Any exception from scanJunkDir is caught inside it per directory level, so this
                // call returns normally unless the root lookup itself fails.
                scanJunkRoots();
                publishProgress(new String[]{""});
                SystemClock.sleep(500);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(HashMap<String, HashMap<String, ArrayList<String>>> result) {
            super.onPostExecute(result);
            junkFinished = Boolean.valueOf(true);
            try {
                // One item per non-empty category, each holding its path list and subtotal; the
                // order of these adds is replaced by the sort below.
                if (imSdkFiles.size() > 0) {
                    junkItems.add(new JunkItem("Im SDK", imSdkFiles, imSdkSize, true));
                }
                if (unityAdsFiles.size() > 0) {
                    junkItems.add(new JunkItem("UnityAdsCache", unityAdsFiles, unityAdsSize, true));
                }
                if (faceCacheFiles.size() > 0) {
                    junkItems.add(new JunkItem("Face detection cache", faceCacheFiles, faceCacheSize, true));
                }
                if (webCacheFiles.size() > 0) {
                    // This item holds the direct children of folders named .SystemConfig.
                    junkItems.add(new JunkItem("Ali's Webcache", webCacheFiles, webCacheSize, true));
                }
                if (gameCacheFiles.size() > 0) {
                    // This item holds the direct children of folders named .EveryplayCache.
                    junkItems.add(new JunkItem("Game cache", gameCacheFiles, gameCacheSize, true));
                }
                if (shareSdkFiles.size() > 0) {
                    junkItems.add(new JunkItem("ShareSDK's ads", shareSdkFiles, shareSdkSize, true));
                }
                if (thumbnailFiles.size() > 0) {
                    // Holds both the children of folders ending in .thumbnails and files with that
                    // suffix.
                    junkItems.add(new JunkItem("Thumbnails", thumbnailFiles, thumbnailsSize, true));
                }
                if (emptyFolders.size() > 0) {
                    // Each empty folder in this list contributes 4096 bytes to the subtotal.
                    junkItems.add(new JunkItem("Empty Folders", emptyFolders, emptyFoldersSize, true));
                }
                if (logFiles.size() > 0) {
                    junkItems.add(new JunkItem("Log", logFiles, logSize, true));
                }
                if (tempFiles.size() > 0) {
                    junkItems.add(new JunkItem("Temp Files", tempFiles, tempFilesSize, true));
                }
                if (binFiles.size() > 0) {
                    junkItems.add(new JunkItem("Bin", binFiles, binFilesSize, true));
                }


                // Sorting after all items are built gives the listener the categories ordered by
                // SizeComparator.
                Collections.sort(junkItems, new SizeComparator());
                updateTotals();
                junkSizeText.setText(SizeFormatter.formatSizeWithUnit(junkSize));
                junkLoading.setVisibility(View.GONE);
                if (Build.VERSION.SDK_INT > 25) {
                    junkLoading.startAnimation(junkHideAnim);
                }
                junkDone.setVisibility(View.VISIBLE);
                junkDone.startAnimation(junkDoneAnim);
                reportJunkFound();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            try {
                updateTotals();
                junkSizeText.setText(SizeFormatter.formatSizeWithUnit(junkSize));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void notifyProgress() {
            publishProgress(new String[]{""});
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class DownloadsTask extends AsyncTask<Void, String, HashMap<String, HashMap<String, ArrayList<String>>>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected HashMap<String, HashMap<String, ArrayList<String>>> doInBackground(Void... voids) {
            downloadFinished = false;
            try {
                scanDownloadRoots();
                publishProgress(new String[]{""});
                SystemClock.sleep(500);
            } catch (Exception e) {
               e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(HashMap<String, HashMap<String, ArrayList<String>>> result) {
            super.onPostExecute(result);
            // No reportJunkFound here, so download bytes never reach the stored junk figure.
            downloadFinished = Boolean.valueOf(true);
            try {
                Collections.sort(downloadItems, new SizeComparator());
                updateTotals();
                downloadSizeText.setText(SizeFormatter.formatSizeWithUnit(downloadSize));
                downloadLoading.setVisibility(View.GONE);
                if (Build.VERSION.SDK_INT > 25) {
                    downloadLoading.startAnimation(downloadHideAnim);
                }
                downloadDone.setVisibility(View.VISIBLE);
                downloadDone.startAnimation(downloadDoneAnim);
            } catch (Exception e) {
               e.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            try {
                updateTotals();
                downloadSizeText.setText(SizeFormatter.formatSizeWithUnit(downloadSize));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void notifyProgress() {
            publishProgress(new String[]{""});
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class LargeFilesTask extends AsyncTask<Void, String, HashMap<String, HashMap<String, ArrayList<String>>>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected HashMap<String, HashMap<String, ArrayList<String>>> doInBackground(Void... voids) {
            largeFilesFinished = false;
            try {
                scanLargeFilesRoots();
                publishProgress(new String[]{""});
                SystemClock.sleep(500);
            } catch (Exception e) {
               e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            try {
                updateTotals();
                largeFilesSizeText.setText(SizeFormatter.formatSizeWithUnit(largeFilesSize));
            } catch (Exception e) {
               e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(HashMap<String, HashMap<String, ArrayList<String>>> result) {
            super.onPostExecute(result);
            // No reportJunkFound here either, so large-file bytes are not part of the stored junk
            // figure.
            largeFilesFinished = Boolean.valueOf(true);
            try {
                Collections.sort(largeFilesItems, new SizeComparator());
                updateTotals();
                largeFilesSizeText.setText(SizeFormatter.formatSizeWithUnit(largeFilesSize));
                largeFilesLoading.setVisibility(View.GONE);
                if (Build.VERSION.SDK_INT > 25) {
                    largeFilesLoading.startAnimation(largeFilesHideAnim);
                }
                largeFilesDone.setVisibility(View.VISIBLE);
                largeFilesDone.startAnimation(largeFilesDoneAnim);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void notifyProgress() {
            publishProgress(new String[]{""});
        }
    }

    /**
     * Add a cache item and return its cache size
     */
    private long addCacheStats(List<JunkItem> target, PackageStats stats, boolean success) {
        // Sums internal and external cache. Example: cacheSize 3,000 and externalCacheSize 2,000
        // give 5,000 bytes.
        long totalCacheBytes = stats.cacheSize + stats.externalCacheSize;
        // A failed query or a zero total returns 0 and adds no item, so on API 25 and below
        // packages without cache are left out of the list.
        if (!success || totalCacheBytes <= 0) {
            return 0;
        }

        // If the package can no longer be looked up, no item is added but the bytes are still
        // returned and counted in appCacheSize.
        try {
            PackageManager pm = activity.getPackageManager();
            ApplicationInfo app = pm.getApplicationInfo(stats.packageName, PackageManager.GET_META_DATA);

            JunkItem junkItem = new JunkItem();
            junkItem.packageName = stats.packageName;
            junkItem.label = pm.getApplicationLabel(app).toString();
            junkItem.isSelected = true;
            junkItem.size = (int) totalCacheBytes;
            junkItem.icon = AppUtils.getAppIcon(activity, stats.packageName);
            target.add(junkItem);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return totalCacheBytes;
    }

    /**
     * Update total size
     */
    private void updateTotals() {
        // Called only from the tasks' UI-thread handlers. The sum is recomputed from the six
        // fields each time, so each worker only ever updates its own category field.
        totalSize = appCacheSize + cacheFolderSize + apkSize + junkSize + downloadSize + largeFilesSize;
        refreshTotalText();

        // The listener therefore fires on every call made while all six flags are true, which
        // includes the onPostExecute of whichever task finishes last; scan must have set it by
        // then.
        if (appCacheFinished && cacheFolderFinished && apkFinished && junkFinished && downloadFinished && largeFilesFinished) {
            listener.onSizesUpdated(totalSize, appCacheItems, appCacheSize,
                    cacheFolderItems, cacheFolderSize,
                    apkItems, apkSize,
                    junkItems, junkSize,
                    downloadItems, downloadSize,
                    largeFilesItems, largeFilesSize);
        }
    }

    private void refreshTotalText() {
        // SizeFormatter splits the total into a number and a unit shown in two separate views.
        totalSizeText.setText(SizeFormatter.formatSizeValue(totalSize));
        sizeUnitText.setText(SizeFormatter.getSizeUnit(totalSize));
    }

    /**
     * Scan junk directories
     */
    private void scanJunkRoots() {
        // Primary storage root first, then the path AppUtils gives for an SD card; a null SD path
        // makes scanJunkDir return at once.
        scanJunkDir(Environment.getExternalStorageDirectory().toString());
        scanJunkDir(AppUtils.getExternalSdCardPath(activity));
    }

    /**
     * Recursive walk that sorts what it finds into the junk categories. Each level has its own
     * try, so an exception abandons only the rest of that directory; the caller's loop goes on.
     */
    private void scanJunkDir(String dirPath) {
        if (dirPath == null) {
            return;
        }

        try {
            File directory = new File(dirPath);
            // listFiles returns null for a path that is not a readable directory, which ends this
            // level.
            if (directory.listFiles() == null) {
                return;
            }

            // Counts empty subfolders seen so far at this level, for the parent check in the
            // empty-folder branch.
            int emptyCount = 0;
            File[] files = directory.listFiles();
            for (int i = 0, n = files.length; i < n; i++) {
                File file = files[i];
                if (cancelled) {
                    return;
                }
                if (file == null) {
                    continue;
                }

                // Names are tested in this order. A folder that matches a name has only its direct
                // children listed and is never recursed into or treated as empty.
                if (file.isDirectory()) {
                    // Only the folder's direct children are recorded, not anything nested below
                    // them.
                    if (file.getName().endsWith(".face")) {
                        File[] faceFiles = new File(file.toString()).listFiles();
                        for (int j = 0, length = faceFiles.length; j < length; j++) {
                            File f = faceFiles[j];
                            if (cancelled) {
                                return;
                            }
                            if (f != null) {
                                faceCacheFiles.add(f.getAbsolutePath());
                                junkSize += f.length();
                                faceCacheSize += f.length();
                                ((JunkFilesTask) junkTask).notifyProgress();
                            }
                        }
                    } else if (file.getName().equals("im_sdk")) {
                        File[] imFiles = new File(file.toString()).listFiles();
                        for (int j = 0, length = imFiles.length; j < length; j++) {
                            File f = imFiles[j];
                            if (cancelled) {
                                return;
                            }
                            if (f != null) {
                                imSdkFiles.add(f.getAbsolutePath());
                                junkSize += f.length();
                                imSdkSize += f.length();
                                ((JunkFilesTask) junkTask).notifyProgress();
                            }
                        }
                    } else if (file.getName().equals("UnityAdsVideoCache")) {
                        File[] unityFiles = new File(file.toString()).listFiles();
                        for (int j = 0, length = unityFiles.length; j < length; j++) {
                            File f = unityFiles[j];
                            if (cancelled) {
                                return;
                            }
                            if (f != null) {
                                unityAdsFiles.add(f.getAbsolutePath());
                                junkSize += f.length();
                                unityAdsSize += f.length();
                                ((JunkFilesTask) junkTask).notifyProgress();
                            }
                        }
                    } else if (file.getName().equals(".SystemConfig")) {
                        File[] configFiles = new File(file.toString()).listFiles();
                        for (int j = 0, length = configFiles.length; j < length; j++) {
                            File f = configFiles[j];
                            if (cancelled) {
                                return;
                            }
                            if (f != null) {
                                webCacheFiles.add(f.getAbsolutePath());
                                junkSize += f.length();
                                webCacheSize += f.length();
                                ((JunkFilesTask) junkTask).notifyProgress();
                            }
                        }
                    } else if (file.getName().equals(".EveryplayCache")) {
                        File[] cacheFiles = new File(file.toString()).listFiles();
                        for (int j = 0, length = cacheFiles.length; j < length; j++) {
                            File f = cacheFiles[j];
                            if (cancelled) {
                                return;
                            }
                            if (f != null) {
                                gameCacheFiles.add(f.getAbsolutePath());
                                junkSize += f.length();
                                gameCacheSize += f.length();
                                ((JunkFilesTask) junkTask).notifyProgress();
                            }
                        }
                    } else if (file.getName().equals("ShareSDK")) {
                        File[] shareFiles = new File(file.toString()).listFiles();
                        for (int j = 0, length = shareFiles.length; j < length; j++) {
                            File f = shareFiles[j];
                            if (cancelled) {
                                return;
                            }
                            if (f != null) {
                                shareSdkFiles.add(f.getAbsolutePath());
                                junkSize += f.length();
                                shareSdkSize += f.length();
                                ((JunkFilesTask) junkTask).notifyProgress();
                            }
                        }
                    } else if (file.getName().endsWith(".thumbnails")) {
                        File[] thumbFiles = new File(file.toString()).listFiles();
                        for (int j = 0, length = thumbFiles.length; j < length; j++) {
                            File f = thumbFiles[j];
                            if (cancelled) {
                                return;
                            }
                            if (f != null) {
                                thumbnailFiles.add(f.getAbsolutePath());
                                junkSize += f.length();
                                thumbnailsSize += f.length();
                                ((JunkFilesTask) junkTask).notifyProgress();
                            }
                        }
                    } else if (file.listFiles() != null && file.listFiles().length == 0) {
                        // An empty folder counts as 4096 bytes in both junkSize and
                        // emptyFoldersSize.
                        ++emptyCount;
                        emptyFolders.add(file.getAbsolutePath());
                        junkSize += 4096.0;
                        emptyFoldersSize += 4096.0;
                        // The parent here is the directory being listed. It is added too once
                        // every entry in it has proved to be an empty folder. Example: three
                        // entries, all empty folders; at the third, 3 - 3 = 0, so the directory
                        // itself is recorded as well.
                        if (file.getParentFile() != null && file.getParentFile().listFiles().length - emptyCount == 0) {
                            emptyFolders.add(file.getParentFile().getAbsolutePath());
                            junkSize += 4096.0;
                            emptyFoldersSize += 4096.0;
                        }
                        ((JunkFilesTask) junkTask).notifyProgress();
                    } else if (!isAppCacheDir(file)) {
                        // App cache folders are left to the cache-folder scan, which lists them.
                        scanJunkDir(file.toString());
                    }
                } else {
                    // Plain files are matched by suffix; any other file is ignored here and can
                    // still be picked up by the large-files scan.
                    if (file.getName().endsWith(".log")) {
                        logFiles.add(file.getAbsolutePath());
                        junkSize += file.length();
                        logSize += file.length();
                        ((JunkFilesTask) junkTask).notifyProgress();
                    } else if (file.getName().endsWith(".tmp") || file.getName().endsWith(".temp") || file.getName().endsWith(".preload") || file.getName().endsWith(".exo")) {
                        // Files ending in .preload and .exo count as temp files along with .tmp
                        // and .temp.
                        tempFiles.add(file.getAbsolutePath());
                        junkSize += file.length();
                        tempFilesSize += file.length();
                        ((JunkFilesTask) junkTask).notifyProgress();
                    } else if (file.getName().endsWith(".thumbnails")) {
                        thumbnailFiles.add(file.getAbsolutePath());
                        junkSize += file.length();
                        thumbnailsSize += file.length();
                        ((JunkFilesTask) junkTask).notifyProgress();
                    } else if (file.getName().endsWith(".bin")) {
                        binFiles.add(file.getAbsolutePath());
                        junkSize += file.length();
                        binFilesSize += file.length();
                        ((JunkFilesTask) junkTask).notifyProgress();
                    }
                }
            }
        } catch (Exception e) {
           // Reached, for example, when a named folder cannot be listed; the remaining entries at
           // this level are skipped.
           e.printStackTrace();
        }
    }

    /**
     * Scan APK roots
     */
    private void scanApkRoots() {
        // Same two roots as the junk scan; a null SD path returns at once in scanApkDir.
        scanApkDir(Environment.getExternalStorageDirectory().toString());
        scanApkDir(AppUtils.getExternalSdCardPath(activity));
    }

    /**
     * Unlike scanJunkDir there is no try here, so an exception ends the whole archive scan in
     * ApkFilesTask's catch.
     */
    private void scanApkDir(String dirPath) {
        if (dirPath == null) {
            return;
        }

        File directory = new File(dirPath);
        if (directory.listFiles() == null) {
            return;
        }

        for (File file : directory.listFiles()) {
            if (cancelled) {
                return;
            }
            if (file == null) {
                continue;
            }

            // Only non-hidden directories are entered, so archives inside hidden folders are not
            // found.
            if (file.isDirectory() && !file.isHidden()) {
                scanApkDir(file.toString());
            } else if (file.getName().endsWith(".apk") || file.getName().endsWith(".xapk")
                    || file.getName().endsWith(".apks") || file.getName().endsWith(".aab")) {
                JunkItem item = new JunkItem();
                item.path = file.getAbsolutePath();
                // Every archive with a matching suffix is counted, even if it cannot be parsed
                // below.
                item.size = file.length();
                item.isSelected = true;
                apkSize += file.length();

                // Returns null for files it cannot read as a package, such as most .xapk, .apks
                // and .aab files; such items keep only their path and size.
                PackageInfo pInfo = packageManager.getPackageArchiveInfo(file.getAbsolutePath(), 0);
                if (pInfo != null) {
                    // loadIcon reads resources from sourceDir, so both source paths are set to the
                    // archive before the icon is loaded.
                    pInfo.applicationInfo.sourceDir = file.getAbsolutePath();
                    pInfo.applicationInfo.publicSourceDir = file.getAbsolutePath();
                    item.packageName = pInfo.packageName;
                    item.icon = pInfo.applicationInfo.loadIcon(packageManager);
                }

                apkItems.add(item);
                ((ApkFilesTask) apkTask).notifyProgress();
            }
        }
    }

    /**
     * Scan download roots
     */
    private void scanDownloadRoots() {
        // Each root's Download folder is scanned only if it can be listed; scanDownloadDir repeats
        // the check.
        if (new File(Environment.getExternalStorageDirectory().toString() + "/Download").listFiles() != null) {
            scanDownloadDir(Environment.getExternalStorageDirectory().toString() + "/Download");
        }

        if (new File(AppUtils.getExternalSdCardPath(activity) + "/Download").listFiles() != null) {
            scanDownloadDir(AppUtils.getExternalSdCardPath(activity) + "/Download");
        }
    }

    private void scanDownloadDir(String dirPath) {
        if (dirPath == null) {
            return;
        }

        File directory = new File(dirPath);
        if (directory.listFiles() == null) {
            return;
        }

        for (File file : directory.listFiles()) {
            if (cancelled) {
                return;
            }
            if (file == null) {
                continue;
            }

            // Every subfolder is entered, hidden ones included; archive suffixes are left to the
            // archive scan, and every other file counts whatever its size.
            if (file.isDirectory()) {
                scanDownloadDir(file.toString());
            } else if (!file.getName().endsWith(".apk") && !file.getName().endsWith(".xapk")
                    && !file.getName().endsWith(".apks") && !file.getName().endsWith(".aab")) {
                JunkItem item = new JunkItem();
                item.path = file.getAbsolutePath();
                item.size = file.length();
                downloadItems.add(item);
                downloadSize += file.length();
                ((DownloadsTask) downloadTask).notifyProgress();
            }
        }
    }

    /**
     * Scan large files roots
     */
    private void scanLargeFilesRoots() {
        // Same two roots as the other file scans.
        scanLargeFilesDir(Environment.getExternalStorageDirectory().toString());
        scanLargeFilesDir(AppUtils.getExternalSdCardPath(activity));
    }

    private void scanLargeFilesDir(String dirPath) {
        if (dirPath == null) {
            return;
        }

        File directory = new File(dirPath);
        if (directory.listFiles() == null) {
            return;
        }

        // Each entry is either walked into as a folder or tested against the size rule below.
        for (File file : directory.listFiles()) {
            if (cancelled) {
                return;
            }
            if (file == null) {
                continue;
            }

            // Download folders are skipped at any depth because the downloads scan covers them, and
            // app cache and junk folders because their own scans list them.
            if (file.isDirectory() && !file.getName().equals("Download") && !isAppCacheDir(file) && !isJunkFolder(file)) {
                // Recursion stops at folders that other scans list, so their files are not counted
                // twice.
                scanLargeFilesDir(file.toString());
            } else if (!file.getName().endsWith(".apk") && !file.getName().endsWith(".xapk") && !file.getName().endsWith(".apks")
                    && !file.getName().endsWith(".aab") && !file.getName().endsWith(".bin") && !file.getName().endsWith(".tmp")
                    && !file.getName().endsWith(".temp") && !file.getName().endsWith(".preload") && !file.getName().endsWith(".exo")
                    && !file.getName().endsWith(".log")
                    && file.length() / 1024L / 1024L >= 10L) {
                // The threshold uses integer division into whole mebibytes: 10,485,760 bytes gives
                // 10 and qualifies, 10,485,759 gives 9 and does not. The excluded suffixes are the
                // archive types and the junk scan's log, temp and bin types.
                JunkItem item = new JunkItem();
                item.path = file.getAbsolutePath();
                item.size = file.length();
                largeFilesItems.add(item);
                largeFilesSize += file.length();
                ((LargeFilesTask) largeFilesTask).notifyProgress();
            }
        }
    }

    /** The folders whose direct children scanJunkDir lists as junk. */
    private boolean isJunkFolder(File dir) {
        // Must name the same folders as the directory branch of scanJunkDir, or the large-files
        // scan would also walk folders that the junk scan lists.
        String name = dir.getName();
        return name.endsWith(".face") || name.equals("im_sdk") || name.equals("UnityAdsVideoCache") || name.equals(".SystemConfig")
                || name.equals(".EveryplayCache") || name.equals("ShareSDK") || name.endsWith(".thumbnails");
    }

    private boolean isAppCacheDir(File dir) {
        // Matches a folder named cache whose grandparent is data and great-grandparent is Android.
        // Example: /storage/emulated/0/Android/data/com.example/cache matches;
        // /storage/emulated/0/foo/cache does not.
        File data = dir.getParentFile() == null ? null : dir.getParentFile().getParentFile();
        return dir.getName().equals("cache") && data != null && data.getName().equals("data")
                && data.getParentFile() != null && data.getParentFile().getName().equals("Android");
    }

    /**
     * Scan package cache folders
     */
    private void scanPackageCache(String packageName) {
        // Regular cache folder
        cacheFilePaths.clear();
        // Both accumulators are reset before each location, so each item holds only that
        // location's files.
        appCacheBytes = 0;
        try {
            // Collected only if the folder can be listed, so a package without this folder costs a
            // single listing.
            if (new File(Environment.getExternalStorageDirectory().toString() + "/Android/data/" + packageName + "/cache/").listFiles() != null) {
                collectCacheFiles(Environment.getExternalStorageDirectory().toString() + "/Android/data/" + packageName + "/cache/");
                // Only caches with a positive byte count become items; a cache folder holding only
                // zero-length files adds none.
                if (appCacheBytes > 0) {
                    PackageManager pm = activity.getPackageManager();
                    // If this lookup throws, the item is dropped and cacheFolderSize is not
                    // increased, since both come after the call.
                    ApplicationInfo app = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);

                    JunkItem junkItem = new JunkItem();
                    junkItem.label = pm.getApplicationLabel(app).toString();
                    junkItem.icon = AppUtils.getAppIcon(activity, packageName);
                    junkItem.packageName = packageName;
                    // The paths are added into the item's own list before cacheFilePaths is
                    // cleared for the next location.
                    junkItem.paths.addAll(cacheFilePaths);
                    junkItem.size = appCacheBytes;
                    junkItem.isSelected = true;
                    cacheFolderItems.add(junkItem);
                    cacheFolderSize += appCacheBytes;
                    ((PackageCacheTask) cacheFolderTask).notifyProgress();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // External storage card cache folder
        cacheFilePaths.clear();
        appCacheBytes = 0;
        try {
            // Same steps for the SD card path; a package with cache on both storages gets two
            // items with the same packageName.
            if (new File(AppUtils.getExternalSdCardPath(activity) + "/Android/data/" + packageName + "/cache/").listFiles() != null) {
                collectCacheFiles(AppUtils.getExternalSdCardPath(activity) + "/Android/data/" + packageName + "/cache/");
                if (appCacheBytes > 0) {
                    PackageManager pm = activity.getPackageManager();
                    ApplicationInfo app = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);

                    JunkItem junkItem = new JunkItem();
                    junkItem.label = pm.getApplicationLabel(app).toString();
                    junkItem.icon = AppUtils.getAppIcon(activity, packageName);
                    junkItem.packageName = packageName;
                    junkItem.paths.addAll(cacheFilePaths);
                    junkItem.size = appCacheBytes;
                    junkItem.isSelected = true;
                    cacheFolderItems.add(junkItem);
                    cacheFolderSize += appCacheBytes;
                    ((PackageCacheTask) cacheFolderTask).notifyProgress();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Recursively adds every file below dirPath to cacheFilePaths and its length to appCacheBytes.
     * Example: files of 100 and 250 bytes, one inside a subfolder, add two paths and 350 bytes.
     */
    private void collectCacheFiles(String dirPath) {
        if (dirPath == null) {
            return;
        }

        if (new File(dirPath).listFiles() != null) {
            File[] files = new File(dirPath).listFiles();
            if (files != null) {
                for (File file : files) {
                    if (cancelled) {
                        return;
                    }
                    if (file == null) {
                        continue;
                    }

                    if (file.isDirectory()) {
                        collectCacheFiles(file.toString());
                    } else {
                        cacheFilePaths.add(file.getAbsolutePath());
                        appCacheBytes += file.length();
                    }
                }
            }
        }
    }

    /**
     * Covers the four categories that call it; downloads and large files are left out. Example:
     * 1,000 + 2,000 + 3,000 + 4,000 bytes stores 10,000 as a float.
     */
    private void reportJunkFound() {
        double totalJunkBytes = appCacheSize + cacheFolderSize + apkSize + junkSize;
        notifier.updateFloatSetting("COLUMN_JUNK_FOUND_NOTIFY", (float) totalJunkBytes);
    }

    // Public interface methods
    public void cancelScan() {
        // Only raises the flag: the tasks are not cancelled, so each loop returns at its next
        // check and every task still runs onPostExecute, marking its category finished with what
        // it had found.
        cancelled = true;
    }

    /**
     * Public and also called by the constructor before any task starts.
     */
    public void bindViews() {
        totalSizeText = activity.findViewById(R.id.tv_junk_scan_size_found);
        sizeUnitText = activity.findViewById(R.id.tv_size_unit);
        appCacheSizeText = scanController.getSystemCacheSize();
        cacheFolderSizeText = scanController.getAppCacheSize();
        apkSizeText = scanController.getApkSize();
        // The controller's getters are named differently from these fields: system-cache views go
        // to the per-package size category, app-cache views to the cache-folder category, ad-cache
        // views to the junk category and bin views to large files.
        junkSizeText = scanController.getAdCacheSize();
        downloadSizeText = scanController.getDownloadSize();
        largeFilesSizeText = scanController.getBinSize();
        appCacheLoading = scanController.getSystemCacheLoading();
        cacheFolderLoading = scanController.getAppCacheLoading();
        apkLoading = scanController.getApkLoading();
        junkLoading = scanController.getAdCacheLoading();
        downloadLoading = scanController.getDownloadLoading();
        largeFilesLoading = scanController.getBinLoading();
        appCacheDone = scanController.getSystemCacheScanned();
        cacheFolderDone = scanController.getAppCacheScanned();
        apkDone = scanController.getApkScanned();
        junkDone = scanController.getAdCacheScanned();
        downloadDone = scanController.getDownloadScanned();
        largeFilesDone = scanController.getBinScanned();
    }

    /**
     * Unlike cancelScan, this cancels the AsyncTasks, so onCancelled runs in place of
     * onPostExecute and no task reaches the listener afterwards. The lists handed to the listener
     * are these same objects, so clearing them here also empties what the caller holds.
     */
    public void release() {
        // The flag is set before the tasks are cancelled, so loops still running return at their
        // next check; a worker between two checks that meets a nulled list ends in its task's catch.
        cancelled = true;
        // cancel(true) interrupts the worker threads; a worker blocked in the latch's await gets
        // InterruptedException and ends in its catch.
        appCacheTask.cancel(true);
        cacheFolderTask.cancel(true);
        apkTask.cancel(true);
        junkTask.cancel(true);
        downloadTask.cancel(true);
        largeFilesTask.cancel(true);

        appCacheTask = null;
        cacheFolderTask = null;
        apkTask = null;
        junkTask = null;
        downloadTask = null;
        largeFilesTask = null;

        // Closed here, so no task can store a junk figure after release.
        if (notifier != null) {
            notifier.close();
            notifier = null;
        }

        if (appCacheItems != null) {
            appCacheItems.clear();
        }
        appCacheItems = null;

        if (cacheFolderItems != null) {
            cacheFolderItems.clear();
        }
        cacheFolderItems = null;

        if (apkItems != null) {
            apkItems.clear();
        }
        apkItems = null;

        if (junkItems != null) {
            junkItems.clear();
        }
        junkItems = null;

        if (downloadItems != null) {
            downloadItems.clear();
        }
        downloadItems = null;

        if (largeFilesItems != null) {
            largeFilesItems.clear();
        }
        largeFilesItems = null;

        if (logFiles != null) {
            logFiles.clear();
        }
        logFiles = null;

        if (webCacheFiles != null) {
            webCacheFiles.clear();
        }
        webCacheFiles = null;

        if (faceCacheFiles != null) {
            faceCacheFiles.clear();
        }
        faceCacheFiles = null;

        if (imSdkFiles != null) {
            imSdkFiles.clear();
        }
        imSdkFiles = null;

        if (unityAdsFiles != null) {
            unityAdsFiles.clear();
        }
        unityAdsFiles = null;

        if (gameCacheFiles != null) {
            gameCacheFiles.clear();
        }
        gameCacheFiles = null;

        if (shareSdkFiles != null) {
            shareSdkFiles.clear();
        }
        shareSdkFiles = null;

        if (tempFiles != null) {
            tempFiles.clear();
        }
        tempFiles = null;

        if (thumbnailFiles != null) {
            thumbnailFiles.clear();
        }
        thumbnailFiles = null;

        if (emptyFolders != null) {
            emptyFolders.clear();
        }
        emptyFolders = null;

        if (binFiles != null) {
            binFiles.clear();
        }
        binFiles = null;
    }

    /**
     * Only registers the listener; the scans are already running from the constructor. It must be
     * called before the last of the six tasks finishes.
     */
    public void scan(ScanListener listener) {
        this.listener = listener;
    }

    /**
     * Receives each category's sorted list and byte total together with their sum, once every
     * category is finished.
     */
    public interface ScanListener {
        void onSizesUpdated(double totalSize,
                            ArrayList<JunkItem> appCacheItems, double appCacheSize,
                            ArrayList<JunkItem> cacheFolderItems, double cacheFolderSize,
                            ArrayList<JunkItem> apkItems, double apkSize,
                            ArrayList<JunkItem> junkItems, double junkSize,
                            ArrayList<JunkItem> downloadItems, double downloadSize,
                            ArrayList<JunkItem> largeFilesItems, double largeFilesSize);
    }
}
