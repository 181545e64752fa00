package comparator;

import model.FileItem;

import java.util.Comparator;

/**
 * Files by last change, oldest first.
 */
public class TimeAscComparator implements Comparator<FileItem> {
    @Override
    public int compare(FileItem a, FileItem b) {
        // Long.compare, not subtraction, so far-apart times cannot overflow.
        return Long.compare(a.lastModified, b.lastModified);
    }
}
