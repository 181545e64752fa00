/*
 * Reads and changes device state through Android system services: Settings.System values
 * (brightness, screen timeout, rotation, haptics, airplane mode), the audio ringer mode,
 * Bluetooth, Wi-Fi, GPS, account sync and mobile data, and opens system settings screens. Instance
 * methods work through the Context given to the constructor, while the two screen-timeout statics
 * and startActivitySafely take their own Context. Most methods catch exceptions, print the stack
 * trace and fall back to 0 or false, so a failed read looks like a real "off" or zero value.
 * Writes report nothing back to the caller.
 */
package app.dialog;

import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.safedk.android.utils.Logger;

import java.lang.reflect.Method;

/**
 * Lớp hỗ trợ quản lý các cài đặt cơ bản của hệ thống.
 * Bao gồm: Quản lý độ sáng màn hình, Rung, Âm lượng/Chế độ chuông, Thời gian tắt màn hình.
 */
public class DeviceSettingsHelper {

    /**
     * Set once by the constructor and used by almost every instance method; only isAirplaneModeOn
     * and setMobileDataEnabled return early when it is null.
     */
    private Context context;

    // Quản lý kết nối mạng
    private WifiManager wifiManager;
    /**
     * Fetched again from the context on every mobile-data read or write, so each call overwrites
     * whatever the last call stored here.
     */
    private ConnectivityManager connectivityManager;
    /**
     * Android returns null here on devices with no Bluetooth; isBluetoothEnabled checks for that,
     * and setBluetoothEnabled relies on its catch instead.
     */
    private BluetoothAdapter bluetoothAdapter;

    // --- Constructor và Khởi tạo ---

    public DeviceSettingsHelper(Context _ctx) {
        // Needs no Context, so it is fetched before the context is stored.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.context = _ctx;
    }

    public static int readScreenOffTimeout(Context context) {
        try {
            // The value is in milliseconds; -1 comes back when the setting is absent, and 0 when
            // the read throws.
            return Settings.System.getInt(context.getContentResolver(), android.provider.Settings.System.SCREEN_OFF_TIMEOUT, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
    /**
     * Any exception is printed and dropped, so the caller cannot tell whether the new timeout was
     * saved.
     */
    public static void writeScreenOffTimeout(Context _ctx, int value)  {
        try {
            Settings.System.putInt(_ctx.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Lấy độ sáng màn hình theo phần trăm (0-100)
    public int getScreenBrightness() {
        try {
            // Scales the raw 0–255 level to a percentage, multiplying before dividing so integer
            // math keeps precision: 128 * 100 / 255 = 12800 / 255 = 50. With no default value, a
            // missing setting throws SettingNotFoundException and the method returns 0.
            return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) * 100 / 255;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns the AudioManager ringer constant; the fallback 0 equals RINGER_MODE_SILENT, so a
     * failure reads as silent.
     */
    public int getRingerMode2() {
        try {
            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            return audio.getRingerMode();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Same read as readScreenOffTimeout, but through the stored context.
     */
    public int getScreenOffTimeout() {
        try {
            //returns in milliseconds
            return Settings.System.getInt(context.getContentResolver(), android.provider.Settings.System.SCREEN_OFF_TIMEOUT, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    //  Kiểm tra chế độ Máy bay
    public boolean isAirplaneModeOn() {
        if (context == null) {
            return false;
        }
        // The default of 0 makes a missing setting read as off; any non-zero value counts as on.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }

    //  Kiểm tra Tự động điều chỉnh độ sáng
    public boolean isAutoBrightnessEnabled() {
        try {
            // 1 is SCREEN_BRIGHTNESS_MODE_AUTOMATIC. A missing setting throws and gives false.
            return 1 == Settings.System.getInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //  Kiểm tra Tự động xoay màn hình
    public boolean isAutoRotateEnabled() {
        // Has no try block; the default of 0 makes an absent setting read as disabled.
        return 1 == Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
    }

    // Kiểm tra đồng bộ hóa tài khoản
    public boolean isMasterSyncEnabled() {
        // Reads the global account-sync switch; the stored context is not used.
        return ContentResolver.getMasterSyncAutomatically();
    }

    // Kiểm tra Bluetooth
    public boolean isBluetoothEnabled() {
        if (bluetoothAdapter == null) {
            return false;
        }
        return bluetoothAdapter.isEnabled();
    }

    // Kiểm tra Dữ liệu di động
    public boolean isMobileDataEnabled() {
        boolean mobileDataEnabled = false; // Assume disabled
        try {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Looks the method up on the runtime class of the manager. getDeclaredMethod only sees
            // methods declared on that exact class, and setAccessible allows a non-public one. Any
            // failure leaves the result false.
            Class cmClass = Class.forName(connectivityManager.getClass().getName());
            Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true); // Make the method callable
            // get the setting for "mobile data"
            mobileDataEnabled = (Boolean) method.invoke(connectivityManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mobileDataEnabled;
    }

    // Kiểm tra GPS
    public boolean isGpsEnabled() {
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Any exception, including a missing location service, ends in false.
            return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // Kiểm tra Wi-Fi
    public boolean isWifiEnabled() {
        try {
            // Caches the manager lazily; setWifiEnabled shares this same field.
            if (wifiManager == null) {
                wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            }
            if (wifiManager != null && wifiManager.isWifiEnabled()) {
                return true;
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    // Mở trang cài đặt Vị trí/GPS
    public void openLocationSettings() {
        try {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // An ActivityNotFoundException thrown when no screen handles the action is caught
            // below.
            startActivitySafely(context, intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Mở trang cài đặt Chế độ Máy bay
    public void openAirplaneModeSettings() {
        try {
            Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
            startActivitySafely(context, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //  Đặt Tự động điều chỉnh độ sáng
    public void setAutoBrightness(boolean brightnessMode) {
        try {
            // true writes the automatic mode and false writes manual, the values
            // isAutoBrightnessEnabled compares against.
            if (brightnessMode) {
                // if set to true then to switch on the auto-brightness mode
                Settings.System.putInt(context.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            } else {
                //else switch off the brightness mode
                Settings.System.putInt(context.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Đặt Tự động xoay màn hình
    public void setAutoRotate(boolean enable) {
        try {
            if (enable) {
                // Writes 1 or 0, matching the check in isAutoRotateEnabled.
                Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
            } else {
                Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Đặt  đồng bộ hóa tài khoản
    public void setMasterSync(boolean enable) {
        // Not wrapped in try, so exceptions reach the caller.
        ContentResolver.setMasterSyncAutomatically(enable);
    }

    // Đặt Bluetooth
    public void setBluetoothEnabled(boolean enable) {
        try {
            if (enable) {
                // A null adapter throws here and is swallowed by the catch; the boolean returned
                // by enable or disable is ignored.
                bluetoothAdapter.enable();
            } else bluetoothAdapter.disable();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Đặt Độ sáng màn hình
    public void setScreenBrightness(int brightness) {
        // Forces manual mode first, so the level written below is the one the screen uses.
        try {
            //set the brightness mode
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

            //sets the level of the brightness
            int new_brightness = brightness * 255 / 100;
            // Reverse of getScreenBrightness with truncation: 50% gives 50 * 255 / 100 = 127,
            // which reads back as 127 * 100 / 255 = 49. The input is not clamped, so 120 would
            // write 306.
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, new_brightness);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Đặt Dữ liệu di động
    public void setMobileDataEnabled(boolean enable) {
        if (context == null) {
            return;
        }

        try {
            // Lấy ConnectivityManager
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // Sử dụng reflection để gọi phương thức ẩn: setMobileDataEnabled(boolean enabled)
            Method setMobileDataEnabledMethod =
                    connectivityManager.getClass().getMethod("setMobileDataEnabled", Boolean.TYPE);
            // getMethod, unlike the getDeclaredMethod in isMobileDataEnabled, finds only public
            // methods but includes inherited ones; failures are printed and the state is left
            // unchanged.
            setMobileDataEnabledMethod.invoke(connectivityManager, enable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Đặt Phản hồi chạm (Haptic Feedback)
    public void setHapticFeedback(boolean enable) {

        try {
            if (enable) {
                Settings.System.putInt(context.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 1);
            } else {
                Settings.System.putInt(context.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Đặt Chế độ âm thanh (Âm lượng)
    public void setRingerMode2(int ringerMode) {

        // Only the three AudioManager ringer constants are applied; any other value falls through
        // to default and does nothing. Each case fetches its own AudioManager.
        switch (ringerMode) {
            case AudioManager.RINGER_MODE_VIBRATE:
                try {
                    AudioManager audioManager1 = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    audioManager1.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case AudioManager.RINGER_MODE_SILENT:
                try {
                    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                try {
                    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }


    // Đặt Thời gian chờ tắt màn hình
    public void setScreenOffTimeout(int timeout) {
        try {
            // Takes milliseconds with no range check; the instance counterpart of
            // writeScreenOffTimeout.
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Đặt Wi-Fi
    public void setWifiEnabled(boolean enable) {
        try {
            // Uses the same lazily cached manager as isWifiEnabled.
            if (wifiManager == null) {
                wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            }
            // If the service lookup returned null, this throws and the generic catch swallows it.
            wifiManager.setWifiEnabled(enable);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Logs a fixed message through the imported Logger, returns quietly on a null intent, and
     * otherwise starts it directly without its own try, so callers catch any startActivity
     * failure.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) return;
        context.startActivity(intent);
    }
}
