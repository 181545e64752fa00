package comparator;

import model.FileItem;

import java.util.Comparator;

/**
 * Files by name, A to Z, ignoring case.
 */
public class NameAscComparator implements Comparator<FileItem> {
    @Override
    public int compare(FileItem a, FileItem b) {
        // A null name throws; names equal up to case compare as 0.
        return a.name.compareToIgnoreCase(b.name);
    }
}
