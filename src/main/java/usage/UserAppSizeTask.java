/*
 * Totals the storage used by installed packages whose system flag is clear, summing cache, data
 * and code bytes for each, and hands the result to a UsageCallback. From API 26 the sizes come
 * from StorageStatsManager for each storage volume, and onPostExecute reports. Below that, the
 * hidden PackageManager.getPackageSizeInfo is invoked by reflection, and an observer adds each
 * package's sizes and reports when the last package's stats arrive. The volatile cancel flag is
 * written by requestCancel and read by both the loop and the observer.
 */
package usage;

import android.app.Activity;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.Build;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import app.dialog.AppUtils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class UserAppSizeTask extends AsyncTask<Activity, Void, Void> {
    private UsageCallback callback;
    private volatile boolean cancelled = false;
    private long totalBytes = 0;
    private String lastPackageName;


    @Override
    protected Void doInBackground(Activity... contexts) {
        try {
            // contexts[0] must be present. A missing argument throws inside the try, and
            // onPostExecute then reports with nothing counted.
            Activity ctx = contexts[0];
            List<PackageInfo> packages = ctx.getPackageManager().getInstalledPackages(0);
            List<PackageInfo> userAppList = new ArrayList<>();
            PackageManager pm = ctx.getPackageManager();
            for (PackageInfo packageInfo : packages) {
                // Only apps without the system flag are kept.
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    userAppList.add(packageInfo);
                }
            }
            // Cancellation is polled once per package, so a package already being queried is
            // finished.
            for (int i = 0; i < userAppList.size(); i++) {
                if (this.cancelled) {
                    break;
                }
                PackageInfo p = userAppList.get(i);
                // The final package name is recorded only when index size-1 is reached, so it
                // stays null after an early break.
                if (i == userAppList.size() - 1) {
                    lastPackageName = p.packageName;
                }
                if (Build.VERSION.SDK_INT > 25) {
                    StorageStatsManager storageStatsManager = (StorageStatsManager) ctx.getSystemService("storagestats");
                    StorageManager storageManager = (StorageManager) ctx.getSystemService("storage");
                    if (storageManager != null) {
                        List<StorageVolume> storageVolumes = storageManager.getStorageVolumes();
                        UserHandle myUserHandle = android.os.Process.myUserHandle();
                        for (StorageVolume storageVolume : storageVolumes) {
                            String uuid = storageVolume.getUuid();
                            // Volume ids that are not 36 characters long cannot go through
                            // UUID.fromString. Hitting one breaks out of the volume loop, so
                            // volumes listed after it are not queried for this package.
                            if (uuid != null && uuid.length() != 36) {
                                break;
                            }
                            UUID id = uuid == null ? StorageManager.UUID_DEFAULT : UUID.fromString(uuid);
                            try {
                                // Without usage access, as judged by AppUtils.hasUsageStatsAccess,
                                // or without the stats manager, the volume adds nothing.
                                if (AppUtils.hasUsageStatsAccess(ctx) && storageStatsManager != null) {
                                    StorageStats storageStats = storageStatsManager.queryStatsForPackage(id, p.packageName, myUserHandle);
                                    long cacheBytes = storageStats.getCacheBytes();
                                    long dataBytes = storageStats.getDataBytes();
                                    long appBytes = storageStats.getAppBytes();
                                    // Example: 4,000 cache, 20,000 data and 1,000,000 app bytes
                                    // add 1,024,000 to the total.
                                    this.totalBytes = this.totalBytes + cacheBytes + dataBytes + appBytes;
                                }
                            } catch (PackageManager.NameNotFoundException | IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    try {
                        Method getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", new Class[]{String.class, IPackageStatsObserver.class});
                        // Sizes are not returned by invoke; they are delivered to this observer's
                        // onGetStatsCompleted.
                        getPackageSizeInfo.invoke(pm, new Object[]{p.packageName, new IPackageStatsObserver.Stub() {
                            @Override
                            public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
                                try {
                                    long cacheSize = pStats.cacheSize;
                                    long dataSize = pStats.dataSize;
                                    long codeSize = pStats.codeSize;
                                    UserAppSizeTask.this.totalBytes = UserAppSizeTask.this.totalBytes + cacheSize + dataSize + codeSize;
                                    // The last package's result reports the total; on this path
                                    // onPostExecute does not report it.
                                    if (!UserAppSizeTask.this.cancelled && UserAppSizeTask.this.lastPackageName.equalsIgnoreCase(pStats.packageName) && UserAppSizeTask.this.callback != null) {
                                        UserAppSizeTask.this.callback.onResult(UserAppSizeTask.this.totalBytes);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }});
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        UsageCallback usageCallback = this.callback;
        // Example: on API 24 with four user apps, lastPackageName is set and this check fails,
        // leaving the report to the observer. On API 26 or later, the report happens here.
        if (usageCallback != null && !this.cancelled && (Build.VERSION.SDK_INT > 25 || this.lastPackageName == null)) {
            // Reports once the loop ends; on the older path the last package's result reports
            // instead, unless there was no package to query.
            usageCallback.onResult(this.totalBytes);
        }
    }

    public void requestCancel() {
        // This only sets the flag and does not cancel the AsyncTask, so onPostExecute still runs
        // and then skips reporting.
        this.cancelled = true;
    }

    public void setCallback(UsageCallback usageCallback) {
        this.callback = usageCallback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

}
