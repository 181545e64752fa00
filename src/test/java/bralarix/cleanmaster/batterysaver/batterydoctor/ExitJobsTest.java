/*
 * Tests the back key on the home screen, driving ActivityBatteryDoctor under Robolectric and
 * checking the result through dialogs, started intents, view visibility and the COLUMN_IS_RATED
 * flag in BatteryDoctorDatabase. Two tests go through ProgramRunner.launch, which idles the main
 * looper ten seconds so the splash is over before back is pressed. The offline test builds the
 * activity itself so it can press back while the splash still runs. The rated flag links the
 * tests' steps: the first reads it after each star choice, and the second writes it before launch
 * so the sheet is built without stars.
 */
package bralarix.cleanmaster.batterysaver.batterydoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import app.db.BatteryDoctorDatabase;

/** The back key on the home screen: the rate/exit sheet, the goodbye screen, the offline double press. */
@RunWith(RobolectricTestRunner.class)
public class ExitJobsTest {

    /**
     * Opens a new database handle on each call, so it sees the value the sheet wrote after the
     * last click, and closes it before returning.
     */
    private static boolean rated() {
        BatteryDoctorDatabase settings = new BatteryDoctorDatabase(RuntimeEnvironment.getApplication());
        boolean rated = settings.getBoolean("COLUMN_IS_RATED");
        settings.close();
        return rated;
    }

    @Test
    public void backShowsTheRatingSheetWhoseStarsLeadToTheStoreOrTheFeedbackMailAndWhoseExitLeaves() {
        // launch has already idled ten seconds, so back reaches the exit logic instead of the
        // splash.
        ActivityBatteryDoctor home = ProgramRunner.launch().get();
        home.onBackPressed();
        // getLatestDialog gives the most recently shown dialog, here the sheet that back opened.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // No ad loads, so the sheet shows the Lottie animation.
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.view_lottie_anim).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.card_native_ad).getVisibility());

        // Two stars then OK lead to a mailto SENDTO intent and leave the rated flag false.
        sheet.findViewById(R.id.btn_star_2).performClick();
        sheet.findViewById(R.id.btn_ok).performClick();
        // getNextStartedActivity takes the intent off the queue, so each check sees only the
        // intent from its own click.
        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertFalse(rated());

        // The same sheet takes a second choice: five stars then OK open the store page for this
        // package and set the rated flag.
        sheet.findViewById(R.id.btn_star_5).performClick();
        sheet.findViewById(R.id.btn_ok).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + home.getPackageName(), store.getDataString());
        assertTrue(rated());

        // The rating variant's Exit button leaves too.
        sheet.findViewById(R.id.btn_exit).performClick();
        // Exit closes the sheet and the home shows its exit-screen view.
        assertFalse(sheet.isShowing());
        assertEquals(View.VISIBLE, home.findViewById(R.id.view_exit_screen).getVisibility());
    }

    @Test
    public void onceRatedBackAsksToExitThenPlaysTheGoodbyeAndFinishes() {
        // Written and closed before launch, so the home reads it when it builds the sheet.
        BatteryDoctorDatabase settings = new BatteryDoctorDatabase(RuntimeEnvironment.getApplication());
        settings.updateBooleanSetting("COLUMN_IS_RATED", true);
        settings.close();
        ActivityBatteryDoctor home = ProgramRunner.launch().get();
        home.onBackPressed();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // In the rated variant the star row is gone and OK acts as the exit button.
        assertEquals(View.GONE, sheet.findViewById(R.id.view_star).getVisibility());
        sheet.findViewById(R.id.btn_ok).performClick();
        assertFalse(sheet.isShowing());
        assertEquals(View.VISIBLE, home.findViewById(R.id.view_exit_screen).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.view_main_app).getVisibility());
        // Still running after two seconds but finished by 2.6 s, so the goodbye ends somewhere in
        // that window.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(home.isFinishing());
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(home.isFinishing());
    }

    @Test
    public void offlineBackWaitsForTheHomeThenExitsOnASecondPressWithinOneSecond() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // A null active network makes the home take the offline path: a toast and a double press
        // instead of the sheet.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Built directly instead of through ProgramRunner.launch, so nothing idles yet and the
        // splash is still running at the first press.
        ActivityBatteryDoctor home = Robolectric.buildActivity(ActivityBatteryDoctor.class, launch).setup().get();
        // The splash is still playing: back does nothing yet.
        home.onBackPressed();
        assertNull(ShadowToast.getLatestToast());

        // Ten seconds of idling let the splash finish; the next press shows the "press once again"
        // toast.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        home.onBackPressed();
        assertEquals(home.getString(R.string.pc_press_once_again_to_exit), ShadowToast.getTextOfLatestToast());
        // The sleep is longer than the one-second window, so the next press counts as a new first
        // press and the exit screen stays hidden.
        Thread.sleep(1100); // the press times are read from the wall clock
        home.onBackPressed();
        assertEquals(View.GONE, home.findViewById(R.id.view_exit_screen).getVisibility());
        // This press comes a few milliseconds after the previous one, within the window, so the
        // exit screen is shown.
        home.onBackPressed();
        assertEquals(View.VISIBLE, home.findViewById(R.id.view_exit_screen).getVisibility());
        // Offline no sheet is shown (the latest dialog is the home's fast-charge guide).
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.view_star));
    }
}
