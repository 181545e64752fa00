/*
 * Adds one checked flag per child item to an ExpandableItem, all starting false. The flags travel
 * through a Parcel after the superclass state, so the read order in the Parcel constructor must
 * match the write order.
 */
package app.selectable;

import android.os.Parcel;

import java.util.List;

import widget.expandable.ExpandableItem;

public abstract class CheckedGroup extends ExpandableItem {

    /**
     * One entry per item, so the array length fixes the item count at construction.
     */
    public boolean[] checkedStates;

    public CheckedGroup(String name, List items) {
        super(name, items);
        checkedStates = new boolean[items.size()];
        for (int i = 0; i < items.size(); i++)
            checkedStates[i] = false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeBooleanArray(checkedStates);
    }

    protected CheckedGroup(Parcel in) {
        super(in);
        checkedStates = in.createBooleanArray();
    }
}
