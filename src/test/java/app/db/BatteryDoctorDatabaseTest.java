/*
 * Checks BatteryDoctorDatabase against Robolectric's application context: settings written and
 * read back, the three default save modes, an upgrade from version 1 and the ignored-package list.
 * Save modes are compared as one string of ids and names, so order, ids and names are all checked
 * at once.
 */
package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model.PowerMode;

@RunWith(RobolectricTestRunner.class)
public class BatteryDoctorDatabaseTest {
    /**
     * The application context, so the database lives under Robolectric's application.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Joins each mode's id, name and a semicolon; modes 1 and 2 named "A" and "B" give "1A;2B;".
     */
    private static String namesAndIds(ArrayList<PowerMode> modes) {
        StringBuilder sb = new StringBuilder();
        for (PowerMode m : modes) sb.append(m.getId()).append(m.getName()).append(';');
        return sb.toString();
    }

    @Test
    public void settingWrittenIsReadBack() {
        BatteryDoctorDatabase db = new BatteryDoctorDatabase(context);
        db.updateBooleanSetting("COLUMN_ENABLE_BATTERY_SAVER", true);
        db.updateIntSetting("COLUMN_BATTERY_SAVER_LEVEL", 45);
        assertTrue(db.getBoolean("COLUMN_ENABLE_BATTERY_SAVER"));
        assertEquals(45, db.getInt("COLUMN_BATTERY_SAVER_LEVEL"));
    }

    @Test
    public void defaultSaveModesHaveIds1To3() {
        // Expects exactly three modes, in this order, with ids 1 to 3.
        assertEquals("1Normal Mode;2Sleep Mode;3Extra Mode;", namesAndIds(new BatteryDoctorDatabase(context).getSaveModes()));
    }

    @Test
    public void upgradeFromVersion1KeepsDefaultSaveModes() {
        BatteryDoctorDatabase db = new BatteryDoctorDatabase(context);
        // Calls onUpgrade directly on the created database, then reads through a new helper, so
        // the modes come from what was stored and not from the first instance.
        db.onUpgrade(db.getWritableDatabase(), 1, 2);
        assertEquals("1Normal Mode;2Sleep Mode;3Extra Mode;", namesAndIds(new BatteryDoctorDatabase(context).getSaveModes()));
    }

    @Test
    public void ignoredPackagesAreWrittenAndRemoved() {
        BatteryDoctorDatabase db = new BatteryDoctorDatabase(context);
        db.addIgnoredPackage("a.b");
        db.addIgnoredPackage("c.d");
        db.removeIgnoredPackage("a.b");
        // The list's toString shows that only the package not removed is still there.
        assertEquals("[c.d]", db.getIgnoredApps().toString());
    }
}
