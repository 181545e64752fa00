/*
 * Value object for one row of an expandable list: its type, group and child indices, and its flat
 * row. Instances come from obtain, which reuses a pooled object when one is there and otherwise
 * allocates a new one. equals and hashCode use all four fields.
 */
package widget.expandable;

import java.util.ArrayList;

public class ExpandableListPosition {
    public static final int CHILD = 1;
    public static final int GROUP = 2;

    public int groupPos;

    /**
     * ExpandableGroupList sets this to -1 for group rows.
     */
    public int childPos;

    int flatListPos;

    public int type;

    /**
     * Shared by every caller of obtain, so removal happens under its lock.
     */
    private static ArrayList<ExpandableListPosition> pool = new ArrayList<ExpandableListPosition>(5);

    private ExpandableListPosition() {
    }

    private static ExpandableListPosition obtainPooled() {
        ExpandableListPosition elp;
        synchronized (pool) {
            // An empty pool yields a new object, which needs no clearing.
            if (pool.size() <= 0)
                return new ExpandableListPosition();
            elp = pool.remove(0);
        }
        // Resetting happens outside the lock, since after removal only this caller holds the
        // object.
        elp.clear();
        return elp;
    }

    public static ExpandableListPosition obtain(int type, int groupPos, int childPos, int flatListPos) {
        ExpandableListPosition elp = obtainPooled();
        elp.type = type;
        elp.groupPos = groupPos;
        elp.childPos = childPos;
        elp.flatListPos = flatListPos;
        return elp;
    }

    private void clear() {
        this.groupPos = 0;
        this.childPos = 0;
        this.flatListPos = 0;
        this.type = 0;
    }

    @Override
    public boolean equals(Object otherObj) {
        if (this == otherObj) return true;
        if (otherObj == null || getClass() != otherObj.getClass()) return false;

        ExpandableListPosition otherPos = (ExpandableListPosition) otherObj;
        if (groupPos != otherPos.groupPos) return false;
        if (childPos != otherPos.childPos) return false;
        if (flatListPos != otherPos.flatListPos) return false;
        if (type != otherPos.type) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal positions get equal hashes.
        int result = groupPos;
        result = 31 * result + childPos;
        result = 31 * result + flatListPos;
        result = 31 * result + type;
        return result;
    }

    @Override
    public String toString() {
        return "ExpandableListPosition{" +
                "groupPos=" + groupPos +
                ", childPos=" + childPos +
                ", flatListPos=" + flatListPos +
                ", type=" + type +
                '}';
    }
}
