/*
 * Robolectric test that a started HomeKeyWatcher turns CLOSE_SYSTEM_DIALOGS broadcasts into
 * listener calls by their reason extra: homekey to onHomePressed, recentapps to
 * onRecentAppsPressed, and another reason, here assist, to no call.
 */
package app.lock;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HomeKeyWatcherTest {
    @Test
    public void homeAndRecentsReasonsReachTheirListenerMethods() {
        Application app = RuntimeEnvironment.getApplication();
        StringBuilder heard = new StringBuilder();
        HomeKeyWatcher watcher = new HomeKeyWatcher(app);
        watcher.setListener(new HomeKeyWatcher.HomeKeyListener() {
            public void onRecentAppsPressed() { heard.append("recents "); }
            public void onHomePressed() { heard.append("home "); }
        });
        watcher.start();
        // The heard string follows the send order, so it also checks that each reason produces at
        // most one call.
        for (String reason : new String[]{"homekey", "recentapps", "assist"}) {
            app.sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS").putExtra("reason", reason));
        }
        // Broadcasts are delivered on the main looper, so it must be drained before stop() is
        // called and before the assertion.
        ShadowLooper.idleMainLooper();
        watcher.stop();
        assertEquals("home recents ", heard.toString());
    }
}
