/*
 * Mutable record of one app's icon, package name, label, version, path, size and data directory,
 * plus a selected flag that starts false.
 */
package appinfo;

import android.graphics.drawable.Drawable;

public class AppInfo {
    public boolean selected = false;
    public Drawable icon;
    public String packageName;
    public CharSequence label;
    public String versionName;
    public String path;
    /**
     * A double, copied unchanged from the constructor's size argument.
     */
    public double sizeBytes;
    public String dataDir;

    public AppInfo(Drawable icon, String packageName, CharSequence label, String versionName, String path, double size, String dataDir) {
        this.icon = icon;
        this.packageName = packageName;
        this.label = label;
        this.versionName = versionName;
        this.path = path;
        this.sizeBytes = size;
        this.dataDir = dataDir;
    }
}
