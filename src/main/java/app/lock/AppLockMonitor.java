/*
 * Decides when to show the ActivityUnlockApp lock screen as the reported package changes, and
 * allows a grace period after a successful unlock. onPackageChanged opens the lock screen for the
 * package installer, or for any package LockRepository reports as locked. It does so only when a
 * password is stored and no lock screen is already a task's base activity. A receiver registered
 * in the constructor handles action_application_passed: it records the unlocked package and
 * schedules a RelockTask. Until that task removes the package from relockTasks, returning to the
 * package does not lock it again.
 */
package app.lock;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

import com.safedk.android.utils.Logger;

import app.db.BatteryDoctorDatabase;
import app.locks.LockRepository;
import bralarix.cleanmaster.batterysaver.batterydoctor.applock.ActivityUnlockApp;

import java.util.Hashtable;

public class AppLockMonitor implements PackageChangeListener {
    /**
     * Last package let through; onPackageChanged ignores repeated reports of it. It starts empty,
     * so the first non-empty package is checked.
     */
    private String currentPackage = "";
    private Context context;
    /**
     * Packages in their grace period, keyed by package name. Each entry is deleted by its own
     * RelockTask when the delay ends.
     */
    private Hashtable<String, Runnable> relockTasks;
    private BatteryDoctorDatabase preferences;

    public AppLockMonitor(final Context context) {
        this.context = context;
        relockTasks = new Hashtable<>();
        preferences = new BatteryDoctorDatabase(context);
        BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                synchronized (this) {
                    try {
                        currentPackage = intent.getStringExtra("PACKAGE_UNLOCKED");
                        // Broadcasts action_application_finish with FINISH_UNLOCK_ACTIVITY set to
                        // true, right after the unlocked package is recorded.
                        context.sendBroadcast(new Intent().setAction("action_application_finish").putExtra("FINISH_UNLOCK_ACTIVITY", true));
                        // With the re-lock policy on, the grace period is KEY_RE_LOCK_TIMEOUT
                        // minutes, so a stored 0.5 gives 0.5 × 60000 = 30000 ms; otherwise it is
                        // 1000 ms. A missing PACKAGE_UNLOCKED extra makes Hashtable.put throw on
                        // the null key, and the catch prints it.
                        if (preferences.getBoolean("KEY_RE_LOCK_POLICY")) {
                            RelockTask relockTask = new RelockTask(currentPackage);
                            relockTasks.put(currentPackage, relockTask);
                            // new Handler() binds to the looper of the thread running onReceive,
                            // so the task runs on that thread.
                            new Handler().postDelayed(relockTask, (long) (preferences.getFloat("KEY_RE_LOCK_TIMEOUT") * 60000.0f));
                        } else {
                            RelockTask relockTask = new RelockTask(currentPackage);
                            relockTasks.put(currentPackage, relockTask);
                            new Handler().postDelayed(relockTask, 1000L);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        IntentFilter unlockFilter = new IntentFilter("action_application_passed");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13, a receiver registered at runtime must declare whether it is
            // exported; RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
            context.registerReceiver(unlockReceiver, unlockFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(unlockReceiver, unlockFilter);
        }

    }

    /**
     * NEW_TASK is needed because the stored context need not be an activity. PACKAGE_LOCK carries
     * the guarded package to the lock screen.
     */
    private void launchLockScreen(String packageName) {
        Intent launchIntent = new Intent(this.context, ActivityUnlockApp.class);
        launchIntent.putExtra("PACKAGE_LOCK", packageName);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivitySafely(this.context, launchIntent);
    }

    /**
     * True when no running task has ActivityUnlockApp as its base activity, which keeps callers
     * from stacking a second lock screen. Class names are compared ignoring case.
     */
    private boolean isLockScreenHidden() {
        for (ActivityManager.RunningTaskInfo taskInfo : ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(2147483647)) {
            if (ActivityUnlockApp.class.getCanonicalName().equalsIgnoreCase(taskInfo.baseActivity.getClassName())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onPackageChanged(String packageName) {
        synchronized (this) {
            // packageName must be non-null. A package equal to currentPackage, or one with a
            // pending RelockTask, gets through without locking.
            if (!packageName.equals(currentPackage)) {
                if (!this.relockTasks.containsKey(packageName)) {
                    LockRepository lockRepository = new LockRepository(context);
                    // With no stored password, nothing is locked and currentPackage keeps its old
                    // value.
                    if (!(preferences.getString("KEY_PASSWORD") == null || preferences.getString("KEY_PASSWORD").isEmpty())) {
                        // Locking leaves currentPackage unchanged, so the package is checked again
                        // on each report until the unlock broadcast records it.
                        if (packageName.equals("com.android.packageinstaller") && isLockScreenHidden()) {
                            launchLockScreen(packageName);
                            return;
                        } else if (lockRepository.isAppLocked(packageName) && isLockScreenHidden()) {
                            launchLockScreen(packageName);
                            return;
                        } else {
                            this.currentPackage = packageName;
                        }
                    }
                } else {
                    this.currentPackage = packageName;
                }
            }
            return;
        }
    }

    // Logs the call and starts the activity unless the intent is null.
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    private class RelockTask implements Runnable {
        private String packageName;

        RelockTask(String packageName) {
            this.packageName = packageName;
        }

        @Override
        public void run() {
            AppLockMonitor.this.relockTasks.remove(this.packageName);
        }
    }
}
