/*
 * Named group of AppInfo entries built on CheckedGroupItem; getItems relies on the base class's
 * getItemList returning an ArrayList.
 */
package model;

import java.util.ArrayList;

import app.selectable.CheckedGroupItem;

public class AppGroup extends CheckedGroupItem {
    public AppGroup(String name, ArrayList<AppInfo> items) {
        super(name, items);
    }

    public ArrayList<AppInfo> getItems() {
        return (ArrayList) getItemList();
    }
}
