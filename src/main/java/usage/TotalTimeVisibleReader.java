/*
 * Reads from a UsageStats record how long its package was visible in total; this call needs API
 * 29.
 */
package usage;

import android.app.usage.UsageStats;

public final class TotalTimeVisibleReader {
    public static long totalTimeVisible(UsageStats stats) {
        return stats.getTotalTimeVisible();
    }
}
