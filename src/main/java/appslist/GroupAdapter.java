/*
 * Binds a two-group expandable list of appinfo.AppInfo entries held in AppInfoSection objects,
 * with headers titled by pc_installed and pc_not_installed, for the ApkFilesFragment. Every row in
 * both groups shows a selection check. Each row's check area and body are tagged with both the
 * group index and the child index, under the R.id.groupPosition and R.id.childPosition keys, so
 * the handlers can find the item in either section. Tapping the check area flips the item's
 * selected flag, redraws the list, and then calls updateCleanButton. Tapping the row body passes
 * both indexes to openItem.
 */
package appslist;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.dialog.FontManager;
import app.dialog.SizeFormatter;

import appinfo.AppInfo;
import appinfo.AppInfoSection;

import expandable.adapter.BaseExpandableAdapter;
import widget.expandable.ExpandableItem;

import bralarix.cleanmaster.batterysaver.batterydoctor.R;
import bralarix.cleanmaster.batterysaver.batterydoctor.appmanage.ApkFilesFragment;

import viewholder.GroupViewHolder;
import viewholder.ChildViewHolder;

import java.util.ArrayList;
import java.util.Locale;

public class GroupAdapter extends BaseExpandableAdapter<GroupViewHolder, ChildViewHolder> {

    /**
     * This is the same list given to the base adapter. Sections 0 and 1 are read by index for
     * header counts and the last-row check.
     */
    private final ArrayList<AppInfoSection> groups;
    private final FontManager fontManager;
    /**
     * Kept so the pc_ver_prefix string can be read when binding the version text.
     */
    private final Activity activity;
    private final ApkFilesFragment listener;

    public GroupAdapter(Activity activity, ApkFilesFragment listener, ArrayList<AppInfoSection> groups) {
        super(groups);
        this.groups = groups;
        this.activity = activity;
        this.listener = listener;
        this.fontManager = new FontManager(activity);
    }

    /**
     * Both indexes come from keyed tags set in bindChildViewHolder, which lets rows of either
     * group be toggled. A missing tag or an out-of-range index throws inside the try, is printed,
     * and changes nothing.
     */
    private void toggleChild(View v) {
        try {
            int childPosition = Integer.parseInt(v.getTag(R.id.childPosition).toString());
            int groupPosition = Integer.parseInt(v.getTag(R.id.groupPosition).toString());
            AppInfo appInfo = (AppInfo) groups.get(groupPosition).getItems().get(childPosition);
            appInfo.selected = !appInfo.selected;
            // The redraw runs before updateCleanButton, so the icons and the button both reflect
            // the same flags.
            notifyDataSetChanged();
            listener.updateCleanButton();
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Forwards the two indexes to the fragment's openItem and does not change the list itself.
     */
    private void removeChild(View v) {
        try {
            int childPosition = Integer.parseInt(v.getTag(R.id.childPosition).toString());
            int groupPosition = Integer.parseInt(v.getTag(R.id.groupPosition).toString());
            this.listener.openItem(groupPosition, childPosition);
        } catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    public void bindChildViewHolder(ChildViewHolder holder, final int flatPosition,
                                    final ExpandableItem group, final int childIndex) {

        // A group missing from the adapter's items gives -1 here, and that row takes the
        // second-group styling below.
        final int groupIndex = getItems().indexOf(group);

        fontManager.applyProductSansRegular(holder.name);
        fontManager.applyProductSansBold(holder.size);
        fontManager.applyProductSansRegular(holder.version);

        Object item = ((AppInfoSection) group).getItems().get(childIndex);
        AppInfo jAppInfo = (AppInfo) item;

        // First-group rows get the plain background. Second-group rows first get the info icon,
        // which the selection block below then replaces.
        if (groupIndex == 0) {
            holder.bottomSpace.setVisibility(View.GONE);
            holder.itemLayout.setBackgroundResource(R.drawable.bg_item);
        } else {
            holder.checkIcon.setImageResource(R.drawable.ic_info);

            // The last row of the second group gets the bottom background
            boolean isLast = (childIndex == groups.get(1).getItems().size() - 1);

            // The last row is judged by the size of section 1. Example: with 3 entries, childIndex
            // 2 gets bg_item_bottom and a visible bottom space.
            if (isLast) {
                holder.bottomSpace.setVisibility(View.VISIBLE);
                holder.itemLayout.setBackgroundResource(R.drawable.bg_item_bottom);
            } else {
                holder.bottomSpace.setVisibility(View.GONE);
                holder.itemLayout.setBackgroundResource(R.drawable.bg_item);
            }
        }

        // This runs for every row after the branch above, so in both groups the final check icon
        // follows the selected flag.
        if (jAppInfo.selected)
            holder.checkIcon.setImageResource(R.drawable.ic_checked_manager);
        else {
            holder.checkIcon.setImageResource(R.drawable.ic_uncheck);
        }

        if (jAppInfo.icon != null) {
            holder.icon.setImageDrawable(jAppInfo.icon);
        } else {
            holder.icon.setImageResource(R.drawable.ic_launcher);
        }

        // A null label falls back to packageName. An empty but non-null label is shown as is.
        if (jAppInfo.label != null) {
            holder.name.setText(jAppInfo.label);
        } else {
            holder.name.setText(jAppInfo.packageName);
        }

        // Example: a versionName of 2.0 yields the localized prefix, one space, and then 2.0.
        String version = activity.getString(R.string.pc_ver_prefix) + " " + jAppInfo.versionName;
        holder.version.setText(version);

        holder.size.setText(SizeFormatter.formatSizeWithUnit(jAppInfo.sizeBytes));

        // Keyed tags let one view carry both indexes. The Integer values are read back with
        // toString and parseInt.
        holder.checkArea.setTag(R.id.groupPosition, groupIndex);
        holder.checkArea.setTag(R.id.childPosition, childIndex);

        holder.itemLayout.setTag(R.id.groupPosition, groupIndex);
        holder.itemLayout.setTag(R.id.childPosition, childIndex);

        // Both groups get the same handlers, and these replace any listeners left on a recycled
        // holder.
        holder.checkArea.setOnClickListener(v -> this.toggleChild(v));
        holder.itemLayout.setOnClickListener(v -> this.removeChild(v));
    }

    @Override
    public void bindGroupViewHolder(GroupViewHolder holder, final int flatPosition,
                                    final ExpandableItem group) {

        final int groupIndex = getItems().indexOf(group);

        fontManager.applyProductSansBold(holder.title);
        fontManager.applyProductSansBold(holder.count);

        holder.root.setTag(groupIndex);

        // The first header uses the top background and top space no matter whether it is expanded.
        if (groupIndex == 0) {
            holder.root.setBackgroundResource(R.drawable.bg_group_item_top);
            holder.title.setText(R.string.pc_installed);
            holder.count.setText(String.format(Locale.getDefault(),  "%d", groups.get(0).getItems().size()));

            holder.topSpace.setVisibility(View.VISIBLE);
            holder.bottomSpace.setVisibility(View.GONE);
        } else {
            holder.title.setText(R.string.pc_not_installed);
            holder.count.setText(String.format(Locale.getDefault(), "%d", groups.get(1).getItems().size()));

            // The second header takes the bottom background only while collapsed, when no child
            // rows follow it.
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

        // The arrow is set only during binding, so it changes only when the header is bound again.
        if (isExpanded(group)) {
            holder.arrow.setImageResource(R.drawable.ic_expand_less);
        } else {
            holder.arrow.setImageResource(R.drawable.ic_expand_more);
        }
    }

    @Override
    public ChildViewHolder createChildViewHolder(ViewGroup parent, final int flatPosition) {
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

}
