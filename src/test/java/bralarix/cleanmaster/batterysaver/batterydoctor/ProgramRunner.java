package bralarix.cleanmaster.batterysaver.batterydoctor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Test helper: starts the program as the launcher does and follows the screens it opens.
 */
public final class ProgramRunner {

    private ProgramRunner() {
    }

    /**
     * Starts the launcher activity from its MAIN/LAUNCHER intent and lets the splash finish.
     */
    public static ActivityController<ActivityBatteryDoctor> launch() {
        Application app = RuntimeEnvironment.getApplication();
        // The manifest's launch intent gives the activity the same MAIN/LAUNCHER intent it gets
        // from the home screen. This is null when no launcher activity is declared.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<ActivityBatteryDoctor> controller = Robolectric.buildActivity(ActivityBatteryDoctor.class, launch).setup();
        // Advances the paused main looper by 10 s, so splash work posted with delays up to that
        // long runs before the controller is returned.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        return controller;
    }

    /**
     * Starts, as the system would, the activity that the given one asked for last.
     */
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> expected) {
        // This pops the intent from the queue, so each started activity can be followed only once.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || next.getComponent() == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getSimpleName() + " to be started, got " + next);
        }
        ActivityController<T> controller = Robolectric.buildActivity(expected, next).setup();
        // One second of looper time lets short delayed posts from the new screen's setup run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return controller;
    }
}
