/*
 * Shows apps in three collapsible groups of a RecyclerView and forwards taps on app rows to an
 * OnLockClickListener. BaseExpandableAdapter asks for holders and binds them. Binding writes the
 * group index and child index into view tags. A tap reads those tags back and passes both numbers
 * to the listener. Group index 0 is styled as the top card and index 1 as a middle card. Any index
 * of 2 or more takes the installed-apps title and group 2's count, so the list needs at least
 * three groups once such a row is shown.
 */
package applock.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import viewholder.ChildViewHolder;
import viewholder.GroupViewHolder;

import expandable.adapter.BaseExpandableAdapter;

import app.dialog.FontManager;

import bralarix.cleanmaster.batterysaver.batterydoctor.R;

import model.AppGroup;
import model.AppInfo;

import widget.expandable.ExpandableItem;

import java.util.ArrayList;
import java.util.Locale;

public class AppGroupAdapter extends BaseExpandableAdapter<GroupViewHolder, ChildViewHolder> {
    /**
     * This is the same list handed to super, so getItems().indexOf and groups.get refer to the
     * same groups.
     */
    private final ArrayList<AppGroup> groups;
    private final FontManager fontHelper;
    private OnLockClickListener listener;

    public AppGroupAdapter(Context mContext, ArrayList<AppGroup> allGroups) {
        super(allGroups);
        this.groups = allGroups;
        fontHelper = new FontManager(mContext);
    }

    /**
     * The tags hold boxed ints set in bindChildViewHolder and are read back through toString and
     * parseInt. With no listener set, the tap is ignored.
     */
    private void onLockClicked(View view) {
        if (listener != null) {
            int childPos = Integer.parseInt(view.getTag(R.id.childPosition).toString());
            int groupPos = Integer.parseInt(view.getTag(R.id.groupPosition).toString());
            listener.onLockClick(groupPos, childPos);
        }
    }

    /**
     * This forwards to onLockClick exactly as onLockClicked does, so a tap on the row and a tap on
     * the lock area give the same callback.
     */
    private void onRowClicked(View view) {
        if (listener != null) {
            int childPos = Integer.parseInt(view.getTag(R.id.childPosition).toString());
            int groupPos = Integer.parseInt(view.getTag(R.id.groupPosition).toString());
            listener.onLockClick(groupPos, childPos);
        }
    }


    @Override
    public void bindChildViewHolder(ChildViewHolder holder, int pos, ExpandableItem item, int childPos) {
        // This is the group's index in the group list, not the flat adapter position pos. indexOf
        // matches by equals, so equal groups resolve to the first one.
        int position = getItems().indexOf(item);
        fontHelper.applyProductSansRegular(holder.name);
        // This assumes each group is an AppGroup whose children are AppInfo; any other type throws
        // ClassCastException.
        AppInfo appInfo = (AppInfo) ((AppGroup) item).getItems().get(childPos);
        if (appInfo.isSelected()) {
            holder.checkIcon.setImageResource(R.drawable.ic_lock);
        } else {
            holder.checkIcon.setImageResource(R.drawable.ic_lock_open);
        }
        // Rows of groups 0 and 1 always get the plain background. In later groups only the last
        // child of group 2 gets the bottom background and space, which closes the card. For
        // example, if group 2 has 5 apps, childPos 4 is the closing row.
        if (position == 0) {
            holder.bottomSpace.setVisibility(View.GONE);
            holder.itemLayout.setBackgroundResource(R.drawable.bg_item);
        } else if (position == 1) {
            holder.bottomSpace.setVisibility(View.GONE);
            holder.itemLayout.setBackgroundResource(R.drawable.bg_item);
        } else if (childPos == groups.get(2).getItems().size() - 1) {
            holder.bottomSpace.setVisibility(View.VISIBLE);
            holder.itemLayout.setBackgroundResource(R.drawable.bg_item_bottom);
        } else {
            holder.bottomSpace.setVisibility(View.GONE);
            holder.itemLayout.setBackgroundResource(R.drawable.bg_item);
        }
        if (appInfo.icon != null) {
            holder.icon.setImageDrawable(appInfo.icon);
        } else {
            holder.icon.setImageResource(R.drawable.ic_launcher);
        }

        if (appInfo.getName() != null) {
            holder.name.setText(appInfo.getName());
        } else {
            holder.name.setText(appInfo.getPackageName());
        }
        // The listener receives the group index and the child index, not flat positions.
        holder.checkArea.setTag(R.id.groupPosition, position);
        holder.checkArea.setTag(R.id.childPosition, childPos);
        holder.itemLayout.setTag(R.id.groupPosition, position);
        holder.itemLayout.setTag(R.id.childPosition, childPos);

        // Click handlers are set again on every bind because holders are recycled. They read the
        // tags when the tap happens, so they use the latest bind.
        holder.checkArea.setOnClickListener(view -> onLockClicked(view));
        holder.itemLayout.setOnClickListener(view -> onRowClicked(view));
    }

    @Override
    public void bindGroupViewHolder(GroupViewHolder holder, int pos, ExpandableItem item) {
        int position = getItems().indexOf(item);
        fontHelper.applyProductSansBold(holder.title);
        fontHelper.applyProductSansBold(holder.count);
        holder.root.setTag(position);

        // The top card shows its top space. Its count is the size of the group, whether or not the
        // group is expanded.
        if (position == 0) {
            holder.root.setBackgroundResource(R.drawable.bg_group_item_top);
            holder.title.setText(R.string.pc_locked_apps);
            holder.count.setText(String.format(Locale.getDefault(), "%d", groups.get(0).getItems().size()));
            holder.topSpace.setVisibility(View.VISIBLE);
            holder.bottomSpace.setVisibility(View.GONE);
        } else if (position == 1) {
            holder.root.setBackgroundResource(R.drawable.bg_group_item);
            holder.title.setText(R.string.pc_app_list_important);
            holder.count.setText(String.format(Locale.getDefault(), "%d", groups.get(1).getItems().size()));
            holder.topSpace.setVisibility(View.GONE);
            holder.bottomSpace.setVisibility(View.GONE);
        } else {
            holder.title.setText(R.string.pc_installed_apps);
            holder.count.setText(String.format(Locale.getDefault(), "%d", groups.get(2).getItems().size()));
            // A collapsed last group closes the card itself. When it is expanded, its last child
            // row does this (see bindChildViewHolder).
            if (isExpanded(item)) {
                holder.root.setBackgroundResource(R.drawable.bg_group_item);
                holder.topSpace.setVisibility(View.GONE);
                holder.bottomSpace.setVisibility(View.GONE);
            } else {
                holder.root.setBackgroundResource(R.drawable.bg_group_item_bottom);
                holder.topSpace.setVisibility(View.GONE);
                holder.bottomSpace.setVisibility(View.VISIBLE);
            }
        }
        if (isExpanded(item)) {
            holder.arrow.setImageResource(R.drawable.ic_expand_less);
        } else {
            holder.arrow.setImageResource(R.drawable.ic_expand_more);
        }

    }

    @Override
    public ChildViewHolder createChildViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.item_apps_lock, parent, false);

        return new ChildViewHolder(v);
    }

    @Override
    public GroupViewHolder createGroupViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.group_item_apps_lock, parent, false);

        return new GroupViewHolder(v);
    }

    /**
     * Replaces any earlier listener. Passing null stops clicks from being forwarded.
     */
    public void setOnChildClickListener(OnLockClickListener listener) {
        this.listener = listener;
    }
}
