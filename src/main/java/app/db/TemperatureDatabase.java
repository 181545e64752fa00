package app.db;

import android.content.Context;

import java.util.List;

/**
 * Bounded history of CPU temperatures for the CPU screen's chart, newest first.
 */
public class TemperatureDatabase extends HistoryDatabase {

    public TemperatureDatabase(Context context) {
        super(context, "temperature_history.db");
    }

    /**
     * Call trimOldRecords first to stay within MAX_RECORDS.
     */
    public void insertTemperature(double temperature) {
        insert(temperature);
    }

    public List<Double> getTemperatures() {
        return getValues();
    }
}
