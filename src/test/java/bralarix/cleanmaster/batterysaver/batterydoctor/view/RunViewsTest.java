/*
 * Each test advances the paused main looper by a fixed time and expects the run's listener to have
 * fired exactly once by then. CoolingAnimator must also remove the view it put into the activity's
 * content. finished starts at 0 in each test because JUnit builds a new instance for each test
 * method.
 */
package bralarix.cleanmaster.batterysaver.batterydoctor.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

// The cooler/optimizer and smart-charging screens go on only when these runs end by themselves.
@RunWith(RobolectricTestRunner.class)
public class RunViewsTest {
    private int finished;

    @Test
    public void coolingRunEndsByItselfAndTellsTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Constructing it is enough to add one view to the content frame, which the plain Activity
        // leaves empty.
        CoolingAnimator animator = new CoolingAnimator(activity, false);
        animator.setCoolingListener(() -> finished++);
        assertEquals(1, content.getChildCount());

        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertEquals(1, finished);
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void loadingEndsByItselfAndTellsTheListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingView loading = new LoadingView(activity);
        loading.setOnFinishedListener(() -> finished++);

        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals(1, finished);
    }
}
