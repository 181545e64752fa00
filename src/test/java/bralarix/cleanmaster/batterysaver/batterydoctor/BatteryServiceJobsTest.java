package bralarix.cleanmaster.batterysaver.batterydoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import app.db.BatteryDoctorDatabase;
import bralarix.cleanmaster.batterysaver.batterydoctor.receiver.AppReceiver;
import bralarix.cleanmaster.batterysaver.batterydoctor.service.BatteryDoctorService;

/**
 * The background service, started as the launcher starts it and driven by sticky battery broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class BatteryServiceJobsTest {

    /**
     * Each test gets a fresh application, so this manager, and the notifications it shows, start
     * empty in every test.
     */
    static NotificationManager notifications() {
        return DeviceToolsJobsTest.app().getSystemService(NotificationManager.class);
    }

    /**
     * True while a notification with this id is shown, false once it has been cancelled.
     */
    static boolean posted(int id) {
        return shadowOf(notifications()).getNotification(id) != null;
    }

    /** The media players the code creates from now on, each playing any source for a minute. */
    static List<MediaPlayer> recordPlayers() {
        // Filled by the create listener as players appear, so the caller can inspect them after
        // the code under test runs.
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Any data source gets a 60000 ms duration and no preparation delay, so playback can start
        // without registering each source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        return players;
    }

    static void startService() {
        // startCommand(0, 1) is start flags 0 and start id 1, as for a first start.
        Robolectric.buildService(BatteryDoctorService.class, new Intent(DeviceToolsJobsTest.app(), BatteryDoctorService.class))
                .create().startCommand(0, 1);
        // Runs work the service posted while starting, before any battery tick is sent.
        ShadowLooper.idleMainLooper();
    }

    // Unplugged at 20 % with the saver off: the "save your battery" notice; memory at 85 %: the memory
    // notice. Plugged in (app in the background): the fast-charge promo, the low-battery notice goes;
    // memory back at 70 % clears its notice. Full: the "charging complete" notice.
    @Test
    public void batteryTicksPostAndClearTheirNotices() {
        DeviceToolsJobsTest.setMemory(1000, 150);
        startService();
        // 300 is in tenths of a degree, 30.0 °C; plugged 0 means unplugged.
        DeviceToolsJobsTest.sendBattery(20, 300, 0, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertNotNull(shadowOf(notifications()).getNotification(1000));
        // 1092 is the low-battery notice and 1094 the memory notice; the next tick clears both.
        assertEquals(true, posted(1092));
        assertEquals(true, posted(1094));

        DeviceToolsJobsTest.setMemory(1000, 300);
        DeviceToolsJobsTest.sendBattery(21, 300, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals(false, posted(1092));
        // 1091 is the fast-charge promo, shown once the charger is plugged in.
        assertEquals(true, posted(1091));
        assertEquals(false, posted(1094));

        DeviceToolsJobsTest.sendBattery(100, 300, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_FULL);
        // 1093 is the "charging complete" notice, posted only on the FULL status.
        assertEquals(true, posted(1093));
    }

    // The toolbar in its second style: its time-out button (its PendingIntent to AppReceiver) steps the screen time-out
    // 15s → 30s → … → 10m → 15s; an unknown value such as 30 min starts again at 15s.
    @Test
    public void timeOutButtonCyclesTheScreenTimeout() throws Exception {
        // Allows the write-settings app-op, so the receiver may change SCREEN_OFF_TIMEOUT.
        shadowOf(DeviceToolsJobsTest.app().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), DeviceToolsJobsTest.app().getPackageName(), AppOpsManager.MODE_ALLOWED);
        // 1_800_000 ms is 30 min, not a step in the cycle, so the first press must go back to 15s.
        Settings.System.putInt(DeviceToolsJobsTest.app().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 1_800_000);
        DeviceToolsJobsTest.setMemory(1000, 500);
        // Stored before the service starts, so the first toolbar uses style 1.
        new BatteryDoctorDatabase(DeviceToolsJobsTest.app()).updateIntSetting("COLUMN_NOTIFICATION_TYPE", 1);
        startService();
        // The toolbar, and with it the button's PendingIntent, exists only after a tick.
        DeviceToolsJobsTest.sendBattery(60, 300, 0, BatteryManager.BATTERY_STATUS_DISCHARGING);
        Intent button = new Intent(DeviceToolsJobsTest.app(), AppReceiver.class).setAction("BATTERY_DOCTOR_TIME_OUT");
        // FLAG_NO_CREATE returns null unless the service already made a matching PendingIntent
        // (same action, receiver and request code 0).
        PendingIntent pending = PendingIntent.getBroadcast(DeviceToolsJobsTest.app(), 0, button,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        assertNotNull(pending);
        // Seven presses: six steps up to 600000 ms (10 min), then back to 15000.
        int[] expected = {15000, 30000, 60000, 120000, 300000, 600000, 15000};
        for (int value : expected) {
            pending.send();
            // Lets the receiver handle the broadcast before the setting is read.
            ShadowLooper.idleMainLooper();
            assertEquals(value, Settings.System.getInt(DeviceToolsJobsTest.app().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        }
    }
}
