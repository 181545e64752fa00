package app.selectable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Concrete parcelable form of CheckedGroup. It adds no state, so writing and reading delegate
 * entirely to the superclass chain. CREATOR rebuilds instances through the protected Parcel
 * constructor.
 */
public class CheckedGroupItem extends CheckedGroup {

    public CheckedGroupItem(String name, List items) {
        super(name, items);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected CheckedGroupItem(Parcel in) {
        super(in);
    }

    /**
     * Android uses this to recreate instances from a Parcel and to allocate typed arrays when
     * unparcelling.
     */
    public static final Parcelable.Creator<CheckedGroupItem> CREATOR = new Parcelable.Creator<CheckedGroupItem>() {
        @Override
        public CheckedGroupItem createFromParcel(Parcel source) {
            return new CheckedGroupItem(source);
        }

        @Override
        public CheckedGroupItem[] newArray(int size) {
            return new CheckedGroupItem[size];
        }
    };
}
