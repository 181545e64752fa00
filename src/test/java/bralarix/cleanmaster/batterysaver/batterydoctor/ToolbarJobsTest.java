/*
 * Checks that choices on the toolbar settings screen change the notification the service posts,
 * and that the flashlight keeps its lit state across a redraw. A tap on a notification button is
 * imitated by firing the broadcast PendingIntent that the service registered. drawn inflates the
 * posted expanded layout so its views can be inspected.
 */
package bralarix.cleanmaster.batterysaver.batterydoctor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import bralarix.cleanmaster.batterysaver.batterydoctor.activity.ActivityNotificationToolbar;
import bralarix.cleanmaster.batterysaver.batterydoctor.activity.ActivitySettings;
import bralarix.cleanmaster.batterysaver.batterydoctor.receiver.AppReceiver;

/** The toolbar notification the service draws, its settings and its buttons. */
@RunWith(RobolectricTestRunner.class)
public class ToolbarJobsTest {

    /** Fires the toolbar button's PendingIntent, as the system does on a tap. */
    static void tapToolbarButton(String action) throws PendingIntent.CanceledException {
        // FLAG_NO_CREATE returns an existing PendingIntent with the same request code, component
        // and action, or null. The service must already have built one for this action, otherwise
        // send throws on null. Idling afterwards lets AppReceiver handle the broadcast.
        Application app = RuntimeEnvironment.getApplication();
        PendingIntent.getBroadcast(app, 0, new Intent(app, AppReceiver.class).setAction(action),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_NO_CREATE).send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View drawn(Notification toolbar) {
        // Inflates the expanded RemoteViews into a new view tree with no parent, so it shows the
        // notification as last posted.
        return toolbar.bigContentView.apply(RuntimeEnvironment.getApplication(), null);
    }

    @Test
    public void toolbarSettingsChangeWhatTheServiceDrawsAndKeepTheLitTorch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A camera is registered so that the flashlight button has a device to switch.
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE))
                .addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        SettingsJobsTest.startService();
        ActivitySettings settings = SettingsJobsTest.openSettings(ProgramRunner.launch().get());
        // Tapping this row opens the toolbar settings screen, which follow then picks up.
        settings.findViewById(R.id.btn_setting_enable_toolbar_notification).performClick();
        ActivityNotificationToolbar toolbarSettings = ProgramRunner.follow(settings, ActivityNotificationToolbar.class).get();

        toolbarSettings.findViewById(R.id.rb_toolbar_style_2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.layout.view_notification_toolbar_style_2_12, SettingsJobsTest.toolbar().contentView.getLayoutId());

        // The RAM icon: the numbered icon of the memory in use (75% here).
        toolbarSettings.findViewById(R.id.rb_toolbar_icon_ram).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The 75 comes from the memory that startService seeds: (4,000,000,000 − 1,000,000,000) /
        // 4,000,000,000.
        assertEquals(2131231249 + 75, SettingsJobsTest.toolbar().getSmallIcon().getResId());

        tapToolbarButton("BATTERY_DOCTOR_FLASHLIGHT");
        ImageView flash = drawn(SettingsJobsTest.toolbar()).findViewById(R.id.img_flash_light);
        assertEquals(R.drawable.icon_flashlight_on, shadowOf(flash.getDrawable()).getCreatedFromResId());

        // A theme change redraws the toolbar; the torch is still lit.
        toolbarSettings.findViewById(R.id.rb_toolbar_theme_dark).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View drawn = drawn(SettingsJobsTest.toolbar());
        assertEquals(View.VISIBLE, drawn.findViewById(R.id.bg_dark).getVisibility());
        flash = drawn.findViewById(R.id.img_flash_light);
        assertEquals(R.drawable.icon_flashlight_on, shadowOf(flash.getDrawable()).getCreatedFromResId());
        tapToolbarButton("BATTERY_DOCTOR_FLASHLIGHT"); // the torch state is static: leave it off
    }
}
