package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Key-value store for charging records and flags (KEY_CHARGING_*, NEW_VALUE_*). Every value is
 * kept as text in one table; a missing key reads as false, 0 or "".
 */
public class BatteryDatabase extends SQLiteOpenHelper {
    private ExecutorService writer;

    public BatteryDatabase(Context context) {
        // Schema version 1; onUpgrade does nothing.
        super(context, "battery_records.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The key is the primary key, so put's CONFLICT_REPLACE overwrites an existing value.
        db.execSQL("create table key_value(key text primary key, value text)");
        // No charging session yet: the history screen shows these as "no record".
        String[][] noRecord = {{"KEY_CHARGING_STATUS_LAST_TIME", "-1"}, {"KEY_LAST_CHARGING_MODE", "N/A"},
                {"KEY_CHARGING_START_LEVEL", "-1"}, {"KEY_CHARGING_END_LEVEL", "-1"},
                {"KEY_CHARGING_LAST_TIME_REALLY_FULL", "-1"}};
        for (String[] row : noRecord) db.execSQL("insert into key_value(key, value) values (?, ?)", row);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Later writes run in order on a background thread.
     */
    public void enableAsyncWrites() {
        // Before this call, every put writes on the caller's thread. After it, a single thread
        // runs the puts in the order they were made.
        writer = Executors.newSingleThreadExecutor();
    }

    private void put(String key, Object value) {
        Runnable write = () -> {
            ContentValues values = new ContentValues();
            values.put("key", key);
            // Booleans are stored as "true"/"false" and numbers as decimal text; getBoolean
            // matches only "true".
            values.put("value", String.valueOf(value));
            getWritableDatabase().insertWithOnConflict("key_value", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        };
        if (writer != null) writer.execute(write);
        else write.run();
    }

    private String get(String key) {
        // A read waits for the writes queued before it (the service writes and reads in one tick).
        if (writer != null) try { writer.submit(() -> { }).get(); } catch (Exception ignored) { }
        try (Cursor c = getReadableDatabase().query("key_value", new String[]{"value"}, "key=?", new String[]{key}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    public void putInt(String key, int value) {
        put(key, value);
    }

    public void putLong(String key, long value) {
        put(key, value);
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public boolean getBoolean(String key) {
        return "true".equals(get(key));
    }

    public int getInt(String key) {
        String value = get(key);
        // Only keys holding numbers may be read as int or long; text such as "N/A" makes the parse
        // throw NumberFormatException. The seeded "-1" values read back as -1.
        return value == null ? 0 : Integer.parseInt(value);
    }

    public long getLong(String key) {
        String value = get(key);
        return value == null ? 0 : Long.parseLong(value);
    }

    public String getString(String key) {
        String value = get(key);
        return value == null ? "" : value;
    }
}
