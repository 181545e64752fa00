/*
 * Runs a battery saver screen that shows live battery readings, lets the user turn the saver on or
 * off and set its mode and level, and lists daily schedules. Battery values come from
 * ACTION_BATTERY_CHANGED broadcasts plus BatteryManager properties, are cached in fields, and are
 * redrawn by updateBatteryEstimates and updateBatteryViews. Schedules live in settingsStore as one
 * delimited string; loadSchedules and saveSchedules convert it to and from the list shared with
 * ScheduleAdapter, and scheduleAlarms arms daily AlarmManager alarms for the first enabled entry.
 * Navigation clicks share one counter that decides when an interstitial is tried first; when one
 * is shown, onAdClosed opens the page saved in pendingPage. A background AsyncTask loads app usage
 * and fills six icon slots.
 */
package bralarix.cleanmaster.batterysaver.batterydoctor.powersaver;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import usage.UsageStatsLoader;

import com.airbnb.lottie.LottieAnimationView;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.kyleduo.switchbutton.SwitchButton;
import com.safedk.android.utils.Logger;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import app.dialog.CpuMonitor;
import app.dialog.AppUtils;
import app.dialog.DialogManager;
import app.dialog.FontManager;

import bralarix.cleanmaster.batterysaver.batterydoctor.ActivityBatteryDoctor;
import bralarix.cleanmaster.batterysaver.batterydoctor.R;
import bralarix.cleanmaster.batterysaver.batterydoctor.activity.ActivityAppUsage;
import bralarix.cleanmaster.batterysaver.batterydoctor.activity.ActivityDeviceInformation;
import bralarix.cleanmaster.batterysaver.batterydoctor.ads.NativeAdView;
import bralarix.cleanmaster.batterysaver.batterydoctor.ads.AdConfig;
import bralarix.cleanmaster.batterysaver.batterydoctor.ads.billing.BillingDataSource;
import bralarix.cleanmaster.batterysaver.batterydoctor.batteryusage.ActivityBatteryUsage;
import bralarix.cleanmaster.batterysaver.batterydoctor.receiver.AlarmReceiverEnd;
import bralarix.cleanmaster.batterysaver.batterydoctor.receiver.AlarmReceiverStart;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import app.db.BatteryDatabase;
import app.db.BatteryDoctorDatabase;

import app.model.PowerMode;
import app.model.ScheduleEntry;

import ads.InterstitialAdListener;
import ads.InterstitialAdManager;

import model.AppUsageItem;

import app.powersaver.adapters.ScheduleAdapter;

/**
 * Activity whose fields mirror the last battery broadcast and the stored saver settings, and whose
 * navigation handlers all pass through the shared ad-pacing counter before starting another
 * screen.
 */
public class ActivityPowerSaver extends AppCompatActivity {

    /**
     * Shows the save-mode picker; created in onCreate with this activity as its context.
     */
    private DialogManager batterySaverController;
    private ScheduleAdapter scheduleAdapter;
    /**
     * Main store for the saver flag, level, selected mode and schedule list. It is closed and set
     * to null in onDestroy.
     */
    private BatteryDoctorDatabase settingsStore;
    private NestedScrollView scrollView;
    private SwitchButton enableSwitch;
    private IndicatorSeekBar seekBar;
    private RelativeLayout modeButton, levelButton;
    private TextView enableText;
    private TextView modeText, levelText;
    private String batteryTechnology;
    private NativeAdView nativeAd1, nativeAd2;
    private LottieAnimationView loadingAnimation;
    private FrameLayout renewScanButton;

    private View usageItem1;
    private View usageItem2;
    private View usageItem3;
    private View usageItem4;
    private View usageItem5;
    private View usageItem6;

    /**
     * Source of the three charging counters that are summed when the cable-count file gives no
     * text.
     */
    private BatteryDatabase chargingStatusStore;
    /**
     * Assigned only on Lollipop and later; the receiver reads its properties only under the same
     * version checks.
     */
    BatteryManager batteryManager;
    /**
     * A second store instance, read only for the temperature unit flag.
     */
    private BatteryDoctorDatabase activitySettings;

    private FrameLayout addScheduleButton;
    private ImageView appIcon1;
    private ImageView appIcon2;
    private ImageView appIcon3;
    private ImageView appIcon4;
    private ImageView appIcon5;
    private ImageView appIcon6;

    private TextView timeLeftLabel;
    private TextView hoursText, minutesText;
    private TextView hoursUnitText, minutesUnitText;
    private ProgressBar batteryProgressBar;
    private TextView batteryLevelText;
    private TextView healthText;
    private TextView voltageText;
    private TextView temperatureText;
    private TextView maxPowerText;
    private TextView chargeCountText;
    private TextView batteryStatusText;
    private TextView chargingStatusText;
    private TextView batteryCapacityText;
    private TextView batteryTypeText;
    private ImageView chargingIcon;
    private TextView currentText;
    private TextView currentAverageText;

    /**
     * Mode given to selectEditMode and forwarded as the modeEdit extra, either at once or after an
     * interstitial closes.
     */
    private int selectedMode;
    private final String logTag = "BD_PowerSaver";

    /**
     * Page codes put into pendingPage before an interstitial is tried, so onAdClosed can open the
     * screen the user asked for.
     */
    private final int pageAddSchedule = 0;
    private final int pageEditSchedule = 1;
    private final int pageSavingPlan = 2;
    private final int pageCharger = 3;
    private final int pageDeviceInfo = 4;
    private final int pageChargingHistory = 5;
    private final int pageAppUsage = 6;

    /**
     * Length of the ad cycle: an interstitial is tried only when adPageCounter is 0, and the
     * counter wraps to 0 when it reaches pageLimit. readIntentExtras replaces the value from
     * adConfig.
     */
    private int pageLimit = 2;
    /**
     * Position in the ad cycle; every navigation click increments it, whether or not an ad was
     * shown.
     */
    private int adPageCounter = 0;
    /**
     * Page to open once the interstitial closes; set on every navigation click, even when no ad is
     * tried.
     */
    private int pendingPage = 0;

    private InterstitialAdManager interstitialAd;
    /**
     * Set after an interstitial closes; onResume clears it and asks the manager to reload.
     */
    private boolean needsRefresh = false;
    private ArrayList<ScheduleEntry> schedules = new ArrayList<>();

    /**
     * Read from EXTRA_IS_CAN_CALLBACK, true by default. It decides whether back and home start the
     * main activity or only go back.
     */
    private boolean canCallback = true;
    /**
     * Design capacity in mAh from AppUtils.getBatteryCapacity. It is the base for the time
     * estimate and the fallback capacity figure.
     */
    private int designCapacity;

    /**
     * Values from the latest battery broadcast; they stay at their initial values until the first
     * broadcast arrives.
     */
    private float temperature = 0;
    private int batteryLevel = 0;
    private int plugged = 0;
    private int voltage = 0;
    private int health = 0;
    private int status = 0;
    private int currentCapacity = 0;
    private int currentAverage = 0;
    private int currentNow = 0;
    /**
     * -1 means there is no charge-time estimate. computeChargeTimeRemaining also returns -1 when
     * it has none, and devices before P keep this initial value.
     */
    private long chargeTimeRemaining = -1;
    private AdConfig adConfig;
    /**
     * Kept as a field so that initializeSdk calls onSdkInitialized once the SDK is ready.
     */
    private final AppLovinSdk.SdkInitializationListener sdkInitListener = this::onSdkInitialized;

    /**
     * One listener shared by every button; onItemClick dispatches on the view id.
     */
    public View.OnClickListener clickListener = this::onItemClick;
    /**
     * Registered while the field is initialized, which is before the activity starts, as
     * registerForActivityResult requires. Its result goes to onPermissionResult, which checks the
     * write-settings permission.
     */
    public final ActivityResultLauncher<Intent> usagePermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onPermissionResult);

    /**
     * Registered in onStart and removed in onStop, so the fields update only while the screen is
     * visible.
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent batteryStatus) {
            // Drops broadcasts that have no extras or no action; the views are left as they were.
            if (context == null || batteryStatus.getExtras() == null || batteryStatus.getAction() == null)
                return;

            if (batteryStatus.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                // EXTRA_LEVEL is used as the percentage as is; it is not divided by EXTRA_SCALE.
                batteryLevel = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                // The extra is in tenths of a degree Celsius, so 312 becomes 31.2.
                temperature = ((float) batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)) / 10;
                voltage = batteryStatus.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                health = batteryStatus.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
                batteryTechnology = batteryStatus.getExtras().getString(BatteryManager.EXTRA_TECHNOLOGY);
                status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The charge counter is in microampere-hours; the log divides by 1000, so
                    // 3100000 is logged as 3100.0 mAh.
                    currentCapacity = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);
                    currentAverage = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE);
                    currentNow = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
                    Log.i(logTag, "mCurrentBatteryCapacity = " + (currentCapacity / 1000.0) + "mAh");
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // Milliseconds; 5400000 is logged as 1 for the hour part and 30 for the
                    // remainder part.
                    chargeTimeRemaining = batteryManager.computeChargeTimeRemaining();
                    Log.i(logTag, "mChargeTimeRemaining = " + (chargeTimeRemaining / 3600000) + "h:" + ((chargeTimeRemaining % 3600000) / 60000) + "s");
                }
            }
            // Runs for every broadcast that passes the guard, even one with another action; the
            // views then show the values already cached.
            updateBatteryEstimates();
            updateBatteryViews();
        }
    };

    private boolean loadingUsage = false;
    private ArrayList<AppUsageItem> appUsageList = new ArrayList<>();

    public final ActivityResultLauncher<Intent> settingsLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onSettingsResult);

    /**
     * Refills the existing list in place rather than creating a new one, so ScheduleAdapter, which
     * holds this same list, sees the entries after notifyDataSetChanged. Entries are separated by
     * @ and have seven _ fields in the order saveSchedules writes them.
     */
    private void loadSchedules() {
        if (schedules != null)
            schedules.clear();
        if (settingsStore != null) {
            String[] scheduleArray = settingsStore.getString("COLUMN_SCHEDULE_LIST").split("@");
            boolean remapped = false;
            for (String schedule : scheduleArray) {
                // Index 0 is the enabled flag, 1 and 2 the start hour and minute, 3 and 4 the end
                // hour and minute, 5 the switch mode and 6 the recovery mode.
                String[] parts = schedule.split("_");
                // A plan deleted while a schedule editor still held it falls back the way the
                // saving-plan screen remaps: start to plan 2, end to plan 1. It is saved below.
                if (settingsStore.getSaveMode(parts[5]).getName() == null) {
                    parts[5] = "2";
                    remapped = true;
                }
                if (settingsStore.getSaveMode(parts[6]).getName() == null) {
                    parts[6] = "1";
                    remapped = true;
                }
                schedules.add(new ScheduleEntry(parts[0], parts[1], parts[2], parts[3], parts[4], parts[5], parts[6]));
            }
            // Writes back only when a plan id was replaced, so the stored string matches the list
            // after a remap.
            if (remapped)
                saveSchedules();
        }
    }

    /**
     * Starts native ad loading either at once, when the AppLovin SDK is already initialized, or
     * from onSdkInitialized once initializeSdk finishes.
     */
    private void initAppLovin() {
        try {
            // Puts loading placeholders on the ad cards before any request, so they show progress
            // while the SDK starts.
            refreshNativeAds();
            if (AppLovinSdk.getInstance(this).isInitialized()) {
                Log.i(logTag, "MAXSdk isSdkInitialized");
                loadAds();
            } else {
                Log.i(logTag, "MAXSdk initMAXSdk Start");
                AppLovinSdk.getInstance(this).setMediationProvider("max");
                AppLovinSdk.initializeSdk(this, sdkInitListener);
            }

        } catch (Exception e) {
            Log.i(logTag, "MAXSdk initMAXSdk Exception = " + e.getLocalizedMessage());
            // If initialization throws, loading is still attempted, so the ads are not skipped
            // outright.
            loadAds();
        }
    }

    private void refreshNativeAds() {
        // Only looks up the ad cards when ads apply and a network is present; otherwise the fields
        // stay null and loadAds looks them up itself.
        if (BillingDataSource.PremiumChecker.shouldShowAds(getApplicationContext())) {
            if (AppUtils.isNetworkConnected(this)) {
                nativeAd1 = findViewById(R.id.card_native_ad_1);
                if (nativeAd1 != null)
                    nativeAd1.showLoading();

                nativeAd2 = findViewById(R.id.card_native_ad_2);
                if (nativeAd2 != null)
                    nativeAd2.showLoading();
            }
        }
    }

    /**
     * Binds the six app-usage slots and their buttons, then starts the first usage load or shows
     * the renew button.
     */
    private void bindUsageViews() {
        loadingAnimation = findViewById(R.id.view_loading_app_usage);
        usageItem1 = findViewById(R.id.view_usage_app_1);
        usageItem2 = findViewById(R.id.view_usage_app_2);
        usageItem3 = findViewById(R.id.view_usage_app_3);
        usageItem4 = findViewById(R.id.view_usage_app_4);
        usageItem5 = findViewById(R.id.view_usage_app_5);
        usageItem6 = findViewById(R.id.view_usage_app_6);

        // Slots start invisible; showAppUsageIcons shows only the slots it fills, so unused ones
        // stay hidden.
        usageItem1.setVisibility(View.INVISIBLE);
        usageItem2.setVisibility(View.INVISIBLE);
        usageItem3.setVisibility(View.INVISIBLE);
        usageItem4.setVisibility(View.INVISIBLE);
        usageItem5.setVisibility(View.INVISIBLE);
        usageItem6.setVisibility(View.INVISIBLE);

        // --- ÁNH XẠ VIEW ---
        appIcon1 = findViewById(R.id.img_icon_app_1);
        appIcon2 = findViewById(R.id.img_icon_app_2);
        appIcon3 = findViewById(R.id.img_icon_app_3);
        appIcon4 = findViewById(R.id.img_icon_app_4);
        appIcon5 = findViewById(R.id.img_icon_app_5);
        appIcon6 = findViewById(R.id.img_icon_app_6);

        FrameLayout stopButton1 = findViewById(R.id.btn_app_stop_1);
        FrameLayout stopButton2 = findViewById(R.id.btn_app_stop_2);
        FrameLayout stopButton3 = findViewById(R.id.btn_app_stop_3);
        RelativeLayout restartButton = findViewById(R.id.view_usage_app_more);
        // The three stop buttons and the more row all go to onItemClick, which opens the app usage
        // screen for each of them.
        stopButton1.setOnClickListener(clickListener);
        stopButton2.setOnClickListener(clickListener);
        stopButton3.setOnClickListener(clickListener);
        restartButton.setOnClickListener(clickListener);
        renewScanButton = findViewById(R.id.btn_renew_scan_app_usage);
        renewScanButton.setOnClickListener(this::onRenewScanClick);
        refreshAppUsage();
    }

    /**
     * Passes the current usage-access state and settingsLauncher, so coming back from the
     * permission flow runs onSettingsResult, which retries the load.
     */
    private void onRenewScanClick(View view) {
        boolean usagePermissionAllowed = AppUtils.hasUsageStatsAccess(this);
        DialogManager dialogManager = new DialogManager(this);
        dialogManager.showAppPermission(null, null, true, settingsLauncher, usagePermissionAllowed);
    }

    /**
     * Saves the new state only when ensureWriteSettingsAccess reports access. Otherwise the
     * permission flow answers through usagePermissionLauncher, and onPermissionResult stores the
     * final state.
     */
    private void onEnableSwitchChanged(CompoundButton button, boolean isChecked) {
        if (AppUtils.ensureWriteSettingsAccess(this, usagePermissionLauncher)) {
            settingsStore.updateStringSetting("COLUMN_ENABLE_BATTERY_SAVER", String.valueOf(isChecked));
            updateEnableState(isChecked);
        }
    }

    private void scrollToTop() {
        // Scrolls to the top over 500 ms; bindMainViews posts this with a delay.
        scrollView.smoothScrollTo(0, 0, 500);
    }

    private void onSdkInitialized(AppLovinSdkConfiguration appLovinSdkConfiguration) {
        Log.i(logTag, "MAXSdk initMAXSdk Done");
        loadAds();
    }

    /**
     * Navigation cases all follow one pattern: set pendingPage, try an interstitial only at
     * counter 0, open the page at once if no ad was shown, then advance the counter.
     */
    private void onItemClick(View view) {
        switch (view.getId()) {
            // With canCallback true, back and home start the main activity; screens launched with
            // EXTRA_IS_CAN_CALLBACK false only go back.
            case R.id.btn_back, R.id.btn_home -> {
                if (canCallback)
                    startActivitySafely(ActivityPowerSaver.this, new Intent(ActivityPowerSaver.this, ActivityBatteryDoctor.class));
                else
                    onBackPressed();
            }
            case R.id.btn_add -> {
                pendingPage = pageAddSchedule;
                // The page opens here when the counter is not 0, there is no ad manager, or showAd
                // returns false; otherwise onAdClosed opens it. With pageLimit 2 the counter runs
                // 0, 1, 0, 1, so every other launch tries an ad.
                if (adPageCounter != 0 || interstitialAd == null || !interstitialAd.showAd()) {
                    openAddSchedule();
                }
                adPageCounter++;
                if (adPageCounter == pageLimit)
                    adPageCounter = 0;
            }
            case R.id.btn_device_info -> {
                pendingPage = pageDeviceInfo;
                if (adPageCounter != 0 || interstitialAd == null || !interstitialAd.showAd()) {
                    openDeviceInfo(true);
                }
                adPageCounter++;
                if (adPageCounter == pageLimit)
                    adPageCounter = 0;
            }
            case R.id.btn_app_usage, R.id.view_usage_app_more, R.id.btn_app_stop_1, R.id.btn_app_stop_2,
                 R.id.btn_app_stop_3 -> {
                pendingPage = pageAppUsage;
                if (adPageCounter != 0 || interstitialAd == null || !interstitialAd.showAd()) {
                    openAppUsage(true);
                }
                adPageCounter++;
                if (adPageCounter == pageLimit)
                    adPageCounter = 0;
            }
            case R.id.btn_enable_battery_saver -> {
                // Acts as a toggle. Turning off writes the flag at once; turning on goes through
                // enableBatterySaver, which may need the write-settings permission first.
                if (settingsStore.getBoolean("COLUMN_ENABLE_BATTERY_SAVER")) {
                    settingsStore.updateBooleanSetting("COLUMN_ENABLE_BATTERY_SAVER", false);
                    // setCheckedNoEvent moves the switch without calling onEnableSwitchChanged, so
                    // the flag is not written a second time.
                    enableSwitch.setCheckedNoEvent(false);
                    updateEnableState(false);
                } else
                    enableBatterySaver();
            }
            case R.id.btn_battery_setting, R.id.btn_battery_setting_2 -> openBatterySettings();
            case R.id.btn_more -> openPowerUsage();
            case R.id.btn_battery_saver_mode -> {
                // Mode picking is ignored while the saver is off, which matches the dimmed mode
                // row set by updateEnableState.
                if (!enableSwitch.isChecked())
                    return;
                batterySaverController.showSaveModePicker(settingsStore);
            }
            case R.id.btn_charger_setting -> {
                pendingPage = pageCharger;
                if (adPageCounter != 0 || interstitialAd == null || !interstitialAd.showAd()) {
                    openChargerSettings();
                }
                adPageCounter++;
                if (adPageCounter == pageLimit)
                    adPageCounter = 0;
            }
            case R.id.btn_charging_history -> {
                pendingPage = pageChargingHistory;
                if (adPageCounter != 0 || interstitialAd == null || !interstitialAd.showAd()) {
                    openChargingHistory();
                }
                adPageCounter++;
                if (adPageCounter == pageLimit)
                    adPageCounter = 0;
            }
            case R.id.btn_saver_mode -> {
                pendingPage = pageSavingPlan;
                if (adPageCounter != 0 || interstitialAd == null || !interstitialAd.showAd()) {
                    openSavingPlan();
                }
                adPageCounter++;
                if (adPageCounter == pageLimit)
                    adPageCounter = 0;
            }
        }
    }

    /**
     * Runs when the write-settings permission flow returns; the permission state alone decides
     * whether the saver flag is stored as true or false.
     */
    private void onPermissionResult(ActivityResult result) {
        Context applicationContext = getApplicationContext();
        if (AppUtils.hasSettingsPermission(applicationContext)) {
            settingsStore.updateStringSetting("COLUMN_ENABLE_BATTERY_SAVER", "true");
            updateEnableState(true);
        } else {
            settingsStore.updateStringSetting("COLUMN_ENABLE_BATTERY_SAVER", "false");
            // Only the switch is reset on denial; updateEnableState is not called here, so the
            // rows keep their current alpha.
            enableSwitch.setCheckedNoEvent(false);
        }
    }

    /**
     * Returning from the usage-access settings retries the load, which shows the renew button
     * again if access is still missing.
     */
    private void onSettingsResult(ActivityResult result) {
        refreshAppUsage();
    }

    /**
     * Fills six slots in order with one shared index i. Each loop skips entries that are not user
     * apps and takes the next user app, stepping i past it before the break, so no app is used
     * twice. With the list [system, A, system, B], slot 1 shows A, slot 2 shows B, and slots 3 to
     * 6 stay invisible.
     */
    private void showAppUsageIcons() {
        try {
            Context applicationContext = getApplicationContext();
            int i = 0;
            while (i < appUsageList.size()) {
                if (appUsageList.get(i).userApp) {
                    appIcon1.setImageDrawable(appUsageList.get(i).icon);
                    i++;
                    // Each slot fades in as it is filled; loading the animation per slot gives
                    // every view its own Animation instance.
                    Animation animation = AnimationUtils.loadAnimation(applicationContext, R.anim.anim_fade_in_300);
                    usageItem1.setVisibility(View.VISIBLE);
                    usageItem1.startAnimation(animation);
                    break;
                }
                i++;
            }
            while (i < appUsageList.size()) {
                if (appUsageList.get(i).userApp) {
                    appIcon2.setImageDrawable(appUsageList.get(i).icon);
                    i++;
                    Animation animation = AnimationUtils.loadAnimation(applicationContext, R.anim.anim_fade_in_300);
                    usageItem2.setVisibility(View.VISIBLE);
                    usageItem2.startAnimation(animation);
                    break;
                }
                i++;
            }
            while (i < appUsageList.size()) {
                if (appUsageList.get(i).userApp) {
                    appIcon3.setImageDrawable(appUsageList.get(i).icon);
                    i++;
                    Animation animation = AnimationUtils.loadAnimation(applicationContext, R.anim.anim_fade_in_300);
                    usageItem3.setVisibility(View.VISIBLE);
                    usageItem3.startAnimation(animation);
                    break;
                }
                i++;
            }
            while (i < appUsageList.size()) {
                if (appUsageList.get(i).userApp) {
                    appIcon4.setImageDrawable(appUsageList.get(i).icon);
                    i++;
                    Animation animation = AnimationUtils.loadAnimation(applicationContext, R.anim.anim_fade_in_300);
                    usageItem4.setVisibility(View.VISIBLE);
                    usageItem4.startAnimation(animation);
                    break;
                }
                i++;
            }
            while (i < appUsageList.size()) {
                if (appUsageList.get(i).userApp) {
                    appIcon5.setImageDrawable(appUsageList.get(i).icon);
                    i++;
                    Animation animation = AnimationUtils.loadAnimation(applicationContext, R.anim.anim_fade_in_300);
                    usageItem5.setVisibility(View.VISIBLE);
                    usageItem5.startAnimation(animation);
                    break;
                }
                i++;
            }
            // The last slot does not advance i, because no later loop reads it.
            while (i < appUsageList.size()) {
                if (appUsageList.get(i).userApp) {
                    appIcon6.setImageDrawable(appUsageList.get(i).icon);
                    Animation animation = AnimationUtils.loadAnimation(applicationContext, R.anim.anim_fade_in_300);
                    usageItem6.setVisibility(View.VISIBLE);
                    usageItem6.startAnimation(animation);
                    break;
                }
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the interstitial manager only when a network is present and ads apply; otherwise
     * interstitialAd stays null and every navigation click opens its page at once.
     */
    private void loadInterstitial() {
        try {
            if (AppUtils.isNetworkConnected(this) && BillingDataSource.PremiumChecker.shouldShowAds(this)) {
                interstitialAd = new InterstitialAdManager(this, adConfig, true, true, logTag);
                interstitialAd.setListener(new InterstitialAdListener() {
                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdClosed() {
                        // The ad took the place of the page launch, so the page named by
                        // pendingPage opens here when the ad closes.
                        switch (pendingPage) {
                            case pageAppUsage:
                                // false for the showAdsFirst extra, because an ad was just shown
                                // before this screen.
                                openAppUsage(false);
                                break;
                            case pageDeviceInfo:
                                openDeviceInfo(false);
                                break;
                            case pageChargingHistory:
                                openChargingHistory();
                                break;
                            case pageSavingPlan:
                                openSavingPlan();
                                break;
                            case pageCharger:
                                openChargerSettings();
                                break;
                            case pageAddSchedule:
                                openAddSchedule();
                                break;
                            case pageEditSchedule:
                                openEditSchedule();
                                break;
                        }
                        // Marks the manager for a reload, which onResume carries out.
                        if (interstitialAd != null) {
                            needsRefresh = true;
                        }
                    }
                });
            }
        } catch (Exception | VerifyError | NoClassDefFoundError e) {
            e.printStackTrace();
        }
    }

    /**
     * Without usage access, only the renew button shows. With access, a load starts unless
     * loadingUsage is already set, which keeps two loads from running at once.
     */
    private void refreshAppUsage() {
        if (AppUtils.hasUsageStatsAccess(this)) {
            if (loadingUsage) {
                return;
            }
            loadingUsage = true;
            loadingAnimation.setVisibility(View.VISIBLE);
            renewScanButton.setVisibility(View.GONE);
            loadingAnimation.playAnimation();
            // Runs on the thread-pool executor, so it does not wait behind other AsyncTasks on the
            // serial executor.
            new AppUsageLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            loadingAnimation.setVisibility(View.INVISIBLE);
            loadingAnimation.pauseAnimation();
            renewScanButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the start and end alarms with new ones built from the schedule list in memory, so
     * it should run after the list is loaded or changed.
     */
    private void scheduleAlarms() {
        // FLAG_IMMUTABLE exists from Android M; earlier versions get no flags.
        int intentFlags = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intentFlags = PendingIntent.FLAG_IMMUTABLE;
        }

        // The request codes 1 and 2, together with the receiver intents, identify the two alarms,
        // so cancel removes whatever alarm an earlier call set with the same pair.
        PendingIntent startIntent = PendingIntent.getBroadcast(
                this,
                1,
                new Intent(this, AlarmReceiverStart.class),
                intentFlags
        );

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Both alarms are cancelled before the loop, so if no schedule is enabled none remains
        // armed.
        alarmManager.cancel(startIntent);

        PendingIntent endIntent = PendingIntent.getBroadcast(
                this,
                2,
                new Intent(this, AlarmReceiverEnd.class),
                intentFlags
        );

        // Looks up the same alarm service again; only the end PendingIntent differs.
        AlarmManager endAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        endAlarmManager.cancel(endIntent);

        // Only the first enabled schedule is armed, because the loop breaks after it;
        // toggleSchedule keeps at most one entry enabled.
        for (int i = 0; i < schedules.size(); i++) {
            if (!schedules.get(i).isEnabled())
                continue;
            int startHour = schedules.get(i).getStartHour();
            int startMinute = schedules.get(i).getStartMinute();
            Calendar now = Calendar.getInstance();

            Calendar startCalendar = (Calendar) now.clone();
            startCalendar.set(Calendar.HOUR_OF_DAY, startHour);
            startCalendar.set(Calendar.MINUTE, startMinute);
            startCalendar.set(Calendar.SECOND, 0);
            startCalendar.set(Calendar.MILLISECOND, 0);
            // A time that is not strictly after now moves to the next day. At 22:10, a 22:00 start
            // is armed for tomorrow 22:00, and a 06:00 end for tomorrow 06:00.
            if (startCalendar.compareTo(now) <= 0) {
                startCalendar.add(Calendar.DATE, 1);
            }
            // RTC_WAKEUP with INTERVAL_DAY repeats the broadcast daily at that wall-clock time and
            // wakes the device to deliver it.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, startCalendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, startIntent);

            int endHour = schedules.get(i).getEndHour();
            int endMinute = schedules.get(i).getEndMinute();

            Calendar endCalendar = (Calendar) now.clone();
            endCalendar.set(Calendar.HOUR_OF_DAY, endHour);
            endCalendar.set(Calendar.MINUTE, endMinute);
            endCalendar.set(Calendar.SECOND, 0);
            endCalendar.set(Calendar.MILLISECOND, 0);
            if (endCalendar.compareTo(now) <= 0) {
                endCalendar.add(Calendar.DATE, 1);
            }
            endAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, endCalendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, endIntent);
            break;
        }
    }

    /**
     * Chooses a label by plug state, then shows hours and minutes either from the system charge
     * estimate or from a per-percent rate times the percentage still left.
     */
    private void updateBatteryEstimates() {
        if (plugged > 0)
            timeLeftLabel.setText(R.string.sm_battery_estimated_time_remaining_battery);
        else
            timeLeftLabel.setText(R.string.sm_battery_circle_container_top_description);
        // The rate comes from AppUtils.getCacheSizeLimit, given the plug state, the design
        // capacity and whether the battery is full.
        long minutesPerPercent = AppUtils.getCacheSizeLimit(plugged, designCapacity, status == BatteryManager.BATTERY_STATUS_FULL);
        int remainingPercent = batteryLevel;
        // Unplugged, the current level is left to drain; plugged and not full, 101 minus the level
        // is left to fill, so 60 gives 41; full gives 0.
        if (plugged > 0) {
            if (status == BatteryManager.BATTERY_STATUS_FULL) {
                remainingPercent = 0;
            } else
                remainingPercent = 101 - remainingPercent;
        }
        long remainingMinutes = minutesPerPercent * remainingPercent;
        // From P onward, while plugged and with an estimate present, the system value in
        // milliseconds is used: 5400000 shows 1 hour and 30 minutes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && chargeTimeRemaining >= 0 & plugged > 0) {
            hoursText.setText(String.format(Locale.getDefault(), "%d", chargeTimeRemaining / 3600000));
            // %2d pads the minutes to two characters with a leading space, so 5 shows as " 5".
            minutesText.setText(String.format(Locale.getDefault(), "%2d", (chargeTimeRemaining % 3600000) / 60000));
        } else {
            hoursText.setText(String.format(Locale.getDefault(), "%d", remainingMinutes / 3600000));
            minutesText.setText(String.format(Locale.getDefault(), "%2d", (remainingMinutes % 3600000) / 60000));
        }
    }

    private void postShowAppUsageIcons() {
        runOnUiThread(this::showAppUsageIcons);
    }

    /**
     * Redraws every battery label from the cached fields; the receiver calls it after each
     * broadcast.
     */
    private void updateBatteryViews() {
        batteryProgressBar.setProgress(batteryLevel);
        batteryLevelText.setText(String.format(Locale.getDefault(), "%d%%", batteryLevel));
        // Health codes outside these cases leave the previous text and color as they were.
        switch (health) {
            case BatteryManager.BATTERY_HEALTH_COLD:
                healthText.setText(R.string.battery_health_Cold);
                healthText.setTextColor(getResources().getColor(R.color.color_very_peri_06));
                break;
            case BatteryManager.BATTERY_HEALTH_DEAD:
                healthText.setText(R.string.battery_health_dead);
                healthText.setTextColor(getResources().getColor(R.color.color_deep_orange));
                break;
            case BatteryManager.BATTERY_HEALTH_GOOD:
                healthText.setText(R.string.bd_battery_health_good);
                healthText.setTextColor(getResources().getColor(R.color.color_very_peri_06));
                break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                healthText.setText(R.string.battery_health_overheat);
                healthText.setTextColor(getResources().getColor(R.color.color_deep_orange));
                break;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                healthText.setText(R.string.battery_health_over_voltage);
                healthText.setTextColor(getResources().getColor(R.color.color_deep_orange));
                break;
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                healthText.setText(R.string.health_failure);
                healthText.setTextColor(getResources().getColor(R.color.color_text_sub_item_setting));
                break;
            case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                healthText.setText(R.string.health_unknown);
                healthText.setTextColor(getResources().getColor(R.color.color_text_sub_item_setting));
                break;
        }

        // Readings above 100 are taken as millivolts and divided by 1000, so 4123 shows 4.1;
        // smaller readings are shown as they are.
        if (voltage > 100)
            voltageText.setText(String.format(Locale.getDefault(), "%.1f" + getString(R.string.du_voltage_unit), voltage / 1000.0f));
        else
            voltageText.setText(String.format(Locale.getDefault(), "%.1f" + getString(R.string.du_voltage_unit), (float) voltage));

        if (activitySettings.getBoolean("COLUMN_TEMP_UNIT_CELSIUS")) {
            temperatureText.setText(String.format(Locale.getDefault(), getString(R.string.temperature_c), (double) temperature));
        } else
            temperatureText.setText(String.format(Locale.getDefault(), getString(R.string.temperature_f), (double) (temperature * 1.8f + 32f)));

        // The blink animation starts on every broadcast while plugged, and is cleared before the
        // icon is hidden.
        if (plugged > 0) {
            chargingIcon.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_blink);
            chargingIcon.startAnimation(animation);
        } else {
            chargingIcon.clearAnimation();
            chargingIcon.setVisibility(View.GONE);
        }

        // The threshold is compared in Celsius whatever the display unit; 50 or above turns the
        // text orange.
        if (temperature < 50) {
            temperatureText.setTextColor(getResources().getColor(R.color.color_very_peri_06));
        } else
            temperatureText.setTextColor(getResources().getColor(R.color.color_deep_orange));

        batteryTypeText.setText(batteryTechnology);
        switch (plugged) {
            case 0:
                chargingStatusText.setText(R.string.pc_battery_un_charged);
                batteryStatusText.setText(R.string.pc_battery_discharging);
                break;
            case BatteryManager.BATTERY_PLUGGED_AC:
                chargingStatusText.setText(R.string.pc_ac_charging);
                batteryStatusText.setText(R.string.pc_battery_charging);
                break;
            case BatteryManager.BATTERY_PLUGGED_USB:
                chargingStatusText.setText(R.string.pc_usb_charging);
                batteryStatusText.setText(R.string.pc_battery_charging);
                break;
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
            // Plug value 8 is shown the same way as wireless charging.
            case 8:
                chargingStatusText.setText(R.string.sm_charging_wirelessly);
                batteryStatusText.setText(R.string.pc_battery_charging);
                break;
        }
        // Checked after the plug switch so that a full battery replaces the charging texts.
        if (status == BatteryManager.BATTERY_STATUS_FULL) {
            chargingStatusText.setText(R.string.pc_battery_un_charged);
            batteryStatusText.setText(R.string.du_charging_complete);
        }

        // Estimates the charge from design capacity and level: 4000 mAh at 55% gives 2200. A
        // positive charge counter replaces this; 3100000 becomes 3100.
        int capacityMah = (int) (designCapacity * batteryLevel / 100.0f);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && currentCapacity > 0)
            capacityMah = currentCapacity / 1000;
        batteryCapacityText.setText(String.format(Locale.getDefault(), "%d" + getString(R.string.du_battery_capacity_unit), capacityMah));
        maxPowerText.setText(String.format("%d" + getString(R.string.du_battery_capacity_unit), designCapacity));

        // Text read from that file is shown when there is any; an empty result falls back to the
        // sum of the three stored counters.
        chargeCountText.setText(CpuMonitor.readFile("/efs/FactoryApp/batt_cable_count"));
        if (chargeCountText.getText().toString().length() == 0) {
            int count1 = chargingStatusStore.getInt("KEY_CHARGING_STATUS_HEALTHY");
            int count2 = chargingStatusStore.getInt("KEY_CHARGING_STATUS_FULL");
            int count3 = chargingStatusStore.getInt("KEY_CHARGING_STATUS_OVER");

            chargeCountText.setText(String.format(Locale.getDefault(), "%d", count1 + count2 + count3));
        }

        DecimalFormat currentFormat = new DecimalFormat("#.###");
        // DOWN truncates instead of rounding: 523456 divided by 1000 shows 523.456, and 1234.5678
        // would show 1234.567.
        currentFormat.setRoundingMode(RoundingMode.DOWN);
        String currentValue = currentFormat.format((double) currentNow / 1000);
        currentText.setText(String.format(Locale.getDefault(), "%sA", currentValue));

        currentAverageText.setText(String.format(Locale.getDefault(), "%dmA", currentAverage));
    }

    /**
     * Writes the list in the format loadSchedules reads: an enabled schedule from 22:00 to 06:30
     * with modes 2 and 1 becomes true_22_0_6_30_2_1@.
     */
    private void saveSchedules() {
        StringBuilder scheduleBuilder = new StringBuilder();

        if (schedules != null) {
            for (int i = 0; i < schedules.size(); i++) {
                scheduleBuilder.append(schedules.get(i).isEnabled()).append("_");
                scheduleBuilder.append(schedules.get(i).getStartHour()).append("_");
                scheduleBuilder.append(schedules.get(i).getStartMinute()).append("_");
                scheduleBuilder.append(schedules.get(i).getEndHour()).append("_");
                scheduleBuilder.append(schedules.get(i).getEndMinute()).append("_");
                scheduleBuilder.append(schedules.get(i).getSwitchMode()).append("_");
                scheduleBuilder.append(schedules.get(i).getRecoveryMode()).append("@");
            }
        }

        // An empty list writes nothing, so the stored string keeps its previous value.
        if (scheduleBuilder.length() > 0) {
            settingsStore.updateStringSetting("COLUMN_SCHEDULE_LIST", scheduleBuilder.toString());
        }

    }

    /**
     * Sets the ad cycle from adConfig and where the counter starts. With a fixed frequency the
     * cycle is 4: showAdsFirst sets the counter to 3, so the second click tries an ad; otherwise
     * it is set to 2, so the third click does. In the other branch, showAdsFirst makes the first
     * click try an ad, and otherwise the second click does.
     */
    private void readIntentExtras() {
        if (adConfig.isFixedFrequency()) {
            pageLimit = 4;
        } else
            pageLimit = (int) adConfig.getInterstitialFrequency();
        Bundle extras = getIntent().getExtras();
        // Without extras, canCallback stays true and the counter stays 0, so the first navigation
        // click tries an ad.
        if (extras != null) {
            canCallback = extras.getBoolean("EXTRA_IS_CAN_CALLBACK", true);
            boolean showAdsFirst = extras.getBoolean("EXTRA_SHOW_ADS_FIRST", true);
            if (adConfig.isFixedFrequency()) {
                if (showAdsFirst)
                    adPageCounter = pageLimit - 1;
                else
                    adPageCounter = pageLimit - 2;
            } else {
                if (showAdsFirst)
                    adPageCounter = 0;
                else
                    adPageCounter = pageLimit - 1;
            }
        }
    }

    /**
     * Turns the saver off and resets the switch without firing its listener; the dimmed state is
     * not updated here.
     */
    public void disableBatterySaver() {
        settingsStore.updateStringSetting("COLUMN_ENABLE_BATTERY_SAVER", "false");
        enableSwitch.setCheckedNoEvent(false);
    }

    /**
     * Turns the saver on only after ensureWriteSettingsAccess reports access; otherwise
     * onPermissionResult finishes the change.
     */
    public void enableBatterySaver() {
        if (AppUtils.ensureWriteSettingsAccess(this, usagePermissionLauncher)) {
            settingsStore.updateBooleanSetting("COLUMN_ENABLE_BATTERY_SAVER", true);
            enableSwitch.setCheckedNoEvent(true);
            updateEnableState(true);
        }
    }

    /**
     * Remembers the mode to edit, then follows the same ad-pacing steps as the navigation clicks,
     * with the edit page as the pending page.
     */
    public void selectEditMode(int mode) {
        selectedMode = mode;
        pendingPage = pageEditSchedule;
        if (adPageCounter != 0 || interstitialAd == null || !interstitialAd.showAd()) {
            openEditSchedule();
        }
        adPageCounter++;
        if (adPageCounter == pageLimit)
            adPageCounter = 0;
    }

    /**
     * Must run after bindMainViews, because fields such as modeText, timeLeftLabel and currentText
     * are assigned there and passed in directly.
     */
    public void applyTextStyles() {
        FontManager fontHelper = new FontManager(getApplicationContext());
        // --- CẬP NHẬT STYLE FONT ---
        fontHelper.applyProductSansBold(findViewById(R.id.title_name));
        fontHelper.applyProductSansBold(findViewById(R.id.tv_enable_battery_saver));

        fontHelper.applyProductSansBold(findViewById(R.id.tv_title_battery));
        fontHelper.applyProductSansRegular(findViewById(R.id.tv_battery_saver_mode_title));
        fontHelper.applyProductSansRegular(modeText);
        fontHelper.applyProductSansRegular(findViewById(R.id.tv_battery_saver_level_title));
        fontHelper.applyProductSansBold(levelText);
        fontHelper.applyProductSansBold(findViewById(R.id.tv_smart_saving));
        fontHelper.applyProductSansRegular(findViewById(R.id.tv_schedule_description));
        fontHelper.applyProductSansRegular(findViewById(R.id.tv_app_usage));
        fontHelper.applyProductSansRegular(findViewById(R.id.tv_battery_saver_mode));
        fontHelper.applyProductSansRegular(findViewById(R.id.tv_device_info));
        fontHelper.applyProductSansRegular(timeLeftLabel);
        fontHelper.applyProductSansRegular(hoursText);
        fontHelper.applyProductSansRegular(minutesText);
        fontHelper.applyProductSansRegular(hoursUnitText);
        fontHelper.applyProductSansRegular(minutesUnitText);

        fontHelper.applyProductSansBold(findViewById(R.id.tv_battery_level));
        fontHelper.applyProductSansRegular(findViewById(R.id.tv_battery_healthy));
        fontHelper.applyProductSansBold(findViewById(R.id.tv_battery_healthy_value));
        fontHelper.applyProductSansRegular(findViewById(R.id.tv_battery_voltage));
        fontHelper.applyProductSansBold(findViewById(R.id.tv_battery_voltage_value));
        fontHelper.applyProductSansRegular(findViewById(R.id.tv_battery_temperature));
        fontHelper.applyProductSansBold(findViewById(R.id.tv_battery_temperature_value));
        fontHelper.applyProductSansRegular(findViewById(R.id.tv_battery_capacity));
        fontHelper.applyProductSansBold(findViewById(R.id.tv_battery_capacity_value));
        fontHelper.applyProductSansRegular(findViewById(R.id.tv_battery_type));
        fontHelper.applyProductSansBold(findViewById(R.id.tv_battery_type_value));
        fontHelper.applyProductSansRegular(findViewById(R.id.tv_charging_setting));
        fontHelper.applyProductSansRegular(findViewById(R.id.tv_auto_mode));
        fontHelper.applyProductSansRegular(findViewById(R.id.tv_charging_history));
        fontHelper.applyProductSansBold(batteryStatusText);
        fontHelper.applyProductSansBold(chargingStatusText);
        fontHelper.applyProductSansBold(maxPowerText);
        fontHelper.applyProductSansBold(chargeCountText);
        fontHelper.applyProductSansBold(currentText);
        fontHelper.applyProductSansBold(currentAverageText);
        fontHelper.applyProductSansRegular(findViewById(R.id.tv_charge_count_name));
        fontHelper.applyProductSansRegular(findViewById(R.id.tv_battery_status_name));
        fontHelper.applyProductSansRegular(findViewById(R.id.tv_charging_status_name));
        fontHelper.applyProductSansRegular(findViewById(R.id.tv_max_power_name));
        fontHelper.applyProductSansRegular(findViewById(R.id.tv_electric_current));
        fontHelper.applyProductSansRegular(findViewById(R.id.tv_current_average));
        fontHelper.applyProductSansBold(findViewById(R.id.tv_more));
        fontHelper.applyProductSansRegular(findViewById(R.id.tv_stop_1));
        fontHelper.applyProductSansRegular(findViewById(R.id.tv_stop_2));
        fontHelper.applyProductSansRegular(findViewById(R.id.tv_stop_3));
    }

    /**
     * Binds the buttons, saver controls, schedule list and battery labels. The battery label
     * fields must be set before the receiver's first broadcast, which onStart makes possible.
     */
    public void bindMainViews() {
        FrameLayout backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(clickListener);

        LinearLayout batterySettingsButton = findViewById(R.id.btn_battery_setting);
        FrameLayout batterySettingsButton2 = findViewById(R.id.btn_battery_setting_2);
        batterySettingsButton.setOnClickListener(clickListener);
        batterySettingsButton2.setOnClickListener(clickListener);

        LinearLayout homeButton = findViewById(R.id.btn_home);
        homeButton.setOnClickListener(clickListener);

        RelativeLayout appUsageButton = findViewById(R.id.btn_app_usage);
        RelativeLayout chargerSettingsButton = findViewById(R.id.btn_charger_setting);
        RelativeLayout deviceInfoButton = findViewById(R.id.btn_device_info);
        RelativeLayout chargingHistoryButton = findViewById(R.id.btn_charging_history);
        RelativeLayout powerUsageButton = findViewById(R.id.btn_more);
        RelativeLayout enableBatteryButton = findViewById(R.id.btn_enable_battery_saver);
        modeButton = findViewById(R.id.btn_battery_saver_mode);
        levelButton = findViewById(R.id.btn_battery_saver_level);
        enableText = findViewById(R.id.tv_enable_battery_saver);
        modeText = findViewById(R.id.tv_battery_saver_mode_content);
        levelText = findViewById(R.id.tv_battery_saver_level_content);
        seekBar = findViewById(R.id.seek_bar_battery);

        appUsageButton.setOnClickListener(clickListener);
        chargerSettingsButton.setOnClickListener(clickListener);
        deviceInfoButton.setOnClickListener(clickListener);
        chargingHistoryButton.setOnClickListener(clickListener);
        powerUsageButton.setOnClickListener(clickListener);
        enableBatteryButton.setOnClickListener(clickListener);
        modeButton.setOnClickListener(clickListener);
        enableSwitch = findViewById(R.id.sw_enable_battery_saver);
        enableSwitch.setOnCheckedChangeListener(this::onEnableSwitchChanged);

        // ${PROGRESS} is the seek bar library's placeholder for the current value, so the
        // indicator reads like 30%.
        seekBar.setIndicatorTextFormat("${PROGRESS}%");
        seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onStopTrackingTouch(IndicatorSeekBar indicatorSeekBar) {
                // When the saver is off, releasing the bar snaps it back to the stored level, so
                // the drag has no lasting effect.
                if (!enableSwitch.isChecked()) {
                    int level = settingsStore.getInt("COLUMN_BATTERY_SAVER_LEVEL");
                    seekBar.setProgress(level);
                }
            }

            @Override
            public void onSeeking(SeekParams params) {
                // When the saver is on, each step is saved at once and the label follows the
                // thumb.
                if (enableSwitch.isChecked()) {
                    settingsStore.updateIntSetting("COLUMN_BATTERY_SAVER_LEVEL", params.progress);
                    updateLevelText(params.progress);
                }
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar indicatorSeekBar) {
            }
        });
        // Must run before the adapter is built, because the adapter receives this same list
        // instance.
        loadSchedules();

        RecyclerView scheduleList = findViewById(R.id.recycler_view_schedule);
        scheduleAdapter = new ScheduleAdapter(this, settingsStore, schedules);
        scheduleList.setLayoutManager(new LinearLayoutManager(scheduleList.getContext()));
        scheduleList.setAdapter(scheduleAdapter);
        int scrollPosition = 0;

        // Scrolls the list to the first enabled schedule, or to position 0 when none is enabled.
        for (ScheduleEntry schedule : schedules) {
            if (schedule.isEnabled()) {
                scrollPosition = schedules.indexOf(schedule);
                break;
            }
        }
        scheduleList.smoothScrollToPosition(scrollPosition);

        addScheduleButton = findViewById(R.id.btn_add);
        addScheduleButton.setOnClickListener(clickListener);
        RelativeLayout saverModeButton = findViewById(R.id.btn_saver_mode);
        saverModeButton.setOnClickListener(clickListener);
        scrollView = findViewById(R.id.scroll_view);
        // new Handler() binds to the main thread's looper here; after 2 seconds the page scrolls
        // back to the top.
        new Handler().postDelayed(this::scrollToTop, 2000);
        timeLeftLabel = findViewById(R.id.tv_du_time_left_text);
        hoursText = findViewById(R.id.tv_time_h);
        minutesText = findViewById(R.id.tv_time_m);
        hoursUnitText = findViewById(R.id.tv_time_h_unit);
        minutesUnitText = findViewById(R.id.tv_time_m_unit);
        batteryProgressBar = findViewById(R.id.pb_battery_progressbar);
        batteryLevelText = findViewById(R.id.tv_battery_level);
        healthText = findViewById(R.id.tv_battery_healthy_value);
        healthText.setSelected(true);
        voltageText = findViewById(R.id.tv_battery_voltage_value);
        temperatureText = findViewById(R.id.tv_battery_temperature_value);
        maxPowerText = findViewById(R.id.tv_max_power);
        chargeCountText = findViewById(R.id.tv_charge_count);
        batteryStatusText = findViewById(R.id.tv_battery_status);
        chargingStatusText = findViewById(R.id.tv_charging_status);
        batteryCapacityText = findViewById(R.id.tv_battery_capacity_value);
        batteryTypeText = findViewById(R.id.tv_battery_type_value);
        chargingIcon = findViewById(R.id.ic_charging);
        View batteryCurrent = findViewById(R.id.view_battery_current);
        currentText = findViewById(R.id.tv_electric_current_status);
        currentAverageText = findViewById(R.id.tv_current_average_status);

        // The current readings need BatteryManager properties from Lollipop, so their card is
        // hidden on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            batteryCurrent.setVisibility(View.VISIBLE);
        } else {
            batteryCurrent.setVisibility(View.GONE);
        }

    }

    /**
     * Turning a schedule on needs write-settings access and disables all the others first, so at
     * most one entry stays enabled. Turning one off needs no permission. Either way the list is
     * saved, the alarms are re-armed, and the adapter redraws.
     */
    public void toggleSchedule(int position) {
        if (schedules.get(position).isEnabled()) {
            schedules.get(position).setEnabled(false);
        } else {
            if (!AppUtils.ensureWriteSettingsAccess(this, usagePermissionLauncher))
                return;

            for (int i = 0; i < schedules.size(); i++)
                schedules.get(i).setEnabled(false);
            schedules.get(position).setEnabled(true);
        }
        saveSchedules();
        scheduleAlarms();
        scheduleAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the system battery saver settings from Android 5.1 onward and does nothing on older
     * versions; a launch failure is caught and logged.
     */
    public void openBatterySettings() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                Intent batterySettingsIntent = new Intent();
                batterySettingsIntent.setAction("android.settings.BATTERY_SAVER_SETTINGS");
                startActivitySafely(ActivityPowerSaver.this, batterySettingsIntent);
            }
        } catch (Exception e) {
            Log.i(logTag, "openBatteryUsagePage: " + e.getLocalizedMessage());
        }
    }

    /**
     * Opens the power usage summary only when some activity resolves the intent; NEW_TASK lets it
     * start in its own task.
     */
    public void openPowerUsage() {
        try {
            Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
            ResolveInfo resolved = getPackageManager().resolveActivity(intent, 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (resolved != null) {
                startActivitySafely(ActivityPowerSaver.this, intent);
            }
        } catch (Exception e) {
            Log.i(logTag, "openBatteryUsagePage: " + e.getLocalizedMessage());
        }
    }

    public void updateLevelText(int level) {
        levelText.setText(String.format(Locale.getDefault(), "%d%%", level));
    }

    /**
     * Stores the picked plan id as an int setting; refreshBatteryMode later reads it back as a
     * string and parses it. Ids 1 to 3 get built-in labels, and any other id shows the plan's own
     * name.
     */
    public void onPowerModePicked(PowerMode mode) {
        settingsStore.updateIntSetting("COLUMN_BATTERY_SAVER_MODE_WILL_RUN", mode.id);
        switch (mode.getId()) {
            case 1 -> modeText.setText(getString(R.string.battery_mode_high_performance));
            case 3 -> modeText.setText(getString(R.string.battery_mode_max));
            case 2 -> modeText.setText(getString(R.string.battery_mode_mid));
            default -> modeText.setText(mode.getName());
        }
    }

    /**
     * Colors the status bar background and the navigation bar, where the version allows it, and
     * tints the back icon white.
     */
    public void applyStatusBarColors() {
        AppUtils.setStatusBarColor(getWindow(), getApplicationContext(),
                findViewById(R.id.status_bar_background), getResources().getColor(R.color.color_very_peri));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setNavigationBarColor(getResources().getColor(R.color.color_very_peri_01));
        ImageView backImg = findViewById(R.id.img_back);
        backImg.setColorFilter(getResources().getColor(R.color.color_white));
    }

    /**
     * Opens the schedule editor in add mode; the next onResume reloads the list and re-arms the
     * alarms to pick up the new entry.
     */
    public void openAddSchedule() {
        Intent newScheduleIntent = new Intent(ActivityPowerSaver.this, ActivityNewSchedule.class);
        newScheduleIntent.putExtra("isEdit", false);
        startActivitySafely(ActivityPowerSaver.this, newScheduleIntent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
    }

    /**
     * The showAdsFirst extra tells the app usage screen whether it may try an ad first; it is
     * false when an interstitial was just shown here.
     */
    public void openAppUsage(boolean showAdsFirst) {
        Intent appUsageIntent = new Intent(ActivityPowerSaver.this, ActivityAppUsage.class);
        appUsageIntent.putExtra("EXTRA_SHOW_ADS_FIRST", showAdsFirst);
        startActivitySafely(ActivityPowerSaver.this, appUsageIntent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
    }

    public void openChargerSettings() {
        Intent chargerIntent = new Intent(ActivityPowerSaver.this, ActivitySettingCharger.class);
        startActivitySafely(ActivityPowerSaver.this, chargerIntent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
    }

    /**
     * Passes EXTRA_IS_CAN_CALLBACK false, so that screen's back button returns here instead of
     * starting another screen.
     */
    public void openChargingHistory() {
        Intent chargingHistoryIntent = new Intent(ActivityPowerSaver.this, ActivityBatteryUsage.class);
        chargingHistoryIntent.putExtra("EXTRA_IS_CAN_CALLBACK", false);
        startActivitySafely(ActivityPowerSaver.this, chargingHistoryIntent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
    }

    /**
     * Adds the slide-out transition to the normal back behaviour.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_out_left, R.anim.anim_fade_out);
    }

    /**
     * Builds the stores and views in a fixed order inside one try block; if any step throws, the
     * rest are skipped and only a log line records it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_saver);
        try {
            adConfig = new AdConfig(this);
            // Needs adConfig, created on the line before, to set pageLimit and the counter.
            readIntentExtras();
            chargingStatusStore = new BatteryDatabase(getApplicationContext());
            settingsStore = new BatteryDoctorDatabase(getApplicationContext());
            batterySaverController = new DialogManager(this);
            designCapacity = AppUtils.getBatteryCapacity(this);
            activitySettings = new BatteryDoctorDatabase(this);

            // Assigned before onStart registers the receiver, which reads its properties.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                batteryManager = (BatteryManager) getSystemService(Context.BATTERY_SERVICE);
            // Views are bound before styling and coloring, which use the bound fields; usage views
            // come last, after the ads have started.
            bindMainViews();
            applyTextStyles();
            applyStatusBarColors();
            initAppLovin();
            bindUsageViews();
        } catch (Exception e) {
            Log.i(logTag, e.getLocalizedMessage());
        }
    }

    /**
     * Releases the store, the ad views, the lists and the interstitial manager. These fields are
     * null after this runs.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (settingsStore != null) {
            settingsStore.close();
            settingsStore = null;
        }

        if (nativeAd1 != null) {
            nativeAd1.destroy();
        }
        nativeAd1 = null;

        if (nativeAd2 != null) {
            nativeAd2.destroy();
        }
        nativeAd2 = null;

        if (schedules != null)
            schedules.clear();
        schedules = null;

        if (appUsageList != null)
            appUsageList.clear();
        appUsageList = null;

        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        interstitialAd = null;

        // Asks the runtime for a garbage collection after the references are dropped.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Reloads state that other screens may have changed: the saver flag and mode, the schedules,
     * which also re-arms the alarms, and the interstitial once one has been shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshBatteryMode();
        loadSchedules();
        scheduleAlarms();
        if (needsRefresh) {
            needsRefresh = false;
            if (interstitialAd != null)
                interstitialAd.reloadAds();
        }
        if (scheduleAdapter != null)
            scheduleAdapter.notifyDataSetChanged();

        if (schedules != null && addScheduleButton != null) {
            // The add button is hidden once there are 20 or more schedules.
            if (schedules.size() < 20)
                addScheduleButton.setVisibility(View.VISIBLE);
            else
                addScheduleButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the latest battery
        // state at once and the labels fill without waiting for a change.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering is wrapped so that a receiver that was never registered does not crash
        // onStop.
        try {
            unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes both extras: back from that screen returns here, and showAdsFirst tells it whether an
     * ad was just shown.
     */
    public void openDeviceInfo(boolean showAdsFirst) {
        Intent deviceInfoIntent = new Intent(ActivityPowerSaver.this, ActivityDeviceInformation.class);
        deviceInfoIntent.putExtra("EXTRA_IS_CAN_CALLBACK", false);
        deviceInfoIntent.putExtra("EXTRA_SHOW_ADS_FIRST", showAdsFirst);
        startActivitySafely(ActivityPowerSaver.this, deviceInfoIntent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
    }

    /**
     * Opens the schedule editor in edit mode with the mode stored by selectEditMode.
     */
    public void openEditSchedule() {
        Intent editScheduleIntent = new Intent(ActivityPowerSaver.this, ActivityNewSchedule.class);
        editScheduleIntent.putExtra("isEdit", true);
        editScheduleIntent.putExtra("modeEdit", selectedMode);
        startActivitySafely(ActivityPowerSaver.this, editScheduleIntent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
    }

    /**
     * Sets up the interstitial, then loads both native ad cards, looking them up here if
     * refreshNativeAds did not; a failure is only logged.
     */
    public void loadAds() {
        if (BillingDataSource.PremiumChecker.shouldShowAds(getApplicationContext())) {
            loadInterstitial();

            if (nativeAd1 == null) {
                nativeAd1 = findViewById(R.id.card_native_ad_1);
            }
            if (nativeAd2 == null) {
                nativeAd2 = findViewById(R.id.card_native_ad_2);
            }
            try {
                nativeAd1.loadAd(logTag, adConfig, true, true);
                nativeAd2.loadAd(logTag, adConfig, false, true);
            } catch (Exception e) {
                Log.i(logTag, "Exception = " + e.getMessage());
            }
        }
    }

    /**
     * Opens the saving-plan screen; onResume afterwards picks up any change to the mode name or
     * the schedules.
     */
    public void openSavingPlan() {
        Intent savingPlanIntent = new Intent(ActivityPowerSaver.this, ActivitySavingPlan.class);
        startActivitySafely(ActivityPowerSaver.this, savingPlanIntent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
    }

    /**
     * Syncs the controls with the store: the saver flag is forced to false without the
     * write-settings permission, then the switch, mode label, level label and seek bar are set. An
     * exception stops the remaining steps.
     */
    public void refreshBatteryMode() {
        try {
            if (!AppUtils.hasSettingsPermission(this)) {
                settingsStore.updateBooleanSetting("COLUMN_ENABLE_BATTERY_SAVER", false);
            }

            if (settingsStore.getBoolean("COLUMN_ENABLE_BATTERY_SAVER")) {
                enableSwitch.setCheckedNoEvent(true);
                updateEnableState(true);
            } else {
                enableSwitch.setCheckedNoEvent(false);
                updateEnableState(false);
            }

            // The stored mode id is parsed from a string; ids 1 to 3 use built-in labels and
            // others take the plan's name from getSaveMode.
            switch (Integer.parseInt(settingsStore.getString("COLUMN_BATTERY_SAVER_MODE_WILL_RUN"))) {
                case 1 -> modeText.setText(getString(R.string.battery_mode_high_performance));
                case 3 -> modeText.setText(getString(R.string.battery_mode_max));
                case 2 -> modeText.setText(getString(R.string.battery_mode_mid));
                default ->
                        modeText.setText(settingsStore.getSaveMode(settingsStore.getString("COLUMN_BATTERY_SAVER_MODE_WILL_RUN")).getName());
            }

            int savedLevel = settingsStore.getInt("COLUMN_BATTERY_SAVER_LEVEL");
            updateLevelText(savedLevel);
            seekBar.setProgress(savedLevel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the look changes: the label text and color, and full or 40% opacity on the mode and
     * level rows. The touch handlers check the switch state themselves.
     */
    public void updateEnableState(boolean isEnabled) {
        if (isEnabled) {
            enableText.setText(R.string.pc_enable);
            enableText.setTextColor(getResources().getColor(R.color.color_very_peri_06));
            modeButton.setAlpha(1f);
            levelButton.setAlpha(1f);
        } else {
            enableText.setText(R.string.pc_disable);
            enableText.setTextColor(getResources().getColor(R.color.color_icon_notification));
            modeButton.setAlpha(0.4f);
            levelButton.setAlpha(0.4f);
        }
    }

    // Logs the call for the SafeDK instrumentation, then starts the activity if an intent is given.
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        // Every screen launch in this class goes through this method.
        context.startActivity(intent);
    }

    /**
     * Inner, non-static task, so it reads the activity's fields directly: it fills appUsageList
     * off the main thread, then sorts the list and reveals the icons on the main thread.
     */
    @SuppressLint("StaticFieldLeak")
    public class AppUsageLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                UsageStatsLoader loader = new UsageStatsLoader(getApplicationContext(), false);
                // Clears and refills the shared list in place, so the list object stays the same
                // one the icon code reads.
                appUsageList.clear();
                appUsageList.addAll(loader.loadUsage(-1));
                // The loader is released once its results are copied.
                loader.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Skips the UI work when the activity is finishing or destroyed, so no animation runs
            // on a closing screen.
            if (!isFinishing() && !isDestroyed()) {
                try {
                    // Sorts by total time, largest first, so an app with 300 is placed before one
                    // with 120 and the slots show the heaviest users.
                    Collections.sort(appUsageList, (item1, item2) -> Long.compare(item2.totalTime, item1.totalTime));
                    Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_out_300);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            loadingAnimation.pauseAnimation();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    // The loader view is hidden and its fade-out runs; the Lottie animation is
                    // paused when the fade ends.
                    loadingAnimation.setVisibility(View.GONE);
                    loadingAnimation.startAnimation(animation);
                    // runOnUiThread runs the fill at once, because onPostExecute already runs on
                    // the main thread.
                    postShowAppUsageIcons();
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        }
    }
}
