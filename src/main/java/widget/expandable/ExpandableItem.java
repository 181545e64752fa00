/*
 * Holds a group's title and its list of child items, and writes both to a Parcel and reads them
 * back in that same order. The list is untyped, so subclasses cast it to their own item type.
 */
package widget.expandable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled group whose items are the child rows of an expandable list.
 */
public abstract class ExpandableItem implements Parcelable {
    private String title;
    private List items;

    public ExpandableItem(String title, List items) {
        this.title = title;
        this.items = items;
    }

    /**
     * Reads in the order writeToParcel writes: the title first, then the list, loaded with this
     * class's class loader.
     */
    protected ExpandableItem(Parcel in) {
        title = in.readString();
        items = new ArrayList();
        in.readList(items, getClass().getClassLoader());
    }

    public String getTitle() {
        return title;
    }

    public List getItemList() {
        return items;
    }

    /**
     * A null list counts as no children.
     */
    public int getChildCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeList(items);
    }
}
