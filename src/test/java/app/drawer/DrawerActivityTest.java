/*
 * Robolectric test of DrawerActivity through a small Host subclass whose initDrawer adds a
 * fragment row, a divider and a listener row; it checks which fragment fills the content area and
 * where a click on a listener row goes.
 */
package app.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.menu.MenuItemEvent;
import bralarix.cleanmaster.batterysaver.batterydoctor.R;

@RunWith(RobolectricTestRunner.class)
public class DrawerActivityTest {

    /**
     * Static nested, so it can be instantiated without an outer test instance; the test reads the
     * home fragment and the recorded clicks back from its fields.
     */
    public static class Host extends DrawerActivity<Object> {
        final Fragment home = new Fragment();
        final List<MenuItemEvent> clicks = new ArrayList<>();

        @Override
        public void initDrawer(Bundle savedInstanceState) {
            // Both rows use app_name as their title; the listener row's title is what the click
            // assertion compares.
            addDrawerItem(newFragmentItem(R.string.app_name, home), false, 0);
            addDivider();
            addDrawerItem(newListenerItem(R.string.app_name, 0, clicks::add), false, 0);
        }
    }

    // The first fragment item fills the content area; a listener row hands its click to the listener.
    @Test
    public void showsFirstFragmentAndRoutesListenerClicks() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        assertSame(host.home, host.getSupportFragmentManager().findFragmentById(R.id.drawer_content));

        LinearLayout rows = host.findViewById(R.id.drawer_items);
        // The divider counts as a child too, so the listener row sits at index 2.
        assertEquals(3, rows.getChildCount());
        rows.getChildAt(2).performClick();
        assertEquals(1, host.clicks.size());
        assertEquals(R.string.app_name, host.clicks.get(0).titleRes);
    }
}
