/*
 * Checks that InterstitialAdManager, with no ad loaded, still reports that it showed and then
 * calls onAdClosed, so the calling screen can go on.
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

import bralarix.cleanmaster.batterysaver.batterydoctor.ads.AdConfig;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdManagerTest {

    @Test
    public void withNoAdAnywhereShowingStillLetsTheScreenGoOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InterstitialAdManager manager = new InterstitialAdManager(activity, new AdConfig(activity), true, true, "test");
        boolean[] closed = {false};
        manager.setListener(new InterstitialAdListener() {
            @Override
            public void onAdClosed() {
                closed[0] = true;
            }

            @Override
            public void onAdOpened() {
            }
        });
        // Lets the setup work the manager posted run before showAd is called.
        shadowOf(Looper.getMainLooper()).idle();
        // showAd returns true even though no ad is there to show.
        assertTrue(manager.showAd());
        // The close call comes from posted work, so the looper has to run again before the flag is
        // set.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(closed[0]);
    }
}
