package appinfo;

import java.util.ArrayList;

import app.selectable.CheckedGroupItem;

import content.ContentItem;

/**
 * A labelled group of content items for a checkable list.
 */
public class ContentSection extends CheckedGroupItem {
    public ContentSection(
            String label,
            ArrayList<ContentItem> items) {
        super(label, items);
    }

    public ArrayList<ContentItem> getItems() {
        // Unchecked cast; it relies on the constructor having received ContentItem entries.
        return (ArrayList<ContentItem>) getItemList();
    }
}
