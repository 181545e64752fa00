/*
 * Groups AppInfo entries under a label as a checkable section; getItems casts the stored list back
 * to AppInfo.
 */
package appinfo;

import java.util.ArrayList;

import app.selectable.CheckedGroupItem;

public class AppInfoSection extends CheckedGroupItem {
    public AppInfoSection(
            String label,
            ArrayList<AppInfo> items) {
        super(label, items);
    }

    public ArrayList<AppInfo> getItems() {
        return (ArrayList<AppInfo>) getItemList();
    }
}
