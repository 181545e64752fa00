/*
 * Builds a MaterialTab from the application context with no attributes and adds two tabs by string
 * resource. It checks that the tab widget holds two tab views showing those titles. It then checks
 * that a page selection from the pager side both moves the current tab and reaches the int-based
 * tab-change listener with the new index.
 */
package bralarix.cleanmaster.batterysaver.batterydoctor.tab;

import static org.junit.Assert.assertEquals;

import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import bralarix.cleanmaster.batterysaver.batterydoctor.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MaterialTabTest.PlainTabHost.class, MaterialTabTest.PlainTabSpec.class})
public class MaterialTabTest {
    // These let the framework's own TabHost and TabSpec run instead of Robolectric's stand-in for it.
    @Implements(TabHost.class)
    public static class PlainTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class PlainTabSpec {
    }

    // -1 means the listener never fired, so only a callback with index 1 can satisfy the final
    // check.
    private int changedTo = -1;

    // Reads the title TextView inside the tab view at index; if that view has no tv_title_tab
    // child, findViewById returns null and getText throws.
    private static String title(MaterialTab tabs, int index) {
        return ((TextView) tabs.getTabWidget().getChildTabViewAt(index).findViewById(R.id.tv_title_tab)).getText().toString();
    }

    @Test
    public void twoTitledTabsFollowThePager() {
        MaterialTab tabs = new MaterialTab(RuntimeEnvironment.getApplication(), null);
        // Emptied first so the count check sees only the two tabs added below.
        tabs.clearAllTabs();
        tabs.setLayoutId(R.layout.tab_widget_app_manager);
        // The titles TabPagerAdapter gives for its two pages
        tabs.addTabWithTitle(R.string.du_list_apps);
        tabs.addTabWithTitle(R.string.pc_apk_files);
        tabs.setOnTabChangeListener(tabId -> changedTo = tabId);

        assertEquals(2, tabs.getTabWidget().getTabCount());
        assertEquals("Apps", title(tabs, 0));
        assertEquals("APK files", title(tabs, 1));

        tabs.onPageSelected(1);
        assertEquals(1, tabs.getCurrentTab());
        assertEquals(1, changedTo);
    }
}
