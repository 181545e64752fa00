/*
 * Robolectric test that locking and unlocking an app through one LockRepository is seen at once by
 * a second instance on the same Context, so the lock state can't live only inside one instance.
 */
package app.locks;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import model.AppInfo;

@RunWith(RobolectricTestRunner.class)
public class LockRepositoryTest {

    @Test
    public void lockAndUnlockAreSeenByAnotherInstance() {
        Context context = RuntimeEnvironment.getApplication();
        AppInfo app = new AppInfo("Mail", "com.example.mail", false);
        LockRepository list = new LockRepository(context);
        LockRepository monitor = new LockRepository(context);
        list.lockApp(app);
        // The lock is looked up by package name, not by the AppInfo object.
        assertTrue(monitor.isAppLocked("com.example.mail"));
        list.unlockApp(app);
        assertFalse(monitor.isAppLocked("com.example.mail"));
    }
}
