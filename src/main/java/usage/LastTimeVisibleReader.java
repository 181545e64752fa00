/*
 * Reads from a UsageStats record when its package was last visible; this call needs API 29.
 */
package usage;

import android.app.usage.UsageStats;

public final class LastTimeVisibleReader {
    public static long lastTimeVisible(UsageStats stats) {
        return stats.getLastTimeVisible();
    }
}
