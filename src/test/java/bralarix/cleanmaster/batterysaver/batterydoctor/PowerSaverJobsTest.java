package bralarix.cleanmaster.batterysaver.batterydoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.db.BatteryDoctorDatabase;
import app.dialog.AppUtils;
import bralarix.cleanmaster.batterysaver.batterydoctor.activity.ActivityDeviceInformation;
import bralarix.cleanmaster.batterysaver.batterydoctor.powersaver.ActivityNewSavingPlan;
import bralarix.cleanmaster.batterysaver.batterydoctor.powersaver.ActivityPowerSaver;
import bralarix.cleanmaster.batterysaver.batterydoctor.powersaver.ActivitySavingPlan;
import bralarix.cleanmaster.batterysaver.batterydoctor.service.BatteryDoctorService;

@RunWith(RobolectricTestRunner.class)
public class PowerSaverJobsTest {

    /** A battery broadcast as the system sends it. */
    static Intent battery(int level, int plugged, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged).putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312).putExtra(BatteryManager.EXTRA_VOLTAGE, 4100)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
    }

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
        View row = withText(home.findViewById(R.id.drawer_items), home.getString(title));
        assertNotNull(home.getString(title), row);
        row.performClick();
    }

    /** A tap; a page behind an interstitial opens once the (absent) ad reports closed. */
    static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list;
    }

    static void grantWriteSettings() {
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

    static int imageOf(View row, int id) {
        return shadowOf(((android.widget.ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Follows the plan editor that the plan list opened, lets the test fill it, taps the given button and hands the result back. */
    static void inEditor(ActivitySavingPlan plans, java.util.function.Consumer<ActivityNewSavingPlan> fill, int button) {
        ActivityNewSavingPlan editor = ProgramRunner.follow(plans, ActivityNewSavingPlan.class).get();
        fill.accept(editor);
        click(editor.findViewById(button));
        assertTrue(editor.isFinishing());
        shadowOf(plans).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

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
        long perPercent = AppUtils.getCacheSizeLimit(0, AppUtils.getBatteryCapacity(app), false);
        assertEquals(String.valueOf(perPercent * 40 / 3600000), ((TextView) saver.findViewById(R.id.tv_time_h)).getText().toString());
        assertEquals(String.format("%2d", perPercent * 40 % 3600000 / 60000), ((TextView) saver.findViewById(R.id.tv_time_m)).getText().toString());

        // Switch the saver on, pick "Extra" (the third plan) and drag the level to 25%.
        ((android.widget.CompoundButton) saver.findViewById(R.id.sw_enable_battery_saver)).performClick();
        saver.findViewById(R.id.btn_battery_saver_mode).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        RecyclerView plans = laidOut(picker.findViewById(R.id.recycler_view_plan_saver));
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
        assertEquals(3, list.getAdapter().getItemCount());

        // Two new plans (ids 4 and 5); a second plan of an existing name adds no row.
        addPlan(plans, "Trip");
        addPlan(plans, "Night");
        addPlan(plans, "Trip");
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Night", ((TextView) row(list, 4).findViewById(R.id.tv_plan_title)).getText().toString());
        // Schedules that use them, and one whose plan was deleted while an editor held it.
        db.updateStringSetting("COLUMN_SCHEDULE_LIST", "true_08_00_16_30_4_4@false_09_00_10_00_5_4@false_10_00_11_00_9_9@");

        // A row tap opens its detail panel and closes the other one.
        click(row(list, 3).findViewById(R.id.layout_item));
        click(row(list, 4).findViewById(R.id.layout_item));
        assertEquals(View.GONE, row(list, 3).findViewById(R.id.layout_detail).getVisibility());
        assertEquals(View.VISIBLE, row(list, 4).findViewById(R.id.layout_detail).getVisibility());

        // Apply "Trip" (Wi-Fi on, the rest off, sound on, 50%, 15 s).
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 120000);
        ContentResolver.setMasterSyncAutomatically(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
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
        inEditor(plans, e -> e.findViewById(R.id.fl_bluetooth).performClick(), R.id.btn_done);
        assertEquals("1", db.getSaveMode("4").getBluetooth());
        assertEquals(R.drawable.ic_radio_button_checked, imageOf(row(list, 3), R.id.img_radio));

        // Delete it: the run setting falls back to plan 1, schedules move to 2 (start) / 1 (end).
        click(row(list, 3).findViewById(R.id.btn_edit));
        inEditor(plans, e -> { }, R.id.btn_delete);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("1", db.getString("COLUMN_BATTERY_SAVER_MODE_WILL_RUN"));
        assertEquals("true_8_0_16_30_2_1@false_9_0_10_0_5_1@false_10_0_11_0_9_9@", db.getString("COLUMN_SCHEDULE_LIST"));

        // "Night" now sits where "Trip" was: applying it stores its id, and a fresh list marks it.
        click(row(list, 3).findViewById(R.id.btn_more));
        assertEquals("5", db.getString("COLUMN_BATTERY_SAVER_MODE_WILL_RUN"));
        plans.finish();
        click(saver.findViewById(R.id.btn_saver_mode));
        ActivitySavingPlan again = ProgramRunner.follow(saver, ActivitySavingPlan.class).get();
        RecyclerView list2 = again.findViewById(R.id.recycler_view_plan_saver);
        assertEquals(R.drawable.ic_radio_button_checked, imageOf(row(list2, 3), R.id.img_radio));
        assertEquals(R.drawable.ic_radio_button_uncheck, imageOf(row(list2, 0), R.id.img_radio));

        // Back on the power saver, the schedule list shows every schedule by its plan.
        again.finish();
        saverScreen.pause().resume();
        RecyclerView schedules = saver.findViewById(R.id.recycler_view_schedule);
        assertEquals(3, schedules.getAdapter().getItemCount());
        assertEquals(saver.getString(R.string.battery_mode_mid), ((TextView) row(schedules, 2).findViewById(R.id.tv_schedule_mode)).getText().toString());
        assertEquals("Night", ((TextView) row(schedules, 1).findViewById(R.id.tv_schedule_mode)).getText().toString());
    }
}
