/*
 * Checks that a ScheduleEntry built from the underscore-separated schedule text exposes its
 * enabled flag, its start and end times and its two modes.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ScheduleEntryTest {

    @Test
    public void fieldsComeFromTheStoredScheduleText() {
        String[] parts = "true_08_00_16_30_1_2".split("_");
        ScheduleEntry entry = new ScheduleEntry(parts[0], parts[1], parts[2], parts[3], parts[4], parts[5], parts[6]);
        assertTrue(entry.isEnabled());
        // Leading zeros are dropped: "08" and "00" read back as 8 and 0.
        assertEquals("8:0-16:30 1/2", entry.getStartHour() + ":" + entry.getStartMinute() + "-" + entry.getEndHour() + ":"
                + entry.getEndMinute() + " " + entry.getSwitchMode() + "/" + entry.getRecoveryMode());
    }
}
