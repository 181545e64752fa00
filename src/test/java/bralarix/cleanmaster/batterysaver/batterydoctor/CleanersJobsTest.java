/*
 * End-to-end Robolectric tests that start from the home activity, click through to the ignore
 * list, power optimizer, phone cooler and RAM booster, and check what ends up in
 * BatteryDoctorDatabase and in the ActivityManager shadow. Helpers install a user package, pump
 * the main looper while background work finishes, and find an app's row by package name. Each
 * screen is taken with ProgramRunner.follow right after the click that opens it, so a click has to
 * come before each follow.
 */
package bralarix.cleanmaster.batterysaver.batterydoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.db.BatteryDoctorDatabase;
import bralarix.cleanmaster.batterysaver.batterydoctor.activity.ActivityIgnoreApps;
import bralarix.cleanmaster.batterysaver.batterydoctor.activity.ActivityPhoneCooler;
import bralarix.cleanmaster.batterysaver.batterydoctor.activity.ActivityPowerOptimize;
import bralarix.cleanmaster.batterysaver.batterydoctor.activity.ActivityRamBooster;
import bralarix.cleanmaster.batterysaver.batterydoctor.model.AppInfo;

/**
 * Ignore list, power optimizer, phone cooler and RAM booster, reached from the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CleanersJobsTest {

    /**
     * Registers a package with the shadow PackageManager under a plain label; its ApplicationInfo
     * flags stay 0, so FLAG_SYSTEM is not set.
     */
    static void installUserApp(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(DeviceToolsJobsTest.app().getPackageManager()).installPackage(info);
    }

    /** Lets background tasks post their results and the main looper run them. */
    static void settle(int rounds) throws InterruptedException {
        // Each round sleeps 50 ms so worker threads can post their results, then runs the
        // main-looper tasks due within the next 500 ms.
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Returns the position of pkg in apps, or -1 if it is absent; the tests pass that position as
     * both position and id to performItemClick.
     */
    static int indexOf(List<AppInfo> apps, String pkg) {
        for (int i = 0; i < apps.size(); i++) {
            if (apps.get(i).packageName.equals(pkg)) return i;
        }
        return -1;
    }

    // Home "Ignore list": an app picked in add mode is stored as ignored; tapped in the list, it is
    // removed again.
    @Test
    public void ignoreListAddsAndRemovesAPackage() throws Exception {
        installUserApp("com.example.chat", "Chat");
        ActivityBatteryDoctor home = ProgramRunner.launch().get();
        home.findViewById(R.id.btn_home_ignore_list).performClick();
        ActivityIgnoreApps ignore = ProgramRunner.follow(home, ActivityIgnoreApps.class).get();
        // The activity's own list is read by reflection; it fills in the background, so the loop
        // waits up to 40 rounds for the chat app to appear.
        List<AppInfo> notIgnored = ReflectionHelpers.getField(ignore, "notIgnoredApps");
        for (int i = 0; i < 40 && indexOf(notIgnored, "com.example.chat") < 0; i++) {
            settle(1);
        }
        // The row to tap is looked up in notIgnoredApps, the list the add-mode ListView is
        // expected to show.
        ignore.findViewById(R.id.btn_add).performClick();
        ListView candidates = ignore.findViewById(R.id.list_view_app);
        int row = indexOf(notIgnored, "com.example.chat");
        candidates.performItemClick(null, row, row);
        BatteryDoctorDatabase store = new BatteryDoctorDatabase(home);
        assertTrue(store.getIgnoredApps().contains("com.example.chat"));

        // After back, the same package is looked up in ignoredApps and tapped in list_view, which
        // must remove it from the stored ignore list.
        ignore.onBackPressed();
        List<AppInfo> ignored = ReflectionHelpers.getField(ignore, "ignoredApps");
        row = indexOf(ignored, "com.example.chat");
        ((ListView) ignore.findViewById(R.id.list_view)).performItemClick(null, row, row);
        assertFalse(store.getIgnoredApps().contains("com.example.chat"));
    }

    static void awaitVisible(Activity activity, int id) throws InterruptedException {
        // Waits up to 80 settle rounds (4 s of sleeps in all) for the view to show, then fails if
        // it still isn't visible.
        for (int i = 0; i < 80 && activity.findViewById(id).getVisibility() != View.VISIBLE; i++) {
            settle(1);
        }
        assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
    }

    // Home "Optimize battery" runs to its done view (no interstitial: at once); its "Cool down" link
    // runs the cooler to its done view; the cooler's "Clean RAM" link boosts: background apps of the
    // user packages are stopped and the result is shown.
    @Test
    public void optimizerCoolerAndBoosterRunToTheirResultsAndLinkOn() throws Exception {
        installUserApp("com.example.chat", "Chat");
        ActivityBatteryDoctor home = ProgramRunner.launch().get();
        home.findViewById(R.id.btn_home_optimize).performClick();
        ActivityPowerOptimize optimizer = ProgramRunner.follow(home, ActivityPowerOptimize.class).get();
        awaitVisible(optimizer, R.id.view_done);

        optimizer.findViewById(R.id.btn_cool_down).performClick();
        ActivityPhoneCooler cooler = ProgramRunner.follow(optimizer, ActivityPhoneCooler.class).get();
        awaitVisible(cooler, R.id.view_done);

        cooler.findViewById(R.id.btn_clean_ram).performClick();
        ActivityRamBooster booster = ProgramRunner.follow(cooler, ActivityRamBooster.class).get();
        awaitVisible(booster, R.id.view_done);
        ActivityManager am = home.getSystemService(ActivityManager.class);
        // The shadow records the package last passed to killBackgroundProcesses; that must be the
        // one installed user app.
        assertEquals("com.example.chat", shadowOf(am).getBackgroundPackage());
        // A positive COLUMN_TIME_DELAY_CLEAN_RAM shows that the booster stored the time of its
        // run.
        assertTrue(new BatteryDoctorDatabase(home).getLong("COLUMN_TIME_DELAY_CLEAN_RAM") > 0);
    }
}
