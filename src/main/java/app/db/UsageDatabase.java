package app.db;

import android.content.Context;

import java.util.List;

/**
 * Bounded history of CPU usage samples for the CPU screen's chart, newest first.
 */
public class UsageDatabase extends HistoryDatabase {

    public UsageDatabase(Context context) {
        super(context, "cpu_usage_history.db");
    }

    /**
     * Call trimOldRecords first to stay within MAX_RECORDS.
     */
    public void insertCpuUsage(double usage) {
        insert(usage);
    }

    public List<Double> getCpuUsages() {
        return getValues();
    }
}
