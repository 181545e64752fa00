/*
 * Drives the settings screen under Robolectric and checks what its rows store in the app's
 * database and what other screens and the running service do with those values. openSettings
 * reaches the screen through the home drawer. startService brings the service up on a fixed
 * battery and memory state. toolbar and setting read back the posted notification and the stored
 * flags. A test that checks the toolbar must call startService first, because the service is what
 * posts or removes notification 1000.
 */
package bralarix.cleanmaster.batterysaver.batterydoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import app.db.BatteryDoctorDatabase;
import bralarix.cleanmaster.batterysaver.batterydoctor.activity.ActivityCPUInformation;
import bralarix.cleanmaster.batterysaver.batterydoctor.activity.ActivityDeviceInformation;
import bralarix.cleanmaster.batterysaver.batterydoctor.activity.ActivityLanguage;
import bralarix.cleanmaster.batterysaver.batterydoctor.activity.ActivityNotificationToolbar;
import bralarix.cleanmaster.batterysaver.batterydoctor.activity.ActivityPolicy;
import bralarix.cleanmaster.batterysaver.batterydoctor.activity.ActivitySettings;
import bralarix.cleanmaster.batterysaver.batterydoctor.powersaver.ActivitySettingCharger;
import bralarix.cleanmaster.batterysaver.batterydoctor.service.BatteryDoctorService;

/** The settings screen, reached through the home's drawer, and what the service draws from it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * Clicks the fifth drawer row (child index 4) and asks ProgramRunner for the settings activity
     * that the click started; adding a row ahead of it in the drawer moves the target.
     */
    static ActivitySettings openSettings(ActivityBatteryDoctor home) {
        ((ViewGroup) home.findViewById(R.id.drawer_items)).getChildAt(4).performClick();
        return ProgramRunner.follow(home, ActivitySettings.class).get();
    }

    /** Starts the service as the system would, with a battery state to draw. */
    static BatteryDoctorService startService() {
        // Memory and battery are seeded before the service is created so that its first draw
        // already reads them: 4,000,000,000 total and 1,000,000,000 available give 75% in use, and
        // the sticky battery intent carries level 57 on scale 100.
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4_000_000_000L;
        memory.availMem = 1_000_000_000L;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // startCommand(0, 1) passes no flags and start id 1; idling the main looper afterwards
        // runs the work the service posted while starting, before the caller inspects
        // notifications.
        BatteryDoctorService service = Robolectric.buildService(BatteryDoctorService.class).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    /**
     * Returns what the service posted under id 1000, or null when nothing is posted there, which
     * is how the tests tell that the toolbar is off.
     */
    static Notification toolbar() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(1000);
    }

    /**
     * Opens a new database object for each call and closes it, so each read comes from storage
     * rather than from a copy an activity holds.
     */
    static boolean setting(String key) {
        BatteryDoctorDatabase settings = new BatteryDoctorDatabase(RuntimeEnvironment.getApplication());
        boolean value = settings.getBoolean(key);
        settings.close();
        return value;
    }

    /** True when a TextView in the screen shows text ending with the suffix. */
    static boolean shows(View view, String suffix) {
        // Depth-first search over the view tree. A TextView matches on its own text, a ViewGroup
        // is searched child by child until the first hit, and any other view gives false.
        if (view instanceof TextView && ((TextView) view).getText().toString().endsWith(suffix)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), suffix)) return true;
            }
        }
        return false;
    }

    @Test
    public void toolbarSwitchWritesItsSettingAndTheServiceRemovesOrAddsTheToolbar() {
        BatteryDoctorService service = startService();
        assertNotNull(toolbar());
        ActivitySettings settings = openSettings(ProgramRunner.launch().get());
        View toolbarSwitch = settings.findViewById(R.id.sw_setting_enable_toolbar_notification);

        // Switching off must clear the stored flag and remove notification 1000, while the service
        // stays in the foreground under id 1002 instead.
        toolbarSwitch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(setting("COLUMN_ENABLE_NOTIFY_TOOLBAR"));
        assertNull(toolbar());
        assertEquals(1002, shadowOf(service).getLastForegroundNotificationId());

        // The second tap restores the flag and the notification; follow then expects the settings
        // screen to have also started the toolbar settings activity.
        toolbarSwitch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(setting("COLUMN_ENABLE_NOTIFY_TOOLBAR"));
        assertNotNull(toolbar());
        ProgramRunner.follow(settings, ActivityNotificationToolbar.class);
    }

    @Test
    public void temperatureUnitFlipsToFahrenheitOnTheDeviceAndCpuScreens() {
        ActivityBatteryDoctor home = ProgramRunner.launch().get();
        ActivitySettings settings = openSettings(home);
        // One tap stores Celsius as false. After that, the device screen (drawer child 2) and the
        // CPU screen it opens must show only Fahrenheit, judged by text suffix over each whole
        // window.
        settings.findViewById(R.id.btn_setting_temperature).performClick();
        assertFalse(setting("COLUMN_TEMP_UNIT_CELSIUS"));

        ((ViewGroup) home.findViewById(R.id.drawer_items)).getChildAt(2).performClick();
        Activity device = ProgramRunner.follow(home, ActivityDeviceInformation.class).get();
        assertTrue(shows(device.getWindow().getDecorView(), "°F"));
        assertFalse(shows(device.getWindow().getDecorView(), "°C"));
        device.findViewById(R.id.btn_cpu_monitor).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the first click tries an interstitial; none shows
        Activity cpu = ProgramRunner.follow(device, ActivityCPUInformation.class).get();
        assertTrue(shows(cpu.getWindow().getDecorView(), "°F"));
        assertFalse(shows(cpu.getWindow().getDecorView(), "°C"));
        cpu.finish(); // stops its sampler

        // A second tap must flip the unit back, which shows the button toggles rather than only
        // setting Fahrenheit.
        settings.findViewById(R.id.btn_setting_temperature).performClick();
        assertTrue(setting("COLUMN_TEMP_UNIT_CELSIUS"));
    }

    @Test
    public void languageChoiceIsAppliedOnResumeWithItsCountry() {
        // Controllers are kept here instead of activities so that the test can drive pause and
        // resume itself.
        ActivityController<ActivityBatteryDoctor> home = ProgramRunner.launch();
        ((ViewGroup) home.get().findViewById(R.id.drawer_items)).getChildAt(4).performClick();
        ActivityController<ActivitySettings> settings = ProgramRunner.follow(home.get(), ActivitySettings.class);
        settings.get().findViewById(R.id.btn_setting_language).performClick();
        Activity language = ProgramRunner.follow(settings.get(), ActivityLanguage.class).get();
        // "pt BR" is the fourth choice.
        language.findViewById(4).performClick();
        assertTrue(language.isFinishing());

        // The choice takes effect when the settings screen resumes: its resources then carry pt_BR
        // and the language row shows that locale's name.
        settings.pause().resume();
        assertEquals(new Locale("pt", "BR"), settings.get().getResources().getConfiguration().locale);
        assertEquals("Português (Brasil)", ((TextView) settings.get().findViewById(R.id.tv_setting_language)).getText().toString());
        // The JVM default is reset before home resumes, so the next assertion proves that home's
        // resume set it. It is reset again at the end because the default is process-wide and
        // would carry into later tests.
        Locale.setDefault(Locale.US);
        home.pause().resume();
        assertEquals(new Locale("pt", "BR"), Locale.getDefault());
        Locale.setDefault(Locale.US);
    }

    @Test
    public void settingsRowsOpenWhatTheyName() {
        ActivitySettings settings = openSettings(ProgramRunner.launch().get());
        // Rate-us opens a dialog with its stars and rate text; the next three rows are judged by
        // the intent each starts, taken from the shadow activity's queue in order.
        settings.findViewById(R.id.btn_setting_rate_us).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.view_star).getVisibility());
        assertEquals(settings.getString(R.string.du_rate_content), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content_dialog)).getText().toString());

        settings.findViewById(R.id.btn_setting_share).performClick();
        Intent share = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + settings.getPackageName()));

        settings.findViewById(R.id.btn_setting_more_best_apps).performClick();
        Intent more = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertTrue(more.getDataString().startsWith("https://play.google.com/store/apps/dev?id="));

        settings.findViewById(R.id.btn_setting_feedback).performClick();
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        // The last two rows open screens inside the app, the charger settings and the privacy
        // policy.
        settings.findViewById(R.id.btn_setting_charger).performClick();
        ProgramRunner.follow(settings, ActivitySettingCharger.class);
        settings.findViewById(R.id.btn_privacy_policy).performClick();
        ProgramRunner.follow(settings, ActivityPolicy.class);
    }
}
