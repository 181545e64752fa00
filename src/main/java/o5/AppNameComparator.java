package o5;

import v5.AppInfo;

import java.util.Comparator;

/**
 * Installed apps by name, A to Z, ignoring case.
 */
public class AppNameComparator implements Comparator<AppInfo> {
    @Override
    public int compare(AppInfo a, AppInfo b) {
        // A null appName throws; names equal up to case compare as 0.
        return a.appName.compareToIgnoreCase(b.appName);
    }
}
