package bralarix.cleanmaster.batterysaver.batterydoctor.model;

import android.graphics.drawable.Drawable;

/**
 * One app row of the RAM booster and the ignore list. appType is the localized "user"/"system"
 * label; memorySize is the process's total PSS in KB; checked marks it for the boost.
 */
public class AppInfo {
    public int pid;
    public String packageName;
    public String appName;
    public String appType;
    public Drawable icon;
    public boolean running;
    public boolean checked;
    public boolean ignored;
    /**
     * Kept in KB as an int, e.g. 51200 is 50 MB.
     */
    public int memorySize;
}
