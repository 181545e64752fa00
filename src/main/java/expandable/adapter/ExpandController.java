/*
 * Flips the expanded flags of the ExpandableGroupList it shares with ExpandableAdapter. It then
 * reports the child range that appeared or vanished to an ItemRangeListener, which is that
 * adapter. The flag is always changed before the range is reported.
 */
package expandable.adapter;

import widget.expandable.ExpandableGroupList;
import widget.expandable.ExpandableItem;
import widget.expandable.ExpandableListPosition;

import listener.ItemRangeListener;

public class ExpandController {

    private ExpandableGroupList items;
    private ItemRangeListener listener;

    public ExpandController(ExpandableGroupList items, ItemRangeListener listener) {
        this.items = items;
        this.listener = listener;
    }

    private void collapse(ExpandableListPosition pos) {
        // The range starts one past the group row and covers all its children. For example, a
        // group row at flat position 3 with 4 children removes positions 4 to 7.
        items.expanded[pos.groupPos] = false;
        if(listener != null) {
            listener.onItemsRemoved(items.getFlatPosition(pos) + 1, items.groups.get(pos.groupPos).getChildCount());
        }
    }

    private void expand(ExpandableListPosition pos) {
        items.expanded[pos.groupPos] = true;
        if(listener != null) {
            listener.onItemsInserted(items.getFlatPosition(pos) + 1, items.groups.get(pos.groupPos).getChildCount());
        }
    }

    public boolean isExpandedAt(int flat) {
        ExpandableListPosition pos = items.getExpandablePosition(flat);
        return items.expanded[pos.groupPos];
    }

    public boolean isExpanded(ExpandableItem item)
    {
        // A group not in the list gives index -1, which throws ArrayIndexOutOfBoundsException.
        int index = items.groups.indexOf(item);
        return items.expanded[index];
    }

    public boolean toggleAt(int flat) {
        ExpandableListPosition pos = items.getExpandablePosition(flat);
        boolean isExpanded = items.expanded[pos.groupPos];

        if(isExpanded) {
            collapse(pos);
        } else {
            expand(pos);
        }

        // This returns the state before the toggle, so true means the group has just collapsed.
        return isExpanded;
    }

}
