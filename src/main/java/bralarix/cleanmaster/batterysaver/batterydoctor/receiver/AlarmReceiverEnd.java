/*
 * Applies a stored power mode when its broadcast arrives. It reads the schedule list string from
 * BatteryDoctorDatabase, picks a mode id from the enabled entries, loads that PowerMode and pushes
 * each of its fields to DeviceSettingsHelper: Wi-Fi, mobile data, sync, Bluetooth, ringer,
 * haptics, screen timeout and brightness. Radios and sync are switched on as well as off here, so
 * the mode is restored fully. The database is closed before a schedule-notice broadcast goes out,
 * and any exception stops the remaining steps and is only printed.
 */
package bralarix.cleanmaster.batterysaver.batterydoctor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.dialog.DeviceSettingsHelper;

import app.db.BatteryDoctorDatabase;

import app.model.PowerMode;

public class AlarmReceiverEnd extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            BatteryDoctorDatabase database = new BatteryDoctorDatabase(context);
            String scheduleString = database.getString("COLUMN_SCHEDULE_LIST");
            // Fallback mode id, used when no schedule entry is marked "true".
            String id = "1";
            // Entries are separated by "@" and fields by "_". Field 0 is the enabled flag and
            // field 6 supplies the mode id. Every enabled entry overwrites id, so the last enabled
            // entry wins. For example, "false_..._2_5@true_a_b_c_d_3_4" yields "4". An enabled
            // entry with fewer than seven fields throws ArrayIndexOutOfBoundsException, which the
            // outer catch swallows, so no setting is applied.
            String[] scheduleList = scheduleString.split("@");
            for (String item : scheduleList) {
                String[] scheduleParams = item.split("_");
                if (scheduleParams[0].equals("true")) {
                    id = scheduleParams[6];
                }
            }
            DeviceSettingsHelper settings = new DeviceSettingsHelper(context);
            PowerMode saveMode = database.getSaveMode(id);
            // Only "0" turns a switch off; any other value turns it on.
            if (saveMode.getWifi().equals("0")) {
                settings.setWifiEnabled(false);
            } else {
                settings.setWifiEnabled(true);
            }
            if (saveMode.getMobileData().equals("0")) {
                settings.setMobileDataEnabled(false);
            } else {
                settings.setMobileDataEnabled(true);
            }
            if (saveMode.getSync().equals("0")) {
                settings.setMasterSync(false);
            } else {
                settings.setMasterSync(true);
            }
            if (saveMode.getBluetooth().equals("0")) {
                settings.setBluetoothEnabled(false);
            } else {
                settings.setBluetoothEnabled(true);
            }
            // Sound codes pass straight through to setRingerMode2. Any other value leaves the
            // ringer mode unchanged.
            switch (saveMode.getSound()) {
                case "0":
                    settings.setRingerMode2(0);
                    break;
                case "1":
                    settings.setRingerMode2(1);
                    break;
                case "2":
                    settings.setRingerMode2(2);
                    break;
            }
            // Haptic feedback is changed only for "0" or "1"; other values keep the current
            // setting.
            if (saveMode.getHaptic().equals("0")) {
                settings.setHapticFeedback(false);
            } else if (saveMode.getHaptic().equals("1")) {
                settings.setHapticFeedback(true);
            }
            // Labels map to milliseconds, e.g. "2m" is 2 × 60000 = 120000. An unknown label leaves
            // the timeout as it is.
            switch (saveMode.getScreenTimeout()) {
                case "15s":
                    settings.setScreenOffTimeout(15000);
                    break;
                case "30s":
                    settings.setScreenOffTimeout(30000);
                    break;
                case "1m":
                    settings.setScreenOffTimeout(60000);
                    break;
                case "2m":
                    settings.setScreenOffTimeout(120000);
                    break;
                case "5m":
                    settings.setScreenOffTimeout(300000);
                    break;
                case "10m":
                    settings.setScreenOffTimeout(600000);
                    break;
                case "30m":
                    settings.setScreenOffTimeout(1800000);
                    break;
            }
            // Percent labels become integer levels. The code "1000" turns on auto brightness
            // instead of setting a level, and unmatched values change nothing.
            switch (saveMode.getBrightness()) {
                case "10%":
                    settings.setScreenBrightness(10);
                    break;
                case "20%":
                    settings.setScreenBrightness(20);
                    break;
                case "30%":
                    settings.setScreenBrightness(30);
                    break;
                case "50%":
                    settings.setScreenBrightness(50);
                    break;
                case "80%":
                    settings.setScreenBrightness(80);
                    break;
                case "100%":
                    settings.setScreenBrightness(100);
                    break;
                case "1000":
                    settings.setAutoBrightness(true);
                    break;
            }
            database.close();
            // The broadcast carries only the action, no extras, and tells its listeners that a
            // scheduled mode has just been applied.
            Intent notifIntent = new Intent();
            notifIntent.setAction("BATTERY_DOCTOR_TOOLBAR_NOTIFICATION_SCHEDULE_NOTICE");
            context.sendBroadcast(notifIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
