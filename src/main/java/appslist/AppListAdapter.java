/*
 * Binds a two-group expandable list of installed apps, held as ContentSection objects whose items
 * are cast to AppInfo, with headers titled by pc_user_app and pc_system_app. Rows of the first
 * group show a selection check, while rows of the second show an info icon. Each bind stores the
 * row's child index as a view tag, and the click handlers read it back either to flip the row's
 * selected flag or to have the AppManageFragment open details. A selection change redraws the
 * whole list before the fragment's updateUninstallButton runs. Group identity comes from position
 * in the adapter's item list, so sections 0 and 1 must stay in that order.
 */
package appslist;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.dialog.FontManager;
import app.dialog.SizeFormatter;

import appinfo.ContentSection;

import expandable.adapter.BaseExpandableAdapter;
import widget.expandable.ExpandableItem;

import v5.AppInfo;

import bralarix.cleanmaster.batterysaver.batterydoctor.R;
import bralarix.cleanmaster.batterysaver.batterydoctor.appmanage.AppManageFragment;

import viewholder.GroupViewHolder;
import viewholder.ChildViewHolder;

import java.util.ArrayList;
import java.util.Locale;

public class AppListAdapter extends BaseExpandableAdapter<GroupViewHolder, ChildViewHolder> {

    /**
     * This is the same list handed to the base adapter, so positions found with getItems().indexOf
     * match indexes here. Sections 0 and 1 are read directly by index.
     */
    private final ArrayList<ContentSection> groups;
    private final AppManageFragment listener;
    private final FontManager fontManager;

    public AppListAdapter(Activity activity, AppManageFragment listener, ArrayList<ContentSection> groups) {
        super(groups);
        this.groups = groups;
        this.listener = listener;
        this.fontManager = new FontManager(activity);
    }

    /**
     * Flips the selected flag of a first-group row. The row's child index was stored as the view
     * tag during binding. The lookup always uses section 0, so this handler is only attached to
     * first-group rows. A missing tag or an out-of-range index throws inside the try, is printed,
     * and leaves the flag unchanged.
     */
    private void toggleChecked(View v) {
        try {
            int childIndex = Integer.parseInt(v.getTag().toString());
            AppInfo appInfo = (AppInfo) groups.get(0).getItems().get(childIndex);
            appInfo.selected = !appInfo.selected;   // đảo trạng thái chọn
            // Redrawing happens first, so the check icons already match the new flag when the
            // fragment updates its uninstall button.
            notifyDataSetChanged();   // refresh list
            listener.updateUninstallButton();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the tagged child index to openUserAppDetails. It is attached only to first-group
     * rows, so the index refers to section 0.
     */
    private void removeItem(View v) {
        try {
            int childIndex = Integer.parseInt(v.getTag().toString());
            this.listener.openUserAppDetails(childIndex);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Both this handler and onInfoClick pass the tagged child index to openSystemAppDetails, so on
     * second-group rows the check area and the row body lead to the same call.
     */
    private void onActionClick(View v) {
        try {
            int childIndex = Integer.parseInt(v.getTag().toString());
            this.listener.openSystemAppDetails(childIndex);
        } catch (Exception e) { e.printStackTrace(); }
    }

    private void onInfoClick(View v) {
        try {
            int childIndex = Integer.parseInt(v.getTag().toString());
            this.listener.openSystemAppDetails(childIndex);
        } catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    public ChildViewHolder createChildViewHolder(ViewGroup parent, final int flatPosition) {
        // Passing false means the inflater does not attach the row to parent, leaving that to the
        // list. Both groups share this one row layout.
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_apps_manager_app, parent, false);
        return new ChildViewHolder(view);
    }

    @Override
    public GroupViewHolder createGroupViewHolder(ViewGroup parent, final int flatPosition) {
        final View listItem = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.group_item_apps_manager, parent, false);
        return new GroupViewHolder(listItem);
    }

    @Override
    public void bindChildViewHolder(ChildViewHolder holder, final int flatPosition,
                                    final ExpandableItem group, final int childIndex) {

        // A group missing from the adapter's items gives -1 here, and that row then takes the
        // second-group styling below.
        final int groupIndex = getItems().indexOf(group);

        fontManager.applyProductSansRegular(holder.name);
        fontManager.applyProductSansBold(holder.size);
        fontManager.applyProductSansRegular(holder.version);

        // Items are stored as Object and cast to AppInfo. Any other item type throws
        // ClassCastException here, outside any catch.
        Object item = ((ContentSection) group).getItems().get(childIndex);
        AppInfo jAppInfo = (AppInfo) item;

        // First-group rows always get the plain background with the bottom space hidden; only the
        // check icon varies, following the selected flag.
        if (groupIndex == 0) {
            if (jAppInfo.selected)
                holder.checkIcon.setImageResource(R.drawable.ic_checked_manager);
            else {
                holder.checkIcon.setImageResource(R.drawable.ic_uncheck);
            }

            holder.bottomSpace.setVisibility(View.GONE);
            holder.itemLayout.setBackgroundResource(R.drawable.bg_item);

        } else {
            holder.checkIcon.setImageResource(R.drawable.ic_info);

            // The last row of the second group gets the bottom background
            boolean isLast = (childIndex == groups.get(1).getItems().size() - 1);

            // The size is always taken from section 1. Example: with 5 system apps, childIndex 4
            // is last, so that row gets bg_item_bottom and a visible bottom space, while rows 0 to
            // 3 get bg_item.
            if (isLast) {
                holder.bottomSpace.setVisibility(View.VISIBLE);
                holder.itemLayout.setBackgroundResource(R.drawable.bg_item_bottom);
            } else {
                holder.bottomSpace.setVisibility(View.GONE);
                holder.itemLayout.setBackgroundResource(R.drawable.bg_item);
            }
        }

        // Both branches set the image, so a recycled holder never keeps the previous app's icon.
        Drawable icon = jAppInfo.icon;
        if (icon != null) {
            holder.icon.setImageDrawable(icon);
        } else {
            holder.icon.setImageResource(R.drawable.ic_launcher);
        }

        // appName must not be null, because isEmpty is called on it. An empty name falls back to
        // the package name.
        if (jAppInfo.appName.isEmpty()) {
            holder.name.setText(jAppInfo.packageName);
        } else {
            holder.name.setText(jAppInfo.appName);
        }

        holder.version.setText(jAppInfo.versionName);
        // totalSize is passed through SizeFormatter.formatSizeWithUnit to produce the size text.
        holder.size.setText(SizeFormatter.formatSizeWithUnit(jAppInfo.totalSize));

        // The tag holds an Integer, which the handlers turn back with toString and parseInt. Only
        // the child index is stored, so the group is implied by which handler is attached.
        holder.checkArea.setTag(childIndex);
        holder.itemLayout.setTag(childIndex);

        // Listeners are replaced on every bind, so a holder reused across groups gets the handlers
        // for its current group.
        if (groupIndex == 0) {
            holder.checkArea.setOnClickListener(v -> this.toggleChecked(v));
            holder.itemLayout.setOnClickListener(v -> this.removeItem(v));
        } else {
            holder.checkArea.setOnClickListener(v -> this.onActionClick(v));
            holder.itemLayout.setOnClickListener(v -> this.onInfoClick(v));
        }
    }

    @Override
    public void bindGroupViewHolder(GroupViewHolder holder, final int flatPosition,
                                    final ExpandableItem group) {

        final int groupIndex = getItems().indexOf(group);

        fontManager.applyProductSansBold(holder.title);
        fontManager.applyProductSansBold(holder.count);

        holder.root.setTag(groupIndex);

        if (groupIndex == 0) {
            holder.root.setBackgroundResource(R.drawable.bg_group_item_top);
            holder.title.setText(R.string.pc_user_app);
            // The count is the section's item count, formatted with the default locale. Example:
            // 12 user apps show as 12.
            holder.count.setText(String.format(Locale.getDefault(),  "%d", groups.get(0).getItems().size()));
            holder.topSpace.setVisibility(View.VISIBLE);
            holder.bottomSpace.setVisibility(View.GONE);
        } else {
            holder.title.setText(R.string.pc_system_app);
            holder.count.setText(String.format(Locale.getDefault(), "%d", groups.get(1).getItems().size()));

            // When collapsed, the second header is the last visible row, so it takes
            // bg_group_item_bottom and shows its bottom space. When expanded, the last child row
            // takes that bottom styling instead.
            if (isExpanded(group)) {
                holder.root.setBackgroundResource(R.drawable.bg_group_item);
                holder.topSpace.setVisibility(View.GONE);
                holder.bottomSpace.setVisibility(View.GONE);
            } else {
                holder.root.setBackgroundResource(R.drawable.bg_group_item_bottom);
                holder.topSpace.setVisibility(View.GONE);
                holder.bottomSpace.setVisibility(View.VISIBLE);
            }
        }

        // The arrow is set only during binding, so it changes only when the header is bound again
        // after its expansion state changes.
        if (isExpanded(group)) {
            holder.arrow.setImageResource(R.drawable.ic_expand_less);
        } else {
            holder.arrow.setImageResource(R.drawable.ic_expand_more);
        }
    }
}
