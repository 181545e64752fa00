/*
 * Orders FileItem entries by their size field, smallest first, using Long.compare, which cannot
 * overflow.
 */
package comparator;

import model.FileItem;

import java.util.Comparator;

/**
 * Files by size, smallest first.
 */
public class SizeAscComparator implements Comparator<FileItem> {
    @Override
    public int compare(FileItem a, FileItem b) {
        return Long.compare(a.size, b.size);
    }
}
