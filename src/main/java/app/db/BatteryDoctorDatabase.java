/*
 * Stores the app's settings, power-saving modes, an app ignore list and a battery history in one
 * SQLite file. Construction lets SQLiteOpenHelper create or upgrade the file, then opens a second
 * connection that every other method uses through the database field. Settings live as columns of
 * a single static_value row with _id 1: typed update methods write one column of that row, and the
 * get methods read a column back, with a fallback value when the read fails. Settings writes run
 * on the caller's thread until enableDeferredWrites is called, while history writes and mode saves
 * always run on AsyncTask's thread pool.
 */
package app.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import app.dialog.AppConstants;
import model.BatteryHistoryEntry;
import app.model.PowerMode;

/**
 * The helper is used for its create and upgrade callbacks; every read and write below goes through
 * the database field, not through the helper's own connection.
 */
public class BatteryDoctorDatabase extends SQLiteOpenHelper {
    /**
     * Raising this number makes the helper call onUpgrade on an existing file at the next
     * construction, which rebuilds save_mode_table.
     */
    private static final int DATABASE_VERSION = 2;
    /**
     * The unique name makes a second mode with an existing name fail to insert; the setting
     * columns hold values such as "1", "50%" or "1m".
     */
    private static final String CREATE_SAVE_MODE_TABLE = "create table save_mode_table(_id integer primary key autoincrement, name text not null unique, wifi String, brightness String, timeout String, mobile_data String, sync String, haptic_feedback String, sound String, bluetooth String)";
    /**
     * Opened in the constructor and closed by release; it stays null if the open in the
     * constructor throws.
     */
    private SQLiteDatabase database;
    private final String logTag = "BS_BDDataBase";
    // When set, setting writes run on a background executor instead of the caller's thread.
    private boolean deferWrites = false;

    /**
     * Failures inside the try are only logged, not thrown, so a caller gets an instance even when
     * the database field could not be set.
     */
    public BatteryDoctorDatabase(Context context) {
        super(context, "battery_doctor_v_01.db", null, DATABASE_VERSION);
        try {
            // Built by hand to match the folder where SQLiteOpenHelper keeps the file named in the
            // super call; openDatabase below gets no CREATE_IF_NECESSARY flag, so the file must
            // already exist when it runs.
            String path = context.getApplicationInfo().dataDir + "/databases/";
            // Lets the helper create or upgrade the file before it is opened directly.
            getReadableDatabase();
            // The flags hold no OPEN_READONLY, so this connection is read-write;
            // NO_LOCALIZED_COLLATORS skips setting up the locale collator, and no query here
            // sorts.
            this.database = SQLiteDatabase.openDatabase(path + "battery_doctor_v_01.db", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (Exception e) {
            Log.i(this.logTag, "BDDataBase Exception: " + e.getLocalizedMessage());
        }
    }

    /**
     * Inserted last by both onCreate and onUpgrade, so on a fresh table it gets _id 3; every
     * on/off flag is "0", with 10% brightness and a 15s timeout.
     */
    private void insertExtraModeDefaults(SQLiteDatabase db) {
        ContentValues extra = new ContentValues();
        extra.put("name", "Extra Mode");
        extra.put("wifi", "0");
        extra.put("brightness", "10%");
        extra.put("timeout", "15s");
        extra.put("mobile_data", "0");
        extra.put("sync", "0");
        extra.put("haptic_feedback", "0");
        extra.put("sound", "0");
        extra.put("bluetooth", "0");
        db.insert("save_mode_table", null, extra);
    }

    /**
     * Inserted first by onCreate and onUpgrade, so on a fresh table it gets _id 1.
     */
    private void insertNormalModeDefaults(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("name", "Normal Mode");
        values.put("wifi", "1");
        values.put("brightness", "50%");
        values.put("timeout", "1m");
        values.put("mobile_data", "1");
        values.put("sync", "1");
        values.put("haptic_feedback", "0");
        values.put("sound", "1");
        values.put("bluetooth", "0");
        db.insert("save_mode_table", null, values);
    }

    /**
     * Inserted second, so _id 2 on a fresh table; it differs from Normal Mode only in brightness,
     * timeout, mobile data and sync.
     */
    private void insertSleepModeDefaults(SQLiteDatabase db) {
        ContentValues sleep = new ContentValues();
        sleep.put("name", "Sleep Mode");
        sleep.put("wifi", "1");
        sleep.put("brightness", "20%");
        sleep.put("timeout", "30s");
        sleep.put("mobile_data", "0");
        sleep.put("sync", "0");
        sleep.put("haptic_feedback", "0");
        sleep.put("sound", "1");
        sleep.put("bluetooth", "0");
        db.insert("save_mode_table", null, sleep);
    }

    /**
     * Builds the one static_value row that every settings getter and updater works on; onCreate
     * calls it once on a new table, so the row gets _id 1, the id the update methods match. Each
     * key here must be a column in the create statement, since insert reports a failure by
     * returning -1 and then adds no row.
     */
    private void insertStaticDefaults(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        // Boolean settings are kept as the text "true" or "false", the same form
        // updateBooleanSetting writes and getBoolean compares against.
        values.put("COLUMN_ENABLE_FAST_CHARGE", "false");
        values.put("COLUMN_BATTERY_FAST_CHARGE_RUNNING", "false");
        values.put("COLUMN_FAST_CHARGE_SETTING_WIFI", "true");
        values.put("COLUMN_FAST_CHARGE_SETTING_BRIGHTNESS", "1000");
        values.put("COLUMN_FAST_CHARGE_SETTING_BLUETOOTH", "true");
        values.put("COLUMN_FAST_CHARGE_SETTING_SYNC", "true");
        values.put("COLUMN_ENABLE_BATTERY_SAVER", "false");
        values.put("COLUMN_BATTERY_SAVER_RUNNING", "false");
        values.put("COLUMN_BATTERY_SAVER_LEVEL", "30");
        values.put("COLUMN_BATTERY_SAVER_MODE_WILL_RUN", "1");
        values.put("COLUMN_BATTERY_FULL_NOTIFY_SHOW", "false");
        values.put("COLUMN_BATTERY_SAVER_NOTIFY_SHOW", "false");
        values.put("COLUMN_FAST_CHARGE_NOTIFY_SHOW", "false");
        values.put("COLUMN_AUTO_KILL_WHEN_SCREEN_OFF", "true");
        values.put("COLUMN_ENABLE_NOTIFY_TOOLBAR", "true");
        values.put("COLUMN_MEMORY_HIGH_NOTIFY_SHOW", "false");
        values.put("COLUMN_CPU_HIGH_NOTIFY_SHOW", "false");
        values.put("COLUMN_TEMP_UNIT_CELSIUS", "true");
        // These float zeros and the int zeros below are stored as numbers, so getFloat, getInt or
        // getLong read them back as 0.
        values.put("COLUMN_NOTIFICATION_TYPE", 0.0f);
        values.put("COLUMN_NOTIFICATION_ICON_TYPE", 0.0f);
        values.put("COLUMN_NOTIFICATION_THEME_TYPE", 0.0f);
        values.put("COLUMN_BATTERY_FULL_REMIND", "true");
        values.put("COLUMN_ANTI_THEFT_ENABLE", "false");
        values.put("COLUMN_ANTI_THEFT_PASS", "pass_1234");
        values.put("COLUMN_ANTI_THEFT_SETTING_VALUE", "6_80_ON_ON_5");
        values.put("COLUMN_ANTI_THEFT_RUNNING", "false");
        values.put("COLUMN_ANTI_THEFT_ACTIVITY_RUNNING", "false");
        values.put("COLUMN_USE_FINGERPRINT_UNLOCK_ANTI_THEFT", "false");
        values.put("COLUMN_ANTI_THEFT_ALWAYS", "false");
        values.put("COLUMN_TIME_DELAY_COOL_DOWN", 0);
        values.put("COLUMN_TIME_DELAY_OPTIMIZE", 0);
        values.put("COLUMN_TIME_DELAY_CLEAN_RAM", 0);
        values.put("NEW_VALUE_13", "true");
        // "NULL" here is four-letter text, not SQL NULL, so getString returns the text "NULL" for
        // these two keys.
        values.put("NEW_VALUE_14", "NULL");
        values.put("NEW_VALUE_15", "NULL");
        values.put("COLUMN_SHOW_FACEBOOK_ADS", "true");
        values.put("COLUMN_ENABLE_SMART_CHARGE_TRACKING", "true");
        values.put("COLUMN_IS_RATED", "false");
        values.put("COLUMN_TIME_OPTIMIZE", 0);
        values.put("COLUMN_SETTING_LANGUAGE", "N/A");
        values.put("COLUMN_SETTING_LANGUAGE_DEFAULT", "N/A");
        values.put("COLUMN_SCHEDULE_LIST", "false_08_00_16_30_1_2@");
        values.put("BATTERY_HISTORY_FIRST_TIME", "true");
        values.put("BATTERY_HISTORY_LAST_UPDATE_TIME", 0.0f);
        values.put("COLUMN_JUNK_FOUND_NOTIFY", 0.0f);
        values.put("KEY_APP_LOCKER_SERVICE", "false");
        // Empty text rather than SQL NULL, so getString returns "" and not null for these three
        // keys.
        values.put("KEY_ANSWER", "");
        values.put("KEY_PASSWORD", "");
        values.put("KEY_QUESTION", "");
        values.put("KEY_RE_LOCK_POLICY", "false");
        values.put("KEY_USE_FINGERPRINT_UNLOCK", "true");
        values.put("KEY_RE_LOCK_TIMEOUT", 3);
        values.put("KEY_VIBRATE", "false");
        values.put("KEY_ANTI_PEEPING", "false");
        db.insert("static_value", null, values);
    }

    /**
     * Writes "true" or "false" into the key column of row 1; an unknown column makes update throw,
     * which is printed and not passed on. Deferred writes go to the concurrent thread pool, so two
     * quick writes to one key may land in either order, and a read made right after may still see
     * the old value.
     */
    @SuppressLint("StaticFieldLeak")
    public void updateBooleanSetting(final String key, final boolean staticValue) {
        if (this.deferWrites) {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        ContentValues values = new ContentValues();
                        // staticValue + "" yields exactly "true" or "false", which getBoolean's
                        // equals("true") maps back to the boolean.
                        values.put(key, staticValue + "");
                        BatteryDoctorDatabase.this.database.update("static_value", values, "_id=?", new String[]{"1"});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            // Skips the synchronous path below; the caller gets no handle to wait on and learns
            // nothing about the deferred write's result.
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put(key, staticValue + "");
            this.database.update("static_value", values, "_id=?", new String[]{"1"});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same row-1 update as updateBooleanSetting, but the float is stored as a number; for example,
     * after storing 0.5f, getFloat on that key returns 0.5.
     */
    @SuppressLint("StaticFieldLeak")
    public void updateFloatSetting(final String key, final float staticValue) {
        if (this.deferWrites) {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        ContentValues values = new ContentValues();
                        values.put(key, staticValue);
                        BatteryDoctorDatabase.this.database.update("static_value", values, "_id=?", new String[]{"1"});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put(key, staticValue);
            this.database.update("static_value", values, "_id=?", new String[]{"1"});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The int is stored as a number for getInt. In columns declared String it stays a number,
     * since that declared type gives SQLite numeric affinity.
     */
    @SuppressLint("StaticFieldLeak")
    public void updateIntSetting(final String key, final int staticValue) {
        if (this.deferWrites) {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        ContentValues values = new ContentValues();
                        values.put(key, staticValue);
                        BatteryDoctorDatabase.this.database.update("static_value", values, "_id=?", new String[]{"1"});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put(key, staticValue);
            this.database.update("static_value", values, "_id=?", new String[]{"1"});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the value as an INTEGER, like updateIntSetting; getLong reads it back.
     */
    public void putLong(final String key, final long staticValue) {
        // Has no deferred path, so it always writes on the caller's thread, whatever
        // enableDeferredWrites has set.
        try {
            ContentValues values = new ContentValues();
            values.put(key, staticValue);
            this.database.update("static_value", values, "_id=?", new String[]{"1"});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the text as given; a null staticValue puts SQL NULL in the column, which getString
     * then returns as null and getBoolean maps to false.
     */
    @SuppressLint("StaticFieldLeak")
    public void updateStringSetting(final String key, final String staticValue) {
        if (this.deferWrites) {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        ContentValues values = new ContentValues();
                        values.put(key, staticValue);
                        BatteryDoctorDatabase.this.database.update("static_value", values, "_id=?", new String[]{"1"});
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put(key, staticValue);
            this.database.update("static_value", values, "_id=?", new String[]{"1"});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the connection every other method uses, so this belongs after the last call on this
     * instance.
     */
    public void release() {
        if (this.database != null) {
            this.database.close();
        }
    }

    /**
     * Removes every history row for that day. Unlike the getters, it has no try block, so an
     * exception from delete reaches the caller.
     */
    public void deleteBatteryHistory(int batteryDay) {
        this.database.delete("battery_history_table", "COLUMN_BATTERY_DAY=?", new String[]{batteryDay + ""});
    }

    /**
     * Deletes by _id with no id exempt, so the default modes (ids 1 to 3 on a fresh table) can be
     * removed like any other; an exception reaches the caller.
     */
    @SuppressLint("SuspiciousIndentation")
    public void deleteSaveMode(int id) {
        this.database.delete("save_mode_table", "_id=?", new String[]{id + ""});
    }

    /**
     * Returns the modes in the table's default order. If the table is empty or the query fails,
     * the list is empty.
     */
    public ArrayList<PowerMode> getSaveModes() {
        ArrayList<PowerMode> saveModes = new ArrayList<>();
        Cursor cSaveMode = null;
        try {
            cSaveMode = this.database.query("save_mode_table", null, null, null, null, null, null);
            // Each column is looked up by name on every row; the names must match
            // CREATE_SAVE_MODE_TABLE, and timeout and haptic_feedback feed setScreenTimeout and
            // setHaptic.
            if (cSaveMode != null && cSaveMode.getCount() > 0) {
                while (cSaveMode.moveToNext()) {
                    PowerMode mode = new PowerMode();
                    mode.setId(cSaveMode.getInt(cSaveMode.getColumnIndex("_id")));
                    mode.setName(cSaveMode.getString(cSaveMode.getColumnIndex("name")));
                    mode.setWifi(cSaveMode.getString(cSaveMode.getColumnIndex("wifi")));
                    mode.setScreenTimeout(cSaveMode.getString(cSaveMode.getColumnIndex("timeout")));
                    mode.setBrightness(cSaveMode.getString(cSaveMode.getColumnIndex("brightness")));
                    mode.setBluetooth(cSaveMode.getString(cSaveMode.getColumnIndex("bluetooth")));
                    mode.setHaptic(cSaveMode.getString(cSaveMode.getColumnIndex("haptic_feedback")));
                    mode.setMobileData(cSaveMode.getString(cSaveMode.getColumnIndex("mobile_data")));
                    mode.setSync(cSaveMode.getString(cSaveMode.getColumnIndex("sync")));
                    mode.setSound(cSaveMode.getString(cSaveMode.getColumnIndex("sound")));
                    saveModes.add(mode);
                }
            }
            // Closing on both the normal path and in the catch releases the cursor even when a
            // read throws midway; modes read before the failure stay in the returned list.
            if (cSaveMode != null) {
                cSaveMode.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cSaveMode != null) {
                cSaveMode.close();
            }
        }
        return saveModes;
    }

    /**
     * Returns the entries whose day column equals the given day, in table order; no matching rows
     * or a failed query gives an empty list, never null.
     */
    public ArrayList<BatteryHistoryEntry> getBatteryHistory(int day) {
        ArrayList<BatteryHistoryEntry> history = new ArrayList<>();
        Cursor cBattery = null;
        try {
            cBattery = this.database.query("battery_history_table", null, "COLUMN_BATTERY_DAY=?", new String[]{day + ""}, null, null, null);
            if (cBattery != null && cBattery.getCount() > 0) {
                while (cBattery.moveToNext()) {
                    BatteryHistoryEntry batteryEntry = new BatteryHistoryEntry();
                    batteryEntry.id = cBattery.getInt(cBattery.getColumnIndex("_id"));
                    batteryEntry.day = cBattery.getInt(cBattery.getColumnIndex("COLUMN_BATTERY_DAY"));
                    // Time is read as a float, matching the float column and the value
                    // insertBatteryHistory puts in; tag is the column updateBatteryHistory matches
                    // on.
                    batteryEntry.time = cBattery.getFloat(cBattery.getColumnIndex("COLUMN_BATTERY_HISTORY_TIME"));
                    batteryEntry.percent = cBattery.getInt(cBattery.getColumnIndex("COLUMN_BATTERY_HISTORY_PERCENT"));
                    batteryEntry.tag = cBattery.getInt(cBattery.getColumnIndex("COLUMN_BATTERY_HISTORY_TAG"));
                    history.add(batteryEntry);
                }
            }
            if (cBattery != null) {
                cBattery.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cBattery != null) {
                cBattery.close();
            }
        }
        return history;
    }

    /**
     * Looks a mode up by its _id as text, for example "2" for Sleep Mode on a fresh table. When no
     * row matches or the query fails, the result is a new PowerMode with none of these setters
     * called, never null. The id is not copied into the result.
     */
    public PowerMode getSaveMode(String id) {
        PowerMode mode = new PowerMode();
        Cursor cSaveMode = null;
        try {
            cSaveMode = this.database.query("save_mode_table", null, "_id=?", new String[]{id}, null, null, null);
            if (cSaveMode != null && cSaveMode.getCount() > 0) {
                // _id is the primary key, so at most one row matches, and moveToFirst lands on it.
                cSaveMode.moveToFirst();
                mode.setName(cSaveMode.getString(cSaveMode.getColumnIndex("name")));
                mode.setWifi(cSaveMode.getString(cSaveMode.getColumnIndex("wifi")));
                mode.setScreenTimeout(cSaveMode.getString(cSaveMode.getColumnIndex("timeout")));
                mode.setBrightness(cSaveMode.getString(cSaveMode.getColumnIndex("brightness")));
                mode.setBluetooth(cSaveMode.getString(cSaveMode.getColumnIndex("bluetooth")));
                mode.setHaptic(cSaveMode.getString(cSaveMode.getColumnIndex("haptic_feedback")));
                mode.setMobileData(cSaveMode.getString(cSaveMode.getColumnIndex("mobile_data")));
                mode.setSync(cSaveMode.getString(cSaveMode.getColumnIndex("sync")));
                mode.setSound(cSaveMode.getString(cSaveMode.getColumnIndex("sound")));
            }
            if (cSaveMode != null) {
                cSaveMode.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cSaveMode != null) {
                cSaveMode.close();
            }
        }
        return mode;
    }

    /**
     * Reads every static_value row and keeps the last one's value, which with the single default
     * row is row 1. Only the exact text "true" gives true. Other text, a failed read (which leaves
     * "false") or a NULL column all give false; the NULL case gets there through the
     * NullPointerException from equals, which the outer catch turns into false.
     */
    public boolean getBoolean(String id) {
        try {
            String result = "false";
            Cursor cStatic = null;
            try {
                cStatic = this.database.query("static_value", null, null, null, null, null, null);
                if (cStatic != null && cStatic.getCount() > 0) {
                    while (cStatic.moveToNext()) {
                        // A key that is not a column gives index -1, and the read then throws into
                        // the inner catch, leaving the last value kept.
                        result = cStatic.getString(cStatic.getColumnIndex(id));
                    }
                }
                if (cStatic != null) {
                    cStatic.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (cStatic != null) {
                    cStatic.close();
                }
            }
            return result.equals("true");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns -1.0f when the table has no rows or the read throws before any value is taken;
     * otherwise it returns the last row's column as a float, and text such as "false" reads as 0.0
     * through SQLite's conversion.
     */
    public float getFloat(String id) {
        float result = -1.0f;
        Cursor cStatic = null;
        try {
            cStatic = this.database.query("static_value", null, null, null, null, null, null);
            if (cStatic != null && cStatic.getCount() > 0) {
                while (cStatic.moveToNext()) {
                    result = cStatic.getFloat(cStatic.getColumnIndex(id));
                }
            }
            if (cStatic != null) {
                cStatic.close();
            }
        } catch (Exception e) {
            // The nested try also covers close throwing; either way the method returns the value
            // read so far.
            try {
                e.printStackTrace();
                if (cStatic != null) {
                    cStatic.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return result;
            }
        }
        return result;
    }

    /**
     * Returns package names in table order. A package added twice appears twice, since APP_PKG has
     * no unique constraint. The inner catch handles query and read errors, so a partial or empty
     * list comes back.
     */
    public ArrayList<String> getIgnoredApps() {
        try {
            ArrayList<String> ignoredApps = new ArrayList<>();
            Cursor cStatic = null;
            try {
                cStatic = this.database.query("ignore_app", null, null, null, null, null, null);
                if (cStatic != null && cStatic.getCount() > 0) {
                    while (cStatic.moveToNext()) {
                        ignoredApps.add(cStatic.getString(cStatic.getColumnIndex("APP_PKG")));
                    }
                }
                if (cStatic != null) {
                    cStatic.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (cStatic != null) {
                    cStatic.close();
                }
            }
            return ignoredApps;
        } catch (Exception ex2) {
            ex2.printStackTrace();
            return null;
        }
    }

    /**
     * Adds one package to the ignore_app list that getIgnoredApps reads.
     */
    public void addIgnoredPackage(String packageName) {
        try {
            ContentValues values = new ContentValues();
            values.put("APP_PKG", packageName);
            this.database.insert("ignore_app", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every ignore_app row holding the package.
     */
    public void removeIgnoredPackage(String packageName) {
        try {
            this.database.delete("ignore_app", "APP_PKG=?", new String[]{packageName});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same last-row read as getFloat, with -1 as the fallback; for example, the default
     * COLUMN_BATTERY_SAVER_LEVEL gives 30, since its "30" is held as a number.
     */
    public int getInt(String id) {
        int result = -1;
        Cursor cStatic = null;
        try {
            cStatic = this.database.query("static_value", null, null, null, null, null, null);
            if (cStatic != null && cStatic.getCount() > 0) {
                while (cStatic.moveToNext()) {
                    result = cStatic.getInt(cStatic.getColumnIndex(id));
                }
            }
            if (cStatic != null) {
                cStatic.close();
            }
            // The catch returns the same variable, so a failure after a row was read still yields
            // that row's value.
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            if (cStatic != null) {
                cStatic.close();
            }
            return result;
        }
    }

    /**
     * Runs from getReadableDatabase in the constructor when the file does not exist yet. All steps
     * share one try, so a failing statement skips every step after it and is only logged. The
     * helper still commits and records the version, because no exception leaves this method.
     * Columns declared String get numeric affinity in SQLite, so text like "1000" is stored as a
     * number, while "true" stays text.
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        try {
            database.execSQL(CREATE_SAVE_MODE_TABLE);
            database.execSQL("create table static_value(_id integer primary key autoincrement, COLUMN_ANTI_THEFT_RUNNING String, COLUMN_ANTI_THEFT_ACTIVITY_RUNNING String, COLUMN_SETTING_LANGUAGE_DEFAULT String, COLUMN_ENABLE_FAST_CHARGE String, COLUMN_ENABLE_BATTERY_SAVER String, COLUMN_FAST_CHARGE_SETTING_WIFI String, COLUMN_FAST_CHARGE_SETTING_BRIGHTNESS String, COLUMN_BATTERY_FAST_CHARGE_RUNNING String, COLUMN_BATTERY_SAVER_RUNNING String, COLUMN_BATTERY_SAVER_LEVEL String, COLUMN_BATTERY_SAVER_MODE_WILL_RUN String, COLUMN_SETTING_LANGUAGE String, COLUMN_BATTERY_FULL_NOTIFY_SHOW String, COLUMN_BATTERY_SAVER_NOTIFY_SHOW String, COLUMN_FAST_CHARGE_NOTIFY_SHOW String, COLUMN_AUTO_KILL_WHEN_SCREEN_OFF String, COLUMN_ENABLE_NOTIFY_TOOLBAR String, COLUMN_MEMORY_HIGH_NOTIFY_SHOW String, COLUMN_CPU_HIGH_NOTIFY_SHOW String, COLUMN_TEMP_UNIT_CELSIUS String, COLUMN_IS_RATED String, COLUMN_FAST_CHARGE_SETTING_BLUETOOTH String, COLUMN_FAST_CHARGE_SETTING_SYNC String, COLUMN_NOTIFICATION_TYPE String, COLUMN_NOTIFICATION_ICON_TYPE String, COLUMN_BATTERY_FULL_REMIND String, COLUMN_ANTI_THEFT_ENABLE String, COLUMN_ANTI_THEFT_PASS String, COLUMN_ANTI_THEFT_SETTING_VALUE String, COLUMN_SCHEDULE_LIST String, COLUMN_ANTI_THEFT_ALWAYS String, COLUMN_ENABLE_SMART_CHARGE_TRACKING String, COLUMN_JUNK_LANGUAGE_DEFAULT String, COLUMN_NOTIFICATION_THEME_TYPE String, COLUMN_TIME_OPTIMIZE integer, COLUMN_SHOW_FACEBOOK_ADS String, COLUMN_TIME_DELAY_CLEAN_RAM String, COLUMN_TIME_DELAY_COOL_DOWN String, COLUMN_TIME_DELAY_OPTIMIZE String, COLUMN_USE_FINGERPRINT_UNLOCK_ANTI_THEFT String, NEW_VALUE_13 String, NEW_VALUE_14 String, NEW_VALUE_15 String, BATTERY_HISTORY_FIRST_TIME String, BATTERY_HISTORY_LAST_UPDATE_TIME float, COLUMN_JUNK_FOUND_NOTIFY float, KEY_APP_LOCKER_SERVICE String, KEY_ANSWER String, KEY_PASSWORD String, KEY_QUESTION String, KEY_RE_LOCK_POLICY String, KEY_USE_FINGERPRINT_UNLOCK String, KEY_RE_LOCK_TIMEOUT float, KEY_VIBRATE String, KEY_ANTI_PEEPING String)");
            database.execSQL("create table ignore_app(_id integer primary key autoincrement,APP_PKG String)");
            database.execSQL("create table battery_history_table(_id integer primary key autoincrement, COLUMN_BATTERY_DAY integer, COLUMN_BATTERY_HISTORY_TIME float, COLUMN_BATTERY_HISTORY_PERCENT integer, COLUMN_BATTERY_HISTORY_TAG integer)");
            // Defaults go in only after all four tables exist; the modes are inserted in Normal,
            // Sleep, Extra order, giving them _ids 1, 2 and 3.
            insertStaticDefaults(database);
            insertNormalModeDefaults(database);
            insertSleepModeDefaults(database);
            insertExtraModeDefaults(database);
        } catch (Exception e) {
            Log.i(this.logTag, "onCreate: " + e.getLocalizedMessage());
        }
    }

    /**
     * Only save_mode_table is dropped and created again with the three default modes (ids 1 to 3);
     * custom modes are lost. Settings, ignored apps and history keep their old rows.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(BatteryDoctorDatabase.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        // Dropping first lets CREATE_SAVE_MODE_TABLE, which has no IF NOT EXISTS, run on a file
        // that already holds the table.
        db.execSQL("DROP TABLE IF EXISTS save_mode_table");
        db.execSQL(CREATE_SAVE_MODE_TABLE);
        insertNormalModeDefaults(db);
        insertSleepModeDefaults(db);
        insertExtraModeDefaults(db);
    }

    /**
     * Falls back to 0 rather than -1, so an empty table and a stored zero return the same value. A
     * float column is cut to a whole number, so a stored 12.7 reads as 12.
     */
    public long getLong(String id) {
        long result = 0;
        Cursor cStatic = null;
        try {
            cStatic = this.database.query("static_value", null, null, null, null, null, null);
            if (cStatic != null && cStatic.getCount() > 0) {
                while (cStatic.moveToNext()) {
                    result = cStatic.getLong(cStatic.getColumnIndex(id));
                }
            }
            if (cStatic != null) {
                cStatic.close();
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
                if (cStatic != null) {
                    cStatic.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return result;
            }
        }
        return result;
    }

    /**
     * Falls back to ""; a NULL column returns null, because the cursor's value replaces the
     * fallback. Numbers come back as text, so the battery saver level key gives "30".
     */
    public String getString(String id) {
        String result = "";
        Cursor cStatic = null;
        try {
            cStatic = this.database.query("static_value", null, null, null, null, null, null);
            if (cStatic != null && cStatic.getCount() > 0) {
                while (cStatic.moveToNext()) {
                    result = cStatic.getString(cStatic.getColumnIndex(id));
                }
            }
            if (cStatic != null) {
                cStatic.close();
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
                if (cStatic != null) {
                    cStatic.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return result;
            }
        }
        return result;
    }

    /**
     * Deferral stays on for the rest of this instance's life, since no method turns it off;
     * putLong is not affected.
     */
    public void enableDeferredWrites() {
        this.deferWrites = true;
    }

    /**
     * Always runs asynchronously; a caller that must see the row waits on the returned task. The
     * caller gets no row id, and a failed insert is only printed.
     */
    @SuppressLint("StaticFieldLeak")
    public AsyncTask<Void, Void, Void> insertBatteryHistory(final BatteryHistoryEntry batteryEntry) {
        return new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    ContentValues batteryValues = new ContentValues();
                    // All four fields are written, and _id is left to autoincrement, so the
                    // entry's own id field is not used.
                    batteryValues.put("COLUMN_BATTERY_DAY", batteryEntry.day);
                    batteryValues.put("COLUMN_BATTERY_HISTORY_TIME", batteryEntry.time);
                    batteryValues.put("COLUMN_BATTERY_HISTORY_PERCENT", batteryEntry.percent);
                    batteryValues.put("COLUMN_BATTERY_HISTORY_TAG", batteryEntry.tag);
                    BatteryDoctorDatabase.this.database.insert("battery_history_table", null, batteryValues);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Runs on the thread pool whatever deferWrites holds, and returns nothing to wait on. It
     * changes time and percent on every row whose tag equals AppConstants.sortByDate, across all
     * days; the entry's day, tag and id are not used to pick rows.
     */
    @SuppressLint("StaticFieldLeak")
    public void updateBatteryHistory(final BatteryHistoryEntry batteryEntry) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    ContentValues batteryValues = new ContentValues();
                    batteryValues.put("COLUMN_BATTERY_HISTORY_TIME", batteryEntry.time);
                    batteryValues.put("COLUMN_BATTERY_HISTORY_PERCENT", batteryEntry.percent);
                    BatteryDoctorDatabase.this.database.update("battery_history_table", batteryValues, "COLUMN_BATTERY_HISTORY_TAG=?", new String[]{AppConstants.sortByDate + ""});
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * If isEdit is false, id is ignored and a new row is inserted. A name that already exists
     * breaks the unique constraint, and insert() then adds no row. With isEdit, an id that matches
     * nothing changes no rows. The running task is returned, so a caller may wait for the write.
     */
    @SuppressLint("StaticFieldLeak")
    public AsyncTask<Void, Void, Void> saveSaveMode(final PowerMode mode, final boolean isEdit, final int id) {
        return new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    ContentValues values = new ContentValues();
                    // All nine value columns, the name included, are set on both paths, so an edit
                    // overwrites every setting. An edit that gives a mode another row's name
                    // breaks the unique constraint; update throws, and the exception is only
                    // printed.
                    values.put("name", mode.getName());
                    values.put("wifi", mode.getWifi());
                    values.put("brightness", mode.getBrightness());
                    values.put("timeout", mode.getScreenTimeout());
                    values.put("mobile_data", mode.getMobileData());
                    values.put("sync", mode.getSync());
                    values.put("haptic_feedback", mode.getHaptic());
                    values.put("sound", mode.getSound());
                    values.put("bluetooth", mode.getBluetooth());
                    if (isEdit) {
                        BatteryDoctorDatabase.this.database.update("save_mode_table", values, "_id=?", new String[]{id + ""});
                    } else {
                        BatteryDoctorDatabase.this.database.insert("save_mode_table", null, values);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }
}
