package app.comparator;

import model.JunkItem;

import java.util.Comparator;

/**
 * Junk items by size, largest first.
 */
public class SizeComparator implements Comparator<JunkItem> {
    @Override
    public int compare(JunkItem a, JunkItem b) {
        // The arguments are swapped so the result is descending; equal sizes give 0.
        return Double.compare(b.size, a.size);
    }
}
