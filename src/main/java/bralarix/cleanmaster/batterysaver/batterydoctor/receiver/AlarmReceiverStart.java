/*
 * Applies the mode chosen for the start of a schedule when its broadcast arrives. The mode id
 * comes from the schedule list stored in BatteryDoctorDatabase, and the matching PowerMode is then
 * pushed to the device through DeviceSettingsHelper. Wi-Fi, mobile data, sync and Bluetooth are
 * only ever turned off here, never on. Ringer, haptics, screen timeout and brightness are set the
 * same way as at the end of a schedule. Afterwards the database is closed and a schedule-notice
 * broadcast is sent, and any exception skips the remaining steps and is printed.
 */
package bralarix.cleanmaster.batterysaver.batterydoctor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.dialog.DeviceSettingsHelper;

import app.db.BatteryDoctorDatabase;

import app.model.PowerMode;

public class AlarmReceiverStart extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            BatteryDoctorDatabase database = new BatteryDoctorDatabase(context);
            String scheduleString = database.getString("COLUMN_SCHEDULE_LIST");
            // Fallback mode id when no schedule entry is enabled.
            String id = "2";
            String[] scheduleList = scheduleString.split("@");
            // Each "@"-separated entry is split on "_". Field 0 is the enabled flag and field 5
            // holds this receiver's mode id. The last enabled entry decides, so "true_a_b_c_d_7_1"
            // gives "7". A short enabled entry throws and aborts the whole method through the
            // outer catch.
            for (String item : scheduleList) {
                String[] scheduleParams = item.split("_");
                if (scheduleParams[0].equals("true")) {
                    id = scheduleParams[5];
                }
            }
            DeviceSettingsHelper settings = new DeviceSettingsHelper(context);
            PowerMode saveMode = database.getSaveMode(id);
            // A value of "0" switches the feature off. Any other value leaves it in its current
            // state rather than enabling it.
            if (saveMode.getWifi().equals("0")) {
                settings.setWifiEnabled(false);
            }
            if (saveMode.getMobileData().equals("0")) {
                settings.setMobileDataEnabled(false);
            }
            if (saveMode.getSync().equals("0")) {
                settings.setMasterSync(false);
            }
            if (saveMode.getBluetooth().equals("0")) {
                settings.setBluetoothEnabled(false);
            }

            // Ringer codes "0" to "2" go straight to setRingerMode2; anything else keeps the
            // current mode.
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
            // Only "0" and "1" change haptic feedback.
            if (saveMode.getHaptic().equals("0")) {
                settings.setHapticFeedback(false);
            } else if (saveMode.getHaptic().equals("1")) {
                settings.setHapticFeedback(true);
            }

            //writing screen time out
            switch (saveMode.getScreenTimeout()) {
                // The timeout is written through the static writeScreenOffTimeout with the
                // context, not the instance setter. For example, "5m" becomes 5 × 60000 = 300000
                // ms. Unknown labels are ignored.
                case "15s":
                    DeviceSettingsHelper.writeScreenOffTimeout(context, 15000);
                    break;
                case "30s":
                    DeviceSettingsHelper.writeScreenOffTimeout(context, 30000);
                    break;
                case "1m":
                    DeviceSettingsHelper.writeScreenOffTimeout(context, 60000);
                    break;
                case "2m":
                    DeviceSettingsHelper.writeScreenOffTimeout(context, 120000);
                    break;
                case "5m":
                    DeviceSettingsHelper.writeScreenOffTimeout(context, 300000);
                    break;
                case "10m":
                    DeviceSettingsHelper.writeScreenOffTimeout(context, 600000);
                    break;
                case "30m":
                    DeviceSettingsHelper.writeScreenOffTimeout(context, 1800000);
                    break;
            }
            // Percent labels set a fixed level. "1000" switches to auto brightness, and any other
            // value leaves brightness alone.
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
            // The action-only broadcast lets listeners refresh after the start mode has been
            // applied.
            Intent notifIntent = new Intent();
            notifIntent.setAction("BATTERY_DOCTOR_TOOLBAR_NOTIFICATION_SCHEDULE_NOTICE");
            context.sendBroadcast(notifIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
