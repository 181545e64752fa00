/*
 * Robolectric test of AppGroupAdapter as a collapsible list: each group is a header row, and
 * expanding a group inserts its apps right after it. It checks the view type of each row, that a
 * bound app row reports its group and child index to the child-click listener, and that tapping a
 * header folds its apps away again.
 */
package applock.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import model.AppGroup;
import model.AppInfo;
import viewholder.ChildViewHolder;

@RunWith(RobolectricTestRunner.class)
public class AppGroupAdapterTest {

    /**
     * Builds a group of size apps named name0, name1 and so on, with packages pkg.name0 and so on.
     */
    private static AppGroup group(String name, int size) {
        ArrayList<AppInfo> apps = new ArrayList<>();
        for (int i = 0; i < size; i++) apps.add(new AppInfo(name + i, "pkg." + name + i, false));
        return new AppGroup(name, apps);
    }

    @Test
    public void expandedGroupsListTheirAppsUnderTheirHeaderAndRowsReportGroupAndChild() {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<AppGroup> groups = new ArrayList<>();
        groups.add(group("locked", 2));
        groups.add(group("important", 0));
        groups.add(group("installed", 3));
        AppGroupAdapter adapter = new AppGroupAdapter(context, groups);
        // Before any expansion only the three headers are rows; the empty group still gets its
        // header.
        assertEquals(3, adapter.getItemCount());

        adapter.expandGroup(0);
        adapter.expandGroup(1);
        adapter.expandGroup(2);
        // Rows: locked, 2 apps, important, installed, 3 apps (2 = header, 1 = app).
        int[] types = new int[adapter.getItemCount()];
        for (int i = 0; i < types.length; i++) types[i] = adapter.getItemViewType(i);
        assertArrayEquals(new int[]{2, 1, 1, 2, 2, 1, 1, 1}, types);

        int[] tapped = new int[2];
        adapter.setOnChildClickListener((g, c) -> { tapped[0] = g; tapped[1] = c; });
        FrameLayout parent = new FrameLayout(context);
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, 1);
        // Position 6 is the second app of the installed group (headers sit at 0, 3 and 4), so the
        // click reports group 2, child 1.
        adapter.onBindViewHolder(holder, 6);
        ((ChildViewHolder) holder).itemLayout.performClick();
        assertArrayEquals(new int[]{2, 1}, tapped);

        // A tap on the last header folds its apps away.
        adapter.onItemClick(4);
        // Position 4 is the installed header; folding its 3 apps leaves 8 - 3 = 5 rows.
        assertEquals(5, adapter.getItemCount());
    }
}
