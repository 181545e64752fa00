/*
 * Maps between rows of a flat list and positions in a list of collapsible groups. Each group has a
 * header row, plus one row per child while its expanded flag is set. The three public counting
 * methods all add up rows through getGroupSize.
 */
package widget.expandable;

import java.util.List;

public class ExpandableGroupList {
    public List<? extends ExpandableItem> groups;

    /**
     * One flag per group, sized once in the constructor, so groups added to the list later have no
     * flag.
     */
    public boolean[] expanded;

    public ExpandableGroupList(List<? extends ExpandableItem> groups) {
        this.groups = groups;

        expanded = new boolean[groups.size()];
        for (int i = 0; i < groups.size(); i++) {
            expanded[i] = false;
        }
    }

    // A collapsed group takes one row; an expanded one adds a row per child.
    private int getGroupSize(int groupPos) {
        return expanded[groupPos] ? groups.get(groupPos).getChildCount() + 1 : 1;
    }

    public ExpandableItem getGroup(ExpandableListPosition pos) {
        return groups.get(pos.groupPos);
    }

    /**
     * Returns the header row of pos's group by adding up the rows of all earlier groups; childPos
     * is ignored. If group 0 is expanded with two children, group 1 starts at row 3.
     */
    public int getFlatPosition(ExpandableListPosition pos) {
        int flatGroupPos = pos.groupPos;
        int result = 0;
        for (int i = 0; i < flatGroupPos; i++) {
            result += getGroupSize(i);
        }
        return result;
    }

    // Maps a row of the flat list to its group and child position.
    public ExpandableListPosition getExpandablePosition(int pos) {
        int remaining = pos;
        for (int flatGroupPos = 0; flatGroupPos < groups.size(); flatGroupPos++) {
            int groupSize = getGroupSize(flatGroupPos);
            if (remaining == 0) {
                return ExpandableListPosition.obtain(
                        ExpandableListPosition.GROUP, flatGroupPos, -1, pos);
            }
            if (remaining < groupSize) {
                int childPos = remaining - 1;
                return ExpandableListPosition.obtain(
                        ExpandableListPosition.CHILD, flatGroupPos, childPos, pos);
            }
            remaining -= groupSize;
        }
        throw new RuntimeException("Unknown state");
    }

    public int getFlatCount() {
        int result = 0;
        for (int i = 0; i < groups.size(); i++) {
            result += getGroupSize(i);
        }
        return result;
    }
}
