/*
 * Drives the power saver, saving plans, schedules, charger settings, smart charging and the charge
 * history under Robolectric, from the home screen to what BatteryDoctorService, the alarm
 * receivers and the system settings end up holding. Static helpers build battery broadcasts as the
 * system sends them, find views by text, lay out RecyclerViews, follow the activity a click opened
 * and read chart data by reflection; tests chain them to walk the real navigation. Most checks
 * read back device settings (brightness, screen-off time-out, ringer, sync, Wi-Fi, Bluetooth) or
 * values stored in BatteryDoctorDatabase and BatteryDatabase. Background work runs in line by
 * default; the tests that need lagging writes swap the executor and poll with await.
 */
package bralarix.cleanmaster.batterysaver.batterydoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Application;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.shawnlin.numberpicker.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import app.db.BatteryDatabase;
import app.db.BatteryDoctorDatabase;
import app.dialog.AppUtils;
import app.dialog.DateHelper;
import model.BatteryHistoryEntry;
import bralarix.cleanmaster.batterysaver.batterydoctor.activity.ActivityDeviceInformation;
import bralarix.cleanmaster.batterysaver.batterydoctor.activity.ActivitySmartCharging;
import bralarix.cleanmaster.batterysaver.batterydoctor.batteryusage.ActivityBatteryUsage;
import bralarix.cleanmaster.batterysaver.batterydoctor.powersaver.ActivityNewSavingPlan;
import bralarix.cleanmaster.batterysaver.batterydoctor.powersaver.ActivityNewSchedule;
import bralarix.cleanmaster.batterysaver.batterydoctor.powersaver.ActivityPowerSaver;
import bralarix.cleanmaster.batterysaver.batterydoctor.powersaver.ActivitySavingPlan;
import bralarix.cleanmaster.batterysaver.batterydoctor.powersaver.ActivitySettingCharger;
import bralarix.cleanmaster.batterysaver.batterydoctor.receiver.AlarmReceiverEnd;
import bralarix.cleanmaster.batterysaver.batterydoctor.receiver.AlarmReceiverStart;
import bralarix.cleanmaster.batterysaver.batterydoctor.service.BatteryDoctorService;

@RunWith(RobolectricTestRunner.class)
public class PowerSaverJobsTest {

    /**
     * Background tasks (database writes, the service's process killer) run at once, so no test
     * waits behind tasks that earlier tests in this JVM left on the shared pool.
     */
    @Before
    public void runBackgroundTasksAtOnce() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** A battery broadcast as the system sends it. */
    static Intent battery(int level, int plugged, int status) {
        // Level is out of a scale of 100, and temperature, voltage, health and technology are
        // fixed, so only level, plug source and status differ between calls.
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged).putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312).putExtra(BatteryManager.EXTRA_VOLTAGE, 4100)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string; null when none
     * matches, so callers assert on the result.
     */
    static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()))
            return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /** Opens the drawer of the home screen and clicks the row that carries the given title. */
    static void clickDrawer(Activity home, int title) {
        ((app.drawer.DrawerActivity<?>) home).openDrawer();
        // The title is searched as text under drawer_items; the assert message names the title
        // that was not found.
        View row = withText(home.findViewById(R.id.drawer_items), home.getString(title));
        assertNotNull(home.getString(title), row);
        row.performClick();
    }

    /** A tap; a page behind an interstitial opens once the (absent) ad reports closed. */
    static void click(View view) {
        // Running the main looper after the tap lets posted work, such as the page opened behind
        // the ad, happen before the caller looks for it.
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    static RecyclerView laidOut(RecyclerView list) {
        // 1080 wide and up to 20000 high, then laid out at the measured height, so rows that fit
        // are bound and findViewHolderForAdapterPosition finds them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list;
    }

    static void grantWriteSettings() {
        // WRITE_SETTINGS lets the plans write brightness, time-out and haptic settings in the
        // system settings.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_SETTINGS);
    }

    /** Home → drawer "Device info" → its battery button → the power saver. */
    static ActivityController<ActivityPowerSaver> openPowerSaver() {
        Activity home = ProgramRunner.launch().get();
        clickDrawer(home, R.string.pc_device_info);
        Activity info = ProgramRunner.follow(home, ActivityDeviceInformation.class).get();
        click(info.findViewById(R.id.btn_battery_monitor));
        return ProgramRunner.follow(info, ActivityPowerSaver.class);
    }

    /** The row of a list at the given position, after a layout pass. */
    static View row(RecyclerView list, int position) {
        laidOut(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Resource id the ImageView's drawable was created from, used to tell the checked radio icon
     * from the unchecked one.
     */
    static int imageOf(View row, int id) {
        return shadowOf(((android.widget.ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Follows the plan editor that the plan list opened, lets the test fill it, taps the given button and hands the result back. */
    static void inEditor(ActivitySavingPlan plans, java.util.function.Consumer<ActivityNewSavingPlan> fill, int button) {
        ActivityNewSavingPlan editor = ProgramRunner.follow(plans, ActivityNewSavingPlan.class).get();
        fill.accept(editor);
        click(editor.findViewById(button));
        assertTrue(editor.isFinishing());
        // The finished editor's result code and intent are handed to the plan list by hand, then
        // the looper runs so the list can update.
        shadowOf(plans).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /**
     * Adds a plan through the editor with only its name filled in, then Done.
     */
    static void addPlan(ActivitySavingPlan plans, String name) {
        click(plans.findViewById(R.id.btn_add));
        inEditor(plans, e -> ((EditText) e.findViewById(R.id.edt_mode_name)).setText(name), R.id.btn_done);
    }

    @Test
    public void powerSaverShowsTheBatteryAndTheServiceAppliesThePickedPlanAtTheStoredLevel() {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        app.sendStickyBroadcast(battery(40, 0, BatteryManager.BATTERY_STATUS_DISCHARGING));
        grantWriteSettings();
        ActivityController<ActivityPowerSaver> saverScreen = openPowerSaver();
        ActivityPowerSaver saver = saverScreen.get();

        assertEquals("40%", ((TextView) saver.findViewById(R.id.tv_battery_level)).getText().toString());
        // The value per percent, taken as milliseconds: 40 of them give hours by / 3600000 and
        // minutes by % 3600000 / 60000, so 360000 per percent would show 4 h and 0 m.
        long perPercent = AppUtils.getCacheSizeLimit(0, AppUtils.getBatteryCapacity(app), false);
        assertEquals(String.valueOf(perPercent * 40 / 3600000), ((TextView) saver.findViewById(R.id.tv_time_h)).getText().toString());
        // %2d pads a minute count below ten with a space, as " 5".
        assertEquals(String.format("%2d", perPercent * 40 % 3600000 / 60000), ((TextView) saver.findViewById(R.id.tv_time_m)).getText().toString());

        // Switch the saver on, pick "Extra" (the third plan) and drag the level to 25%.
        ((android.widget.CompoundButton) saver.findViewById(R.id.sw_enable_battery_saver)).performClick();
        saver.findViewById(R.id.btn_battery_saver_mode).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView plans = laidOut(picker.findViewById(R.id.recycler_view_plan_saver));
        // Row 2 of the picker is the third plan, "Extra", whose label is battery_mode_max.
        plans.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.layout_item).performClick();
        picker.findViewById(R.id.btn_ok).performClick();
        assertEquals(saver.getString(R.string.battery_mode_max), ((TextView) saver.findViewById(R.id.tv_battery_saver_mode_content)).getText().toString());
        ((SeekBar) saver.findViewById(R.id.seek_bar_battery)).setProgress(25);
        assertEquals("25%", ((TextView) saver.findViewById(R.id.tv_battery_saver_level_content)).getText().toString());

        // The device before the saver runs.
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 120000);
        Settings.System.putInt(resolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, 1);
        ContentResolver.setMasterSyncAutomatically(true);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

        // The service sees the battery fall below the stored level and applies the stored plan.
        Robolectric.buildService(BatteryDoctorService.class).create();
        app.sendStickyBroadcast(battery(20, 0, BatteryManager.BATTERY_STATUS_DISCHARGING));
        ShadowLooper.idleMainLooper();

        // The Extra plan: brightness 10% of 255, which integer division makes 25, a 15 s time-out,
        // no haptics, silent ringer, and sync, Wi-Fi and Bluetooth off.
        assertEquals(10 * 255 / 100, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(15000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, -1));
        assertEquals(0, Settings.System.getInt(resolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, -1));
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        assertFalse(wifi.isWifiEnabled());
        assertFalse(bluetooth.isEnabled());
    }

    @Test
    public void savingPlansAreListedCreatedAppliedEditedAndDeletedAndSchedulesStillShow() {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        grantWriteSettings();
        ActivityController<ActivityPowerSaver> saverScreen = openPowerSaver();
        ActivityPowerSaver saver = saverScreen.get();
        BatteryDoctorDatabase db = new BatteryDoctorDatabase(app);
        click(saver.findViewById(R.id.btn_saver_mode));
        ActivitySavingPlan plans = ProgramRunner.follow(saver, ActivitySavingPlan.class).get();
        RecyclerView list = plans.findViewById(R.id.recycler_view_plan_saver);
        // Three plans exist before any is added.
        assertEquals(3, list.getAdapter().getItemCount());

        // Two new plans (ids 4 and 5); a second plan of an existing name adds no row.
        addPlan(plans, "Trip");
        addPlan(plans, "Night");
        addPlan(plans, "Trip");
        // Five rows: the second "Trip" added none, and "Night" is last, at position 4.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Night", ((TextView) row(list, 4).findViewById(R.id.tv_plan_title)).getText().toString());
        // Schedules that use them, and one whose plan was deleted while an editor held it.
        db.updateStringSetting("COLUMN_SCHEDULE_LIST", "true_08_00_16_30_4_4@false_09_00_10_00_5_4@false_10_00_11_00_9_9@");

        // A row tap opens its detail panel and closes the other one.
        click(row(list, 3).findViewById(R.id.layout_item));
        click(row(list, 4).findViewById(R.id.layout_item));
        // Only one detail panel is open at a time: row 4's tap closed row 3's.
        assertEquals(View.GONE, row(list, 3).findViewById(R.id.layout_detail).getVisibility());
        assertEquals(View.VISIBLE, row(list, 4).findViewById(R.id.layout_detail).getVisibility());

        // Apply "Trip" (Wi-Fi on, the rest off, sound on, 50%, 15 s).
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 120000);
        ContentResolver.setMasterSyncAutomatically(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        // The row's more button applies its plan: id 4 becomes the plan to run and its radio is
        // checked; brightness is 50% of 255, 127, with a 15 s time-out, ringer normal, and sync
        // and Bluetooth off.
        click(row(list, 3).findViewById(R.id.btn_more));
        assertEquals("4", db.getString("COLUMN_BATTERY_SAVER_MODE_WILL_RUN"));
        assertEquals(R.drawable.ic_radio_button_checked, imageOf(row(list, 3), R.id.img_radio));
        assertEquals(127, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(15000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, -1));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());

        // Edit the running plan: Bluetooth on. The row is re-read and stays marked.
        click(row(list, 3).findViewById(R.id.btn_edit));
        // Tapping the Bluetooth tile in the editor switches it for plan 4, which then reads "1"
        // from the database.
        inEditor(plans, e -> e.findViewById(R.id.fl_bluetooth).performClick(), R.id.btn_done);
        assertEquals("1", db.getSaveMode("4").getBluetooth());
        assertEquals(R.drawable.ic_radio_button_checked, imageOf(row(list, 3), R.id.img_radio));

        // Delete it: the run setting falls back to plan 1, schedules move to 2 (start) / 1 (end).
        click(row(list, 3).findViewById(R.id.btn_edit));
        // Delete with nothing changed removes plan 4: the run setting falls back to 1, a start
        // plan of 4 becomes 2, an end plan of 4 becomes 1, ids 5 and 9 stay, and times lose their
        // leading zeros when rewritten.
        inEditor(plans, e -> { }, R.id.btn_delete);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("1", db.getString("COLUMN_BATTERY_SAVER_MODE_WILL_RUN"));
        assertEquals("true_8_0_16_30_2_1@false_9_0_10_0_5_1@false_10_0_11_0_9_9@", db.getString("COLUMN_SCHEDULE_LIST"));

        // "Night" now sits where "Trip" was: applying it stores its id, and a fresh list marks it.
        click(row(list, 3).findViewById(R.id.btn_more));
        // Position 3 now holds Night, id 5.
        assertEquals("5", db.getString("COLUMN_BATTERY_SAVER_MODE_WILL_RUN"));
        plans.finish();
        click(saver.findViewById(R.id.btn_saver_mode));
        ActivitySavingPlan again = ProgramRunner.follow(saver, ActivitySavingPlan.class).get();
        RecyclerView list2 = again.findViewById(R.id.recycler_view_plan_saver);
        // A list opened afresh marks Night at row 3 and leaves row 0 unchecked.
        assertEquals(R.drawable.ic_radio_button_checked, imageOf(row(list2, 3), R.id.img_radio));
        assertEquals(R.drawable.ic_radio_button_uncheck, imageOf(row(list2, 0), R.id.img_radio));

        // Back on the power saver, the schedule list shows every schedule by its plan.
        again.finish();
        // Pausing and resuming the saver reloads the schedules: three rows, row 2, which names
        // plan 9, shows battery_mode_mid, and row 1 shows Night.
        saverScreen.pause().resume();
        RecyclerView schedules = saver.findViewById(R.id.recycler_view_schedule);
        assertEquals(3, schedules.getAdapter().getItemCount());
        assertEquals(saver.getString(R.string.battery_mode_mid), ((TextView) row(schedules, 2).findViewById(R.id.tv_schedule_mode)).getText().toString());
        assertEquals("Night", ((TextView) row(schedules, 1).findViewById(R.id.tv_schedule_mode)).getText().toString());
    }

    /** Picks the plan at the given row in the plan picker dialog last shown, then OK. */
    static void pickPlan(View opener, int position) {
        click(opener);
        Dialog picker = ShadowDialog.getLatestDialog();
        // Each click runs the looper, so the row selection is in place before OK.
        click(row(picker.findViewById(R.id.recycler_view_plan_saver), position).findViewById(R.id.layout_item));
        click(picker.findViewById(R.id.btn_ok));
    }

    /**
     * Finds the scheduled alarm whose PendingIntent targets the given receiver class; the test
     * fails when none does.
     */
    static ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> receiver) {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()))
                return alarm;
        }
        throw new AssertionError("no alarm for " + receiver.getSimpleName());
    }

    /** The alarm repeats daily and first fires at the next hh:mm to come. */
    static void assertDaily(ShadowAlarmManager.ScheduledAlarm alarm, int hour, int minute) {
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        long now = System.currentTimeMillis();
        // The first trigger lies within the next 24 h and falls on hh:mm local time; at 09:00, an
        // 08:00 alarm is due the next morning.
        assertTrue(alarm.getTriggerAtMs() > now && alarm.getTriggerAtMs() <= now + AlarmManager.INTERVAL_DAY);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(hour * 60 + minute, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
    }

    /**
     * Sends the alarm's PendingIntent directly, as AlarmManager would at its time, then lets the
     * receiver's work run.
     */
    static void fire(Class<?> receiver) throws Exception {
        alarmFor(receiver).operation.send();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aNewEnabledScheduleArmsDailyAlarmsWhoseReceiversApplyItsPlans() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        grantWriteSettings();
        ActivityController<ActivityPowerSaver> saverScreen = openPowerSaver();
        ActivityPowerSaver saver = saverScreen.get();
        BatteryDoctorDatabase db = new BatteryDoctorDatabase(app);

        // A new schedule 08:00-16:30 that switches to "Extra" (row 2) and recovers to "Normal" (row 0).
        click(saver.findViewById(R.id.btn_add));
        ActivityNewSchedule editor = ProgramRunner.follow(saver, ActivityNewSchedule.class).get();
        // Hour pickers run 0..23 and minute pickers 0..59.
        for (int picker : new int[]{R.id.time_start_hour_picker, R.id.time_end_hour_picker, R.id.time_start_minute_picker, R.id.time_end_minute_picker}) {
            NumberPicker time = editor.findViewById(picker);
            assertEquals(0, time.getMinValue());
            assertEquals(picker == R.id.time_start_hour_picker || picker == R.id.time_end_hour_picker ? 23 : 59, time.getMaxValue());
        }
        // The delete button of a new schedule reads Cancel.
        assertEquals(editor.getString(R.string.s1_cancel), text(editor, R.id.tv_delete));
        pickPlan(editor.findViewById(R.id.ll_on_time_switch), 2);
        pickPlan(editor.findViewById(R.id.ll_on_time_recovery), 0);
        click(editor.findViewById(R.id.btn_done));
        assertTrue(editor.isFinishing());
        saverScreen.pause().resume();
        RecyclerView schedules = saver.findViewById(R.id.recycler_view_schedule);
        // Two rows: one schedule was there already, and the new one is row 1, showing Extra.
        assertEquals(2, schedules.getAdapter().getItemCount());
        assertEquals(saver.getString(R.string.battery_mode_max), ((TextView) row(schedules, 1).findViewById(R.id.tv_schedule_mode)).getText().toString());

        // Enabling it arms the start and end alarms every day.
        click(row(schedules, 1).findViewById(R.id.btn_toggle));
        // The new entry is enabled with plan ids 3 (row 2) and 1 (row 0); the entry that was there
        // stays disabled.
        assertEquals("false_8_0_16_30_1_2@true_8_0_16_30_3_1@", db.getString("COLUMN_SCHEDULE_LIST"));
        assertEquals(R.drawable.ic_radio_button_checked, imageOf(row(schedules, 1), R.id.img_radio));
        assertDaily(alarmFor(AlarmReceiverStart.class), 8, 0);
        assertDaily(alarmFor(AlarmReceiverEnd.class), 16, 30);

        // The start alarm applies "Extra", the end alarm "Normal".
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 120000);
        ContentResolver.setMasterSyncAutomatically(true);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // The start alarm applies Extra: brightness 25, 15 s, silent, sync off; the end alarm
        // applies Normal: brightness 127, 60 s, vibrate, sync on.
        fire(AlarmReceiverStart.class);
        assertEquals(10 * 255 / 100, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(15000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, -1));
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        fire(AlarmReceiverEnd.class);
        assertEquals(50 * 255 / 100, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(60000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, -1));
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertTrue(ContentResolver.getMasterSyncAutomatically());

        // With two enabled entries the alarms follow the first, the receivers the last one's plans.
        db.updateStringSetting("COLUMN_SCHEDULE_LIST", "true_6_15_7_45_2_2@true_20_0_21_0_3_1@");
        saverScreen.pause().resume();
        // Times come from the first entry, 06:15 and 07:45, while the 15000 and 60000 ms time-outs
        // match the last entry's plans 3 and 1.
        assertDaily(alarmFor(AlarmReceiverStart.class), 6, 15);
        assertDaily(alarmFor(AlarmReceiverEnd.class), 7, 45);
        fire(AlarmReceiverStart.class);
        assertEquals(15000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, -1));
        fire(AlarmReceiverEnd.class);
        assertEquals(60000, Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, -1));
    }

    @Test
    public void chargerSettingsAreStoredWhereTheServiceReadsThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        grantWriteSettings();
        ShadowSettings.setCanDrawOverlays(true);
        ActivityPowerSaver saver = openPowerSaver().get();
        click(saver.findViewById(R.id.btn_charger_setting));
        ActivitySettingCharger charger = ProgramRunner.follow(saver, ActivitySettingCharger.class).get();
        BatteryDoctorDatabase db = new BatteryDoctorDatabase(app);

        // The full-charge alert is on by default: off, then on again; the level floor is 50%.
        click(charger.findViewById(R.id.btn_setting_charging_complete_remind));
        // The first tap switches the full-charge alert off; the second switches it on again.
        assertFalse(db.getBoolean("COLUMN_BATTERY_FULL_REMIND"));
        click(charger.findViewById(R.id.btn_setting_charging_complete_remind));
        SeekBar level = charger.findViewById(R.id.seek_bar_battery);
        // 30% is below the floor, so 50 is stored under NEW_VALUE_12 in BatteryDatabase.
        level.setProgress(30);
        assertEquals(50, new BatteryDatabase(app).getInt("NEW_VALUE_12"));
        level.setProgress(80);
        click(charger.findViewById(R.id.btn_setting_fast_charge));
        assertTrue(db.getBoolean("COLUMN_ENABLE_FAST_CHARGE"));

        // Another app runs a service in the background. (The ten-minute gap between kill passes
        // is a static of the service; another test in this JVM may have just run a pass.)
        java.lang.reflect.Field lastKill = BatteryDoctorService.class.getDeclaredField("lastAutoKillMillis");
        lastKill.setAccessible(true);
        // A last pass time of 0 makes the ten-minute gap count as passed, so this service runs a
        // kill pass.
        lastKill.setLong(null, 0L);
        BatteryDoctorService service = Robolectric.buildService(BatteryDoctorService.class).create().get();
        // The only running service reported, from another package; its package is the one the
        // service stops.
        ActivityManager.RunningServiceInfo other = new ActivityManager.RunningServiceInfo();
        other.service = new ComponentName("com.example.other", "com.example.other.Sync");
        other.process = "com.example.other";
        ActivityManager activityManager = (ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setServices(java.util.Collections.singletonList(other));

        // Plugged in at 85% with the app in the background: the service opens smart charging,
        // stops the other app's background processes and, past 80%, posts the level alert.
        shadowOf(app).clearNextStartedActivities();
        app.sendStickyBroadcast(battery(85, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING));
        ShadowLooper.idleMainLooper();
        assertEquals(ActivitySmartCharging.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(1098));
        // The shadow records the package last passed to killBackgroundProcesses.
        assertEquals("com.example.other", shadowOf(activityManager).getBackgroundPackage());
    }

    /** Home → smart charging; back during the optimisation, then stop or continue. */
    static ActivitySmartCharging smartChargingAfterBack(int button, long beforeClick) {
        Activity home = ProgramRunner.launch().get();
        click(home.findViewById(R.id.btn_home_smart_charging));
        ActivitySmartCharging charging = ProgramRunner.follow(home, ActivitySmartCharging.class).get();
        // When the celebration starts, the battery pictures that led to it are on screen.
        boolean[] batteryShown = {false};
        ((LottieAnimationView) charging.findViewById(R.id.anim_congratulations)).addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                batteryShown[0] = charging.findViewById(R.id.img_battery_position_2).isShown();
            }
        });
        // Back during the optimisation opens the cancel dialog with the disable-effect notice.
        charging.onBackPressed();
        Dialog cancel = ShadowDialog.getLatestDialog();
        assertEquals(charging.getString(R.string.disable_smart_charge_effect_description), ((TextView) cancel.findViewById(R.id.tv_notice)).getText().toString());
        // beforeClick of looper time passes before the button, so the press can fall while loading
        // runs or after it ended.
        ShadowLooper.idleMainLooper(beforeClick, TimeUnit.MILLISECONDS);
        click(cancel.findViewById(button));
        // 20 s of looper time runs the rest of the sequence through the celebration to the results
        // view, state 2.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertTrue(batteryShown[0]);
        assertEquals(View.VISIBLE, charging.findViewById(R.id.view_results).getVisibility());
        assertEquals(2, charging.getChargingState());
        return charging;
    }

    @Test
    public void smartChargingRunsToItsResultAfterContinueAndOnlyRecommendsAfterStop() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Manual mode beforehand, so a switch to automatic shows the charger settings were
        // applied.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        // Continue: the optimisation applies the charger settings (automatic brightness by default).
        ActivitySmartCharging charging = smartChargingAfterBack(R.id.btn_continue, 0);
        assertEquals(charging.getString(R.string.apply_setting_to_charging), ((TextView) charging.findViewById(R.id.tv_results_info)).getText().toString());
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));

        // Stop, during the loading or after it has ended: the result only recommends, and the
        // device settings stay as they were.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        // 0 ms presses Stop during loading, 5000 ms after it has ended.
        for (long beforeStop : new long[] {0, 5000}) {
            charging = smartChargingAfterBack(R.id.btn_stop, beforeStop);
            assertEquals(charging.getString(R.string.result_recommend_function_charge_screen_description), ((TextView) charging.findViewById(R.id.tv_results_info)).getText().toString());
            assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        }
    }

    // Opened on a locked phone (as the service does at plug-in or unplug), smart charging and the
    // charge history wait for the first unlock only, and leaving before an unlock releases that wait.
    @Test
    public void screensOpenedWhileLockedWaitForOneUnlockAndReleaseTheWaitWhenLeft() {
        Application app = RuntimeEnvironment.getApplication();
        // Restricted input mode makes the keyguard report the phone as locked.
        shadowOf(app.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
        for (Class<? extends Activity> screen : java.util.List.of(ActivitySmartCharging.class, ActivityBatteryUsage.class)) {
            // EXTRA_IS_PHONE_UNLOCKED false marks the start as made on a locked phone.
            Intent locked = new Intent(app, screen).putExtra("EXTRA_IS_PHONE_UNLOCKED", false);
            Robolectric.buildActivity(screen, locked).setup();
            // One UserPresentReceiver is registered while the screen waits; ACTION_USER_PRESENT
            // removes it.
            assertEquals(1, unlockWaits(app));
            app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
            ShadowLooper.idleMainLooper();
            assertEquals(0, unlockWaits(app));

            // A second launch destroyed before any unlock leaves no receiver behind.
            Robolectric.buildActivity(screen, locked).setup().pause().stop().destroy();
            assertEquals(0, unlockWaits(app));
        }
    }

    /**
     * Counts registered receivers of either screen's UserPresentReceiver type.
     */
    static long unlockWaits(Application app) {
        return shadowOf(app).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.broadcastReceiver instanceof ActivitySmartCharging.UserPresentReceiver
                        || wrapper.broadcastReceiver instanceof ActivityBatteryUsage.UserPresentReceiver).count();
    }

    /** Waits for the database's background writes. */
    static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls up to 100 times with 50 ms of real sleep, about 5 s, as the writes run on other
        // threads; the final assert fails the test if they never land.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
            Thread.sleep(50);
        assertTrue(done.getAsBoolean());
    }

    /** What the chart stand-in was given to draw. */
    static Object chartData(View chart) throws Exception {
        // Reads the chart's data field by reflection; null when no data was set.
        java.lang.reflect.Field data = com.github.mikephil.charting.charts.Chart.class.getDeclaredField("data");
        data.setAccessible(true);
        return data.get(chart);
    }

    /** The line chart of history page 0, 1 or 2. */
    static LineData page(ActivityBatteryUsage history, int position) throws Exception {
        // FragmentPagerAdapter tags its pages "android:switcher:" plus pager id and position; page
        // 2 holds today_chart, pages 0 and 1 yesterday_chart.
        Fragment page = history.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.chart + ":" + position);
        View chart = page.getView().findViewById(position == 2 ? R.id.today_chart : R.id.yesterday_chart);
        return (LineData) chartData(chart);
    }

    /** The drawn points of one data set as "x:y" pairs. */
    static String points(LineData data, int set) {
        // Entries come out as x:y pairs separated by spaces, such as "0.0:90.0 5.0:50.0".
        StringBuilder out = new StringBuilder();
        LineDataSet points = (LineDataSet) data.getDataSetByIndex(set);
        for (int i = 0; i < points.getEntryCount(); i++)
            out.append(points.getEntryForIndex(i).getX()).append(':').append(points.getEntryForIndex(i).getY()).append(' ');
        return out.toString().trim();
    }

    static void backdate(BatteryDatabase records, String key, int minutes) {
        // Moves a stored time back; the L keeps minutes × 60000 in long arithmetic, 60 minutes
        // giving 3600000 ms.
        records.putLong(key, records.getLong(key) - minutes * 60000L);
    }

    static ActivityBatteryUsage openChargeHistory() {
        Activity home = ProgramRunner.launch().get();
        clickDrawer(home, R.string.bd_charge_history);
        return ProgramRunner.follow(home, ActivityBatteryUsage.class).get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // The first reading of a new day pads the old day to 24:00 and moves it, padding included, to
    // yesterday, also when the database writes lag behind.
    @Test
    public void aDayChangeMovesTheOldDayWithItsPaddedLastHoursToYesterday() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BatteryDoctorDatabase db = new BatteryDoctorDatabase(app);
        // Not a first run, with the last update at 21 on a day stored as yesterday's date, so the
        // first reading now starts a new day.
        db.updateBooleanSetting("BATTERY_HISTORY_FIRST_TIME", false);
        db.updateFloatSetting("BATTERY_HISTORY_LAST_UPDATE_TIME", 21f);
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putString("BATTERY_HISTORY_TODAY", DateHelper.getYesterdayDate()).commit();
        // Each background task waits 300 ms on its own thread, so the database writes lag behind
        // the service.
        ShadowPausedAsyncTask.overrideExecutor(task -> new Thread(() -> {
            android.os.SystemClock.sleep(300);
            task.run();
        }).start());
        Robolectric.buildService(BatteryDoctorService.class).create();
        app.sendStickyBroadcast(battery(60, 0, BatteryManager.BATTERY_STATUS_DISCHARGING));
        ShadowLooper.idleMainLooper();
        // Yesterday, day 1, gets three padded rows, each after 21 and at 60%.
        await(() -> db.getBatteryHistory(1).size() == 3);
        for (BatteryHistoryEntry entry : db.getBatteryHistory(1))
            assertTrue(entry.time > 21f && entry.percent == 60);
    }

    @Test
    public void chargeHistoryPlotsThreeDaysAndShowsTheLastChargingSession() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BatteryDoctorDatabase db = new BatteryDoctorDatabase(app);
        // Two earlier days as the service keeps them (tag 0: the dashed start, 1: hourly points).
        db.insertBatteryHistory(new BatteryHistoryEntry(2, 0f, 90, 0));
        db.insertBatteryHistory(new BatteryHistoryEntry(2, 5f, 50, 1));
        db.insertBatteryHistory(new BatteryHistoryEntry(1, 0f, 80, 0));
        db.insertBatteryHistory(new BatteryHistoryEntry(1, 1f, 75, 1));
        db.insertBatteryHistory(new BatteryHistoryEntry(1, 2f, 70, 1));
        // Day 2 has its two rows and day 1 its three before the service starts.
        await(() -> db.getBatteryHistory(2).size() == 2 && db.getBatteryHistory(1).size() == 3);

        // Today: the service records 60% on battery, then an AC charge: full after an hour,
        // unplugged half an hour later (the stored times are moved back by the time that passed).
        BatteryDatabase records = new BatteryDatabase(app);
        Robolectric.buildService(BatteryDoctorService.class).create();
        app.sendStickyBroadcast(battery(60, 0, BatteryManager.BATTERY_STATUS_DISCHARGING));
        ShadowLooper.idleMainLooper();
        // The first reading today writes three rows for day 0.
        await(() -> db.getBatteryHistory(0).size() == 3);
        app.sendStickyBroadcast(battery(60, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_CHARGING));
        ShadowLooper.idleMainLooper();
        // The charge start time is waited for, then moved back 60 minutes, so full comes an hour
        // after plugging in.
        await(() -> records.getLong("KEY_CHARGING_TIME_START") > 0);
        backdate(records, "KEY_CHARGING_TIME_START", 60);
        app.sendStickyBroadcast(battery(100, BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_STATUS_FULL));
        ShadowLooper.idleMainLooper();
        await(() -> records.getLong("KEY_CHARGING_TIME_REALLY_FULL") > 0);
        // Another 30 minutes back for both: 90 minutes from plug-in to unplug, 60 to full and 30
        // at full.
        backdate(records, "KEY_CHARGING_TIME_START", 30);
        backdate(records, "KEY_CHARGING_TIME_REALLY_FULL", 30);
        app.sendStickyBroadcast(battery(100, 0, BatteryManager.BATTERY_STATUS_DISCHARGING));
        ShadowLooper.idleMainLooper();
        await(() -> records.getInt("KEY_CHARGING_END_LEVEL") == 100);

        ActivityBatteryUsage history = openChargeHistory();
        // The summary: AC, 60 to 100, 1h 30m in all, 1h 0m to full, 0h 30m past full, one charge
        // counted.
        assertEquals("AC", text(history, R.id.value_mode));
        assertEquals(history.getString(R.string.from_to, 60, 100), text(history, R.id.value_quantity));
        assertEquals("1h 30m", text(history, R.id.value_duration));
        assertEquals("1h 0m", text(history, R.id.value_duration_to_full));
        assertEquals("0h 30m", text(history, R.id.value_duration_over));
        assertEquals(history.getString(R.string.bd_charge_record_healthy), text(history, R.id.last_charge_status));
        assertEquals("1", text(history, R.id.tv_chart_battery_charge_count));

        // Pages: two days ago, yesterday, today. Tag 0 starts a dashed piece, the rest is solid.
        LineData twoDaysAgo = page(history, 0);
        // Two days ago: the tag-0 reading and the next one form dashed set 0, and set 1 holds the
        // last point, 5:50.
        assertTrue(((LineDataSet) twoDaysAgo.getDataSetByIndex(0)).isDashedLineEnabled());
        assertEquals("0.0:90.0 5.0:50.0", points(twoDaysAgo, 0));
        assertEquals("5.0:50.0", points(twoDaysAgo, 1));
        LineData yesterday = page(history, 1);
        // Yesterday: set 0 runs to the first hourly point, set 1 from there to 2:70.
        assertEquals("0.0:80.0 1.0:75.0", points(yesterday, 0));
        assertEquals("1.0:75.0 2.0:70.0", points(yesterday, 1));
        LineData today = page(history, 2);
        assertTrue(points(today, 0).startsWith("0.0:0.0 "));
        // The last set is the point icon at the latest reading (tag 3).
        LineDataSet latest = (LineDataSet) today.getDataSetByIndex(today.getDataSetCount() - 1);
        assertEquals(1, latest.getEntryCount());
        assertEquals(100f, latest.getEntryForIndex(0).getY(), 0f);
        assertNotNull(latest.getEntryForIndex(0).getIcon());
    }

    @Test
    public void aDayWhoseLastReadingStartsADashedPieceIsStillPlotted() throws Exception {
        BatteryDoctorDatabase db = new BatteryDoctorDatabase(RuntimeEnvironment.getApplication());
        // Each day here ends on a tag-0 reading, and that lone point is still plotted as the first
        // set.
        db.insertBatteryHistory(new BatteryHistoryEntry(2, 0f, 90, 1));
        db.insertBatteryHistory(new BatteryHistoryEntry(2, 5f, 50, 0));
        db.insertBatteryHistory(new BatteryHistoryEntry(0, 1f, 80, 1));
        db.insertBatteryHistory(new BatteryHistoryEntry(0, 3f, 70, 0));
        await(() -> db.getBatteryHistory(2).size() == 2 && db.getBatteryHistory(0).size() == 2);

        ActivityBatteryUsage history = openChargeHistory();
        assertEquals("5.0:50.0", points(page(history, 0), 0));
        assertEquals("3.0:70.0", points(page(history, 2), 0));
    }

    @Test
    public void anEmptyChargeHistoryShowsEmptyChartsAndThreeEqualSlicesOfNothing() throws Exception {
        ActivityBatteryUsage history = openChargeHistory();
        // No rows: each page's chart holds no data.
        for (int position = 0; position < 3; position++)
            assertEquals(null, page(history, position));
        assertEquals(history.getString(R.string.du_no_charger_record), text(history, R.id.last_charge_status));
        assertEquals(history.getString(R.string.du_no_charger_record), text(history, R.id.value_mode));
        assertEquals(history.getString(R.string.du_no_charger_record), text(history, R.id.value_quantity));
        assertEquals(history.getString(R.string.du_no_charger_record), text(history, R.id.value_duration));
        assertEquals(history.getString(R.string.du_no_charger_record), text(history, R.id.value_last_full));
        // The empty-record rows are shown; the to-full row is not.
        for (int row : new int[]{R.id.value_last_full, R.id.value_mode, R.id.value_quantity, R.id.value_duration, R.id.last_charge_status})
            assertTrue(history.findViewById(row).isShown());
        assertFalse(history.findViewById(R.id.value_duration_to_full).isShown());
        assertEquals("0", text(history, R.id.tv_chart_battery_charge_count));
        PieChart pie = history.findViewById(R.id.chart_battery_charge_count);
        PieDataSet slices = ((PieData) chartData(pie)).getDataSetByIndex(0);
        // Three equal slices, although every count is 0.
        assertEquals(3, slices.getEntryCount());
        for (int i = 0; i < 3; i++)
            assertEquals(slices.getEntryForIndex(0).getY(), slices.getEntryForIndex(i).getY(), 0f);

        // A tap on the ring shows that slice's share: 0%.
        pie.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        pie.layout(0, 0, 400, 400);
        // An UP at (390, 200) lies 190 px right of the centre of the 400 by 400 chart, on the
        // ring; the share shown is 0%.
        pie.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200 + 190, 200, 0));
        assertEquals("0%", text(history, R.id.tv_chart_battery_charge_count));

        // From the power saver the current-battery block is hidden; the last charge still shows.
        ActivityPowerSaver saver = openPowerSaver().get();
        click(saver.findViewById(R.id.btn_charging_history));
        ActivityBatteryUsage fromSaver = ProgramRunner.follow(saver, ActivityBatteryUsage.class).get();
        // Opened from the power saver, the current-level row is hidden while the last charge still
        // shows.
        assertFalse(fromSaver.findViewById(R.id.tv_battery_level).isShown());
        assertTrue(fromSaver.findViewById(R.id.last_charge_status).isShown());
    }
}
