package comparator;

import model.FileItem;

import java.util.Comparator;

/**
 * Files by name, Z to A, ignoring case.
 */
public class NameDescComparator implements Comparator<FileItem> {
    @Override
    public int compare(FileItem a, FileItem b) {
        // Arguments are swapped to reverse the order; a null name throws.
        return b.name.compareToIgnoreCase(a.name);
    }
}
