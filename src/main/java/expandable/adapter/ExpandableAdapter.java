/*
 * A RecyclerView adapter over an ExpandableGroupList, which supplies the item count and the group
 * or child type of each flat position. A tap on a group calls onItemClick. That toggles the group
 * through ExpandController. The controller calls back onItemsRemoved or onItemsInserted, which
 * notify RecyclerView and, when present, the ExpandListener. Subclasses give the create and bind
 * methods for both row kinds.
 */
package expandable.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import adapter.ItemViewHolder;
import adapter.SelectableViewHolder;

import java.util.List;

import widget.expandable.ExpandableGroupList;
import widget.expandable.ExpandableItem;
import widget.expandable.ExpandableListPosition;

import listener.ExpandListener;
import listener.ItemRangeListener;
import listener.SelectionListener;

public abstract class ExpandableAdapter<GVH extends SelectableViewHolder, CVH extends ItemViewHolder>
        extends RecyclerView.Adapter implements ItemRangeListener, SelectionListener
{
    protected ExpandableGroupList items;
    private ExpandController expandController;
    private ExpandListener expandListener;
    private SelectionListener clickListener;

    public ExpandableAdapter(List<? extends ExpandableItem> items) {
        this.items = new ExpandableGroupList(items);
        // The controller changes this same list and reports its ranges back to this adapter.
        this.expandController = new ExpandController(this.items, this);
    }

    public abstract GVH createGroupViewHolder(ViewGroup parent, int viewType);

    public abstract void bindGroupViewHolder(GVH holder, int flat, ExpandableItem group);

    public abstract CVH createChildViewHolder(ViewGroup parent, int viewType);

    public abstract void bindChildViewHolder(CVH holder,
                                             int flat,
                                             ExpandableItem group,
                                             int childPos);

    @Override
    public void onItemsRemoved(int start, int count) {
        // An empty group yields count 0. Then nothing is notified and no collapse callback fires.
        if(count > 0) {
            this.notifyItemRangeRemoved(start, count);

            if(expandListener != null) {
                // The flag is already cleared and the range starts one past the group row, so
                // start - 1 maps back to the group that collapsed.
                ExpandableListPosition groupPos = this.items.getExpandablePosition(start - 1);
                this.expandListener.onGroupCollapsed((ExpandableItem) getItems().get(groupPos.groupPos));
            }
        }
    }

    @Override
    public void onItemsInserted(int start, int count) {
        if(count > 0) {
            this.notifyItemRangeInserted(start, count);

            if(expandListener != null) {
                // After insertion, start is the first child row, which maps to the group that
                // expanded.
                ExpandableListPosition groupPos = this.items.getExpandablePosition(start);
                this.expandListener.onGroupExpanded((ExpandableItem) getItems().get(groupPos.groupPos));
            }
        }
    }

    @Override
    public boolean onItemClick(int pos) {
        if(clickListener != null) {
            clickListener.onItemClick(pos);
        }
        // The click listener hears about the tap before the toggle. The return value is the
        // expanded state before the toggle.
        return expandController.toggleAt(pos);
    }

    public List<? extends ExpandableItem> getItems() {
        return items.groups;
    }

    public boolean isExpandedAt(int pos) {
        return expandController.isExpandedAt(pos);
    }

    public boolean isExpanded(ExpandableItem item)
    {
        return expandController.isExpanded(item);
    }

    @Override
    public int getItemCount() {
        return items.getFlatCount();
    }

    @Override
    public int getItemViewType(int pos) {
        ExpandableListPosition position = items.getExpandablePosition(pos);
        return position.type;
    }

    public boolean toggleItem(int flat)
    {
        return expandController.toggleAt(flat);
    }

    /**
     * Expands the group at this index of the group list; an expanded group stays as it is.
     */
    public void expandGroup(int groupPos)
    {
        // This builds a group position with childPos -1 and converts it to that group's flat row,
        // so the index is into the group list, not the flat list.
        int flat = items.getFlatPosition(ExpandableListPosition.obtain(ExpandableListPosition.GROUP, groupPos, -1, 0));
        if (!isExpandedAt(flat)) {
            toggleItem(flat);
        }
    }
}
