/*
 * Exercises the anti-theft alarm under Robolectric: setting a pattern from the home screen, arming
 * it through unplug broadcasts to the running service, and changing the pattern. Helpers write
 * settings into BatteryDoctorDatabase, open the screen through the home button and send sticky
 * battery broadcasts; the draw, idle, text and settingString helpers come from AppLockJobsTest.
 * Each flow depends on main-looper time: idle calls let the 1.1 s pattern feedback and the 6 s
 * time-out pass before the next step. Anti-theft patterns are stored as "pass_" followed by the
 * dot digits, as in "pass_147".
 */
package bralarix.cleanmaster.batterysaver.batterydoctor;

import static bralarix.cleanmaster.batterysaver.batterydoctor.AppLockJobsTest.draw;
import static bralarix.cleanmaster.batterysaver.batterydoctor.AppLockJobsTest.idle;
import static bralarix.cleanmaster.batterysaver.batterydoctor.AppLockJobsTest.settingString;
import static bralarix.cleanmaster.batterysaver.batterydoctor.AppLockJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

import app.db.BatteryDoctorDatabase;
import bralarix.cleanmaster.batterysaver.batterydoctor.activity.AntiTheftActivity;
import bralarix.cleanmaster.batterysaver.batterydoctor.service.BatteryDoctorService;
import bralarix.cleanmaster.batterysaver.batterydoctor.view.PatternsUnlockView;

@RunWith(RobolectricTestRunner.class)
public class AntiTheftJobsTest {
    /**
     * The Robolectric application of the current test; settings, broadcasts and started activities
     * all go through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Deferred settings writes run in line.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Arms protection as if a pattern had been set, writing the enable flag and the stored pattern
     * straight to the settings the screen and the service read.
     */
    private void enableWithPattern(String stored) {
        BatteryDoctorDatabase settings = new BatteryDoctorDatabase(app);
        settings.updateBooleanSetting("COLUMN_ANTI_THEFT_ENABLE", true);
        settings.updateStringSetting("COLUMN_ANTI_THEFT_PASS", stored);
    }

    /** The home's "Anti-theft alarm" entry. */
    private AntiTheftActivity openFromHome() {
        return openControllerFromHome().get();
    }

    /**
     * Launches the home screen, taps its anti-theft button and follows the activity that tap
     * started, handing back the controller so a test can drive lifecycle steps.
     */
    private ActivityController<AntiTheftActivity> openControllerFromHome() {
        ActivityBatteryDoctor home = ProgramRunner.launch().get();
        home.findViewById(R.id.btn_home_anti_theft).performClick();
        return ProgramRunner.follow(home, AntiTheftActivity.class);
    }

    /**
     * Sends a sticky battery broadcast at level 60 with the given plug source, then runs 100 ms of
     * the main looper so the service can react; going from BATTERY_PLUGGED_AC to 0 is how these
     * tests unplug.
     */
    private void battery(int plugged) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged).putExtra(BatteryManager.EXTRA_LEVEL, 60));
        idle(100);
    }

    @Test
    public void setUpTakesAConfirmedPatternOfThreeDotsOrMoreAndEnablesTheAlarm() {
        ActivityController<AntiTheftActivity> controller = openControllerFromHome();
        AntiTheftActivity screen = controller.get();
        PatternsUnlockView pattern = screen.findViewById(R.id.plv_pass);

        // Two dots are refused: the hint asks for at least three and nothing is ready to save.
        draw(pattern, 1, 2);
        assertEquals(screen.getString(R.string.pc_at_least_3dots), text(screen, R.id.tv_create_new));
        assertFalse(screen.patternSaveReady);
        // Dots 1, 4, 7 are accepted; after 1.1 s the screen asks for the same pattern again.
        draw(pattern, 1, 4, 7);
        assertEquals(screen.getString(R.string.pc_pattern_save), text(screen, R.id.tv_create_new));
        idle(1100);
        assertEquals(screen.getString(R.string.pc_pattern_change_confirm), text(screen, R.id.tv_create_new));
        draw(pattern, 1, 4, 7);
        // Confirming stores "pass_147", switches protection on and shows the settings panel.
        screen.findViewById(R.id.btn_confirm).performClick();

        assertEquals("pass_147", settingString("COLUMN_ANTI_THEFT_PASS"));
        assertTrue(new BatteryDoctorDatabase(app).getBoolean("COLUMN_ANTI_THEFT_ENABLE"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_anti_theft_setting).getVisibility());

        // Coming back to the screen asks for the new pattern before the settings show again.
        controller.pause().stop().restart().start().resume();
        assertEquals(View.GONE, screen.findViewById(R.id.layout_anti_theft_setting).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_pass).getVisibility());
    }

    @Test
    public void unpluggingOpensTheAlarmScreenAndSoundsTheAlarmUntilThePatternIsDrawn() {
        enableWithPattern("pass_147");
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Media volume 2 is the level the alarm must give back when it stops; later asserts
        // compare against it.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4L << 30 and 2L << 30 are 4 GiB total and 2 GiB free, memory figures for the service to
        // read.
        memory.totalMem = 4L << 30;
        memory.availMem = 2L << 30;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        // Records every MediaPlayer the app creates, so the alarm's player can be checked as
        // playing.
        List<MediaPlayer> players = BatteryServiceJobsTest.recordPlayers();
        Robolectric.buildService(BatteryDoctorService.class).create();
        // Drawn during the count-down, the pattern disarms before any alarm: the media volume stays.
        battery(BatteryManager.BATTERY_PLUGGED_AC);
        // Clearing queued starts makes the next started activity the one the unplug opens.
        shadowOf(app).clearNextStartedActivities();
        battery(0);
        ActivityController<AntiTheftActivity> early = Robolectric.buildActivity(AntiTheftActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        draw(early.get().findViewById(R.id.plv_pass), 1, 4, 7);
        idle(1100);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        early.pause().stop().destroy();
        enableWithPattern("pass_147"); // one disarm switches protection off unless "Always" is on

        // Re-armed, the same plug and unplug start the alarm screen once more.
        battery(BatteryManager.BATTERY_PLUGGED_AC);
        shadowOf(app).clearNextStartedActivities();
        battery(0);

        Intent alarm = shadowOf(app).getNextStartedActivity();
        assertEquals(AntiTheftActivity.class.getName(), alarm.getComponent().getClassName());
        // The alarm screen is opened with EXTRA_MODE 0; the default of -1 would show the extra was
        // absent.
        assertEquals(0, alarm.getIntExtra("EXTRA_MODE", -1));
        AntiTheftActivity screen = Robolectric.buildActivity(AntiTheftActivity.class, alarm).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_time_out).getVisibility());
        // No Cancel on the alarm screen: only the pattern closes it.
        assertEquals(View.GONE, screen.findViewById(R.id.layout_bottom_button).getVisibility());

        // The stored time-out is 6 s; then the service sounds the alarm at 80 % volume.
        idle(7100);
        assertTrue(new BatteryDoctorDatabase(app).getBoolean("COLUMN_ANTI_THEFT_RUNNING"));
        // The volume is the stream maximum times 0.8 cut to an int: a maximum of 15 would give 12.
        assertEquals((int) (audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.8f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(players.get(players.size() - 1).isPlaying());

        // Drawing the stored pattern stops the alarm: the running flag clears, the volume returns
        // to 2 and the screen finishes.
        draw(screen.findViewById(R.id.plv_pass), 1, 4, 7);
        idle(1100);
        assertFalse(new BatteryDoctorDatabase(app).getBoolean("COLUMN_ANTI_THEFT_RUNNING"));
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void changingThePatternAsksForTheOldOneThenANewConfirmedOne() {
        enableWithPattern("pass_147");
        // With protection on, the screen first asks for the stored pattern; the settings show only
        // after it is drawn.
        AntiTheftActivity screen = openFromHome();
        PatternsUnlockView pattern = screen.findViewById(R.id.plv_pass);
        draw(pattern, 1, 4, 7);
        idle(1100);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_anti_theft_setting).getVisibility());

        // Changing starts with the old pattern; a wrong one, 3-5-7, shows the mismatch text and
        // can be retried once the 1.1 s feedback has passed.
        screen.findViewById(R.id.ll_change_pass).performClick();
        assertEquals(screen.getString(R.string.new_enter_old_password), text(screen, R.id.tv_create_new));
        draw(pattern, 3, 5, 7);
        assertEquals(screen.getString(R.string.pc_pattern_change_not_match), text(screen, R.id.tv_create_new));
        idle(1100);
        draw(pattern, 1, 4, 7);
        idle(1100);
        // Old pattern accepted: the screen asks for a new one, 2-5-8, and then for it again.
        assertEquals(screen.getString(R.string.pc_pattern_change_head), text(screen, R.id.tv_create_new));
        draw(pattern, 2, 5, 8);
        idle(1100);
        assertEquals(screen.getString(R.string.pc_pattern_change_confirm), text(screen, R.id.tv_create_new));
        // A confirmation that differs, 2-5-9, is refused, and Confirm then leaves the stored
        // pattern as it was.
        draw(pattern, 2, 5, 9);
        assertEquals(screen.getString(R.string.pc_pattern_change_not_match), text(screen, R.id.tv_create_new));
        screen.findViewById(R.id.btn_confirm).performClick();
        assertEquals("pass_147", settingString("COLUMN_ANTI_THEFT_PASS"));
        idle(1100);
        // Redrawing 2-5-8 after the feedback delay lets Confirm store "pass_258" and return to the
        // settings.
        draw(pattern, 2, 5, 8);
        screen.findViewById(R.id.btn_confirm).performClick();

        assertEquals("pass_258", settingString("COLUMN_ANTI_THEFT_PASS"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_anti_theft_setting).getVisibility());
    }
}
