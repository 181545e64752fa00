package listener;

import widget.expandable.ExpandableItem;

/**
 * Told when a group with children has been expanded or collapsed.
 */
public interface ExpandListener {
    void onGroupExpanded(ExpandableItem group);

    void onGroupCollapsed(ExpandableItem group);
}
