/*
 * A foreground service that repeatedly works out which app package is in the foreground and passes
 * its name to an AppLockMonitor, used as a PackageChangeListener. onCreate loads the preferences
 * and, on API 26+, creates the "AppLock" channel and shows the ongoing notification; polling
 * starts from onCreate or onBind only while the "KEY_APP_LOCKER_SERVICE" flag is true.
 * startPolling runs a ForegroundAppPoller every 50 ms, which reads usage stats on API 22+ and
 * running processes or tasks on older releases. The paused field gates every report.
 */
package bralarix.cleanmaster.batterysaver.batterydoctor.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import app.db.BatteryDoctorDatabase;
import app.lock.AppLockMonitor;
import app.lock.PackageChangeListener;

import bralarix.cleanmaster.batterysaver.batterydoctor.ActivityBatteryDoctor;
import bralarix.cleanmaster.batterysaver.batterydoctor.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class AppsLockService extends Service {
    private BatteryDoctorDatabase prefs;
    /**
     * Read on the timer thread before each report; while true, detected packages are dropped.
     */
    private boolean paused = false;

    /**
     * The poller currently scheduled; kept so a restart or onDestroy can cancel it.
     */
    private TimerTask pollTask;

    /**
     * Returns null if anything in building fails. On API 31+ (above R) the small layout is the
     * collapsed view and a separate big layout is the expanded one; older releases use the single
     * non-12 layout as the whole content.
     */
    private Notification buildNotification() {
        try {
            NotificationCompat.Builder compat = new NotificationCompat.Builder(this, "AppLock").setOngoing(true);
            compat.setPriority(NotificationCompat.PRIORITY_MAX);
            compat.setSmallIcon(R.drawable.icon_lock);
            compat.setGroup(getString(R.string.app_name) + "AppLock");
            RemoteViews small = new RemoteViews(getPackageName(), R.layout.view_notification_app_lock_12);
            RemoteViews big;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                big = new RemoteViews(getPackageName(), R.layout.view_notification_app_lock_12_big);
            } else {
                big = new RemoteViews(getPackageName(), R.layout.view_notification_app_lock);
            }
            int mFlags = 0;
            // FLAG_IMMUTABLE is only added on API 23+.
            if (Build.VERSION.SDK_INT >= 23) {
                mFlags = PendingIntent.FLAG_IMMUTABLE;
            }
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, ActivityBatteryDoctor.class), mFlags);
            compat.setContentIntent(pendingIntent);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                compat.setContent(small);
                compat.setCustomBigContentView(big);
            } else {
                compat.setContent(big);
            }
            return compat.build();
        }catch (Exception ignored){
            return null;
        }
    }

    @RequiresApi(api = 26)
    public final void registerChannel(Context context, NotificationChannel channel) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
    }

    @RequiresApi(api = 26)
    public final void createChannel(Context context, String channelID, String channelName, int importance, String description) {
        NotificationChannel channel = new NotificationChannel(channelID, channelName, importance);
        channel.setDescription(description);
        registerChannel(context, channel);
    }

    /**
     * Each call first cancels the previous task, so only the newest poller reports, then schedules
     * the new one on a fresh Timer with no delay and a 50 ms period.
     */
    public void startPolling(){
        if(pollTask!=null){
            pollTask.cancel();
        }
        pollTask = new ForegroundAppPoller(new AppLockMonitor(AppsLockService.this));
        Timer interval = new Timer();
        interval.scheduleAtFixedRate(pollTask,0, 50);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Relies on onCreate having set prefs, which the service lifecycle runs before onBind.
        if (prefs.getBoolean("KEY_APP_LOCKER_SERVICE")) {
            startPolling();
        }
        // Returning null gives binders no interface; binding only serves to start polling.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = new BatteryDoctorDatabase(this);
        if (Build.VERSION.SDK_INT >= 26) {
            // Importance 2 is NotificationManager.IMPORTANCE_LOW.
            createChannel(getApplicationContext(),"AppLock",getString(R.string.pc_app_lock), 2, "AppsLock");
            startForeground(1001, buildNotification());
        }
        if (prefs.getBoolean("KEY_APP_LOCKER_SERVICE")) {
            startPolling();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(pollTask!=null){
            pollTask.cancel();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and so restarts polling.
        return START_STICKY;
    }

    /**
     * Inner class, so it reads the service's paused flag and calls its system services directly.
     */
    private class ForegroundAppPoller extends TimerTask {
        private PackageChangeListener listener;

        ForegroundAppPoller(PackageChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            try {
                String foregroundPackage;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    UsageStatsManager usageStatsManager = (UsageStatsManager) getSystemService("usagestats");
                    long time = System.currentTimeMillis();
                    // Interval 0 is UsageStatsManager.INTERVAL_DAILY; the window is the last 10
                    // seconds up to now.
                    List<UsageStats> stats = usageStatsManager.queryUsageStats(0, time - 10000, time);
                    foregroundPackage = null;
                    if (stats != null) {
                        // Sorted by last-used time, so lastKey is the most recently used package;
                        // for entries last used at 1000 and 1500 the 1500 one wins. Equal times
                        // keep whichever entry came later in the list.
                        TreeMap<Long, UsageStats> runningTask = new TreeMap<>();
                        for (UsageStats usageStats : stats) {
                            runningTask.put(usageStats.getLastTimeUsed(), usageStats);
                        }
                        // No usage in the window leaves foregroundPackage null and nothing is
                        // reported.
                        if (!runningTask.isEmpty()) {
                            foregroundPackage = runningTask.get(runningTask.lastKey()).getPackageName();
                        }
                    }

                    if (this.listener != null && foregroundPackage != null && !paused) {
                        this.listener.onPackageChanged(foregroundPackage);
                    }
                } else {
                    ActivityManager am = (ActivityManager) getBaseContext()
                            .getSystemService(Context.ACTIVITY_SERVICE);
                    android.content.pm.PackageManager packageManager = getBaseContext().getPackageManager();
                    PackageInfo packangeInfo = null;
                    String foregroundName = null;
                    // Only API 21 reaches this branch, since the outer branch covers 22+.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                        List<ActivityManager.RunningAppProcessInfo> procInfos = am
                                .getRunningAppProcesses();
                        procInfos.size();
                        ActivityManager.RunningAppProcessInfo foreProc = procInfos.get(0);
                        // 100 is RunningAppProcessInfo.IMPORTANCE_FOREGROUND, so only a foreground
                        // first process is used.
                        if (foreProc.importance == 100) {
                            foregroundName = foreProc.processName;
                        }
                    } else {
                        // Pre-21 path: the top activity of the single most recent task.
                        List<ActivityManager.RunningTaskInfo> procInfos = am.getRunningTasks(1);
                        if (procInfos.size() > 0) {
                            foregroundName = (procInfos.get(0)).topActivity.getPackageName();
                        }
                    }
                    if (foregroundName != null) {
                        try {
                            // Confirms the name is an installed package; a process name that is
                            // not one leaves foregroundPackage null.
                            packangeInfo = packageManager.getPackageInfo(foregroundName, 0);
                        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                            System.out.println("Exception in run method " + e);
                            e.printStackTrace();
                        }
                    }
                    foregroundPackage = packangeInfo != null ? packangeInfo.packageName : null;
                    if (this.listener != null && foregroundPackage != null && !paused) {
                        this.listener.onPackageChanged(foregroundPackage);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
