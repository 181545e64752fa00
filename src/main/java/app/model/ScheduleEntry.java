/*
 * Holds one schedule as an on/off flag, a start and an end hour and minute, and two plan ids. The
 * constructor and every setter except setEnabled take text and parse it to int, while the getters
 * return the parsed ints.
 */
package app.model;

/**
 * One schedule, built from the text "enabled_startH_startM_endH_endM_switchModeId_recoveryModeId".
 * The switch mode is the plan applied at the start time, the recovery mode the one applied at the end.
 * Every numeric field goes through Integer.parseInt, so null or
 * non-numeric text throws NumberFormatException.
 */
public class ScheduleEntry {
    private int startHour;
    private int startMinute;
    private int endHour;
    private int endMinute;
    private boolean enabled;
    private int switchMode;
    private int recoveryMode;

    public ScheduleEntry(String enabledFlag, String startH, String startM, String endH, String endM, String switchModeId, String recoveryModeId) {
        // Only the exact lowercase text "true" turns the schedule on, so "TRUE" or "1" leave it
        // off, and a null flag throws NullPointerException.
        enabled = enabledFlag.equals("true");
        // The hour and minute values are not range-checked, so "25" or "-1" are stored as they
        // are.
        startHour = Integer.parseInt(startH);
        startMinute = Integer.parseInt(startM);
        endHour = Integer.parseInt(endH);
        endMinute = Integer.parseInt(endM);
        switchMode = Integer.parseInt(switchModeId);
        recoveryMode = Integer.parseInt(recoveryModeId);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getSwitchMode() {
        return switchMode;
    }

    public int getRecoveryMode() {
        return recoveryMode;
    }

    public int getEndHour() {
        return endHour;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public int getStartHour() {
        return startHour;
    }

    public int getStartMinute() {
        return startMinute;
    }

    /**
     * Unlike the other setters this one takes a boolean, not text.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * A failed parse throws before the assignment, so the old mode id is kept.
     */
    public void setSwitchMode(String switchMode) {
        this.switchMode = Integer.parseInt(switchMode);
    }

    public void setRecoveryMode(String recoveryMode) {
        this.recoveryMode = Integer.parseInt(recoveryMode);
    }

    public void setEndHour(String endHour) {
        this.endHour = Integer.parseInt(endHour);
    }

    public void setEndMinute(String endMinute) {
        this.endMinute = Integer.parseInt(endMinute);
    }

    public void setStartHour(String startHour) {
        this.startHour = Integer.parseInt(startHour);
    }

    public void setStartMinute(String startMinute) {
        this.startMinute = Integer.parseInt(startMinute);
    }
}
