package model;

import android.graphics.drawable.Drawable;

/**
 * One app's usage over the loaded window, as filled by UsageStatsLoader. Times are in ms.
 */
public class AppUsageItem {
    public String appName;
    public String packageName;
    public Drawable icon;
    public long totalTime;
    /**
     * totalTime is a duration; lastTimeUsed is a point in time.
     */
    public long lastTimeUsed;
    public boolean userApp;
}
