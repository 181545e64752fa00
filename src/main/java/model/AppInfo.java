/*
 * Installed-app entry holding a label, package name, selection flag and icon. Sorting puts
 * selected entries before unselected ones and orders each group by name, while equality looks only
 * at the package name.
 */
package model;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

public class AppInfo implements Comparable<AppInfo> {

    public String name;
    public String packageName;
    public boolean selected;
    public Drawable icon;


    public AppInfo(String name, String packageName, boolean selected) {
        this.name = name;
        this.packageName = packageName;
        this.selected = selected;
    }

    @Override
    public int compareTo(@NonNull AppInfo aaaModel) {
        if (this.selected && aaaModel.selected) {
            return this.name.compareTo(aaaModel.getName());
        } else if (this.selected) {
            return -1;
        } else if (aaaModel.selected) {
            return 1;
        }
        return this.name.compareTo(aaaModel.getName());
    }

    public String getName() {
        return this.name;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AppInfo) {
            return this.packageName.equals(((AppInfo) obj).getPackageName());
        }
        return false;
    }
}
