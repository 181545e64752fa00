package model;

import java.util.ArrayList;

import widget.expandable.ExpandableItem;

/**
 * One junk category of the clean list with its items and their total size in bytes.
 */
public class JunkGroup extends ExpandableItem {
    /**
     * Not recomputed from the items; callers keep it current with setTotalSize.
     */
    private double totalSize;
    // Cleared once the group header has played its entry animation.
    public boolean needsAnimation = true;

    public JunkGroup(String title, ArrayList<JunkItem> items, double totalSize) {
        super(title, items);
        this.totalSize = totalSize;
    }

    public ArrayList<JunkItem> getItems() {
        // The cast holds because the constructor only takes a list of JunkItem.
        return (ArrayList<JunkItem>) getItemList();
    }

    public double getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(double totalSize) {
        this.totalSize = totalSize;
    }
}
