package app.locks;

import android.content.Context;
import android.content.SharedPreferences;

import model.AppInfo;

/**
 * The set of locked packages, kept in one SharedPreferences file so the app-lock list and the
 * background AppLockMonitor see the same data.
 */
public class LockRepository {
    private final SharedPreferences lockedApps;

    public LockRepository(Context context) {
        lockedApps = context.getSharedPreferences("locked_apps", Context.MODE_PRIVATE);
    }

    /**
     * Writes true under the package name; isAppLocked reads only that key.
     */
    public void lockApp(AppInfo app) {
        lockedApps.edit().putBoolean(app.getPackageName(), true).apply();
    }

    public void unlockApp(AppInfo app) {
        // The key is removed rather than set to false; isAppLocked then falls back to its false
        // default.
        lockedApps.edit().remove(app.getPackageName()).apply();
    }

    public boolean isAppLocked(String packageName) {
        return lockedApps.getBoolean(packageName, false);
    }
}
