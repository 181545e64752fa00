package app.model;

/**
 * Schedule settings built from text. Every numeric field goes through Integer.parseInt, so null or
 * non-numeric text throws NumberFormatException.
 */
public class ScheduleEntry {
    private int lockType;
    private int timeout;
    private int attempts;
    private int delay;
    private boolean enabled;
    private int sortOrder;
    private int interval;

    public ScheduleEntry(String enabledFlag, String lockMode, String timeOut, String allowedAttempts, String btnDelay, String modeSortOrder, String scheduleInterval) {
        // Only the exact lowercase "true" enables, so "TRUE" or "1" gives false. A null flag
        // throws NullPointerException.
        enabled = enabledFlag.equals("true");
        lockType = Integer.parseInt(lockMode);
        timeout = Integer.parseInt(timeOut);
        attempts = Integer.parseInt(allowedAttempts);
        delay = Integer.parseInt(btnDelay);
        sortOrder = Integer.parseInt(modeSortOrder);
        interval = Integer.parseInt(scheduleInterval);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public int getInterval() {
        return interval;
    }

    public int getAttempts() {
        return attempts;
    }

    public int getDelay() {
        return delay;
    }

    public int getLockType() {
        return lockType;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Numeric setters take text and parse it like the constructor does. Only setEnabled takes a
     * boolean.
     */
    public void setSortOrder(String sortOrder) {
        this.sortOrder = Integer.parseInt(sortOrder);
    }

    public void setInterval(String interval) {
        this.interval = Integer.parseInt(interval);
    }

    public void setAttempts(String attempts) {
        this.attempts = Integer.parseInt(attempts);
    }

    public void setDelay(String delay) {
        this.delay = Integer.parseInt(delay);
    }

    public void setLockType(String lockType) {
        this.lockType = Integer.parseInt(lockType);
    }

    public void setTimeout(String timeout) {
        this.timeout = Integer.parseInt(timeout);
    }
}
