/*
 * Tests ActivityRequestPermission, which shows a permission prompt as a dialog and finishes once
 * the prompt is answered or cancelled. The first test reaches it from the background service: with
 * write-settings access denied through AppOpsManager and toolbar style 1 stored,
 * SettingsJobsTest.startService and ToolbarJobsTest.tapToolbarButton must leave the host as the
 * next started activity. That same intent then builds two hosts, one answered with Grant Now and
 * one cancelled. The second test starts the host with the PERMISSION_LOCK_SCREEN extra and checks
 * that "don't show again" makes a later request finish without any dialog.
 */
package bralarix.cleanmaster.batterysaver.batterydoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.db.BatteryDoctorDatabase;
import bralarix.cleanmaster.batterysaver.batterydoctor.activity.ActivityRequestPermission;

/** ActivityRequestPermission, the host of prompts asked for from outside a screen. */
@RunWith(RobolectricTestRunner.class)
public class PermissionJobsTest {

    @Test
    public void toolbarTimeoutWithoutWriteAccessOpensTheWriteSettingsPromptWhichGrantOrCancelEnds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // MODE_ERRORED for OP_WRITE_SETTINGS on this uid and package makes
        // Settings.System.canWrite return false, which the timeout button checks.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OP_WRITE_SETTINGS, app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ERRORED);
        assertFalse(Settings.System.canWrite(app));
        // The timeout button is on the second toolbar style.
        BatteryDoctorDatabase settings = new BatteryDoctorDatabase(app);
        settings.updateIntSetting("COLUMN_NOTIFICATION_TYPE", 1);
        settings.close();
        SettingsJobsTest.startService();
        ToolbarJobsTest.tapToolbarButton("BATTERY_DOCTOR_TIME_OUT");
        // The queued intent, not a new one, is replayed, so both hosts get exactly the extras the
        // service put in.
        Intent host = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityRequestPermission.class.getName(), host.getComponent().getClassName());

        ActivityRequestPermission granting = Robolectric.buildActivity(ActivityRequestPermission.class, host).setup().get();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.permission_write_settings), ((TextView) prompt.findViewById(R.id.tv_permission_1)).getText().toString());
        assertEquals(app.getString(R.string.permission_write_settings_des), ((TextView) prompt.findViewById(R.id.tv_permission_des_1)).getText().toString());
        // Grant Now starts the system write-settings screen with FLAG_ACTIVITY_NEW_TASK and
        // finishes the host right away.
        prompt.findViewById(R.id.btn_grant_now).performClick();
        Intent writeSettings = shadowOf(granting).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, writeSettings.getAction());
        assertTrue((writeSettings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(granting.isFinishing());

        ActivityRequestPermission cancelling = Robolectric.buildActivity(ActivityRequestPermission.class, host).setup().get();
        // Dialog.cancel hands its listeners a message through the main looper, so the host only
        // finishes after the idle.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelling.isFinishing());
    }

    @Test
    public void lockScreenRequestShowsTheOverlayPromptUnlessItWasTurnedOff() {
        Application app = RuntimeEnvironment.getApplication();
        Intent request = new Intent(app, ActivityRequestPermission.class).putExtra("PERMISSION_LOCK_SCREEN", true);
        ActivityRequestPermission asking = Robolectric.buildActivity(ActivityRequestPermission.class, request).setup().get();
        // The lock-screen prompt has the btn_ask control; the host stays open while the prompt is
        // up.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ask));
        assertFalse(asking.isFinishing());
        // "Don't show again", then cancel: the host ends, and the next request ends at once.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ask).performClick();
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(asking.isFinishing());
        BatteryDoctorDatabase settings = new BatteryDoctorDatabase(app);
        // After btn_ask and cancel, the NEW_VALUE_15 setting is true; a fresh handle reads the
        // stored value.
        assertTrue(settings.getBoolean("NEW_VALUE_15"));
        settings.close();

        // Clearing the dialog record makes the null check below prove that the second host showed
        // no dialog at all.
        ShadowDialog.reset();
        ActivityRequestPermission skipped = Robolectric.buildActivity(ActivityRequestPermission.class, request).setup().get();
        assertTrue(skipped.isFinishing());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
