package comparator;

import appinfo.AppInfo;

import java.util.Comparator;

/**
 * APK files by label, A to Z, ignoring case (the alphabetical order of the APK tab).
 */
public class AscendingComparator implements Comparator<AppInfo> {
    @Override
    public int compare(AppInfo a, AppInfo b) {
        // A null label throws; toString accepts any CharSequence label.
        return a.label.toString().compareToIgnoreCase(b.label.toString());
    }
}
