package appinfo;

import java.util.ArrayList;

import app.selectable.CheckedGroupItem;

import v5.AppInfo;

/**
 * A labelled group of content items for a checkable list.
 */
public class ContentSection extends CheckedGroupItem {
    public ContentSection(
            String label,
            ArrayList<AppInfo> items) {
        super(label, items);
    }

    public ArrayList<AppInfo> getItems() {
        // Unchecked cast; it relies on the constructor having received v5.AppInfo entries.
        return (ArrayList<AppInfo>) getItemList();
    }
}
