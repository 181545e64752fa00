package model;

/**
 * One point of the battery history (a row of battery_history_table): the day series it belongs
 * to, the hour of day as a float, the level in percent and the chart tag (AppConstants.sortBy*).
 */
public class BatteryHistoryEntry {
    public int id;
    public int day;
    /**
     * Hour of day with its fraction, so 13.5 is half past one in the afternoon.
     */
    public float time;
    public int percent;
    public int tag;

    public BatteryHistoryEntry() {
    }

    public BatteryHistoryEntry(int day, float time, int percent, int tag) {
        this.day = day;
        this.time = time;
        this.percent = percent;
        this.tag = tag;
    }
}
