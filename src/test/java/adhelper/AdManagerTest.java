/*
 * Checks how AdManager opens and closes the app detail panel on the apps-manager layout and how
 * Back is handled. Back is reported as handled only while the panel is shown: false before it
 * opens, true once to close it, then false again.
 */
package adhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bralarix.cleanmaster.batterysaver.batterydoctor.R;
import bralarix.cleanmaster.batterysaver.batterydoctor.ads.AdConfig;
import v5.AppInfo;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    // The detail panel shows the tapped app; the next Back closes it instead of leaving the screen.
    @Test
    public void detailsOpenThenBackClosesPanel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        activity.setContentView(R.layout.activity_apps_manager);
        AdManager manager = new AdManager(activity, new AdConfig(activity));
        View panel = activity.findViewById(R.id.view_app_detail);
        // With no panel open, Back is left to the activity.
        assertFalse(manager.handleBackPressed());

        AppInfo info = new AppInfo();
        info.appName = "Notes";
        info.packageName = "org.example.notes";
        // A system app, so the uninstall text is expected to be hidden.
        info.isUserApp = false;
        manager.openAppDetails(info, null);

        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("org.example.notes", ((TextView) panel.findViewById(R.id.tv_package_name)).getText().toString());
        // GONE rather than INVISIBLE, so the uninstall text takes no space.
        assertEquals(View.GONE, panel.findViewById(R.id.tv_uninstall).getVisibility());
        // The first Back closes the panel and reports it as handled; the second falls through.
        assertTrue(manager.handleBackPressed());
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(manager.handleBackPressed());
    }
}
