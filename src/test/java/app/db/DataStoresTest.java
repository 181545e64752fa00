/*
 * Robolectric tests of two stores: values put through one BatteryDatabase are read back through
 * another instance on the same Context, and the CPU usage history keeps only its newest 30
 * readings.
 */
package app.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataStoresTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void keyValueStoreSharesValuesBetweenInstances() {
        new BatteryDatabase(context).putInt("NEW_VALUE_12", 80);
        BatteryDatabase other = new BatteryDatabase(context);
        assertEquals(80, other.getInt("NEW_VALUE_12"));
        // A key that was never written reads as 0.
        assertEquals(0, other.getInt("KEY_CHARGING_STATUS_FULL"));
    }

    @Test
    public void historyKeepsTheNewest30() {
        UsageDatabase usage = new UsageDatabase(context);
        for (int i = 1; i <= 35; i++) {
            usage.trimOldRecords();
            usage.insertCpuUsage(i);
        }
        assertEquals(30, usage.getCpuUsages().size());
        // Trimming runs before each insert, so after 35 inserts readings 1 to 5 are gone: index 0
        // holds the newest (35) and index 29 holds 6.
        assertEquals(35.0, usage.getCpuUsages().get(0), 0);
        assertEquals(6.0, usage.getCpuUsages().get(29), 0);
    }
}
