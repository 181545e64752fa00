package bralarix.cleanmaster.batterysaver.batterydoctor.utils;

import bralarix.cleanmaster.batterysaver.batterydoctor.model.AppInfo;

import java.util.Comparator;

/**
 * Running apps by memory in use, largest first.
 */
public class MemoryComparator implements Comparator<AppInfo> {
    @Override
    public int compare(AppInfo a, AppInfo b) {
        // The arguments are swapped to sort largest first; Integer.compare avoids subtraction
        // overflow.
        return Integer.compare(b.memorySize, a.memorySize);
    }
}
