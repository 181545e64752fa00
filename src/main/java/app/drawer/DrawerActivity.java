/*
 * Builds the drawer's rows from lists that subclasses fill in initDrawer. refreshDrawer then turns
 * those lists into views, and onCreate calls it once after initDrawer. Each row runs one action
 * when tapped: it shows a fragment, calls a listener or starts an intent. The drawer closes first.
 * Only one fragment is shown in drawer_content at a time.
 */
package app.drawer;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import app.menu.MenuItemEvent;
import bralarix.cleanmaster.batterysaver.batterydoctor.R;

/**
 * An activity with a navigation drawer. Subclasses add their items in initDrawer; the first
 * fragment item is shown in the content area when the activity starts.
 */
public abstract class DrawerActivity<T> extends AppCompatActivity {

    /**
     * Called with an event that carries the tapped row's title resource.
     */
    public interface OnItemClickListener {
        void onClick(MenuItemEvent event);
    }

    /**
     * One drawer row: it shows a fragment, calls a listener or starts an intent.
     */
    public static class DrawerItem {
        /**
         * Title and icon resources; an icon of 0 shows no icon.
         */
        final int titleRes;
        final int iconRes;
        /**
         * Only one action is expected per item. If more than one is set, onItemClick uses the
         * fragment first, then the listener, then the intent.
         */
        Fragment fragment;
        OnItemClickListener listener;
        Intent intent;
        /**
         * 0 keeps the layout's default text colour.
         */
        int accentColor;
        boolean tintIcon;
        int iconColor;

        DrawerItem(int titleRes, int iconRes) {
            this.titleRes = titleRes;
            this.iconRes = iconRes;
        }

        public DrawerItem setAccentColor(int color) {
            accentColor = color;
            return this;
        }
    }

    /**
     * Main drawer rows in order; a null entry marks a divider, which is why the element type is
     * Object.
     */
    private final List<Object> rows = new ArrayList<>();
    private final List<DrawerItem> bottomItems = new ArrayList<>();
    private DrawerLayout drawerLayout;
    private LinearLayout itemList;
    private LinearLayout bottomList;
    private FrameLayout header;

    /**
     * Called from onCreate after the drawer views are found and before the rows are built, so
     * items must be added here.
     */
    public abstract void initDrawer(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer);
        drawerLayout = findViewById(R.id.drawer_layout);
        itemList = findViewById(R.id.drawer_items);
        bottomList = findViewById(R.id.drawer_bottom_items);
        header = findViewById(R.id.drawer_header);
        initDrawer(savedInstanceState);
        refreshDrawer();
        // Only the first row holding a fragment is shown at start; dividers (null) fail the
        // instanceof test and are skipped.
        for (Object row : rows) {
            if (row instanceof DrawerItem && ((DrawerItem) row).fragment != null) {
                showFragment(((DrawerItem) row).fragment);
                break;
            }
        }
    }

    /**
     * Fragment rows have no icon.
     */
    public DrawerItem newFragmentItem(int titleRes, Fragment fragment) {
        DrawerItem item = new DrawerItem(titleRes, 0);
        item.fragment = fragment;
        return item;
    }

    public DrawerItem newListenerItem(int titleRes, int iconRes, OnItemClickListener listener) {
        DrawerItem item = new DrawerItem(titleRes, iconRes);
        item.listener = listener;
        return item;
    }

    public DrawerItem newIntentItem(int titleRes, int iconRes, Intent intent) {
        DrawerItem item = new DrawerItem(titleRes, iconRes);
        item.intent = intent;
        return item;
    }

    /**
     * Bottom rows start an intent and have no icon.
     */
    public DrawerItem newBottomItem(int titleRes, Intent intent) {
        return newIntentItem(titleRes, 0, intent);
    }

    /**
     * @param tintIcon whether the item's icon is tinted with iconColor
     */
    public void addDrawerItem(DrawerItem item, boolean tintIcon, int iconColor) {
        item.tintIcon = tintIcon;
        item.iconColor = iconColor;
        rows.add(item);
    }

    public void addDivider() {
        // null is the divider marker that refreshDrawer draws as a 1-pixel line.
        rows.add(null);
    }

    public void addBottomItem(DrawerItem item) {
        bottomItems.add(item);
    }

    public void setStatusBarTint(int color) {
        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(color);
        }
    }

    /**
     * Colours the drawer's header area.
     */
    public void setNavigationTint(int color) {
        header.setBackgroundColor(color);
    }

    public void setDrawerHeaderCustom(View view) {
        // Replaces whatever the header held with the given view.
        header.removeAllViews();
        header.addView(view);
    }

    /**
     * Rebuilds the rows, so their labels follow the current language.
     */
    public void refreshDrawer() {
        // Both lists are cleared before refilling, so calling this again does not duplicate rows.
        itemList.removeAllViews();
        for (Object row : rows) {
            if (row == null) {
                View divider = new View(this);
                divider.setBackgroundColor(ContextCompat.getColor(this, R.color.color_drawer_divider));
                // Divider is full width and 1 pixel high.
                itemList.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            } else {
                itemList.addView(rowView((DrawerItem) row));
            }
        }
        bottomList.removeAllViews();
        for (DrawerItem item : bottomItems) {
            bottomList.addView(rowView(item));
        }
    }

    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    public void openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    private View rowView(DrawerItem item) {
        // itemList is passed only to supply layout parameters; the row is not attached here, so it
        // can also go in bottomList.
        TextView row = (TextView) LayoutInflater.from(this).inflate(R.layout.item_drawer, itemList, false);
        row.setText(item.titleRes);
        if (item.accentColor != 0) {
            row.setTextColor(item.accentColor);
        }
        if (item.iconRes != 0) {
            // mutate gives this row its own drawable state, so tinting it does not change other
            // uses of the same icon resource.
            Drawable icon = DrawableCompat.wrap(ContextCompat.getDrawable(this, item.iconRes).mutate());
            if (item.tintIcon) {
                DrawableCompat.setTintList(icon, ColorStateList.valueOf(item.iconColor));
            }
            row.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, null, null, null);
        }
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setOnClickListener(v -> onItemClick(item));
        return row;
    }

    private void onItemClick(DrawerItem item) {
        // The drawer closes before the action, including when an intent leaves the activity.
        closeDrawer();
        if (item.fragment != null) {
            showFragment(item.fragment);
        } else if (item.listener != null) {
            item.listener.onClick(new MenuItemEvent(item.titleRes));
        } else if (item.intent != null) {
            try {
                startActivity(item.intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showFragment(Fragment fragment) {
        // A fragment that is already added is not committed again, so tapping the row of the
        // fragment already shown does nothing.
        if (!fragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.drawer_content, fragment).commit();
        }
    }
}
