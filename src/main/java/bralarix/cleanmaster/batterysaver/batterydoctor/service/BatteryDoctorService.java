package bralarix.cleanmaster.batterysaver.batterydoctor.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import app.db.BatteryDatabase;
import app.db.BatteryDoctorDatabase;
import app.db.TemperatureDatabase;
import app.db.UsageDatabase;

import app.dialog.AppConstants;
import app.dialog.CpuMonitor;
import app.dialog.DateHelper;
import app.dialog.DeviceSettingsHelper;
import app.dialog.AppUtils;

import device.flashlight.TorchController;

import model.BatteryHistoryEntry;

import app.model.PowerMode;

import bralarix.cleanmaster.batterysaver.batterydoctor.ActivityBatteryDoctor;
import bralarix.cleanmaster.batterysaver.batterydoctor.R;
import bralarix.cleanmaster.batterysaver.batterydoctor.activity.ActivityCPUInformation;
import bralarix.cleanmaster.batterysaver.batterydoctor.activity.ActivityDeviceInformation;
import bralarix.cleanmaster.batterysaver.batterydoctor.activity.ActivitySettings;
import bralarix.cleanmaster.batterysaver.batterydoctor.activity.ActivitySmartCharging;
import bralarix.cleanmaster.batterysaver.batterydoctor.activity.AntiTheftActivity;
import bralarix.cleanmaster.batterysaver.batterydoctor.batteryusage.ActivityBatteryUsage;
import bralarix.cleanmaster.batterysaver.batterydoctor.clean.ActivityAdvancedCleaning;
import bralarix.cleanmaster.batterysaver.batterydoctor.powersaver.ActivityPowerSaver;
import bralarix.cleanmaster.batterysaver.batterydoctor.receiver.AppReceiver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Background service that:
 * <ul>
 *   <li>Listens for battery, screen and in-app broadcasts through a receiver registered in
 *       {@link #onCreate()}</li>
 *   <li>Manages the persistent toolbar notification and the status notifications</li>
 *   <li>Kills background processes when configured to do so</li>
 *   <li>Handles anti-theft operations: alarm sound, forced volume, vibration and
 *       camera-based strobe flash</li>
 *   <li>Records CPU usage and temperature samples</li>
 *   <li>Tracks charging sessions and shows full-charge and fast-charge alerts</li>
 * </ul>
 */
public class BatteryDoctorService extends Service {

    // --- Alert suppression ---
    private long lastAlertMillis;

    // --- Anti-theft ---
    private MediaPlayer player;
    private AudioManager audioManager;
    private String cameraId;
    private boolean antiTheftRunning;
    private int savedVolume;
    private int flashIntervalMillis;
    private String[] antiTheftSettings;
    private BatteryDoctorDatabase settings;
    private Context appContext;
    private static Camera camera;
    private Camera.Parameters cameraParams;
    private CameraManager cameraManager;
    private static Thread flashThread;
    private static boolean flashOn;
    private static Thread volumeThread;
    private static Thread vibrateThread;
    private static long lastAutoKillMillis;
    private static boolean volumeLocked;
    private static boolean vibrating;
    private static boolean unplugRemindSent;
    private static boolean phoneUnlocked = true;

    // --- Charging tracking ---
    // Plug state seen by the previous call of handleUnplugState();
    // used to detect the moment the charger is unplugged.
    private int lastPlugState;

    // Estimated millis remaining to reach 100%, sourced from BatteryManager (API 28+).
    // -1 means the value is unavailable.
    private long chargeTimeRemainingMillis;

    // --- CPU snapshot ---
    // Most recently captured CPU sample; empty = not yet sampled.
    private String lastCpuSample;

    // --- Persistent data ---
    private BatteryDatabase chargingHistory;
    private UsageDatabase temperatureHistory;
    private TemperatureDatabase batteryHistory;
    private SharedPreferences prefs;

    // --- System services ---
    private DeviceSettingsHelper batterySaverConfig;
    private BatteryManager batteryManager;

    // Processes that should never be killed by the auto-kill routine.
    public ArrayList<String> keepAliveProcesses;
    private String timeLeftLabel;
    private long timeLeftMillis;
    private BackgroundProcessKiller killTask;

    private final int serviceMode;

    /**
     * Central broadcast receiver for all system and app-internal events listened to by this service.
     *
     * <p>Recognised actions and their effects:</p>
     * <ul>
     *   <li>{@code BATTERY_CHANGED} — updates cached {@link AppConstants} fields, updates the
     *       toolbar notification, persists charging history, fires fast-charge, low-battery,
     *       full-charge, memory and CPU temperature notifications and schedules a CPU sample
     *       when {@code NEW_VALUE_00} is set</li>
     *   <li>{@code SCREEN_OFF} — sets {@link #phoneUnlocked} to false; kicks off auto-kill if
     *       the corresponding preference is active</li>
     *   <li>{@code USER_PRESENT} — sets {@link #phoneUnlocked} to true</li>
     *   <li>{@code BATTERY_DOCTOR_TOOLBAR_NOTIFICATION_UPDATE} — rebuilds or tears down the
     *       persistent toolbar notification</li>
     *   <li>{@code BATTERY_DOCTOR_TOOLBAR_NOTIFICATION_SCHEDULE_NOTICE} — shows a notification
     *       and a toast about the scheduled power saving</li>
     *   <li>{@code BROADCAST_ANTI_THEFT} — starts or stops the anti-theft alarm</li>
     * </ul>
     * <p>After every handled broadcast the unplug state is checked.</p>
     */
    private BroadcastReceiver batteryReceiver;

    /** Initialises default field values and creates the {@link #batteryReceiver}. */
    public BatteryDoctorService() {
        keepAliveProcesses = new ArrayList<>();
        serviceMode = 1;
        antiTheftRunning = false;
        savedVolume = 0;
        flashIntervalMillis = 100;
        lastPlugState = 0;
        chargeTimeRemainingMillis = -1L;
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent evt) {
                // Broadcasts can arrive after the service context is gone; without a context,
                // every handler below would fail.
                if (ctx == null || evt == null || evt.getAction() == null
                        || getApplicationContext() == null) return;

                try {
                    String action = evt.getAction();
                    int eventId;
                    switch (action) {
                        case Intent.ACTION_BATTERY_CHANGED:
                            eventId = 0;
                            break;
                        case "BATTERY_DOCTOR_TOOLBAR_NOTIFICATION_UPDATE":
                            eventId = 1;
                            break;
                        case "BATTERY_DOCTOR_TOOLBAR_NOTIFICATION_SCHEDULE_NOTICE":
                            eventId = 2;
                            break;
                        case Intent.ACTION_SCREEN_OFF:
                            eventId = 3;
                            break;
                        case "BROADCAST_ANTI_THEFT":
                            eventId = 4;
                            break;
                        case Intent.ACTION_USER_PRESENT:
                            eventId = 5;
                            break;
                        default:
                            eventId = -1;
                            break;
                    }

                    switch (eventId) {
                        case 0: // battery state snapshot
                            // These AppConstants fields are global state read by the notification
                            // builders and handleUnplugState(). They must be set before anything
                            // below uses them.
                            AppConstants.selectedCount = evt.getIntExtra("plugged", -1);
                            AppConstants.scanProgress = evt.getIntExtra("level", 0);
                            // The battery extra is reported in tenths of a degree Celsius; for
                            // example, 312 becomes 31.2.
                            AppConstants.progressRatio = ((float) evt.getIntExtra("temperature", 0)) / 10.0f;
                            AppConstants.totalCount = evt.getIntExtra("status", -1);

                            if (Build.VERSION.SDK_INT >= 28) {
                                if (batteryManager == null) {
                                    batteryManager = (BatteryManager) getSystemService(Context.BATTERY_SERVICE);
                                }
                                // The value is -1 when the platform has no estimate.
                                // applyBatteryStatusViews() then falls back to its own per-percent
                                // estimate.
                                chargeTimeRemainingMillis = batteryManager.computeChargeTimeRemaining();
                            }

                            // One of the two foreground notifications is refreshed on every
                            // battery tick, which keeps the service in the foreground whichever
                            // toolbar setting is active.
                            if (settings.getBoolean("COLUMN_ENABLE_NOTIFY_TOOLBAR")) {
                                showForegroundNotification();
                            } else {
                                startForegroundIfNeeded();
                            }

                            recordBatteryHistory(ctx, AppConstants.scanProgress, AppConstants.totalCount);

                            // A fast-charge episode begins on the first plugged-in broadcast below
                            // 100%. The RUNNING flag stops this block from re-entering until
                            // unplugging clears it.
                            if (AppConstants.selectedCount != 0
                                    && !settings.getBoolean("COLUMN_BATTERY_FAST_CHARGE_RUNNING")
                                    && AppConstants.scanProgress < 100) {
                                // When the app is in the foreground, both flags are marked as
                                // handled, so neither the activity nor the notification appears
                                // later in the same session.
                                if (!isAppInBackground()) {
                                    settings.updateBooleanSetting("COLUMN_FAST_CHARGE_NOTIFY_SHOW", true);
                                    settings.updateBooleanSetting("COLUMN_BATTERY_FAST_CHARGE_RUNNING", true);
                                }
                                if (isAppInBackground() && settings.getBoolean("COLUMN_ENABLE_FAST_CHARGE")) {
                                    settings.updateBooleanSetting("COLUMN_BATTERY_FAST_CHARGE_RUNNING", true);
                                    showFastChargeNotice();
                                } else if (isAppInBackground()
                                        && !settings.getBoolean("COLUMN_FAST_CHARGE_NOTIFY_SHOW")) {
                                    settings.updateBooleanSetting("COLUMN_FAST_CHARGE_NOTIFY_SHOW", true);
                                    showNotification(1091, R.drawable.fast_charge_notify,
                                            R.drawable.shape_bg_notify_fast_charge, R.drawable.fast_charge_notify,
                                            getString(R.string.fast_charging),
                                            getString(R.string.new_charge_faster_now_content), 1);
                                }
                            } else if (AppConstants.selectedCount == 0) {
                                cancelNotification(1091);
                                settings.updateBooleanSetting("COLUMN_FAST_CHARGE_NOTIFY_SHOW", false);
                                settings.updateBooleanSetting("COLUMN_BATTERY_FAST_CHARGE_RUNNING", false);
                            }

                            // Minimum 10 minutes between consecutive background-process-kill passes
                            if (settings.getBoolean("COLUMN_BATTERY_FAST_CHARGE_RUNNING")
                                    && System.currentTimeMillis() - lastAutoKillMillis > 600_000L) {
                                lastAutoKillMillis = System.currentTimeMillis();
                                startAutoKill();
                            }

                            int saverLevel = settings.getInt("COLUMN_BATTERY_SAVER_LEVEL");
                            // This is triggered only on battery power at or below the configured
                            // level, and at most once per discharge. The RUNNING flag is cleared
                            // only when a charger is connected.
                            if (AppConstants.selectedCount == 0
                                    && AppConstants.scanProgress <= saverLevel
                                    && !settings.getBoolean("COLUMN_BATTERY_SAVER_RUNNING")
                                    && settings.getBoolean("COLUMN_ENABLE_BATTERY_SAVER")) {
                                settings.updateBooleanSetting("COLUMN_BATTERY_SAVER_NOTIFY_SHOW", true);
                                settings.updateBooleanSetting("COLUMN_BATTERY_SAVER_RUNNING", true);
                                applyBatterySaverSchedule();
                            } else if (AppConstants.selectedCount == 0
                                    && !settings.getBoolean("COLUMN_BATTERY_SAVER_NOTIFY_SHOW")
                                    && AppConstants.scanProgress <= saverLevel) {
                                settings.updateBooleanSetting("COLUMN_BATTERY_SAVER_NOTIFY_SHOW", true);
                                showNotification(1092, R.drawable.icon_notify_battery_low,
                                        R.drawable.shape_bg_notify_battery_low, R.drawable.icon_notify_low,
                                        getString(R.string.bd_save_your_battery_now),
                                        getString(R.string.touch_for_extend_battery_life), 2);
                            } else if (AppConstants.selectedCount != 0) {
                                cancelNotification(1092);
                                settings.updateBooleanSetting("COLUMN_BATTERY_SAVER_NOTIFY_SHOW", false);
                                settings.updateBooleanSetting("COLUMN_BATTERY_SAVER_RUNNING", false);
                            }

                            // Minimum 10 minutes between kill passes while the saver runs too.
                            if (settings.getBoolean("COLUMN_BATTERY_SAVER_RUNNING")
                                    && System.currentTimeMillis() - lastAutoKillMillis > 600_000L) {
                                lastAutoKillMillis = System.currentTimeMillis();
                                startAutoKill();
                            }

                            // NEW_VALUE_12 stores the battery level for the charge alert while charging;
                            // values below 50 are reset to 100.
                            int fullRemindLevel = 100;
                            // Off the charger, the level stays at 100. This disables the
                            // custom-level alert and lets the battery-full sound play.
                            if (AppConstants.selectedCount > 0) {
                                fullRemindLevel = chargingHistory.getInt("NEW_VALUE_12");
                                // Stored levels under 50 are replaced with 100, which turns the
                                // custom-level alert off. For example, 30 becomes 100 and 80 stays
                                // 80.
                                if (fullRemindLevel < 50) {
                                    chargingHistory.putInt("NEW_VALUE_12", 100);
                                    fullRemindLevel = 100;
                                }
                            }

                            // Status 5 is BATTERY_STATUS_FULL. The NOTIFY_SHOW flag limits this to
                            // one notification until the level drops or the charger is removed.
                            if (AppConstants.totalCount == 5
                                    && !settings.getBoolean("COLUMN_BATTERY_FULL_NOTIFY_SHOW")) {
                                settings.updateBooleanSetting("COLUMN_BATTERY_FULL_NOTIFY_SHOW", true);
                                showNotification(1093, R.drawable.icon_notify_full,
                                        R.drawable.shape_bg_notify_fast_charge, R.drawable.icon_notify_full,
                                        getString(R.string.du_charging_complete),
                                        getString(R.string.du_charging_end), 3);
                                // The full-charge sound plays only when no custom level below 100
                                // is in use; otherwise the block below handles the sound.
                                if (settings.getBoolean("COLUMN_BATTERY_FULL_REMIND") && fullRemindLevel == 100) {
                                    playFullChargeAlert();
                                }
                            }

                            if (AppConstants.scanProgress < 100 || AppConstants.selectedCount == 0) {
                                cancelNotification(1093);
                                settings.updateBooleanSetting("COLUMN_BATTERY_FULL_NOTIFY_SHOW", false);
                            }

                            // The custom-level alert: for example, with a level of 80, it fires at
                            // 80% and above while plugged in, throttled by the 5-minute gate.
                            if (AppConstants.selectedCount > 0
                                    && settings.getBoolean("COLUMN_BATTERY_FULL_REMIND")
                                    && AppConstants.scanProgress >= fullRemindLevel
                                    && fullRemindLevel < 100) {
                                // The level notification uses the same 5-minute window as
                                // playFullChargeAlert(). The check comes first because the
                                // playFullChargeAlert() call below resets lastAlertMillis. With
                                // this order, the notification and the sound fire together once
                                // per window.
                                if (System.currentTimeMillis() - lastAlertMillis >= 300_000L) {
                                    String levelLabel = getString(R.string.battery_level) + ": "
                                            + String.format(Locale.getDefault(), "%d%%", AppConstants.scanProgress);
                                    showNotification(1098, R.drawable.icon_notify_full,
                                            R.drawable.shape_bg_notify_fast_charge, R.drawable.icon_notify_full,
                                            levelLabel, getString(R.string.du_charging_end), 3);
                                }
                                playFullChargeAlert();
                            }

                            if (AppConstants.selectedCount <= 0) {
                                // Unplugging clears the cooldown so the next charging session can
                                // alert at once instead of waiting out the previous session's 5
                                // minutes.
                                lastAlertMillis = 0L;
                            }

                            // Hysteresis: the alert is shown at 80% or above and cleared only at
                            // 75% or below, so usage around 78% neither repeats nor clears it.
                            if (AppUtils.getMemoryUsagePercent(ctx) >= 80
                                    && !settings.getBoolean("COLUMN_MEMORY_HIGH_NOTIFY_SHOW")) {
                                settings.updateBooleanSetting("COLUMN_MEMORY_HIGH_NOTIFY_SHOW", true);
                                showNotification(1094, R.drawable.ic_speed,
                                        R.drawable.shape_bg_notify_battery_low, R.drawable.ic_speed,
                                        getString(R.string.new_memory_usage_high),
                                        getString(R.string.new_memory_usage_high_content), 4);
                            } else if (AppUtils.getMemoryUsagePercent(ctx) <= 75) {
                                cancelNotification(1094);
                                settings.updateBooleanSetting("COLUMN_MEMORY_HIGH_NOTIFY_SHOW", false);
                            }

                            float cpuTemp = AppUtils.getAdjustedTemperature(
                                    false, AppConstants.progressRatio);
                            // Hysteresis between 65 and 60 °C, the same pattern as the memory
                            // alert; values in (60, 65] leave the current state unchanged.
                            if (cpuTemp > 65.0f
                                    && !settings.getBoolean("COLUMN_CPU_HIGH_NOTIFY_SHOW")) {
                                settings.updateBooleanSetting("COLUMN_CPU_HIGH_NOTIFY_SHOW", true);
                                showNotification(1095, R.drawable.icon_notify_temp_high,
                                        R.drawable.shape_bg_notify_battery_low, R.drawable.icon_notify_cpu_high,
                                        getString(R.string.pc_cpu_temp_too_high),
                                        getString(R.string.bd_temp_reminder_notify_content), 5);
                            } else if (cpuTemp <= 60.0f) {
                                cancelNotification(1095);
                                settings.updateBooleanSetting("COLUMN_CPU_HIGH_NOTIFY_SHOW", false);
                            }

                            // NEW_VALUE_00 gates the sampling of CPU and temperature history; when
                            // it is unset, no samples are recorded.
                            if (chargingHistory.getBoolean("NEW_VALUE_00")) {
                                scheduleTempSample(cpuTemp);
                            }
                            break;

                        case 1: // toolbar notification toggle from settings
                            int notifUpdateMode = evt.getIntExtra(
                                    "BATTERY_DOCTOR_TOOLBAR_NOTIFICATION_UPDATE_MODE", 0);
                            // Mode 0 refreshes the flash icon state and redraws the toolbar; mode
                            // 1 removes the toolbar notification and falls back to the minimal
                            // foreground one.
                            if (notifUpdateMode == 0) {
                                flashOn = evt.getBooleanExtra("BATTERY_DOCTOR_TOOLBAR_NOTIFICATION_FLASH_ON", flashOn);
                                if (settings.getBoolean("COLUMN_ENABLE_NOTIFY_TOOLBAR")) {
                                    showForegroundNotification();
                                }
                            } else if (notifUpdateMode == 1) {
                                // The foreground state must be re-entered right after stopping it.
                                // startForegroundIfNeeded() does this on API 26 and above.
                                stopForegroundNotification(1000);
                                startForegroundIfNeeded();
                            }
                            break;

                        case 2: // schedule notice broadcast
                            showNotification(1097, R.drawable.ic_battery_save,
                                    R.drawable.bg_btn_setting_enable, R.drawable.ic_battery_save,
                                    getString(R.string.bd_smart_saving),
                                    getString(R.string.schedule_details_notice), 7);
                            showToast(getString(R.string.schedule_details_notice));
                            break;

                        case 3: // screen off
                            phoneUnlocked = false;
                            if (settings.getBoolean("COLUMN_AUTO_KILL_WHEN_SCREEN_OFF")) {
                                startAutoKill();
                            }
                            break;

                        case 4: // anti-theft start / stop
                            // A missing extra counts as start, so the broadcast must carry false
                            // to stop the alarm.
                            if (evt.getBooleanExtra("BROADCAST_ANTI_THEFT_START", true)) {
                                // The RUNNING flag is written before the alarm starts, so
                                // handleUnplugState() at the end of this call already sees it and
                                // opens the activity in mode 4 when the phone is unlocked.
                                settings.updateBooleanSetting("COLUMN_ANTI_THEFT_RUNNING", true);
                                startAntiTheft();
                            } else {
                                settings.updateBooleanSetting("COLUMN_ANTI_THEFT_RUNNING", false);
                                cancelNotification(1096);
                                stopAntiTheft();
                            }
                            break;

                        case 5: // user unlocked the phone
                            phoneUnlocked = true;
                            break;
                    }

                    // This runs after every recognised or unrecognised action, including SCREEN_ON
                    // (registered but mapped to -1). The unplug edge can therefore be seen from
                    // any broadcast, not only from BATTERY_CHANGED.
                    handleUnplugState();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        lastCpuSample = "";
        lastAlertMillis = 0L;
    }

    /**
     * Detects the transition from charging to disconnected and manages the anti-theft
     * side-effects.
     *
     * <p>When the plug state becomes zero while {@code lastPlugState} was non-zero and
     * {@link #unplugRemindSent} is still false, anti-theft is enabled and neither its activity
     * nor the alarm is running, {@link AntiTheftActivity} is started in mode 0 and
     * notification 1096 is shown.</p>
     * <p>When the phone is unlocked ({@link #phoneUnlocked} = true) while anti-theft is
     * running and its activity is not, {@link AntiTheftActivity} is started in mode 4.</p>
     */
    private void handleUnplugState() {
        // This is a falling-edge check: charging on the previous broadcast (non-zero) and
        // unplugged now (zero). lastPlugState is updated only after this check, so the comparison
        // is against the previous broadcast.
        if (AppConstants.selectedCount == 0 && lastPlugState != 0) {
            if (!unplugRemindSent
                    && settings.getBoolean("COLUMN_ANTI_THEFT_ENABLE")
                    && !settings.getBoolean("COLUMN_ANTI_THEFT_ACTIVITY_RUNNING")
                    && !settings.getBoolean("COLUMN_ANTI_THEFT_RUNNING")) {
                startAntiTheftActivity(0);
                showNotification(1096, R.drawable.icon_vibration,
                        R.drawable.shape_bg_notify_battery_low, R.drawable.icon_vibration,
                        getString(R.string.new_unplug_remind),
                        getString(R.string.enter_pass), 6);
            }
            // This is set even when the alarm conditions fail. Repeated unplugged broadcasts then
            // cannot start the anti-theft activity again until the plug state changes.
            unplugRemindSent = true;
        } else {
            // Reset on any broadcast that is not a fresh unplug, so the next unplug is detected
            // again.
            unplugRemindSent = false;
        }
        lastPlugState = AppConstants.selectedCount;

        // This runs on every handled broadcast, not only USER_PRESENT. While the alarm runs and
        // the phone is unlocked, each battery tick reopens the activity in mode 4 if it is not
        // already showing.
        if (phoneUnlocked && settings.getBoolean("COLUMN_ANTI_THEFT_RUNNING")) {
            if (!settings.getBoolean("COLUMN_ANTI_THEFT_ACTIVITY_RUNNING")) {
                startAntiTheftActivity(4);
            }
        }
    }

    /**
     * Builds and returns the toolbar {@link Notification}.
     *
     * <p>The layout is selected based on {@code COLUMN_NOTIFICATION_TYPE}:</p>
     * <ul>
     *   <li>Type 1: RAM usage and CPU temperature style ({@link #applyRamCpuViews}).</li>
     *   <li>Any other value: battery status style ({@link #applyBatteryStatusViews}).</li>
     * </ul>
     *
     * <p>The small icon is a numbered drawable picked by {@code COLUMN_NOTIFICATION_ICON_TYPE}:
     * the memory usage percentage for type 1, the battery level otherwise.</p>
     *
     * @return the constructed Notification object, or null if an exception occurs
     */
    private Notification buildServiceNotification() {
        try {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "BatteryDoctor").setOngoing(true);
            builder.setPriority(2);
            builder.setGroup(getString(R.string.app_name));

            if (settings.getInt("COLUMN_NOTIFICATION_ICON_TYPE") != 1) {
                // The small icon id is the base id plus the current percentage (0–100), so a
                // separate drawable must exist for each value.
                builder.setSmallIcon(AppConstants.scanProgress + 2131231249);
            } else {
                // The same offset is used with the memory usage percentage, which must stay within
                // the same 0–100 range.
                builder.setSmallIcon(AppUtils.getMemoryUsagePercent(appContext) + 2131231249);
            }

            if (settings.getInt("COLUMN_NOTIFICATION_TYPE") != 1) {
                applyBatteryStatusViews(builder);
            } else {
                applyRamCpuViews(builder);
            }
            return builder.build();
        } catch (Exception e) {
            e.printStackTrace();
            // A null result reaches startForeground() in showForegroundNotification(); the catch
            // only prevents a crash while building.
            return null;
        }
    }

    /**
     * Builds and returns the minimal foreground-service {@link Notification} used when the
     * toolbar notification is disabled.
     *
     * <p>The RemoteViews layout differs by API level:</p>
     * <ul>
     *   <li>SDK_INT > 30 — {@code R.layout.view_notification_foreground_12} is used both as
     *       content and as big content view.</li>
     *   <li>SDK_INT ≤ 30 — {@code R.layout.view_notification_foreground} is the sole
     *       content view.</li>
     * </ul>
     *
     * <p>A "Settings" button (R.id.btn_setting) opens {@link ActivitySettings}; tapping the
     * notification body opens {@link ActivityBatteryDoctor}.</p>
     *
     * @return the constructed Notification object, or null if an exception occurs
     */
    private Notification buildForegroundNotification() {
        try {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "Foreground").setOngoing(true);
            builder.setPriority(2);
            builder.setSmallIcon(R.drawable.icon_notify_battery_full);

            RemoteViews collapsedView = new RemoteViews(getPackageName(),
                    R.layout.view_notification_foreground_12);

            RemoteViews expandedView;
            // Above API 30 (Android 12 and later), the collapsed and expanded views are both set;
            // older versions get a single content view.
            if (Build.VERSION.SDK_INT > 30) {
                expandedView = new RemoteViews(getPackageName(),
                        R.layout.view_notification_foreground_12);
            } else {
                expandedView = new RemoteViews(getPackageName(),
                        R.layout.view_notification_foreground);
            }

            // FLAG_IMMUTABLE is available from API 23 and is required for PendingIntents on API 31
            // and above.
            int pendingIntentFlags = Build.VERSION.SDK_INT >= 23
                    ? PendingIntent.FLAG_IMMUTABLE : 0;

            Intent settingsIntent = new Intent(this, ActivitySettings.class);
            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Request code 0 with the same component but different extras: PendingIntent equality
            // ignores extras, so intents for the same activity share one PendingIntent.
            PendingIntent settingsPending = PendingIntent.getActivity(
                    this, 0, settingsIntent, pendingIntentFlags);

            expandedView.setOnClickPendingIntent(R.id.btn_setting, settingsPending);
            collapsedView.setOnClickPendingIntent(R.id.btn_setting, settingsPending);

            Intent mainIntent = new Intent(this, ActivityBatteryDoctor.class);
            PendingIntent mainPending = PendingIntent.getActivity(
                    this, 0, mainIntent, pendingIntentFlags);
            builder.setContentIntent(mainPending);

            if (Build.VERSION.SDK_INT > 30) {
                builder.setContent(collapsedView);
                builder.setCustomBigContentView(expandedView);
            } else {
                builder.setContent(expandedView);
            }
            return builder.build();
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Builds and posts a generic notification with a custom layout and PendingIntent target.
     *
     * <p>The {@code actionType} integer selects which Activity to launch on notification tap:</p>
     * <ul>
     *   <li>{@code 1} — fast-charge mode → {@link ActivitySmartCharging} (with ads)</li>
     *   <li>{@code 2 or 3} — battery-low / battery-full → {@link ActivityPowerSaver},
     *       auto-cancel</li>
     *   <li>{@code 4} — memory high → {@link ActivityDeviceInformation}</li>
     *   <li>{@code 5} — CPU hot → {@link ActivityCPUInformation}</li>
     *   <li>{@code 6} — anti-theft unplug → {@link AntiTheftActivity} with
     *       {@code EXTRA_MODE} = 4, ongoing</li>
     *   <li>{@code 7 or 8} — scheduled power saving → {@link ActivityPowerSaver},
     *       ongoing and auto-cancel</li>
     *   <li>{@code 9} — charge history → {@link ActivityBatteryUsage}</li>
     *   <li>any other value — no Activity</li>
     * </ul>
     *
     * <p>When notification id 1099 is used, the charging-history part of the layout is shown
     * instead of the content text, with a level-range label ({@code "START% ~ END%"}) and the
     * total charge time (from {@link BatteryDatabase}).</p>
     *
     * @param notifId numeric notification id
     * @param smallIcon status-bar small icon resource id
     * @param bgIconResId background image resource id for {@code bg_icon} layout element
     * @param titleIconRes {@code notification_one_icon_app} resource id
     * @param title notification title text
     * @param content notification body text
     * @param actionType action type index used to select the target Activity (see above)
     */
    private void showNotification(int notifId, int smallIcon, int bgIconResId,
                                  int titleIconRes, String title, String content,
                                  int actionType) {
        NotificationManager notifManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                this, "BatteryDoctor");
        builder.setSmallIcon(smallIcon);
        builder.setGroup(getString(R.string.app_name) + "BatteryDoctor");

        RemoteViews collapsedView = new RemoteViews(getPackageName(),
                R.layout.view_notification_normal_12);
        RemoteViews expandedView;

        if (Build.VERSION.SDK_INT > 30) {
            expandedView = new RemoteViews(getPackageName(),
                    R.layout.view_notification_normal_12_big);
        } else {
            expandedView = new RemoteViews(getPackageName(),
                    R.layout.view_notification_normal);
        }

        // Notification id 1099 switches to the charging-history layout
        if (notifId == 1099) {
            expandedView.setViewVisibility(R.id.tv_notify_content, View.GONE);
            expandedView.setViewVisibility(R.id.view_charging_history, View.VISIBLE);
            collapsedView.setViewVisibility(R.id.tv_notify_content, View.GONE);
            collapsedView.setViewVisibility(R.id.view_charging_history, View.VISIBLE);

            int chargeStart = chargingHistory.getInt("KEY_CHARGING_START_LEVEL");
            int chargeEnd = chargingHistory.getInt("KEY_CHARGING_END_LEVEL");
            // For example, a start of 20 and an end of 85 give "20% ~ 85%".
            String levelRange = String.format(Locale.getDefault(), "%d%% ~ %d%%", chargeStart, chargeEnd);
            String totalTime = AppUtils.formatDuration(chargingHistory.getLong("KEY_CHARGING_TIME_TOTAL"));
            expandedView.setTextViewText(R.id.tv_charge_quantity, levelRange);
            expandedView.setTextViewText(R.id.tv_charge_time, totalTime);
            collapsedView.setTextViewText(R.id.tv_charge_quantity, levelRange);
            collapsedView.setTextViewText(R.id.tv_charge_time, totalTime);
        } else {
            expandedView.setViewVisibility(R.id.tv_notify_content, View.VISIBLE);
            expandedView.setViewVisibility(R.id.view_charging_history, View.GONE);
            collapsedView.setViewVisibility(R.id.tv_notify_content, View.VISIBLE);
            collapsedView.setViewVisibility(R.id.view_charging_history, View.GONE);
        }

        Intent navIntent = null;

        // Unknown action types leave navIntent as null; the PendingIntent is still created from
        // that value.
        switch (actionType) {
            case 1: // fast-charge mode notice
                navIntent = new Intent(this, ActivitySmartCharging.class);
                navIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                navIntent.putExtra("EXTRA_SHOW_ADMOB_ADS", true);
                builder.setAutoCancel(true);
                break;
            case 2: // battery low / battery full
            case 3:
                navIntent = new Intent(this, ActivityPowerSaver.class);
                builder.setAutoCancel(true);
                break;
            case 4: // memory high
                navIntent = new Intent(this, ActivityDeviceInformation.class);
                builder.setAutoCancel(true);
                break;
            case 5: // CPU hot
                navIntent = new Intent(this, ActivityCPUInformation.class);
                builder.setAutoCancel(true);
                break;
            case 6: // unplug anti-theft remind → AntiTheftActivity with MODE=4
                navIntent = new Intent(this, AntiTheftActivity.class);
                navIntent.putExtra("EXTRA_MODE", 4);
                navIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The unplug reminder is ongoing, so the user cannot swipe it away; it is removed
                // by cancelNotification(1096) when anti-theft stops.
                builder.setOngoing(true);
                break;
            case 7: // smart-saving schedule notice
            case 8:
                navIntent = new Intent(this, ActivityPowerSaver.class);
                navIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                builder.setOngoing(true);
                builder.setAutoCancel(true);
                break;
            case 9: // charge history
                navIntent = new Intent(this, ActivityBatteryUsage.class);
                navIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                builder.setAutoCancel(true);
                break;
        }

        int contentIntentFlags = Build.VERSION.SDK_INT >= 23
                ? PendingIntent.FLAG_IMMUTABLE : 0;
        PendingIntent pendingClick = PendingIntent.getActivity(
                this, 0, navIntent, contentIntentFlags);

        if (Build.VERSION.SDK_INT > 30) {
            builder.setContent(collapsedView);
            builder.setCustomBigContentView(expandedView);
        } else {
            builder.setContent(expandedView);
        }
        builder.setContentIntent(pendingClick);

        expandedView.setImageViewResource(R.id.bg_icon, bgIconResId);
        expandedView.setImageViewResource(R.id.notification_one_icon_app, titleIconRes);
        expandedView.setTextViewText(R.id.tv_notify_title, title);
        expandedView.setTextViewText(R.id.tv_notify_content, content);
        collapsedView.setTextViewText(R.id.tv_notify_title, title);
        collapsedView.setTextViewText(R.id.tv_notify_content, content);

        int themeType = settings.getInt("COLUMN_NOTIFICATION_THEME_TYPE");
        if (themeType == 1) {
            // Light theme: show light background, hide dark background
            expandedView.setViewVisibility(R.id.bg_light, View.VISIBLE);
            expandedView.setViewVisibility(R.id.bg_dark, View.GONE);
            collapsedView.setViewVisibility(R.id.bg_light, View.VISIBLE);
            collapsedView.setViewVisibility(R.id.bg_dark, View.GONE);
        } else if (themeType == 2) {
            // Dark theme: hide light background, show dark background
            expandedView.setViewVisibility(R.id.bg_light, View.GONE);
            expandedView.setViewVisibility(R.id.bg_dark, View.VISIBLE);
            collapsedView.setViewVisibility(R.id.bg_light, View.GONE);
            collapsedView.setViewVisibility(R.id.bg_dark, View.VISIBLE);
        } else {
            // No custom theme: hide both backgrounds
            expandedView.setViewVisibility(R.id.bg_light, View.GONE);
            expandedView.setViewVisibility(R.id.bg_dark, View.GONE);
            collapsedView.setViewVisibility(R.id.bg_light, View.GONE);
            collapsedView.setViewVisibility(R.id.bg_dark, View.GONE);
        }

        // Posting again with the same id replaces the earlier notification, so each id shows at
        // most one notification at a time.
        notifManager.notify(notifId, builder.build());
    }

    /**
     * Populates a notification builder with a battery-status style layout (toolbar style 1).
     *
     * <p>The battery image in the layout is chosen by charging source (AC / USB / wireless or
     * dock / other) or, when not charging, by the remaining charge percentage:</p>
     * <ul>
     *   <li>&gt; 90 % — full battery</li>
     *   <li>&gt; 75 % — 6 bars</li>
     *   <li>&gt; 60 % — 5 bars</li>
     *   <li>&gt; 45 % — 4 bars</li>
     *   <li>&gt; 30 % — 3 bars</li>
     *   <li>&gt; 15 % — 1 bar</li>
     *   <li>otherwise — empty battery</li>
     * </ul>
     *
     * <p>The remaining time is shown as charging complete when full; otherwise it is the
     * hardware estimate on API 28+ while charging, or an estimate from the per-percent value
     * of {@link AppUtils#getCacheSizeLimit}.</p>
     *
     * @param builder the NotificationCompat.Builder to populate (modified in place)
     */
    private void applyBatteryStatusViews(NotificationCompat.Builder builder) {
        int statusIcon;
        // Plug values follow BatteryManager: 1 is AC, 2 is USB, 4 is wireless, and 8 is dock; any
        // other non-zero value gets the generic charging icon.
        if (AppConstants.selectedCount > 0) {
            if (AppConstants.selectedCount == 1) {
                statusIcon = R.drawable.icon_ac;
            } else if (AppConstants.selectedCount == 2) {
                statusIcon = R.drawable.icon_usb;
            } else if (AppConstants.selectedCount == 4 || AppConstants.selectedCount == 8) {
                statusIcon = R.drawable.icon_wireless;
            } else {
                statusIcon = R.drawable.icon_battery_charging;
            }
        } else if (AppConstants.scanProgress > 90) {
            statusIcon = R.drawable.icon_battery_full;
        } else if (AppConstants.scanProgress > 75) {
            statusIcon = R.drawable.icon_battery_6_bar;
        } else if (AppConstants.scanProgress > 60) {
            statusIcon = R.drawable.icon_battery_5_bar;
        } else if (AppConstants.scanProgress > 45) {
            statusIcon = R.drawable.icon_battery_4_bar;
        } else if (AppConstants.scanProgress > 30) {
            statusIcon = R.drawable.icon_battery_3_bar;
        } else if (AppConstants.scanProgress > 15) {
            statusIcon = R.drawable.icon_battery_1_bar;
        } else {
            statusIcon = R.drawable.icon_battery_0_bar;
        }

        // These are also global fields in AppConstants; cacheTimeoutMs is used below as
        // milliseconds per battery percent.
        AppConstants.retryCount = AppUtils.getBatteryCapacity(getApplicationContext());
        AppConstants.cacheTimeoutMs = AppUtils.getCacheSizeLimit(
                AppConstants.selectedCount, AppConstants.retryCount, AppConstants.totalCount == 5);

        String hoursStr;
        String minutesStr;

        if (AppConstants.totalCount == 5) {
            timeLeftLabel = getString(R.string.du_charging_complete);
            hoursStr = String.format(Locale.getDefault(), "%d", 0);
            minutesStr = String.format(Locale.getDefault(), "%d", 0);
        } else {
            if (AppConstants.selectedCount == 0) {
                // Discharging: for example, 60,000 ms per percent × 40% gives 2,400,000 ms, shown
                // as 0 h 40 m.
                timeLeftMillis = AppConstants.cacheTimeoutMs * AppConstants.scanProgress;
                timeLeftLabel = getString(R.string.du_time_left);
                cancelNotification(1091);
            } else if (AppConstants.selectedCount == 1 || AppConstants.selectedCount == 2
                    || AppConstants.selectedCount == 4 || AppConstants.selectedCount == 8) {
                // Charging uses 101 minus the level, so at 100% one percent remains and the
                // estimate never reaches zero before the full status. For example, at 60%: 41 ×
                // per-percent time.
                timeLeftMillis = AppConstants.cacheTimeoutMs * (101 - AppConstants.scanProgress);
                timeLeftLabel = getString(R.string.du_charging_left);
                cancelNotification(1092);
            }

            // The platform estimate wins only while charging, and only when it is available (not
            // -1).
            if (Build.VERSION.SDK_INT >= 28
                    && chargeTimeRemainingMillis >= 0L
                    && AppConstants.selectedCount > 0) {
                hoursStr = String.format(Locale.getDefault(), "%d",
                        chargeTimeRemainingMillis / 3600000L);
                // %2d pads single-digit minutes with a space, not a zero, so 5 minutes becomes "
                // 5".
                minutesStr = String.format(Locale.getDefault(), "%2d",
                        (chargeTimeRemainingMillis % 3600000L) / 60000L);
            } else {
                hoursStr = String.format(Locale.getDefault(), "%d",
                        timeLeftMillis / 3600000L);
                minutesStr = String.format(Locale.getDefault(), "%2d",
                        (timeLeftMillis % 3600000L) / 60000L);
            }
        }

        int pendingIntentFlags = Build.VERSION.SDK_INT >= 23
                ? PendingIntent.FLAG_IMMUTABLE : 0;

        RemoteViews collapsedView = new RemoteViews(getPackageName(),
                R.layout.view_notification_toolbar_style_1_12);

        RemoteViews expandedView;
        if (Build.VERSION.SDK_INT > 30) {
            expandedView = new RemoteViews(getPackageName(),
                    R.layout.view_notification_toolbar_style_1_12_big);
        } else {
            expandedView = new RemoteViews(getPackageName(),
                    R.layout.view_notification_toolbar_style_1);
        }

        Intent homeIntent = new Intent(this, ActivityBatteryDoctor.class);
        PendingIntent pendingHome = PendingIntent.getActivity(
                this, 0, homeIntent, pendingIntentFlags);

        if (Build.VERSION.SDK_INT > 30) {
            builder.setContent(collapsedView);
            builder.setCustomBigContentView(expandedView);
        } else {
            builder.setContent(expandedView);
        }
        builder.setContentIntent(pendingHome);

        // Battery button → launch ActivityPowerSaver
        Intent powerIntent = new Intent(this, ActivityPowerSaver.class);
        powerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingPower = PendingIntent.getActivity(
                this, 0, powerIntent, pendingIntentFlags);
        expandedView.setOnClickPendingIntent(R.id.btn_battery, pendingPower);
        collapsedView.setOnClickPendingIntent(R.id.btn_battery, pendingPower);

        // Clean button → launch ActivityAdvancedCleaning
        Intent cleanIntent = new Intent(this, ActivityAdvancedCleaning.class);
        cleanIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingClean = PendingIntent.getActivity(
                this, 0, cleanIntent, pendingIntentFlags);
        expandedView.setOnClickPendingIntent(R.id.btn_clean, pendingClean);
        collapsedView.setOnClickPendingIntent(R.id.btn_clean, pendingClean);

        expandedView.setImageViewResource(R.id.img_icon_battery, statusIcon);
        expandedView.setTextViewText(R.id.notification_one_time_left, timeLeftLabel);
        expandedView.setTextViewText(R.id.notification_one_time_left_h, hoursStr);
        expandedView.setTextViewText(R.id.notification_one_time_left_m, minutesStr);
        collapsedView.setImageViewResource(R.id.img_icon_battery, statusIcon);
        collapsedView.setTextViewText(R.id.notification_one_time_left, timeLeftLabel);
        collapsedView.setTextViewText(R.id.notification_one_time_left_h, hoursStr);
        collapsedView.setTextViewText(R.id.notification_one_time_left_m, minutesStr);

        int themeType = settings.getInt("COLUMN_NOTIFICATION_THEME_TYPE");
        if (themeType == 1) {
            expandedView.setViewVisibility(R.id.bg_light, View.VISIBLE);
            expandedView.setViewVisibility(R.id.bg_dark, View.GONE);
            collapsedView.setViewVisibility(R.id.bg_light, View.VISIBLE);
            collapsedView.setViewVisibility(R.id.bg_dark, View.GONE);
        } else if (themeType == 2) {
            expandedView.setViewVisibility(R.id.bg_light, View.GONE);
            expandedView.setViewVisibility(R.id.bg_dark, View.VISIBLE);
            collapsedView.setViewVisibility(R.id.bg_light, View.GONE);
            collapsedView.setViewVisibility(R.id.bg_dark, View.VISIBLE);
        } else {
            expandedView.setViewVisibility(R.id.bg_light, View.GONE);
            expandedView.setViewVisibility(R.id.bg_dark, View.GONE);
            collapsedView.setViewVisibility(R.id.bg_light, View.GONE);
            collapsedView.setViewVisibility(R.id.bg_dark, View.GONE);
        }
    }

    /**
     * Populates a notification builder with a RAM + CPU temperature style layout (toolbar style 2).
     *
     * <p>Displays the current RAM usage percentage and CPU temperature with colour coding
     * (deep orange when the threshold is reached, default icon colour otherwise) and wires up
     * tap targets for battery saving, advanced cleaning, device information, and CPU info.</p>
     *
     * <p>RAM text colour switches to {@code color_deep_orange} when usage ≥ 80 %.</p>
     *
     * <p>CPU temperature is computed via {@link AppUtils#getAdjustedTemperature} depending on
     * whether a cool-down ran in the last 5 minutes, and shown in degrees Celsius or Fahrenheit
     * according to {@code COLUMN_TEMP_UNIT_CELSIUS}.</p>
     *
     * <p>The screen-timeout value and a torch toggle button are also rendered on the expanded
     * layout; tapping them sends broadcasts to {@link AppReceiver}.</p>
     *
     * @param builder the NotificationCompat.Builder to populate (modified in place)
     */
    private void applyRamCpuViews(NotificationCompat.Builder builder) {
        RemoteViews collapsedView = new RemoteViews(getPackageName(),
                R.layout.view_notification_toolbar_style_2_12);

        RemoteViews expandedView;
        if (Build.VERSION.SDK_INT > 30) {
            expandedView = new RemoteViews(getPackageName(),
                    R.layout.view_notification_toolbar_style_2_12_big);
        } else {
            expandedView = new RemoteViews(getPackageName(),
                    R.layout.view_notification_toolbar_style_2);
        }

        int pendingIntentFlags = Build.VERSION.SDK_INT >= 23
                ? PendingIntent.FLAG_IMMUTABLE : 0;

        Intent homeIntent = new Intent(this, ActivityBatteryDoctor.class);
        PendingIntent pendingHome = PendingIntent.getActivity(
                this, 0, homeIntent, pendingIntentFlags);

        if (Build.VERSION.SDK_INT > 30) {
            builder.setContent(collapsedView);
            builder.setCustomBigContentView(expandedView);
        } else {
            builder.setContent(expandedView);
        }
        builder.setContentIntent(pendingHome);

        // Battery button → ActivityPowerSaver (can callback)
        Intent powerIntent = new Intent(this, ActivityPowerSaver.class);
        powerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        powerIntent.putExtra("EXTRA_IS_CAN_CALLBACK", true);
        PendingIntent pendingPower = PendingIntent.getActivity(
                this, 0, powerIntent, pendingIntentFlags);
        expandedView.setOnClickPendingIntent(R.id.btn_battery, pendingPower);
        collapsedView.setOnClickPendingIntent(R.id.btn_battery, pendingPower);

        // Clean button → ActivityAdvancedCleaning (can callback)
        Intent cleanIntent = new Intent(this, ActivityAdvancedCleaning.class);
        cleanIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        cleanIntent.putExtra("EXTRA_IS_CAN_CALLBACK", true);
        PendingIntent pendingClean = PendingIntent.getActivity(
                this, 0, cleanIntent, pendingIntentFlags);
        expandedView.setOnClickPendingIntent(R.id.btn_clean, pendingClean);
        collapsedView.setOnClickPendingIntent(R.id.btn_clean, pendingClean);

        // RAM button → ActivityDeviceInformation
        Intent ramIntent = new Intent(this, ActivityDeviceInformation.class);
        ramIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingRam = PendingIntent.getActivity(
                this, 0, ramIntent, pendingIntentFlags);
        expandedView.setOnClickPendingIntent(R.id.btn_ram, pendingRam);
        collapsedView.setOnClickPendingIntent(R.id.btn_ram, pendingRam);

        // RAM percentage display
        int ramPercent = AppUtils.getMemoryUsagePercent(getApplicationContext());
        String ramText = String.format(Locale.getDefault(), "%d%%", ramPercent);
        expandedView.setTextViewText(R.id.tv_ram, ramText);
        collapsedView.setTextViewText(R.id.tv_ram, ramText);

        // RAM colour: deep-orange when ≥ 80 %, default icon colour otherwise
        if (ramPercent >= 80) {
            expandedView.setTextColor(R.id.tv_ram, getResources().getColor(R.color.color_deep_orange));
            collapsedView.setTextColor(R.id.tv_ram, getResources().getColor(R.color.color_deep_orange));
        } else {
            expandedView.setTextColor(R.id.tv_ram, getResources().getColor(R.color.color_icon));
            collapsedView.setTextColor(R.id.tv_ram, getResources().getColor(R.color.color_icon));
        }

        // CPU button → ActivityCPUInformation
        Intent cpuIntent = new Intent(this, ActivityCPUInformation.class);
        cpuIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingCpu = PendingIntent.getActivity(
                this, 0, cpuIntent, pendingIntentFlags);
        expandedView.setOnClickPendingIntent(R.id.btn_cpu, pendingCpu);
        collapsedView.setOnClickPendingIntent(R.id.btn_cpu, pendingCpu);

        // CPU temperature display
        boolean recentCooldown = System.currentTimeMillis() - settings.getLong("COLUMN_TIME_DELAY_COOL_DOWN") < 300_000L;
        float cpuTemp = AppUtils.getAdjustedTemperature(recentCooldown, AppConstants.progressRatio);
        if (settings.getBoolean("COLUMN_TEMP_UNIT_CELSIUS")) {
            String tempCelsius = String.format(Locale.getDefault(), "%d\u00b0C", (int) cpuTemp);
            expandedView.setTextViewText(R.id.tv_cpu, tempCelsius);
            collapsedView.setTextViewText(R.id.tv_cpu, tempCelsius);
        } else {
            // Convert Celsius → Fahrenheit: F = C × 1.8 + 32
            String tempFahrenheit = String.format(Locale.getDefault(), "%d\u00b0F",
                    (int) (((double) cpuTemp) * 1.8d + 32.0d));
            expandedView.setTextViewText(R.id.tv_cpu, tempFahrenheit);
            collapsedView.setTextViewText(R.id.tv_cpu, tempFahrenheit);
        }

        // The colour threshold is the same 65 °C used for the hot-CPU notification, and it is
        // always checked in Celsius.
        if (cpuTemp > 65.0f) {
            expandedView.setTextColor(R.id.tv_cpu, getResources().getColor(R.color.color_deep_orange));
            collapsedView.setTextColor(R.id.tv_cpu, getResources().getColor(R.color.color_deep_orange));
        } else {
            expandedView.setTextColor(R.id.tv_cpu, getResources().getColor(R.color.color_icon));
            collapsedView.setTextColor(R.id.tv_cpu, getResources().getColor(R.color.color_icon));
        }

        // Time-out button → broadcast BATTERY_DOCTOR_TIME_OUT
        Intent timeOutIntent = new Intent(this, AppReceiver.class);
        timeOutIntent.setAction("BATTERY_DOCTOR_TIME_OUT");
        PendingIntent pendingTimeOut = PendingIntent.getBroadcast(
                this, 0, timeOutIntent, pendingIntentFlags);
        expandedView.setOnClickPendingIntent(R.id.btn_time_out, pendingTimeOut);

        // Time-out text label
        String timeOutText;
        // The values are screen-off timeouts in milliseconds; any value not listed, including
        // 15,000, is shown as "15s".
        switch (batterySaverConfig.getScreenOffTimeout()) {
            case 1800000:
                timeOutText = "30m";
                break;
            case 30000:
                timeOutText = "30s";
                break;
            case 60000:
                timeOutText = "1m";
                break;
            case 120000:
                timeOutText = "2m";
                break;
            case 300000:
                timeOutText = "5m";
                break;
            case 600000:
                timeOutText = "10m";
                break;
            default:
                timeOutText = "15s";
                break;
        }
        expandedView.setTextViewText(R.id.tv_time_out, timeOutText);

        // Flashlight button → broadcast BATTERY_DOCTOR_FLASHLIGHT
        if (flashOn) {
            expandedView.setImageViewResource(R.id.img_flash_light, R.drawable.icon_flashlight_on);
        } else {
            expandedView.setImageViewResource(R.id.img_flash_light, R.drawable.icon_flashlight);
        }
        Intent flashIntent = new Intent(this, AppReceiver.class);
        flashIntent.setAction("BATTERY_DOCTOR_FLASHLIGHT");
        PendingIntent pendingFlash = PendingIntent.getBroadcast(
                this, 0, flashIntent, pendingIntentFlags);
        expandedView.setOnClickPendingIntent(R.id.btn_flash_light, pendingFlash);

        // Theme handling
        int themeType = settings.getInt("COLUMN_NOTIFICATION_THEME_TYPE");
        if (themeType == 1) {
            expandedView.setViewVisibility(R.id.bg_light, View.VISIBLE);
            expandedView.setViewVisibility(R.id.bg_dark, View.GONE);
            collapsedView.setViewVisibility(R.id.bg_light, View.VISIBLE);
            collapsedView.setViewVisibility(R.id.bg_dark, View.GONE);
        } else if (themeType == 2) {
            expandedView.setViewVisibility(R.id.bg_light, View.GONE);
            expandedView.setViewVisibility(R.id.bg_dark, View.VISIBLE);
            collapsedView.setViewVisibility(R.id.bg_light, View.GONE);
            collapsedView.setViewVisibility(R.id.bg_dark, View.VISIBLE);
        } else {
            expandedView.setViewVisibility(R.id.bg_light, View.GONE);
            expandedView.setViewVisibility(R.id.bg_dark, View.GONE);
            collapsedView.setViewVisibility(R.id.bg_light, View.GONE);
            collapsedView.setViewVisibility(R.id.bg_dark, View.GONE);
        }
    }

    /**
     * Completion listener of the alert tone: stops playback and restores the media volume.
     *
     * @param player the {@link MediaPlayer} that just finished playback
     */
    private void onSoundCompleted(MediaPlayer player) {
        stopAlertSound();
    }

    /**
     * Appends the CPU usage change since {@link #lastCpuSample} to {@link #temperatureHistory}
     * and the given temperature to {@link #batteryHistory}.
     *
     * <p>The CPU value comes from {@link CpuMonitor#getSampleDelta}; when it is negative
     * {@link CpuMonitor#getDefaultSample()} is used instead.</p>
     *
     * <p>An empty store is first filled with 30 zeros; each new value then replaces the
     * oldest one.</p>
     *
     * @param temperature the temperature captured when this sample was scheduled
     */
    private void recordTempSample(float temperature) {
        try {
            String currentSample = CpuMonitor.readCurrentSample();
            float cpuDelta = CpuMonitor.getSampleDelta(lastCpuSample, currentSample);
            // A negative delta (for example, with no earlier sample, when lastCpuSample is empty)
            // is replaced by the default sample.
            if (cpuDelta < 0.0f) {
                cpuDelta = CpuMonitor.getDefaultSample();
            }

            List<Double> cpuHistory = temperatureHistory.getCpuUsages();
            // On first use, each history is filled to 30 entries so that the trimOldRecords() and
            // insert pair below keeps a fixed window of 30 values.
            if (cpuHistory.size() == 0) {
                // Pre-fill with 30 zeros
                for (int i = 0; i < 30; i++) {
                    temperatureHistory.insertCpuUsage(0.0d);
                }
                // Only the list returned earlier is cleared; the stored values that were just
                // added stay in place.
                cpuHistory.clear();
            }

            List<Double> batteryHistoryList = batteryHistory.getTemperatures();
            if (batteryHistoryList.size() == 0) {
                // Same pre-fill for the temperature values
                for (int i = 0; i < 30; i++) {
                    batteryHistory.insertTemperature(0.0d);
                }
                batteryHistoryList.clear();
            }

            // Removing before adding keeps the length at 30: the oldest sample drops out and the
            // newest is appended.
            temperatureHistory.trimOldRecords();
            temperatureHistory.insertCpuUsage(cpuDelta);

            batteryHistory.trimOldRecords();
            batteryHistory.insertTemperature(temperature);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Launches {@link AntiTheftActivity} with the specified mode.
     *
     * @param mode mode constant forwarded as {@code "EXTRA_MODE"} intent extra
     */
    private void startAntiTheftActivity(int mode) {
        try {
            Intent activityIntent = new Intent(this, AntiTheftActivity.class);
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activityIntent.putExtra("EXTRA_MODE", mode);
            startActivity(activityIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the anti-theft configuration string from settings and splits it on underscores.
     *
     * <p>Index 1 = volume level (0–100), index 2 = vibrate flag ("ON"/other), index 3 =
     * flash-strobe flag ("ON"/other), index 4 = flash interval factor.</p>
     */
    private void loadAntiTheftSettings() {
        this.antiTheftSettings = null;
        // The setting is a string separated by underscores; index 0 is not read by this class. For
        // example, "x_60_ON_OFF_5" gives 60% volume, vibration on, no strobe and a factor of 5.
        this.antiTheftSettings = settings.getString("COLUMN_ANTI_THEFT_SETTING_VALUE").split("_");
    }

    /**
     * Plays an OGG alert tone at maximum volume for battery-full events.
     *
     * <p>The alert does not repeat within 5 minutes of the previous one, and any currently
     * playing alert is stopped first.</p>
     *
     * <p>The stream volume is saved, raised to the maximum, and restored when the track
     * finishes via {@link #onSoundCompleted(MediaPlayer)}. A short vibration
     * ({@code vibrate(300 ms)}) is also triggered.</p>
     *
     * <p>Any {@link Exception} is caught and printed — the method never throws.</p>
     */
    private void playFullChargeAlert() {
        // The 5-minute gate applies to every caller, so the battery-full alert and the level alert
        // share one cooldown. lastAlertMillis is set before any playback starts, so a failed
        // playback still blocks the next attempt for 5 minutes.
        if (System.currentTimeMillis() - lastAlertMillis < 300_000L) return;
        lastAlertMillis = System.currentTimeMillis();
        try {
            // The player field is shared with the anti-theft alarm, so starting this alert stops
            // any alarm sound that is already playing.
            if (this.player != null) {
                this.player.stop();
                this.player.release();
                this.player = null;
            }
            this.audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // The current volume is saved so that
            // stopAlertSound() can restore it when playback ends.
            this.savedVolume = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (this.audioManager != null) {
                int maxVolume = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
            }
            this.player = new MediaPlayer();
            AssetFileDescriptor descriptor = getAssets().openFd("soft-bells.ogg");
            this.player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            // The completion listener restores the volume; setLooping(false) is what lets
            // completion fire.
            this.player.setOnCompletionListener(BatteryDoctorService.this::onSoundCompleted);
            this.player.prepare();
            this.player.setLooping(false);
            this.player.start();
            Vibrator vibrator = (Vibrator) getApplication().getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(300L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a {@link BackgroundProcessKiller} unless the previous one is still
     * {@link AsyncTask.Status#RUNNING}.
     */
    private void startAutoKill() {
        // Only a task that is still running blocks a new one; finished or pending tasks are
        // replaced.
        if (this.killTask != null && this.killTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        this.killTask = null;
        this.killTask = new BackgroundProcessKiller();
        this.killTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Engages all anti-theft measures.
     *
     * <p>The method:</p>
     * <ol>
     *   <li>Saves the current media volume and sets it to the configured percentage of the
     *       maximum ({@link #antiTheftSettings}[1]).</li>
     *   <li>Sets the strobe flash interval to {@code antiTheftSettings[4] × 20 ms}.</li>
     *   <li>If {@code antiTheftSettings[3]} equals {@code "ON"}, starts {@link #flashThread},
     *       which opens the {@link Camera} with a preview before API 23 and flashes three
     *       times per cycle.</li>
     *   <li>Starts {@link #volumeThread}, which keeps resetting the media volume to the
     *       configured level.</li>
     *   <li>If {@code antiTheftSettings[2]} equals {@code "ON"}, starts {@link #vibrateThread}
     *       that vibrates for 300 ms every 600 ms.</li>
     *   <li>Plays {@code police.ogg} on loop via {@link android.media.MediaPlayer}.</li>
     * </ol>
     */
    private void startAntiTheft() {
        antiTheftRunning = true;
        loadAntiTheftSettings();

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // For example, a maximum volume of 15 and a setting of 60 give 15 × 0.6 = 9.
        float volumeFraction = Integer.parseInt(antiTheftSettings[1]) / 100.0f;
        int desiredVolume = (int) (((float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) * volumeFraction);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, desiredVolume, 0);

        // Flash interval: configured factor × 20 ms
        flashIntervalMillis = Integer.parseInt(antiTheftSettings[4]) * 20;

        if (antiTheftSettings[3].equals("ON")) {
            flashThread = new Thread() {
                @Override
                public void run() {
                    try {
                        // Before API 23, the torch works only through an open legacy Camera with a
                        // running preview; from API 23 on, turnOnFlash() uses CameraManager
                        // instead.
                        if (Build.VERSION.SDK_INT < 23 && camera == null) {
                            camera = Camera.open();
                            try {
                                camera.setPreviewDisplay(null);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            camera.startPreview();
                        }
                        // The loop stops when stopAntiTheft() clears antiTheftRunning or
                        // interrupts the thread; an interrupt during sleep jumps to the catch and
                        // skips the camera release below.
                        while (antiTheftRunning) {
                            turnOnFlash();
                            Thread.sleep(flashIntervalMillis);
                            turnOffFlash();
                            Thread.sleep(flashIntervalMillis);
                            turnOnFlash();
                            Thread.sleep(flashIntervalMillis);
                            turnOffFlash();
                            Thread.sleep(flashIntervalMillis);
                            turnOnFlash();
                            Thread.sleep(flashIntervalMillis);
                            turnOffFlash();
                            Thread.sleep((long) (flashIntervalMillis * 15));
                        }
                        if (camera != null) {
                            camera.stopPreview();
                            camera.release();
                            camera = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            flashThread.start();
        }

        // The volume thread resets the media volume every 300 ms, so the user cannot lower it with
        // the keys while the alarm runs.
        volumeLocked = true;
        volumeThread = new Thread() {
            @Override
            public void run() {
                try {
                    while (volumeLocked) {
                        int targetVol = (int) (((float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC))
                                * (Integer.parseInt(antiTheftSettings[1]) / 100.0f));
                        if (targetVol != audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVol, 0);
                        }
                        Thread.sleep(300L);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        volumeThread.start();

        if (antiTheftSettings[2].equals("ON")) {
            // The vibration pattern is 300 ms on within each 600 ms period, so the device vibrates
            // for half of the time.
            vibrating = true;
            vibrateThread = new Thread() {
                @Override
                public void run() {
                    try {
                        while (vibrating) {
                            Vibrator vibrator = (Vibrator) getApplication().getApplicationContext()
                                    .getSystemService(Context.VIBRATOR_SERVICE);
                            vibrator.vibrate(300L);
                            Thread.sleep(600L);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            vibrateThread.start();
        }

        try {
            if (this.player != null) {
                this.player.stop();
                this.player.release();
                this.player = null;
            }
            this.player = new MediaPlayer();
            AssetFileDescriptor alarmAsset = getAssets().openFd("police.ogg");
            this.player.setDataSource(alarmAsset.getFileDescriptor(), alarmAsset.getStartOffset(), alarmAsset.getLength());
            alarmAsset.close();
            this.player.prepare();
            // The alarm loops until stopAntiTheft() releases the player; setVolume(1, 1) is
            // relative to the stream volume that was set above.
            this.player.setLooping(true);
            this.player.setVolume(1.0f, 1.0f);
            this.player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On API 26+, creates the "Foreground" channel and starts the foreground state with
     * {@link #buildForegroundNotification()}.
     */
    private void startForegroundIfNeeded() {
        if (Build.VERSION.SDK_INT >= 26) {
            // Importance 2 is IMPORTANCE_LOW, so this minimal notification makes no sound.
            createChannel("Foreground", getString(R.string.app_name), 2, "description");
            // Id 1002 differs from the toolbar's 1000, so switching modes posts a different
            // notification rather than replacing the toolbar one.
            startForeground(1002, buildForegroundNotification());
        }
    }

    /**
     * Tears down every anti-theft subsystem and restores the device to its pre-alarm state.
     *
     * <p>The method:</p>
     * <ol>
     *   <li>Stops and releases the alarm {@link MediaPlayer}.</li>
     *   <li>Clears the {@link #volumeLocked} flag and, when an alarm ran, restores the media
     *       stream volume to {@link #savedVolume}.</li>
     *   <li>Sets {@link #vibrating} to false.</li>
     *   <li>Turns off the flash ({@link #turnOffFlash()}), stops and releases the camera.</li>
     *   <li>Interrupts and nulls out {@link #volumeThread}, {@link #flashThread}, {@link #vibrateThread}.</li>
     *   <li>Clears the {@link AudioManager} reference.</li>
     * </ol>
     * All steps are wrapped in a try/catch to prevent crashes during teardown.
     */
    private void stopAntiTheft() {
        try {
            if (this.player != null) {
                this.player.stop();
                this.player.release();
                this.player = null;
            }
            // The flag is cleared before the volume is restored; otherwise the volume thread could
            // set the alarm level again right after the restore.
            volumeLocked = false;
            if (audioManager == null) {
                audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            }
            // savedVolume was captured in startAntiTheft(), or in playFullChargeAlert() if that
            // ran later, and whichever ran last wins. A stop during the count-down, before any
            // alarm, leaves the volume as it is.
            if (antiTheftRunning) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
            }
            vibrating = false;

            try {
                // antiTheftRunning is cleared before the flash is turned off, so the strobe loop
                // ends its current cycle instead of switching the torch back on.
                antiTheftRunning = false;
                turnOffFlash();
                if (camera != null) {
                    camera.stopPreview();
                    camera.release();
                    camera = null;
                } else {
                    camera = Camera.open();
                    if (camera != null) {
                        camera.stopPreview();
                        camera.release();
                        camera = null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (volumeThread != null) {
                volumeThread.interrupt();
                volumeThread = null;
            }
            if (flashThread != null) {
                flashThread.interrupt();
                flashThread = null;
            }
            if (vibrateThread != null) {
                vibrateThread.interrupt();
                vibrateThread = null;
            }
            audioManager = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the currently playing alert tone and restores the media volume to {@link #savedVolume}.
     */
    private void stopAlertSound() {
        try {
            if (this.player != null) {
                this.player.stop();
                this.player.release();
                this.player = null;
            }
            if (this.audioManager != null) {
                this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the current battery level in the battery history kept by {@link #settings},
     * filling in whole hours since the last update and rolling the history over on a
     * day change. Also stores today / yesterday / two-days-ago date strings in {@link #prefs}
     * and tracks the current charging session in {@link #chargingHistory}.
     *
     * @param ctx      context used to open the SharedPreferences file
     * @param progress current battery percentage (0–100)
     * @param status   battery status; {@code 2} = charging, {@code 5} = full
     */
    private void recordBatteryHistory(Context ctx, int progress, int status) {
        float currentHour = DateHelper.getDecimalHour();
        // The hour value is decimal; for example, 13.5 means 13:30.
        float lastRecordedHour = settings.getFloat("BATTERY_HISTORY_LAST_UPDATE_TIME");

        prefs = ctx.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Below 95% the full marker is cleared, so the next full report adds a new chart point.
        if (progress < 95) {
            editor.putBoolean("BATTERY_HISTORY_IS_FULL", false);
            editor.apply();
        }

        // The first run seeds a zero point and two current-time points in separate series, then
        // records the three reference dates.
        if (settings.getBoolean("BATTERY_HISTORY_FIRST_TIME")) {
            settings.updateBooleanSetting("BATTERY_HISTORY_FIRST_TIME", false);
            settings.updateFloatSetting("BATTERY_HISTORY_LAST_UPDATE_TIME", currentHour);

            // Seed three parallel series for today's data
            settings.insertBatteryHistory(new BatteryHistoryEntry(
                    AppConstants.typeAll, 0.0f, 0, AppConstants.sortByNone));
            settings.insertBatteryHistory(new BatteryHistoryEntry(
                    AppConstants.typeAll, currentHour, progress, AppConstants.sortByName));
            settings.insertBatteryHistory(new BatteryHistoryEntry(
                    AppConstants.typeAll, currentHour, progress, AppConstants.sortByDate));

            editor.putString("BATTERY_HISTORY_TODAY", DateHelper.getTodayDate());
            editor.putString("BATTERY_HISTORY_YESTERDAY", DateHelper.getYesterdayDate());
            editor.putString("BATTERY_HISTORY_BEFORE_YESTERDAY", DateHelper.getDateTwoDaysAgo());
            if (status == 5) {
                editor.putBoolean("BATTERY_HISTORY_IS_FULL", true);
            }
            editor.commit();
        } else if (DateHelper.getTodayDate().equals(prefs.getString("BATTERY_HISTORY_TODAY", "null"))) {
            // Fill in every whole hour between the last update and now so the chart has no gaps
            int currentWholeHour = (int) currentHour;
            // Gap fill: for example, a last update of 9.7 and now 12.2 insert hours 10, 11 and 12,
            // all at the current level.
            if (currentHour - ((float) currentWholeHour) >= 0.0f
                    && currentWholeHour - ((int) lastRecordedHour) >= 1.0f) {
                for (int hour = ((int) lastRecordedHour) + 1; ((float) hour) <= currentHour; hour++) {
                    settings.insertBatteryHistory(new BatteryHistoryEntry(
                            AppConstants.typeAll, hour, progress, AppConstants.sortByHour));
                }
                if (status == 5) {
                    editor.putBoolean("BATTERY_HISTORY_IS_FULL", true);
                }
                settings.updateFloatSetting("BATTERY_HISTORY_LAST_UPDATE_TIME", currentHour);
            }
            // First full report: add a point at the current time
            if (status == 5 && !prefs.getBoolean("BATTERY_HISTORY_IS_FULL", false)) {
                editor.putBoolean("BATTERY_HISTORY_IS_FULL", true);
                settings.insertBatteryHistory(new BatteryHistoryEntry(
                        AppConstants.typeAll, currentHour, progress, AppConstants.sortByHour));
            }
            // The sortByDate entry holds the latest reading and is updated in place rather than
            // appended.
            settings.updateBatteryHistory(new BatteryHistoryEntry(
                    AppConstants.typeAll, currentHour, progress, AppConstants.sortByDate));
            editor.commit();
        } else {
            // Day has rolled over — fill the remaining hours of the old day then rebuild
            // the history for the new day starting from midnight
            for (int hour = ((int) lastRecordedHour) + 1; hour <= 24; hour++) {
                try {
                    settings.insertBatteryHistory(new BatteryHistoryEntry(
                            AppConstants.typeAll, hour, progress, AppConstants.sortByHour)).get();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // This must run after the old day is padded (the writes above are waited for) and
            // before today's points are inserted, because it moves or deletes the typeAll series.
            rebuildBatteryHistory();
            for (int hour = 0; hour <= ((int) currentHour); hour++) {
                settings.insertBatteryHistory(new BatteryHistoryEntry(
                        AppConstants.typeAll, hour, progress, AppConstants.sortByHour));
            }
            settings.insertBatteryHistory(new BatteryHistoryEntry(
                    AppConstants.typeAll, currentHour, progress, AppConstants.sortByDate));
            settings.updateFloatSetting("BATTERY_HISTORY_LAST_UPDATE_TIME", currentHour);

            editor.putString("BATTERY_HISTORY_TODAY", DateHelper.getTodayDate());
            editor.putString("BATTERY_HISTORY_YESTERDAY", DateHelper.getYesterdayDate());
            editor.putString("BATTERY_HISTORY_BEFORE_YESTERDAY", DateHelper.getDateTwoDaysAgo());
            editor.commit();
        }

        // Charging-session tracking
        if (status == 2 || status == 5) {
            // The is_charging preference marks the start of a session, so the start time, mode and
            // level are recorded once per session.
            if (!prefs.getBoolean("is_charging", false)) {
                // Session just started
                chargingHistory.putLong("KEY_CHARGING_TIME_START", System.currentTimeMillis());
                String modeLabel = "";
                if (AppConstants.selectedCount == 1) modeLabel = "AC";
                else if (AppConstants.selectedCount == 2) modeLabel = "USB";
                else if (AppConstants.selectedCount == 4) modeLabel = "Wireless";
                else if (AppConstants.selectedCount == 8) modeLabel = "Dock";
                chargingHistory.putString("KEY_CHARGING_MODE", modeLabel);
                chargingHistory.putInt("KEY_CHARGING_START_LEVEL", AppConstants.scanProgress);
            }
            if (status == 5) {
                // The full time is recorded once per session; later full reports only keep the
                // flag set.
                if (!prefs.getBoolean("is_really_full", false)) {
                    // Battery just became full in this session
                    chargingHistory.putLong("KEY_CHARGING_TIME_REALLY_FULL", System.currentTimeMillis());
                    chargingHistory.putLong("KEY_CHARGING_TIME_FULL",
                            System.currentTimeMillis() - chargingHistory.getLong("KEY_CHARGING_TIME_START"));
                }
                editor.putBoolean("is_really_full", true);
            }
            editor.putBoolean("is_charging", true);
            editor.commit();
        } else {
            // Charging session just ended — compute session statistics
            if (prefs.getBoolean("is_charging", false)) {
                chargingHistory.putString("KEY_LAST_CHARGING_MODE",
                        chargingHistory.getString("KEY_CHARGING_MODE"));
                chargingHistory.putLong("KEY_CHARGING_TIME_TOTAL",
                        System.currentTimeMillis() - chargingHistory.getLong("KEY_CHARGING_TIME_START"));
                chargingHistory.putInt("KEY_CHARGING_END_LEVEL", AppConstants.scanProgress);
                if (prefs.getBoolean("is_really_full", false)) {
                    chargingHistory.putLong("KEY_CHARGING_LAST_TIME_REALLY_FULL",
                            chargingHistory.getLong("KEY_CHARGING_TIME_REALLY_FULL"));
                    // How long the battery stayed connected after becoming full
                    long overTime = System.currentTimeMillis() - chargingHistory.getLong("KEY_CHARGING_TIME_REALLY_FULL");
                    chargingHistory.putLong("KEY_CHARGING_TIME_OVER", overTime);
                    // The threshold is 3,600,000 ms, which equals 1 hour plugged in after full.
                    // The last-session status codes are 0 for full, 1 for healthy and 2 for over.
                    if (overTime > 3_600_000L) {
                        // More than 1 hour after full → "over" status
                        chargingHistory.putInt("KEY_CHARGING_STATUS_OVER",
                                chargingHistory.getInt("KEY_CHARGING_STATUS_OVER") + 1);
                        chargingHistory.putInt("KEY_CHARGING_STATUS_LAST_TIME", 2);
                    } else {
                        // Full but < 1 hour → "full" status
                        chargingHistory.putInt("KEY_CHARGING_STATUS_FULL",
                                chargingHistory.getInt("KEY_CHARGING_STATUS_FULL") + 1);
                        chargingHistory.putInt("KEY_CHARGING_STATUS_LAST_TIME", 0);
                    }
                } else {
                    // Ended before full → "healthy" session
                    chargingHistory.putInt("KEY_CHARGING_STATUS_HEALTHY",
                            chargingHistory.getInt("KEY_CHARGING_STATUS_HEALTHY") + 1);
                    chargingHistory.putInt("KEY_CHARGING_STATUS_LAST_TIME", 1);
                }
                showChargeHistory();
            }
            // The flags are reset on every non-charging broadcast, whether or not a session just
            // ended.
            SharedPreferences.Editor resetEditor = prefs.edit();
            resetEditor.putBoolean("is_really_full", false);
            resetEditor.putBoolean("is_charging", false);
            resetEditor.commit();
        }
    }

    /**
     * Takes a CPU sample now and calls {@link #recordTempSample} 360 ms later on the
     * main-thread {@link Handler}.
     *
     * @param temp the current temperature to be recorded
     */
    private void scheduleTempSample(float temp) {
        lastCpuSample = CpuMonitor.readCurrentSample();
        // The delta needs two readings 360 ms apart. lastCpuSample holds the first reading, and
        // the handler is created on the receiver's thread.
        new Handler().postDelayed(() -> BatteryDoctorService.this.recordTempSample(temp), 360L);
    }

    /**
     * Reorganises the battery history after a day change.
     *
     * <p>Depending on {@code prefs["BATTERY_HISTORY_TODAY"]}:</p>
     * <ul>
     *   <li><b>It was yesterday</b> ({@link DateHelper#getYesterdayDate}): the
     *       {@code typeAll} and {@code viewList} series are read and sorted, all three series
     *       are deleted, the old {@code viewList} entries are inserted as {@code viewGrid}
     *       and the old {@code typeAll} entries (except {@code sortByDate}) as
     *       {@code viewList}.</li>
     *   <li><b>It was two days ago</b> ({@link DateHelper#getDateTwoDaysAgo}): the old
     *       {@code typeAll} entries (except {@code sortByDate}) are inserted as
     *       {@code viewGrid}.</li>
     *   <li><b>Older or absent</b>: all three series are simply deleted.</li>
     * </ul>
     */
    private void rebuildBatteryHistory() {
        // The stored "today" date decides how many days have passed: one day shifts today's series
        // to the list series and the list series to the grid series; two days shift today's series
        // straight to the grid series; anything older is dropped.
        if (DateHelper.getYesterdayDate().equals(prefs.getString("BATTERY_HISTORY_TODAY", "null"))) {
            ArrayList<BatteryHistoryEntry> allData = settings.getBatteryHistory(AppConstants.typeAll);
            ArrayList<BatteryHistoryEntry> listData = settings.getBatteryHistory(AppConstants.viewList);
            // The entries are sorted by their float field, so the re-inserted series stay in
            // order.
            Collections.sort(allData, new AppUtils.FloatFieldComparator());
            Collections.sort(listData, new AppUtils.FloatFieldComparator());

            // All three categories are deleted before re-inserting, so no category ends up with
            // mixed days.
            settings.deleteBatteryHistory(AppConstants.typeAll);
            settings.deleteBatteryHistory(AppConstants.viewList);
            settings.deleteBatteryHistory(AppConstants.viewGrid);

            // Re-insert the old list entries as grid data
            for (int i = 0; i < listData.size(); i++) {
                BatteryHistoryEntry entry = listData.get(i);
                entry.day = AppConstants.viewGrid;
                settings.insertBatteryHistory(entry);
            }

            // Re-insert all non-date entries as list data
            for (int i = 0; i < allData.size(); i++) {
                BatteryHistoryEntry entry = allData.get(i);
                if (entry.tag != AppConstants.sortByDate) {
                    entry.day = AppConstants.viewList;
                    settings.insertBatteryHistory(entry);
                }
            }
        } else if (DateHelper.getDateTwoDaysAgo().equals(prefs.getString("BATTERY_HISTORY_TODAY", "null"))) {
            // Two days ago: keep only the grid series
            ArrayList<BatteryHistoryEntry> allData = settings.getBatteryHistory(AppConstants.typeAll);
            Collections.sort(allData, new AppUtils.FloatFieldComparator());

            settings.deleteBatteryHistory(AppConstants.typeAll);
            settings.deleteBatteryHistory(AppConstants.viewList);
            settings.deleteBatteryHistory(AppConstants.viewGrid);

            for (int i = 0; i < allData.size(); i++) {
                BatteryHistoryEntry entry = allData.get(i);
                if (entry.tag != AppConstants.sortByDate) {
                    entry.day = AppConstants.viewGrid;
                    settings.insertBatteryHistory(entry);
                }
            }
        } else {
            // More than two days old — discard everything
            settings.deleteBatteryHistory(AppConstants.typeAll);
            settings.deleteBatteryHistory(AppConstants.viewList);
            settings.deleteBatteryHistory(AppConstants.viewGrid);
        }
    }

    /**
     * Opens the databases, caches the application context and registers the
     * {@link #batteryReceiver} for battery, screen and in-app broadcasts.
     */
    @Override // android.app.Service
    public void onCreate() {
        this.appContext = getApplicationContext();
        this.batterySaverConfig = new DeviceSettingsHelper(getApplicationContext());
        this.settings = new BatteryDoctorDatabase(getApplicationContext());
        // The databases use deferred or asynchronous writes because the receiver writes on every
        // battery tick.
        this.settings.enableDeferredWrites();
        this.chargingHistory = new BatteryDatabase(getApplicationContext());
        this.chargingHistory.enableAsyncWrites();
        this.temperatureHistory = new UsageDatabase(getApplicationContext());
        this.temperatureHistory.enableAsyncWrites();
        this.batteryHistory = new TemperatureDatabase(getApplicationContext());
        this.batteryHistory.enableAsyncWrites();
        // BATTERY_CHANGED is a sticky broadcast, so registering it delivers the current state at
        // once and fills AppConstants on start.
        registerReceiver(this.batteryReceiver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        registerReceiver(this.batteryReceiver, new IntentFilter("android.intent.action.SCREEN_OFF"));
        registerReceiver(this.batteryReceiver, new IntentFilter("android.intent.action.SCREEN_ON"));
        registerReceiver(this.batteryReceiver, new IntentFilter("android.intent.action.USER_PRESENT"));
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BATTERY_DOCTOR_TOOLBAR_NOTIFICATION_UPDATE");
        intentFilter.addAction("BATTERY_DOCTOR_TOOLBAR_NOTIFICATION_SCHEDULE_NOTICE");
        intentFilter.addAction("BROADCAST_ANTI_THEFT");
        // Internal actions are limited to this app: from API 33 the receiver is registered as not
        // exported, and before that senders need the app's permission.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(this.batteryReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(this.batteryReceiver, intentFilter, getPackageName() + ".permission.INTERNAL_BROADCAST", null);
        }
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(batteryReceiver);

        if (settings != null) {
            settings.close();
            settings = null;
        }
        super.onDestroy();
    }

    /**
     * Passes 1 as the flags to the superclass implementation, whatever flags were given.
     *
     * @param intent  the Intent supplied to {@link android.content.Context#startService}
     * @param flags   additional data about this start request (replaced with 1)
     * @param startId unique identifier for this start request
     * @return the result of the superclass implementation
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 1 is START_STICKY_COMPATIBILITY in the flags position; the returned value comes from
        // Service's default implementation.
        return super.onStartCommand(intent, 1, startId);
    }

    /**
     * This service does not support binding; the method always returns null.
     *
     * @param intent the Intent that was used to bind to this service
     * @return null — this is a started-only service
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Returns false — this service does not require explicit unbinding.
     *
     * @param intent the Intent that was used to bind to this service
     * @return false
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return false;
    }

    /**
     * Kills background processes that are neither in {@link #keepAliveProcesses} nor this
     * app's own process.
     */
    @SuppressLint("StaticFieldLeak")
    public class BackgroundProcessKiller extends AsyncTask<Void, Void, Void> {

        /**
         * Reloads {@link #keepAliveProcesses} from the settings and kills every other
         * background process.
         *
         * <p>On API levels {@code > 21} the processes are taken from
         * {@link ActivityManager#getRunningServices}, grouped by package; on older API levels
         * {@link ActivityManager#getRunningAppProcesses} is used.</p>
         *
         * <p>Any {@link Exception} is caught and printed.</p>
         *
         * @param voids unused
         * @return always {@code null}
         */
        @Override // android.os.AsyncTask
        protected Void doInBackground(Void... voids) {
            try {
                ArrayList<String> previousList = keepAliveProcesses;
                if (previousList != null) {
                    previousList.clear();
                }
                // The keep-alive list is reloaded on each pass, so changes to the ignored apps
                // take effect on the next kill.
                keepAliveProcesses = settings.getIgnoredApps();
                if (Build.VERSION.SDK_INT > 21) {
                    Hashtable<String, List<ActivityManager.RunningServiceInfo>> servicesByPackage = new Hashtable<>();
                    ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                    // Above API 21, running services are grouped by package; only the first
                    // service's process name, before the ":" suffix, is checked.
                    for (ActivityManager.RunningServiceInfo runningServiceInfo : activityManager.getRunningServices(Integer.MAX_VALUE)) {
                        String packageName = runningServiceInfo.service.getPackageName();
                        if (servicesByPackage.get(packageName) != null) {
                            List<ActivityManager.RunningServiceInfo> existingList = servicesByPackage.get(packageName);
                            Objects.requireNonNull(existingList);
                            existingList.add(runningServiceInfo);
                            continue;
                        }
                        List<ActivityManager.RunningServiceInfo> newList = new ArrayList<>();
                        newList.add(runningServiceInfo);
                        servicesByPackage.put(packageName, newList);
                    }
                    for (String packageKey : servicesByPackage.keySet()) {
                        List<ActivityManager.RunningServiceInfo> serviceList = servicesByPackage.get(packageKey);
                        if (serviceList != null
                                && !serviceList.get(0).process.split(":")[0].equalsIgnoreCase(getPackageName())) {
                            boolean keepAlive = false;
                            for (int i = 0; i < keepAliveProcesses.size(); i++) {
                                // Matching against the ignore list is exact and case-sensitive,
                                // unlike the own-package check, which ignores case.
                                if (serviceList.get(0).process.split(":")[0].equals(keepAliveProcesses.get(i))) {
                                    keepAlive = true;
                                    break;
                                }
                            }
                            String processName = serviceList.get(0).process.split(":")[0];
                            if (!keepAlive && !processName.equalsIgnoreCase(getPackageName())) {
                                activityManager.killBackgroundProcesses(processName);
                            }
                        }
                    }
                    servicesByPackage.clear();
                } else {
                    ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                    for (ActivityManager.RunningAppProcessInfo processInfo : activityManager.getRunningAppProcesses()) {
                        if (!processInfo.processName.equalsIgnoreCase(getPackageName())) {
                            boolean keepAlive = false;
                            for (int i = 0; i < keepAliveProcesses.size(); i++) {
                                if (processInfo.processName.equals(keepAliveProcesses.get(i))) {
                                    keepAlive = true;
                                    break;
                                }
                            }
                            if (!keepAlive && !processInfo.processName.equalsIgnoreCase(getPackageName())) {
                                activityManager.killBackgroundProcesses(processInfo.processName);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override // android.os.AsyncTask
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

        @Override // android.os.AsyncTask
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Leaves the foreground state and cancels the notification with the given {@code id}.
     *
     * @param id the notification id to cancel
     */
    public void stopForegroundNotification(int id) {
        try {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // stopForeground(true) also removes the notification attached to the foreground state;
            // the cancel covers an id posted separately.
            stopForeground(true);
            nm.cancel(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels the notification with the given {@code id} without leaving the foreground
     * state. Use {@link #stopForegroundNotification(int)} to leave it as well.
     *
     * @param id the notification id to cancel
     */
    public void cancelNotification(int id) {
        try {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the toolbar notification, starts the foreground state with it and posts it
     * via {@link NotificationManager#notify}.
     */
    public void showForegroundNotification() {
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification notification = buildServiceNotification();
        if (Build.VERSION.SDK_INT >= 26) {
            createChannel("BatteryDoctor", appContext.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW, "Battery Doctor Service");
        }
        // The same notification is passed to startForeground() and notify() under id 1000, so the
        // toolbar notification doubles as the foreground notification.
        startForeground(1000, notification);
        nm.notify(1000, notification);
    }

    /**
     * Registers a {@link NotificationChannel} with the {@link NotificationManager}.
     * Only available on API 26+.
     *
     * @param channel the fully-configured channel to register
     */
    @RequiresApi(api = 26)
    public final void registerChannel(NotificationChannel channel) {
        ((NotificationManager) appContext.getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
    }

    /**
     * Creates and registers a {@link NotificationChannel} (API 26+).
     *
     * @param channelId   unique identifier for the channel
     * @param channelName user-visible channel name
     * @param importance  {@link NotificationManager#IMPORTANCE_LOW} etc.
     * @param description long-form description shown in system settings
     */
    @RequiresApi(api = 26)
    public final void createChannel(String channelId, String channelName, int importance, String description) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.setDescription(description);
        registerChannel(channel);
    }

    /**
     * Checks whether none of the running tasks has a base activity from this app.
     *
     * @return {@code true} if no task of this app is running or the {@link ActivityManager} is null
     */
    @SuppressLint("NewApi")
    public boolean isAppInBackground() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (am == null) return true;
        // The result counts as foreground whenever any task's base activity belongs to this
        // package, even one that is not on top.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(Integer.MAX_VALUE);
        String ourPackage = getPackageName();
        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (task.baseActivity.getPackageName().equalsIgnoreCase(ourPackage)) {
                return false; // a task of this app is running
            }
        }
        return true; // no task of this app found
    }

    /**
     * Launches {@link ActivitySmartCharging} when {@link AppUtils#canDrawOverlaysOrOld}
     * allows it; otherwise posts the fast-charge notification (id 1091, type 1). The
     * phone-unlocked state is forwarded to the Activity.
     */
    public void showFastChargeNotice() {
        try {
            // With overlay permission (or an older platform), the charging screen opens directly;
            // otherwise notification 1091 links to it.
            if (AppUtils.canDrawOverlaysOrOld(this.appContext)) {
                Intent chargeIntent = new Intent(this.appContext.getApplicationContext(), ActivitySmartCharging.class);
                chargeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                chargeIntent.putExtra("EXTRA_SHOW_ADMOB_ADS", false);
                chargeIntent.putExtra("EXTRA_IS_PHONE_UNLOCKED", phoneUnlocked);
                startActivity(chargeIntent);
            } else {
                showNotification(1091, R.drawable.fast_charge_notify,
                        R.drawable.shape_bg_notify_fast_charge, R.drawable.fast_charge_notify,
                        getString(R.string.fast_charging),
                        getString(R.string.new_charge_faster_now_content), 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts auto-kill, then applies the power-saving mode stored in {@link #settings} through
     * {@link DeviceSettingsHelper} (Wi-Fi, mobile data, sync, Bluetooth, ringer, haptic,
     * screen-off timeout, brightness) and shows a toast and a notification (id 1097, type 8).
     */
    public void applyBatterySaverSchedule() {
        DeviceSettingsHelper helper = new DeviceSettingsHelper(this);
        try {
            startAutoKill();
            BatteryDoctorDatabase chargerConfig = settings;
            // The saved mode name selects the PowerMode; a "0" state turns that feature off, and
            // other values leave it unchanged.
            PowerMode powerMode = chargerConfig.getSaveMode(chargerConfig.getString("COLUMN_BATTERY_SAVER_MODE_WILL_RUN"));

            if (powerMode.getWifi().equals("0")) helper.setWifiEnabled(false);
            if (powerMode.getMobileData().equals("0")) helper.setMobileDataEnabled(false);
            if (powerMode.getSync().equals("0")) helper.setMasterSync(false);
            if (powerMode.getBluetooth().equals("0")) helper.setBluetoothEnabled(false);

            int ringerMode = -1;
            switch (powerMode.getSound()) {
                case "0": ringerMode = 0; break;
                case "1": ringerMode = 1; break;
                case "2": ringerMode = 2; break;
            }
            switch (ringerMode) {
                case 0: helper.setRingerMode2(0); break;
                case 1: helper.setRingerMode2(1); break;
                case 2: helper.setRingerMode2(2); break;
            }

            if (powerMode.getHaptic().equals("0")) helper.setHapticFeedback(false);
            else if (powerMode.getHaptic().equals("1")) helper.setHapticFeedback(true);

            switch (powerMode.getScreenTimeout()) {
                case "15s": helper.setScreenOffTimeout(15_000); break;
                case "30s": helper.setScreenOffTimeout(30_000); break;
                case "1m":  helper.setScreenOffTimeout(60_000); break;
                case "2m":  helper.setScreenOffTimeout(120_000); break;
                case "5m":  helper.setScreenOffTimeout(300_000); break;
                case "10m": helper.setScreenOffTimeout(600_000); break;
                case "30m": helper.setScreenOffTimeout(1_800_000); break;
            }

            int brightnessLevel = -1;
            switch (powerMode.getBrightness()) {
                case "10%":  brightnessLevel = 1; break;
                case "20%":  brightnessLevel = 2; break;
                case "30%":  brightnessLevel = 3; break;
                case "50%":  brightnessLevel = 4; break;
                case "80%":  brightnessLevel = 5; break;
                case "100%": brightnessLevel = 6; break;
                // "1000" is the stored value for automatic brightness; the percentage labels set a
                // fixed brightness.
                case "1000": brightnessLevel = 0; break;
            }
            switch (brightnessLevel) {
                case 0: helper.setAutoBrightness(true); break;
                case 1: helper.setScreenBrightness(10); break;
                case 2: helper.setScreenBrightness(20); break;
                case 3: helper.setScreenBrightness(30); break;
                case 4: helper.setScreenBrightness(50); break;
                case 5: helper.setScreenBrightness(80); break;
                case 6: helper.setScreenBrightness(100); break;
            }

            showToast(getString(R.string.schedule_details_notice));
            showNotification(1097, R.drawable.ic_battery_save, R.drawable.bg_btn_setting_enable,
                    R.drawable.ic_battery_save, getString(R.string.bd_smart_saving),
                    getString(R.string.schedule_details_notice), 8);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Displays a {@link Toast} with the given string message using {@link Toast#LENGTH_LONG}.
     *
     * @param message the text to show
     */
    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Opens the charging-history screen or posts a notification (id 1099, type 9) showing
     * the last charging session.
     *
     * <p>When {@link AppUtils#canDrawOverlaysOrOld} allows it and the NEW_VALUE_13
     * preference is not set, {@link ActivityBatteryUsage} is started directly; otherwise
     * {@link #showNotification(int, int, int, int, String, String, int)} is used.</p>
     */
    public void showChargeHistory() {
        // NEW_VALUE_13 forces the notification path even when the screen could be opened directly.
        if (AppUtils.canDrawOverlaysOrOld(appContext) && !settings.getBoolean("NEW_VALUE_13")) {
            Intent historyIntent = new Intent(this, ActivityBatteryUsage.class);
            historyIntent.putExtra("EXTRA_SHOW_BUTTON_SETTING", true);
            historyIntent.putExtra("EXTRA_IS_PHONE_UNLOCKED", phoneUnlocked);
            historyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(historyIntent);
        } else {
            showNotification(1099, R.drawable.icon_history,
                    R.drawable.shape_bg_notify_fast_charge, R.drawable.icon_history,
                    getString(R.string.bd_charge_history),
                    getString(R.string.bd_charge_history), 9);
        }
    }

    /**
     * Turns the device camera flash OFF.
     *
     * <p>API 23+ path: selects the first camera ID from {@link CameraManager} and calls
     * {@link TorchController#setTorch} with {@code false}.</p>
     *
     * <p>Pre-API 23 path: sets the flash mode of the open {@link Camera} to {@code "off"}
     * if it is still {@code "torch"}.</p>
     */
    public void turnOffFlash() {
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                this.cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                try {
                    // The first camera id reported is the one used for the torch.
                    this.cameraId = this.cameraManager.getCameraIdList()[0];
                    TorchController.setTorch(this.cameraManager, this.cameraId, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (camera != null) {
                this.cameraParams = camera.getParameters();
                // Before API 23, the flash is switched off only when it is in torch mode, which
                // avoids a parameter write on each strobe step when it is already off.
                if (this.cameraParams.getFlashMode().equals("torch")) {
                    this.cameraParams.setFlashMode("off");
                    camera.setParameters(this.cameraParams);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the device camera flash ON.
     *
     * <p>API 23+ path: uses {@link CameraManager} and {@link TorchController#setTorch} with
     * {@code true}.</p>
     *
     * <p>Pre-API 23 path: sets the camera flash mode to {@code "torch"} via the
     * {@link Camera} parameters API.</p>
     */
    public void turnOnFlash() {
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                this.cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                try {
                    this.cameraId = this.cameraManager.getCameraIdList()[0];
                    TorchController.setTorch(this.cameraManager, this.cameraId, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (camera != null) {
                this.cameraParams = camera.getParameters();
                this.cameraParams.setFlashMode("torch");
                camera.setParameters(this.cameraParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
