/*
 * Builds one usage entry per package from UsageStatsManager data over a day window. The several
 * stats records a package can have are merged into one total time and the latest use time. Each
 * load clears and refills the entries; release empties and drops them, after which loadUsage
 * cannot be used.
 */
package usage;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;

import app.dialog.AppUtils;
import model.AppUsageItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class UsageStatsLoader {
    private boolean includeSelf;

    Context context;
    /**
     * Both collections hold the same kept items; the map lets later records for a package find the
     * existing entry.
     */
    ArrayList<AppUsageItem> entries = new ArrayList<>();
    HashMap<String, AppUsageItem> entriesByPackage = new HashMap<>();

    public UsageStatsLoader(Context context, boolean includeSelf) {
        this.context = context;
        this.includeSelf = includeSelf;
    }

    /**
     * daysAgo is added to today's date, so it must be negative to look back: -7 queries from seven
     * days ago until now. The returned list is the loader's own and is emptied by the next call or
     * by release.
     */
    public ArrayList<AppUsageItem> loadUsage(int daysAgo) {
        this.entries.clear();
        this.entriesByPackage.clear();
        // Below API 22 nothing is queried and the empty list is returned.
        if (Build.VERSION.SDK_INT > 21) {
            UsageStatsManager usageStatsManager = (UsageStatsManager) this.context.getSystemService(Context.USAGE_STATS_SERVICE);
            Calendar calendar = Calendar.getInstance();
            long time = calendar.getTimeInMillis();
            calendar.add(Calendar.DATE, daysAgo);
            for (UsageStats us : usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, calendar.getTimeInMillis(), time)) {
                String packageName = us.getPackageName();
                if (this.includeSelf || !packageName.equalsIgnoreCase(this.context.getPackageName())) {
                    long totalTimeInForeground = 0;
                    long lastTime = 0;
                    // API 29 adds the visible-time getters; earlier releases use foreground time
                    // and last-used time instead.
                    if (Build.VERSION.SDK_INT >= 29) {
                        lastTime = LastTimeVisibleReader.lastTimeVisible(us);
                        totalTimeInForeground = TotalTimeVisibleReader.totalTimeVisible(us);
                    } else {
                        lastTime = us.getLastTimeUsed();
                        totalTimeInForeground = us.getTotalTimeInForeground();
                    }
                    AppUsageItem u = this.entriesByPackage.get(packageName);
                    if (u == null) {
                        Drawable icon = AppUtils.getAppIconOrNull(packageName, this.context);
                        String appLabelOrEmpty = AppUtils.getAppLabelOrEmpty(packageName, this.context);
                        AppUsageItem appUsageItem = new AppUsageItem();
                        appUsageItem.appName = appLabelOrEmpty;
                        appUsageItem.packageName = packageName;
                        appUsageItem.icon = icon;
                        appUsageItem.totalTime = totalTimeInForeground;
                        appUsageItem.lastTimeUsed = lastTime;
                        appUsageItem.userApp = isUserApp(packageName);
                        // A record is kept only if it has a label, an icon and a positive time.
                        // Rejected records are not put in the map, so a package whose first record
                        // had 0 ms and whose second had 5,000 ms gets an entry of 5,000 ms from
                        // the second.
                        if (!appLabelOrEmpty.isEmpty() && icon != null && totalTimeInForeground > 0) {
                            this.entriesByPackage.put(packageName, appUsageItem);
                            this.entries.add(appUsageItem);
                        }
                    } else {
                        // Example: records of 3,000 ms and 2,000 ms give 5,000 ms, and the later
                        // of the two last-used times wins.
                        u.totalTime = u.totalTime + totalTimeInForeground;
                        if (lastTime > u.lastTimeUsed) {
                            u.lastTimeUsed = lastTime;
                        }
                    }
                }
            }
        }
        return this.entries;
    }

    public boolean isUserApp(String packageName) {
        try {
            // A cleared system flag means a user app.
            return (this.context.getPackageManager().getApplicationInfo(packageName, 0).flags & ApplicationInfo.FLAG_SYSTEM) == 0;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that cannot be found counts as a user app.
            return true;
        }
    }

    public void release() {
        ArrayList<AppUsageItem> arrayList = this.entries;
        if (arrayList != null) {
            arrayList.clear();
        }
        this.entries = null;
        HashMap<String, AppUsageItem> hashMap = this.entriesByPackage;
        if (hashMap != null) {
            hashMap.clear();
        }
        this.entriesByPackage = null;
    }
}
