package comparator;

import appinfo.AppInfo;

import java.util.Comparator;

/**
 * APK files by size, largest first (the size order of the APK tab).
 */
public class DescendingComparator implements Comparator<AppInfo> {
    @Override
    public int compare(AppInfo a, AppInfo b) {
        // Arguments are swapped so the larger size sorts first.
        return Double.compare(b.sizeBytes, a.sizeBytes);
    }
}
