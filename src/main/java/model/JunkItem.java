package model;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * One junk entry found by the scan: an app's cache (label, packageName, icon), a file (path) or a
 * named group of files (paths). size is in bytes; isSelected marks it for cleaning.
 */
public class JunkItem {
    public String label;
    public String packageName;
    public String path;
    /**
     * Starts as an empty list, so paths is null only if the constructor is given null.
     */
    public ArrayList<String> paths = new ArrayList<>();
    public double size;
    public Drawable icon;
    public boolean isSelected;

    public JunkItem() {
    }

    public JunkItem(String label, ArrayList<String> paths, double size, boolean isSelected) {
        this.label = label;
        this.paths = paths;
        this.size = size;
        this.isSelected = isSelected;
    }
}
