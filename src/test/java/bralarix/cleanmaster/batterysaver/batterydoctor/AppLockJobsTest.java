/*
 * Covers the app lock: creating and changing its unlock pattern, the lock list that feeds
 * LockRepository, the settings that start and stop AppsLockService, the re-lock timing of
 * AppLockMonitor, and the unlock screen shown over a locked app. Static helpers (draw, idle, text,
 * settingString, dotColor) drive pattern views with synthetic touch events and read settings back,
 * and AntiTheftJobsTest reuses them. Tests seed state directly in BatteryDoctorDatabase and in the
 * Robolectric package, app-op and settings shadows, then walk the screens from the home button.
 * App-lock patterns are stored as bare dot digits in drawing order, such as "1236".
 */
package bralarix.cleanmaster.batterysaver.batterydoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.GradientDrawable;
import android.os.Process;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.db.BatteryDoctorDatabase;
import app.lock.AppLockMonitor;
import app.locks.LockRepository;
import bralarix.cleanmaster.batterysaver.batterydoctor.applock.ActivityAppsLockHome;
import bralarix.cleanmaster.batterysaver.batterydoctor.applock.ActivityAppsLockSetting;
import bralarix.cleanmaster.batterysaver.batterydoctor.applock.ActivitySetPassword;
import bralarix.cleanmaster.batterysaver.batterydoctor.applock.ActivityUnlockApp;
import bralarix.cleanmaster.batterysaver.batterydoctor.service.AppsLockService;
import bralarix.cleanmaster.batterysaver.batterydoctor.view.PatternsUnlockView;

@RunWith(RobolectricTestRunner.class)
public class AppLockJobsTest {
    /**
     * Package of the fake app the tests install and lock; the pass broadcast and the monitor
     * checks use it too.
     */
    static final String CHAT = "com.example.chat";
    /**
     * The Robolectric application of the current test, through which settings, packages and
     * started activities are reached.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Background tasks (app list, deferred settings writes) run in line.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Draws the given dots (1..9, row by row) with one finger on a pattern view. */
    static void draw(PatternsUnlockView view, int... dots) {
        // An unmeasured view has zero-sized children, so a 300 by 300 layout gives each dot real
        // bounds to touch.
        if (view.getWidth() == 0) {
            int spec = View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY);
            view.measure(spec, spec);
            view.layout(0, 0, 300, 300);
        }
        // The loop runs dots.length + 1 times: DOWN on the first dot, MOVE through the others, and
        // an UP on the last dot, which Math.min repeats; for 1, 4, 7 that is DOWN on child 0, MOVE
        // on 3, MOVE on 6, UP on 6.
        for (int i = 0; i <= dots.length; i++) {
            View dot = view.getChildAt(dots[Math.min(i, dots.length - 1)] - 1);
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Each event lands on the centre of the dot's bounds, in the view's own coordinates.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (dot.getLeft() + dot.getRight()) / 2f, (dot.getTop() + dot.getBottom()) / 2f, 0));
        }
    }

    /**
     * Advances the main looper's clock by the given time and runs what falls due, such as delayed
     * pattern feedback.
     */
    static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads a string setting through a new BatteryDoctorDatabase, as the screens and service do.
     */
    static String settingString(String key) {
        return new BatteryDoctorDatabase(RuntimeEnvironment.getApplication()).getString(key);
    }

    /**
     * Colour of dot n (1..9), taken from its GradientDrawable background; the unlock test compares
     * it with the error colour.
     */
    static int dotColor(PatternsUnlockView view, int dot) {
        return ((GradientDrawable) view.getChildAt(dot - 1).getBackground()).getColor().getDefaultColor();
    }

    /**
     * Seeds a stored pattern and the service flag; with a pattern present the home entry opens the
     * lock screen, without one the set-password screen.
     */
    private void storePattern(String pattern) {
        BatteryDoctorDatabase settings = new BatteryDoctorDatabase(app);
        settings.updateStringSetting("KEY_PASSWORD", pattern);
        settings.updateBooleanSetting("KEY_APP_LOCKER_SERVICE", true);
    }

    /**
     * Installs a package with one main activity carrying a MAIN/LAUNCHER intent filter, so queries
     * for launchable apps return it under the given label.
     */
    private void installLauncherApp(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /**
     * Allows the usage-stats app op for this app's uid and lets it draw overlays, the two accesses
     * the lock screens look for.
     */
    private void grantUsageAndOverlay() {
        shadowOf((AppOpsManager) app.getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** From the home's "App lock" entry, with a pattern stored: the lock screen, then the list. */
    private ActivityController<ActivityAppsLockHome> openLockHome(int... pattern) {
        ActivityBatteryDoctor home = ProgramRunner.launch().get();
        home.findViewById(R.id.btn_home_app_lock).performClick();
        ActivityController<ActivityAppsLockHome> lockHome = ProgramRunner.follow(home, ActivityAppsLockHome.class);
        // Draws the given pattern on the lock view and gives it 400 ms of looper time to be
        // accepted.
        draw(lockHome.get().findViewById(R.id.lock_view), pattern);
        idle(400);
        return lockHome;
    }

    @Test
    public void aFirstPatternIsDrawnConfirmedAndStoredAndTooShortOnesAreRefused() {
        ActivityBatteryDoctor home = ProgramRunner.launch().get();
        home.findViewById(R.id.btn_home_app_lock).performClick();
        ActivitySetPassword screen = ProgramRunner.follow(home, ActivitySetPassword.class).get();

        // Two dots are refused with the three-dot hint, and the confirm view stays hidden.
        draw(screen.newPatternView, 1, 2);
        idle(1100);
        assertEquals(screen.getString(R.string.pc_at_least_3dots), text(screen, R.id.tv_create_new));
        assertEquals(View.VISIBLE, screen.newPatternView.getVisibility());
        assertEquals(View.GONE, screen.confirmPatternView.getVisibility());

        // Four dots move on to the confirm view after 1.1 s; a different last dot there is a
        // mismatch.
        draw(screen.newPatternView, 1, 2, 3, 6);
        idle(1100);
        assertEquals(View.VISIBLE, screen.confirmPatternView.getVisibility());
        draw(screen.confirmPatternView, 1, 2, 3, 9);
        assertEquals(screen.getString(R.string.pc_pattern_change_not_match), text(screen, R.id.tv_create_new));
        idle(1100);
        draw(screen.confirmPatternView, 1, 2, 3, 6);
        // The matching confirmation leads to the security question, whose answer is stored with
        // the pattern.
        screen.nextButton.performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_security_question).getVisibility());
        ((EditText) screen.findViewById(R.id.edt_answer)).setText("Rex");
        screen.nextButton.performClick();

        assertEquals("1236", settingString("KEY_PASSWORD"));
        assertEquals("Rex", settingString("KEY_ANSWER"));
        assertTrue(screen.isFinishing());
        // After set-up the screen finishes and the lock home is the activity that opens next.
        ProgramRunner.follow(screen, ActivityAppsLockHome.class);
    }

    @Test
    public void thePatternIsChangedFromTheLockSettingsWithTheOldOneFirst() {
        storePattern("1236");
        grantUsageAndOverlay();
        ActivityAppsLockHome lockHome = openLockHome(1, 2, 3, 6).get();
        lockHome.settingButton.performClick();
        ActivityAppsLockSetting lockSettings = ProgramRunner.follow(lockHome, ActivityAppsLockSetting.class).get();
        lockSettings.findViewById(R.id.btn_edit_password).performClick();
        ActivitySetPassword screen = ProgramRunner.follow(lockSettings, ActivitySetPassword.class).get();

        // With a pattern stored, the set-password screen starts on the old-pattern view; 7-8-9 is
        // refused and that view stays.
        assertEquals(View.VISIBLE, screen.oldPatternView.getVisibility());
        draw(screen.oldPatternView, 7, 8, 9);
        assertEquals(screen.getString(R.string.pc_pattern_change_not_match), text(screen, R.id.tv_create_new));
        idle(1100);
        assertEquals(View.VISIBLE, screen.oldPatternView.getVisibility());
        // The right old pattern opens the new-pattern view; 7-5-3 drawn and confirmed replaces
        // "1236" with "753".
        draw(screen.oldPatternView, 1, 2, 3, 6);
        idle(1100);
        assertEquals(View.VISIBLE, screen.newPatternView.getVisibility());
        draw(screen.newPatternView, 7, 5, 3);
        idle(1100);
        draw(screen.confirmPatternView, 7, 5, 3);
        screen.nextButton.performClick();
        ((EditText) screen.findViewById(R.id.edt_answer)).setText("Rex");
        screen.nextButton.performClick();

        assertEquals("753", settingString("KEY_PASSWORD"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theLockListLocksAndUnlocksAppsForTheMonitorAndAsksForMissingAccess() throws InterruptedException {
        storePattern("1236");
        installLauncherApp(CHAT, "Chat");
        List<Runnable> background = new ArrayList<>();
        // Background tasks are queued instead of run, so the test decides on which thread they
        // run.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        ActivityController<ActivityAppsLockHome> controller = openLockHome(1, 2, 3, 6);
        ActivityAppsLockHome lockHome = controller.get();
        // The apps are read on a worker; the list that is shown changes only back on the main thread.
        Thread worker = new Thread(() -> background.forEach(Runnable::run));
        worker.start();
        worker.join();
        RecyclerView list = lockHome.findViewById(R.id.expandable_recycler_view);
        assertEquals(3, list.getAdapter().getItemCount());
        // Back to in-line tasks, then idle(0) runs what the worker posted to the main thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        idle(0);
        assertEquals(View.VISIBLE, lockHome.homeView.getVisibility());
        // Usage access and overlay are not granted yet, so the notice shows, and tapping it opens
        // a dialog.
        assertEquals(View.VISIBLE, lockHome.permissionNotice.getVisibility());
        lockHome.permissionNotice.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Tapping the row locks the app; told that CHAT came to the front, the monitor starts the
        // unlock screen with the package in PACKAGE_LOCK.
        clickRow(lockHome, "Chat");
        assertTrue(new LockRepository(app).isAppLocked(CHAT));
        AppLockMonitor monitor = new AppLockMonitor(app);
        monitor.onPackageChanged(CHAT);
        Intent unlock = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityUnlockApp.class.getName(), unlock.getComponent().getClassName());
        assertEquals(CHAT, unlock.getStringExtra("PACKAGE_LOCK"));

        // A second tap unlocks it, and the monitor then starts nothing.
        clickRow(lockHome, "Chat");
        assertFalse(new LockRepository(app).isAppLocked(CHAT));
        new AppLockMonitor(app).onPackageChanged(CHAT);
        assertNull(shadowOf(app).getNextStartedActivity());

        // Access granted in the system settings: the notice goes on return.
        grantUsageAndOverlay();
        // The flag marks the screen as back from system settings; on resume the notice goes once
        // access is granted.
        lockHome.openingSettings = true;
        controller.pause().resume();
        assertEquals(View.GONE, lockHome.permissionNotice.getVisibility());
    }

    /**
     * Lays the list out at 480 by 2000 so rows are bound, then clicks the first row whose name
     * matches the label; with no match the test fails.
     */
    private static void clickRow(ActivityAppsLockHome lockHome, String label) {
        RecyclerView list = lockHome.findViewById(R.id.expandable_recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.tv_name);
            if (name != null && label.contentEquals(name.getText())) {
                row.findViewById(R.id.layout_item).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    @Test
    public void theLockSettingsStartAndStopTheServiceAndStoreTheReLockPolicy() {
        storePattern("1236");
        grantUsageAndOverlay();
        // Service flag off, so the first toggle starts the service.
        new BatteryDoctorDatabase(app).updateBooleanSetting("KEY_APP_LOCKER_SERVICE", false);
        ActivityAppsLockHome lockHome = openLockHome(1, 2, 3, 6).get();
        lockHome.settingButton.performClick();
        ActivityAppsLockSetting lockSettings = ProgramRunner.follow(lockHome, ActivityAppsLockSetting.class).get();
        // No secure lock screen or fingerprint here: no fingerprint row.
        assertEquals(View.GONE, lockSettings.findViewById(R.id.btn_fingerprint_unlock).getVisibility());

        // Clearing earlier starts makes the next started service the one the toggle causes.
        shadowOf(app).clearStartedServices();
        lockSettings.findViewById(R.id.btn_app_locker_service).performClick();
        assertEquals(AppsLockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(lockSettings.getString(R.string.pc_enable), text(lockSettings, R.id.tv_app_locker_service_description));

        // Reporting AppsLockService as running makes the next toggle stop it and store the flag as
        // false.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, AppsLockService.class);
        shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        lockSettings.findViewById(R.id.btn_app_locker_service).performClick();
        assertEquals(AppsLockService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(new BatteryDoctorDatabase(app).getBoolean("KEY_APP_LOCKER_SERVICE"));

        // Turning the re-lock policy on also stores the time-out 3, which the next test shows to
        // mean about 180 s.
        lockSettings.findViewById(R.id.btn_re_lock_policy).performClick();
        BatteryDoctorDatabase settings = new BatteryDoctorDatabase(app);
        assertTrue(settings.getBoolean("KEY_RE_LOCK_POLICY"));
        assertEquals(3f, settings.getFloat("KEY_RE_LOCK_TIMEOUT"), 0f);
    }

    @Test
    public void afterAPassTheMonitorWaitsTheReLockTimeoutWhenThePolicyIsOnElseOneSecond() {
        storePattern("1236");
        // Locks CHAT directly in the repository, without the list screen.
        new LockRepository(app).lockApp(new model.AppInfo("Chat", CHAT, true));
        BatteryDoctorDatabase settings = new BatteryDoctorDatabase(app);
        settings.updateBooleanSetting("KEY_RE_LOCK_POLICY", true);
        settings.updateFloatSetting("KEY_RE_LOCK_TIMEOUT", 3f);
        AppLockMonitor monitor = new AppLockMonitor(app);

        // Margins of seconds: background work left by other tests may move the shared clock a little.
        pass(monitor);
        // Idle time adds up: after 175 s CHAT stays open, after 185 s in all the unlock screen
        // opens, so time-out 3 falls at 180 s.
        assertFalse(lockedAgainAfter(monitor, 175_000));
        assertTrue(lockedAgainAfter(monitor, 10_000));
        settings.updateBooleanSetting("KEY_RE_LOCK_POLICY", false);
        // Policy off: right after a pass CHAT stays open, and 5 s later it locks again.
        pass(monitor);
        assertFalse(lockedAgainAfter(monitor, 0));
        assertTrue(lockedAgainAfter(monitor, 5_000));
    }

    /**
     * Sends the pass broadcast, limited to this package, then clears the starts it caused so
     * lockedAgainAfter sees only new ones.
     */
    private void pass(AppLockMonitor monitor) {
        app.sendBroadcast(new Intent("action_application_passed").setPackage(app.getPackageName()).putExtra("PACKAGE_UNLOCKED", CHAT));
        ShadowLooper.idleMainLooper();
        shadowOf(app).clearNextStartedActivities();
    }

    /** After the given time, leaves CHAT and comes back; tells whether the unlock screen opened. */
    private boolean lockedAgainAfter(AppLockMonitor monitor, long millis) {
        idle(millis);
        // Switching to another package and back makes the monitor check CHAT again.
        monitor.onPackageChanged("com.example.home");
        monitor.onPackageChanged(CHAT);
        return shadowOf(app).getNextStartedActivity() != null;
    }

    @Test
    public void aLockedAppInFrontOpensTheUnlockScreenWhichLetsTheRightPatternThroughOnly() throws InterruptedException {
        storePattern("1236");
        grantUsageAndOverlay();
        installLauncherApp(CHAT, "Chat");
        new LockRepository(app).lockApp(new model.AppInfo("Chat", CHAT, true));
        ShadowUsageStatsManager usage = shadowOf(app.getSystemService(UsageStatsManager.class));
        // One usage-stats entry for CHAT spanning every time stamp, last used at 1.
        usage.addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(CHAT).setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE).setLastTimeUsed(1).build());
        ServiceController<AppsLockService> service = Robolectric.buildService(AppsLockService.class).create();

        Intent unlock = null;
        // The service works on its own thread, so each turn sleeps 20 ms of real time and runs 50
        // ms of looper time; 250 turns allow about 5 s.
        for (int i = 0; i < 250 && unlock == null; i++) {
            Thread.sleep(20);
            idle(50);
            unlock = shadowOf(app).getNextStartedActivity();
        }
        service.destroy();
        assertNotNull(unlock);
        ActivityUnlockApp screen = Robolectric.buildActivity(ActivityUnlockApp.class, unlock).setup().get();
        // The unlock screen puts its pattern view in a window added through WindowManager; the
        // first added view is taken.
        View overlay = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews().get(0);
        PatternsUnlockView pattern = overlay.findViewById(R.id.lock_view);
        TextView forgot = overlay.findViewById(R.id.tv_forgot_password);

        // Broadcasts are cleared so that a pass broadcast can be told apart.
        shadowOf(app).clearBroadcastIntents();
        // A wrong pattern colours its dots with the error colour, shows the forgot link and sends
        // no pass within 400 ms.
        draw(pattern, 7, 8, 9);
        assertEquals(app.getColor(R.color.lock_pattern_error), dotColor(pattern, 7));
        assertEquals(View.VISIBLE, forgot.getVisibility());
        idle(400);
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        assertFalse(screen.isFinishing());

        // The stored pattern sends the pass broadcast naming CHAT within 200 ms and closes the
        // screen.
        draw(pattern, 1, 2, 3, 6);
        idle(200);
        assertEquals(CHAT, shadowOf(app).getBroadcastIntents().get(0).getStringExtra("PACKAGE_UNLOCKED"));
        assertTrue(screen.isFinishing());
    }
}
