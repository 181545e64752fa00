/*
 * Robolectric test that the screen-off timeout written through DeviceSettingsHelper, by its static
 * writer or by an instance's setter, is the value readScreenOffTimeout returns next.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsHelperTest {

    @Test
    public void screenTimeoutIsWrittenToTheSystemSettingAndReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        DeviceSettingsHelper.writeScreenOffTimeout(context, 30000);
        assertEquals(30000, DeviceSettingsHelper.readScreenOffTimeout(context));
        // The instance setter must write the same setting that the static reader sees.
        new DeviceSettingsHelper(context).setScreenOffTimeout(120000);
        assertEquals(120000, DeviceSettingsHelper.readScreenOffTimeout(context));
    }
}
