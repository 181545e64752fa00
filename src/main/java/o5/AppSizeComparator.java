package o5;

import v5.AppInfo;

import java.util.Comparator;

/**
 * Installed apps by total size, largest first.
 */
public class AppSizeComparator implements Comparator<AppInfo> {
    @Override
    public int compare(AppInfo a, AppInfo b) {
        // Swapped arguments put the largest totalSize first.
        return Long.compare(b.totalSize, a.totalSize);
    }
}
