/*
 * Stores values in one history table per database file, using an autoincrement id whose order is
 * insertion order. Writes run on the calling thread until enableAsyncWrites is called. After that
 * they go to one background thread in call order, so a trim queued before an insert runs before
 * it.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A table of numbers kept to the last MAX_RECORDS: trimOldRecords, called before each insert,
 * removes the oldest rows so the insert leaves at most MAX_RECORDS.
 */
abstract class HistoryDatabase extends SQLiteOpenHelper {
    /**
     * Upper bound on stored rows, counting the insert that follows a trim.
     */
    static final int MAX_RECORDS = 30;
    private ExecutorService writer;

    HistoryDatabase(Context context, String name) {
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table history(_id integer primary key autoincrement, value real)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Later writes run in order on a background thread.
     */
    public void enableAsyncWrites() {
        writer = Executors.newSingleThreadExecutor();
    }

    /**
     * Every write goes through here, so inserts and trims share one queue and keep their call
     * order.
     */
    private void write(Runnable write) {
        if (writer != null) writer.execute(write);
        else write.run();
    }

    void insert(double value) {
        write(() -> {
            ContentValues values = new ContentValues();
            values.put("value", value);
            getWritableDatabase().insert("history", null, values);
        });
    }

    public void trimOldRecords() {
        // Keeps the newest MAX_RECORDS − 1 = 29 rows by id, so the next insert brings the table to
        // 30.
        write(() -> getWritableDatabase().execSQL(
                "delete from history where _id not in (select _id from history order by _id desc limit ?)",
                new Object[]{MAX_RECORDS - 1}));
    }

    /**
     * Newest first.
     */
    List<Double> getValues() {
        List<Double> values = new ArrayList<>();
        // Ordering by _id descending returns the newest value first.
        try (Cursor c = getReadableDatabase().query("history", new String[]{"value"}, null, null, null, null, "_id desc")) {
            while (c.moveToNext()) values.add(c.getDouble(0));
        }
        return values;
    }
}
