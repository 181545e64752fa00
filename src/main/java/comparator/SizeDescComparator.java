/*
 * Orders FileItem entries by their size field, largest first, by swapping the arguments to
 * Long.compare.
 */
package comparator;

import model.FileItem;

import java.util.Comparator;

/**
 * Files by size, largest first.
 */
public class SizeDescComparator implements Comparator<FileItem> {
    @Override
    public int compare(FileItem a, FileItem b) {
        return Long.compare(b.size, a.size);
    }
}
