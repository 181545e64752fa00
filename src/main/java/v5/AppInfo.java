package v5;

import android.graphics.drawable.Drawable;

/**
 * One installed app in the app manager list. Sizes are in bytes; totalSize is cache + data + app.
 */
public class AppInfo {
    public String appName;
    public String packageName;
    public String versionName;
    public String installDate;
    public Drawable icon;
    public boolean isUserApp;
    public boolean visible;
    public boolean isLast;
    public boolean selected;
    public long cacheSize;
    public long dataSize;
    public long appSize;
    /**
     * A plain field; it does not follow changes to the three parts.
     */
    public long totalSize;
}
