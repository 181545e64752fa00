package comparator;

import model.FileItem;

import java.util.Comparator;

/**
 * Files by last change, newest first.
 */
public class TimeDescComparator implements Comparator<FileItem> {
    @Override
    public int compare(FileItem a, FileItem b) {
        // Swapped arguments put the newest file first.
        return Long.compare(b.lastModified, a.lastModified);
    }
}
