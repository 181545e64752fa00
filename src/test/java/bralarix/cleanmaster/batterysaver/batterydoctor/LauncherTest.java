/*
 * Checks a cold start from the launcher and a landscape rotation of the home screen.
 * ProgramRunner.launch starts ActivityBatteryDoctor from its MAIN/LAUNCHER intent and idles ten
 * seconds. By then the first started service must be BatteryDoctorService, UpgradeCallback.isReady
 * must be set, and the main view must have replaced the splash.
 */
package bralarix.cleanmaster.batterysaver.batterydoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import bralarix.cleanmaster.batterysaver.batterydoctor.service.BatteryDoctorService;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherStartsTheServiceThenShowsTheHomeScreenAndSurvivesARotation() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<ActivityBatteryDoctor> controller = ProgramRunner.launch();
        ActivityBatteryDoctor activity = controller.get();
        // getNextStartedService takes the first queued service start, so BatteryDoctorService must
        // be the first service the launch started.
        assertEquals(BatteryDoctorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(UpgradeCallback.isReady);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_main_app).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.view_splash).getVisibility());

        // A rotation as the system sends it: its own configuration, turned to landscape.
        Configuration landscape = new Configuration(Resources.getSystem().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // With Robolectric's controller, a changed configuration recreates the activity unless it
        // handles the change itself; the same instance, not destroyed, shows that it handles the
        // rotation.
        controller.configurationChange(landscape);
        assertSame(activity, controller.get());
        assertFalse(activity.isDestroyed());
    }
}
