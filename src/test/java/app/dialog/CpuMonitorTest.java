/*
 * Unit tests of CpuMonitor's static helpers: the busy share between two "cpu" sample lines, and
 * the empty or zero results it falls back to when a file can't be read.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class CpuMonitorTest {

    @Test
    public void usageIsBusyShareOfTheDelta() {
        // total grows by 200, idle + iowait by 50: 75 % busy.
        assertEquals(75f, CpuMonitor.getSampleDelta("cpu 100 0 100 700 100 0 0", "cpu 200 0 150 740 110 0 0"), 0.001f);
        // An empty first sample gives a negative value instead of a percentage.
        assertTrue(CpuMonitor.getSampleDelta("", "cpu 200 0 150 740 110 0 0") < 0);
    }

    @Test
    public void unreadableFilesGiveEmptyOrZero() throws Exception {
        assertEquals("", CpuMonitor.readFile("/nonexistent/file"));
        assertEquals(0, CpuMonitor.readIntFromFile("/nonexistent/file"));
        File uevent = File.createTempFile("uevent", null);
        Files.write(uevent.toPath(), "OF_NAME=cpu\nOF_COMPATIBLE_0=arm,cortex-a53\n".getBytes());
        // The test expects the vendor prefix of OF_COMPATIBLE_0=arm,cortex-a53 to be dropped and
        // the name to come back as Cortex-A53.
        assertEquals("Cortex-A53", CpuMonitor.readCoreArchitecture(uevent.getPath()));
    }
}
