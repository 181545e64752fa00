package bralarix.cleanmaster.batterysaver.batterydoctor;

import static bralarix.cleanmaster.batterysaver.batterydoctor.BatteryServiceJobsTest.notifications;
import static bralarix.cleanmaster.batterysaver.batterydoctor.BatteryServiceJobsTest.posted;
import static bralarix.cleanmaster.batterysaver.batterydoctor.BatteryServiceJobsTest.recordPlayers;
import static bralarix.cleanmaster.batterysaver.batterydoctor.BatteryServiceJobsTest.startService;
import static bralarix.cleanmaster.batterysaver.batterydoctor.DeviceToolsJobsTest.app;
import static bralarix.cleanmaster.batterysaver.batterydoctor.DeviceToolsJobsTest.sendBattery;
import static bralarix.cleanmaster.batterysaver.batterydoctor.DeviceToolsJobsTest.setMemory;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

import app.db.BatteryDatabase;
import app.db.BatteryDoctorDatabase;
import bralarix.cleanmaster.batterysaver.batterydoctor.clean.ActivityAdvancedCleaning;
import bralarix.cleanmaster.batterysaver.batterydoctor.batteryusage.ActivityBatteryUsage;
import bralarix.cleanmaster.batterysaver.batterydoctor.powersaver.ActivityPowerSaver;
import bralarix.cleanmaster.batterysaver.batterydoctor.activity.ActivitySmartCharging;

/**
 * The background service's remaining jobs: toolbar style 1, fast charge, the low-battery saver, the
 * custom-level alert, the charging-session record and the screen-off kill, driven by broadcasts.
 * (The CPU-hot notice 1095 is left out: CpuMonitor reads the host's /sys/class/thermal, which a
 * test cannot feed.)
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceRulesJobsTest {
    /**
     * Plug type and status values as passed to sendBattery; a plug of 0 means unplugged.
     */
    private static final int AC = BatteryManager.BATTERY_PLUGGED_AC;
    private static final int CHARGING = BatteryManager.BATTERY_STATUS_CHARGING;
    private static final int DISCHARGING = BatteryManager.BATTERY_STATUS_DISCHARGING;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // deferred settings writes and kill passes run in line
        // The second argument is available memory. 500 of 1000 reads as 50 % used, below the
        // style-2 orange threshold.
        setMemory(1000, 500);
    }

    private static BatteryDoctorDatabase settings() {
        return new BatteryDoctorDatabase(app());
    }

    private static View drawn(int id) {
        // Inflates the expanded view of a posted notification so its buttons can be clicked.
        // Throws NullPointerException when that id was never posted.
        return shadowOf(notifications()).getNotification(id).bigContentView.apply(app(), null);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static ComponentName opened() {
        // Pops the application's next started activity; null when nothing was started since the
        // last call.
        Intent next = shadowOf(app()).getNextStartedActivity();
        return next == null ? null : next.getComponent();
    }

    private static ComponentName target(int notificationId) {
        Notification n = shadowOf(notifications()).getNotification(notificationId);
        // The component the notification's content PendingIntent would open.
        return shadowOf(n.contentIntent).getSavedIntent().getComponent();
    }

    // Style 1 (the default): small icon = the numbered icon of the battery level; its Battery and Clean
    // buttons open the power saver and the cleaner.
    @Test
    public void toolbarStyleOneShowsTheLevelIconAndItsButtonsOpenTheirScreens() {
        startService();
        sendBattery(57, 300, 0, DISCHARGING);
        Notification toolbar = shadowOf(notifications()).getNotification(1000);
        // The icon id is a fixed base plus the level, so level 57 picks base + 57. Any gap in that
        // numbered run of drawables breaks this.
        assertEquals(0x7f080211 + 57, toolbar.getSmallIcon().getResId());
        assertEquals(R.layout.view_notification_toolbar_style_1_12, toolbar.contentView.getLayoutId());

        View big = drawn(1000);
        big.findViewById(R.id.btn_battery).performClick();
        assertEquals(new ComponentName(app(), ActivityPowerSaver.class), opened());
        big.findViewById(R.id.btn_clean).performClick();
        assertEquals(new ComponentName(app(), ActivityAdvancedCleaning.class), opened());
    }

    // Fast charge on: without overlay access notification 1091 leads to the charging screen; with it,
    // the next plug-in opens the screen directly.
    @Test
    public void plugInWithFastChargeOnOpensSmartCharging() {
        settings().updateBooleanSetting("COLUMN_ENABLE_FAST_CHARGE", true);
        // Without overlay access the service cannot open the screen itself and has to post 1091
        // instead.
        ShadowSettings.setCanDrawOverlays(false);
        startService();
        sendBattery(40, 300, AC, CHARGING);
        assertEquals(new ComponentName(app(), ActivitySmartCharging.class), target(1091));
        assertNull(opened());

        // Unplugging in between makes the next AC event a fresh plug-in.
        sendBattery(40, 300, 0, DISCHARGING);
        ShadowSettings.setCanDrawOverlays(true);
        sendBattery(41, 300, AC, CHARGING);
        assertEquals(new ComponentName(app(), ActivitySmartCharging.class), opened());
    }

    // Saver on, unplugged at the saver level: the mode COLUMN_BATTERY_SAVER_MODE_WILL_RUN (here 2, Sleep
    // Mode: 30s, 20 %, vibrate) is applied and the ongoing notice 1097 replaces the "save your battery" one.
    @Test
    public void lowBatteryWithTheSaverOnAppliesTheChosenMode() {
        BatteryDoctorDatabase db = settings();
        db.updateBooleanSetting("COLUMN_ENABLE_BATTERY_SAVER", true);
        db.updateStringSetting("COLUMN_BATTERY_SAVER_MODE_WILL_RUN", "2");
        startService();
        sendBattery(30, 300, 0, DISCHARGING);

        android.content.ContentResolver resolver = app().getContentResolver();
        // 30 s, stored in milliseconds.
        assertEquals(30_000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, -1));
        // 20 % of the 0–255 brightness scale: 20 * 255 / 100 = 51 with integer division.
        assertEquals(20 * 255 / 100, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, app().getSystemService(AudioManager.class).getRingerMode());
        assertEquals(true, (shadowOf(notifications()).getNotification(1097).flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(new ComponentName(app(), ActivityPowerSaver.class), target(1097));
        assertEquals(false, posted(1092));
    }

    // Custom level 80 while charging: "Battery level: 80%" at 80 %, not again within the 5 min cooldown;
    // unplugging clears the cooldown, so the next plug-in above the level alerts at once.
    @Test
    public void customLevelAlertFiresOncePerCooldown() {
        // The custom alert level is read from BatteryDatabase, not from the settings database.
        new BatteryDatabase(app()).putInt("NEW_VALUE_12", 80);
        // Recording starts before the service so the alert's MediaPlayer is captured.
        List<MediaPlayer> players = recordPlayers();
        startService();
        sendBattery(79, 300, AC, CHARGING);
        assertEquals(false, posted(1098));
        sendBattery(80, 300, AC, CHARGING);
        assertEquals(app().getString(R.string.battery_level) + ": 80%", text(drawn(1098), R.id.tv_notify_title));
        assertEquals(true, players.get(players.size() - 1).isPlaying());

        // Cancelling first means a later posted(1098) can only come from a new alert.
        notifications().cancel(1098);
        sendBattery(81, 300, AC, CHARGING);
        assertEquals(false, posted(1098));
        // Unplugging clears the cooldown that blocked the 81 % alert.
        sendBattery(81, 300, 0, DISCHARGING);
        sendBattery(82, 300, AC, CHARGING);
        assertEquals(app().getString(R.string.battery_level) + ": 82%", text(drawn(1098), R.id.tv_notify_title));
    }

    // A plug→unplug session writes its record and posts 1099 "start% ~ end%" with the duration; with
    // overlay access and NEW_VALUE_13 off, the next session end opens the charge history instead.
    @Test
    public void chargingSessionIsRecordedAndReported() throws InterruptedException {
        startService();
        sendBattery(20, 300, AC, CHARGING);
        BatteryDatabase record = new BatteryDatabase(app());
        // Polls up to 1000 × 5 ms = 5 s for the background write.
        for (int i = 0; i < 1000 && record.getInt("KEY_CHARGING_START_LEVEL") != 20; i++) Thread.sleep(5); // written in the background
        // The backdate must follow the background write, or that write would overwrite it. 65 min
        // is shown as "1h 5m".
        record.putLong("KEY_CHARGING_TIME_START", System.currentTimeMillis() - 65 * 60_000L); // plugged 65 min ago
        sendBattery(85, 300, 0, DISCHARGING);

        assertEquals(20, record.getInt("KEY_CHARGING_START_LEVEL"));
        assertEquals(85, record.getInt("KEY_CHARGING_END_LEVEL"));
        assertEquals("AC", record.getString("KEY_LAST_CHARGING_MODE"));
        assertEquals(65, record.getLong("KEY_CHARGING_TIME_TOTAL") / 60_000L);
        assertEquals(1, record.getInt("KEY_CHARGING_STATUS_HEALTHY"));
        View report = drawn(1099);
        assertEquals("20% ~ 85%", text(report, R.id.tv_charge_quantity));
        assertEquals("1h 5m", text(report, R.id.tv_charge_time));
        assertEquals(new ComponentName(app(), ActivityBatteryUsage.class), target(1099));

        notifications().cancel(1099);
        // Both this flag and overlay access are needed for the session end to open the history
        // instead of posting.
        settings().updateBooleanSetting("NEW_VALUE_13", false);
        ShadowSettings.setCanDrawOverlays(true);
        sendBattery(86, 300, AC, CHARGING);
        sendBattery(90, 300, 0, DISCHARGING);
        assertEquals(new ComponentName(app(), ActivityBatteryUsage.class), opened());
        assertEquals(false, posted(1099));
    }

    private static ActivityManager.RunningServiceInfo runningService(String process) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.process = process;
        // The package is the process name before ":", so "com.other:remote" yields "com.other".
        info.service = new ComponentName(process.split(":")[0], "S");
        return info;
    }

    // Screen off: background packages are asked to stop, except the ignored ones and the app itself.
    @Test
    public void screenOffKillSkipsIgnoredPackagesAndTheAppItself() {
        settings().addIgnoredPackage("com.kept");
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        running.add(runningService(app().getPackageName() + ":lock"));
        running.add(runningService("com.kept"));
        shadowOf(app().getSystemService(ActivityManager.class)).setServices(running);
        startService();
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        // Only the app's own ":lock" process and the ignored package are running, so no package is
        // asked to stop.
        assertNull(shadowOf(app().getSystemService(ActivityManager.class)).getBackgroundPackage());

        running.add(runningService("com.other:remote"));
        shadowOf(app().getSystemService(ActivityManager.class)).setServices(running);
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        // Reports the last package asked to stop, the only one neither ignored nor the app's own.
        assertEquals("com.other", shadowOf(app().getSystemService(ActivityManager.class)).getBackgroundPackage());
    }

    // Style 2 rules: the RAM text turns orange at 80 % (not at 79 %); a 30 min time-out reads "30m".
    @Test
    public void toolbarStyleTwoColoursHighRamAndLabelsThirtyMinutes() {
        // Type 1 selects toolbar style 2.
        settings().updateIntSetting("COLUMN_NOTIFICATION_TYPE", 1);
        // 1,800,000 ms = 30 min, shown as "30m".
        Settings.System.putInt(app().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 1_800_000);
        // 200 of 1000 available: (1000 − 200) / 1000 = 80 % used, the orange threshold.
        setMemory(1000, 200);
        startService();
        sendBattery(60, 300, 0, DISCHARGING);
        View big = drawn(1000);
        TextView ram = big.findViewById(R.id.tv_ram);
        assertEquals("80%", ram.getText().toString());
        assertEquals(app().getColor(R.color.color_deep_orange), ram.getCurrentTextColor());
        assertEquals("30m", text(big, R.id.tv_time_out));

        // 210 available gives 79 % used, just below the threshold.
        setMemory(1000, 210);
        sendBattery(61, 300, 0, DISCHARGING);
        ram = drawn(1000).findViewById(R.id.tv_ram);
        assertEquals(app().getColor(R.color.color_icon), ram.getCurrentTextColor());
    }
}
