/*
 * Checks that AdController calls onAdFinished once queued main-thread work runs, without any ad
 * being loaded.
 */
package ads;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdControllerTest {

    @Test
    public void whenNoNetworkHasAnAdTheSplashHearsItWithoutWaiting() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdController controller = new AdController(activity);
        // A one-element array lets the anonymous listener set a flag the test can read.
        boolean[] finished = {false};
        controller.setAdListener(new AdEventListener() {
            @Override public void onAdLoaded() { }
            @Override public void onAdFinished() { finished[0] = true; }
            @Override public void onAdDismissed() { }
        });
        // Runs every task queued on the main looper, so work posted with no delay, or with a delay
        // the paused clock has reached, runs before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(finished[0]);
    }
}
