/*
 * Shows a live device dashboard with RAM and storage use, per-type storage sizes, battery level
 * and temperature, CPU temperature, screen, system and camera facts, and the six user apps with
 * the most usage time. onCreate binds views and prepares a two-second refresh loop, which runs
 * only between onResume and onPause, while a battery broadcast receiver runs between onStart and
 * onStop. Background AsyncTasks measure storage by category and load usage stats, and their
 * callbacks write results back into the views. Shared counters choose which taps first try an
 * interstitial ad, and the ad's close listener finishes the navigation. Permission dialogs feed
 * three result launchers, and each path ends by rescanning storage.
 */
package bralarix.cleanmaster.batterysaver.batterydoctor.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import usage.ArchiveSizeTask;
import usage.AudioSizeTask;
import usage.DocumentSizeTask;
import usage.SystemAppSizeTask;
import usage.UsageStatsLoader;
import usage.UserAppSizeTask;
import usage.VideoSizeTask;

import com.airbnb.lottie.LottieAnimationView;
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.safedk.android.utils.Logger;

import app.dialog.AppConstants;
import app.dialog.DialogManager;
import app.dialog.AppUtils;
import app.dialog.FontManager;
import app.dialog.SizeFormatter;

import bralarix.cleanmaster.batterysaver.batterydoctor.ActivityBatteryDoctor;
import bralarix.cleanmaster.batterysaver.batterydoctor.R;
import bralarix.cleanmaster.batterysaver.batterydoctor.ads.NativeAdView;
import bralarix.cleanmaster.batterysaver.batterydoctor.ads.AdConfig;
import bralarix.cleanmaster.batterysaver.batterydoctor.ads.billing.BillingDataSource;
import bralarix.cleanmaster.batterysaver.batterydoctor.filemanage.ActivityFileManage;
import bralarix.cleanmaster.batterysaver.batterydoctor.powersaver.ActivityPowerSaver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import app.db.BatteryDoctorDatabase;

import ads.InterstitialAdListener;
import ads.InterstitialAdManager;
import model.AppUsageItem;

/**
 * Lifecycle order matters here: onCreate binds views and builds the refresh task, onStart
 * registers the battery receiver, and onResume fills static device facts and starts the refresh
 * loop. onPause and onStop undo the last two steps in reverse.
 */
public class ActivityDeviceInformation  extends AppCompatActivity {

    /**
     * Tag for every Log call here; it is also passed to the native and interstitial ad loaders.
     */
    private final String logTag = "BS_DeviceInfo";

    /**
     * Opened in onCreate to read the temperature unit and closed and nulled in onDestroy; nothing
     * else here reads from it.
     */
    private BatteryDoctorDatabase settingsHelper;
    /**
     * Every temperature path reads this flag: it chooses °C or °F text, a bar maximum of 100 or
     * 212, and whether the Fahrenheit conversion runs. It stays true until onCreate loads the
     * stored preference.
     */
    private boolean useCelsius = true;

    private TextView ramTotalText;
    private TextView ramUsedPercentText;
    private TextView ramUsedText;
    private RoundCornerProgressBar memoryBar;
    private TextView storageTotalText;
    private TextView storageUsedPercentText;
    private TextView storageUsedText;
    private RoundCornerProgressBar storageBar;

    private ProgressBar cpuTempBar;
    private TextView cpuTempText;
    private TextView uptimeText;

    private TextView batteryLevelText;
    private TextView batteryTempText;
    private ProgressBar batteryTempBar;
    private RoundCornerProgressBar batteryBar;

    /**
     * Created in onCreate on the main thread, so the Runnable runs on the UI thread and may touch
     * views directly. Both stay null if onCreate throws before initRefreshTask, which is why
     * onPause and onResume check them for null.
     */
    private Handler refreshHandler;
    private Runnable refreshTask;

    private TextView modelText;

    private NativeAdView nativeAdTop;
    private NativeAdView nativeAdBottom;
    private AdConfig adConfig;
    private InterstitialAdManager interstitialAd;
    /**
     * Number of ad-gated taps per cycle. readIntentExtras replaces this value from adConfig before
     * any tap can happen.
     */
    private int adFrequency = 2;
    /**
     * An interstitial is tried only when this is 0. Every gated tap increments it, and it wraps
     * back to 0 when it reaches adFrequency.
     */
    private int adCounter = 0;
    /**
     * Remembers which gated screen was tapped last, so onAdClosed can open it after the ad is
     * dismissed. Its value is one of the four action constants below.
     */
    private int pendingAction = 0;
    private final int appUsageAction = 0;
    private final int batteryMonitorAction = 1;
    private final int cpuInfoAction = 2;
    private final int fileManageAction = 3;
    /**
     * Set after an interstitial closes; the next onResume clears it and reloads the ad so the next
     * gated tap has one ready.
     */
    private boolean resumeAdPending = false;
    /**
     * Read from EXTRA_IS_CAN_CALLBACK. When true, back and home start the main screen in a new
     * task. When false, they fall back to onBackPressed.
     */
    private boolean canCallBack = true;

    private View storageDetailView;
    private TextView imageSizeText;
    private TextView videoSizeText;
    private TextView audioSizeText;
    private TextView documentSizeText;
    private TextView appSizeText;

    private TextView screenSizeText;
    private TextView resolutionText;
    private TextView refreshRateText;
    private TextView densityText;

    private TextView manufacturerText;
    private TextView androidVersionText;
    private TextView apiText;
    private TextView securityPathLevelText;
    private TextView rootAccessText;
    private TextView productText;

    private TextView frontCameraText;
    private TextView rearCameraText;

    private TextView deviceModelText;

    private ArchiveSizeTask imageSizeTask;
    private VideoSizeTask videoSizeTask;
    private AudioSizeTask audioSizeTask;
    private DocumentSizeTask documentSizeTask;
    private UserAppSizeTask appDataSizeTask;
    private SystemAppSizeTask appCodeSizeTask;

    /**
     * Last byte counts reported by the two app-size tasks. They are kept separately because each
     * callback shows their sum. Neither is reset when a rescan starts, so until a task reports
     * again, the sum shows its value from the earlier scan.
     */
    private long appDataBytes = 0;
    private long appCodeBytes = 0;
    // true while the storage size tasks are running
    private boolean statsLoading = false;
    // set when the file manager is opened so the storage section is rescanned on return
    private boolean refreshOnResume = false;
    /**
     * Activity result launchers must be registered before the activity reaches STARTED.
     * Registering them in field initializers meets that rule. Each launcher's callback leads to
     * releaseTasks and loadStorageInfo.
     */
    private final ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), (Boolean granted) -> {
        this.onPermissionResult(granted);
    });
    private final ActivityResultLauncher<Intent> settingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (ActivityResult result) -> {
        this.onSettingsResult(result);
    });
    /**
     * This launcher is public and is handed to DialogManager. onAllFilesResult either chains into
     * settingsLauncher or permissionLauncher, or rescans when storage access already exists.
     */
    public final ActivityResultLauncher<Intent> allFilesLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (ActivityResult result) -> {
        this.onAllFilesResult(result);
    });
    /**
     * Latches to true the first time the usage load starts, so later calls to updateAppUsageState
     * never start a second load while this activity lives.
     */
    private boolean appUsageLoadStarted = false;
    private LottieAnimationView appUsageLoadingView;
    private View appUsageRow1;
    private View appUsageRow2;
    private View appUsageRow3;
    private View appUsageRow4;
    private View appUsageRow5;
    private View appUsageRow6;
    private ImageView appIconView1;
    private ImageView appIconView2;
    private ImageView appIconView3;
    private ImageView appIconView4;
    private ImageView appIconView5;
    private ImageView appIconView6;
    private TextView appTimeText1;
    private TextView appTimeText2;
    private TextView appTimeText3;
    private TextView appTimeText4;
    private TextView appTimeText5;
    private TextView appTimeText6;
    /**
     * Written by AppUsageLoadTask on a worker thread, then sorted and read on the UI thread in
     * onPostExecute. onDestroy sets it to null, and the isFinishing/isDestroyed guard in
     * onPostExecute keeps that path from touching the null list.
     */
    private ArrayList<AppUsageItem> appUsageItems = new ArrayList<>();
    private View rescanAppUsageButton;

    /**
     * Receives the BATTERY_CHANGED broadcast while the activity is started. It updates the battery
     * bar and text, and publishes the temperature that updateCpuTemp later reads.
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Returns early when no context is available, leaving the views as they were.
            if (context == null || getApplicationContext() == null) {
                return;
            }
            int level = intent.getIntExtra("level", 0);
            // The broadcast's temperature extra is in tenths of a degree Celsius, so dividing by
            // 10 gives degrees: 312 becomes 31.2. That value goes into the shared static field,
            // which updateCpuTemp also reads on each refresh.
            AppConstants.progressRatio = intent.getIntExtra("temperature", 0) / 10.0f;
            batteryBar.setProgress(level);
            batteryLevelText.setText(String.format(Locale.getDefault(), "%d%%", level));
            int displayTemp = (int) AppConstants.progressRatio;
            // The color threshold always compares the Celsius value, before any conversion. For
            // example, 31.2 °C truncates to 31 and gets the healthy color, while 50 or more gets
            // deep orange, even when °F is displayed.
            if (displayTemp < 50) {
                batteryTempText.setTextColor(getResources().getColor(R.color.color_battery_charge_healthy));
            } else {
                batteryTempText.setTextColor(getResources().getColor(R.color.color_orange_deep));
            }
            // In Fahrenheit mode, 31.2 °C becomes 31.2 × 1.8 + 32 = 88.16, shown as 88 on a 0–212
            // scale. In Celsius mode, 31 is shown on a 0–100 scale.
            float maxTemp = useCelsius ? 100.0f : 212.0f;
            if (!useCelsius) {
                displayTemp = (int) (AppConstants.progressRatio * 1.8f + 32.0f);
            }
            batteryTempBar.setMax((int) maxTemp);
            animateProgress(batteryTempBar, displayTemp, batteryTempText);
        }
    };

    /**
     * Calls requestCancel on each of the six storage-size tasks that exists, and drops its
     * reference. Clearing statsLoading is what lets the next loadStorageInfo start a fresh set,
     * because that flag is cleared nowhere else.
     */
    private void releaseTasks() {
        if (this.imageSizeTask != null) {
            imageSizeTask.requestCancel();
        }
        this.imageSizeTask = null;
        if (videoSizeTask != null) {
            videoSizeTask.requestCancel();
        }
        this.videoSizeTask = null;
        if (audioSizeTask != null) {
            audioSizeTask.requestCancel();
        }
        this.audioSizeTask = null;
        if (documentSizeTask != null) {
            documentSizeTask.requestCancel();
        }
        this.documentSizeTask = null;
        if (appCodeSizeTask != null) {
            appCodeSizeTask.requestCancel();
        }
        this.appCodeSizeTask = null;
        if (appDataSizeTask != null) {
            appDataSizeTask.requestCancel();
        }
        this.appDataSizeTask = null;
        statsLoading = false;
    }

    /**
     * Turns a pixel size into a one-decimal megapixel label with Locale.US, so the decimal point
     * is always a dot. For example, 4000 × 3000 = 12,000,000 gives "12.0 MP". Below API 23 the
     * area is never computed, and the label is "0.0 MP".
     */
    private String formatMegapixels(Size size) {
        float mp = 0f;
        if (Build.VERSION.SDK_INT >= 23) {
            mp = ((size.getWidth() * size.getHeight()) / 1000000f);
        }
        return String.format(Locale.US, "%.1f", mp) + " MP";
    }

    /**
     * Returns the megapixel label of the largest-area size in the array. It needs at least one
     * element, because sizes[0] is read first. An empty array throws, and updateCameraInfo's
     * per-camera catch absorbs that. Below API 23 only the first size is labelled.
     */
    private String largestResolutionLabel(Size[] sizes) {
        String label = formatMegapixels(sizes[0]);
        if (Build.VERSION.SDK_INT >= 23) {
            int maxArea = sizes[0].getHeight() * sizes[0].getWidth();
            for (Size size : sizes) {
                int area = size.getHeight() * size.getWidth();
                // The strict > keeps the first of several sizes with equal area. For example,
                // 1920×1080 (2,073,600) then 4032×3024 (12,192,768) ends with "12.2 MP".
                if (area > maxArea) {
                    maxArea = area;
                    label = formatMegapixels(size);
                }
            }
        }
        return label;
    }

    /**
     * Applies bold or regular fonts across the layout. It reads batteryLevelText, batteryTempText
     * and the appTimeText fields, so it must run after bindViews has assigned them.
     */
    private void applyTextStyles() {
        FontManager fontManager = new FontManager(getApplicationContext());
        fontManager.applyProductSansBold((TextView)findViewById(R.id.title_name));
        fontManager.applyProductSansBold((TextView)findViewById(R.id.tv_title_storage));
        fontManager.applyProductSansBold((TextView)findViewById(R.id.tv_title_device));
        fontManager.applyProductSansBold((TextView)findViewById(R.id.tv_title_battery));
        fontManager.applyProductSansBold((TextView)findViewById(R.id.tv_title_cpu));
        fontManager.applyProductSansBold((TextView)findViewById(R.id.tv_title_screen));
        fontManager.applyProductSansBold((TextView)findViewById(R.id.tv_ram_used_percent));
        fontManager.applyProductSansBold((TextView)findViewById(R.id.tv_ram_used_value));
        fontManager.applyProductSansRegular((TextView)findViewById(R.id.tv_ram_used));
        fontManager.applyProductSansBold((TextView)findViewById(R.id.tv_ram_total_value));
        fontManager.applyProductSansRegular((TextView)findViewById(R.id.tv_ram_total));
        fontManager.applyProductSansBold((TextView)findViewById(R.id.tv_storage_used_percent));
        fontManager.applyProductSansBold((TextView)findViewById(R.id.tv_storage_used_value));
        fontManager.applyProductSansRegular((TextView)findViewById(R.id.tv_storage_used));
        fontManager.applyProductSansBold((TextView)findViewById(R.id.tv_storage_total_value));
        fontManager.applyProductSansRegular((TextView)findViewById(R.id.tv_storage_total));
        fontManager.applyProductSansRegular((TextView)findViewById(R.id.tv_type_image_size));
        fontManager.applyProductSansRegular((TextView)findViewById(R.id.tv_type_image));
        fontManager.applyProductSansRegular((TextView)findViewById(R.id.tv_type_video_size));
        fontManager.applyProductSansRegular((TextView)findViewById(R.id.tv_type_video));
        fontManager.applyProductSansRegular((TextView)findViewById(R.id.tv_type_audio_size));
        fontManager.applyProductSansRegular((TextView)findViewById(R.id.tv_type_audio));
        fontManager.applyProductSansRegular((TextView)findViewById(R.id.tv_type_document_size));
        fontManager.applyProductSansRegular((TextView)findViewById(R.id.tv_type_document));
        fontManager.applyProductSansRegular((TextView)findViewById(R.id.tv_type_app_size));
        fontManager.applyProductSansRegular((TextView)findViewById(R.id.tv_type_app));
        fontManager.applyProductSansBold((TextView)findViewById(R.id.tv_memory));
        fontManager.applyProductSansBold((TextView)findViewById(R.id.tv_model));
        fontManager.applyProductSansRegular((TextView)findViewById(R.id.tv_model_name));
        fontManager.applyProductSansBold((TextView)findViewById(R.id.tv_temp_cpu_value));
        fontManager.applyProductSansRegular((TextView)findViewById(R.id.tv_temp_cpu));
        fontManager.applyProductSansBold((TextView)findViewById(R.id.tv_device_model_value));
        fontManager.applyProductSansRegular((TextView)findViewById(R.id.tv_device_model));
        fontManager.applyProductSansBold((TextView)findViewById(R.id.tv_manufacturer_value));
        fontManager.applyProductSansRegular((TextView)findViewById(R.id.tv_manufacturer));
        fontManager.applyProductSansBold((TextView)findViewById(R.id.tv_screen_size_value));
        fontManager.applyProductSansRegular((TextView)findViewById(R.id.tv_screen_size));
        fontManager.applyProductSansBold((TextView)findViewById(R.id.tv_resolution_value));
        fontManager.applyProductSansRegular((TextView)findViewById(R.id.tv_resolution));
        fontManager.applyProductSansBold((TextView)findViewById(R.id.tv_screen_density_value));
        fontManager.applyProductSansRegular((TextView)findViewById(R.id.tv_screen_density));
        fontManager.applyProductSansBold((TextView)findViewById(R.id.tv_android_version_value));
        fontManager.applyProductSansRegular((TextView)findViewById(R.id.tv_android_version));
        fontManager.applyProductSansBold((TextView)findViewById(R.id.tv_api_value));
        fontManager.applyProductSansRegular((TextView)findViewById(R.id.tv_api));
        fontManager.applyProductSansBold((TextView)findViewById(R.id.tv_front_camera_value));
        fontManager.applyProductSansRegular((TextView)findViewById(R.id.tv_front_camera));
        fontManager.applyProductSansBold((TextView)findViewById(R.id.tv_rear_camera_value));
        fontManager.applyProductSansRegular((TextView)findViewById(R.id.tv_rear_camera));
        fontManager.applyProductSansBold((TextView)findViewById(R.id.tv_refresh_rate_value));
        fontManager.applyProductSansRegular((TextView)findViewById(R.id.tv_refresh_rate));
        fontManager.applyProductSansBold((TextView)findViewById(R.id.tv_system_uptime_value));
        fontManager.applyProductSansRegular((TextView)findViewById(R.id.tv_system_uptime));
        fontManager.applyProductSansBold((TextView)findViewById(R.id.tv_security_path_level_value));
        fontManager.applyProductSansRegular((TextView)findViewById(R.id.tv_security_path_level));
        fontManager.applyProductSansBold((TextView)findViewById(R.id.tv_root_access_value));
        fontManager.applyProductSansRegular((TextView)findViewById(R.id.tv_root_access));
        fontManager.applyProductSansBold((TextView)findViewById(R.id.tv_product_value));
        fontManager.applyProductSansRegular((TextView)findViewById(R.id.tv_product));
        fontManager.applyProductSansBold(batteryLevelText);
        fontManager.applyProductSansBold(batteryTempText);
        fontManager.applyProductSansBold((TextView)findViewById(R.id.tv_app_usage));
        fontManager.applyProductSansBold((TextView)findViewById(R.id.tv_clean));
        fontManager.applyProductSansBold((TextView)findViewById(R.id.tv_monitor));
        fontManager.applyProductSansBold((TextView)findViewById(R.id.tv_cpu_monitor));
        fontManager.applyProductSansRegular((TextView)findViewById(R.id.tv_battery_level));
        fontManager.applyProductSansRegular((TextView)findViewById(R.id.tv_temp_battery));
        fontManager.applyProductSansRegular(appTimeText1);
        fontManager.applyProductSansRegular(appTimeText2);
        fontManager.applyProductSansRegular(appTimeText3);
        fontManager.applyProductSansRegular(appTimeText4);
        fontManager.applyProductSansRegular(appTimeText5);
        fontManager.applyProductSansRegular(appTimeText6);
        fontManager.applyProductSansRegular((TextView)findViewById(R.id.tv_stop_1));
        fontManager.applyProductSansRegular((TextView)findViewById(R.id.tv_stop_2));
        fontManager.applyProductSansRegular((TextView)findViewById(R.id.tv_stop_3));
        fontManager.applyProductSansRegular((TextView)findViewById(R.id.tv_stop_4));
        fontManager.applyProductSansRegular((TextView)findViewById(R.id.tv_stop_5));
        fontManager.applyProductSansRegular((TextView)findViewById(R.id.tv_stop_6));
    }

    /**
     * Builds, but does not start, the loop that redraws CPU temperature, RAM and storage every two
     * seconds. onResume posts it and onPause removes it, so it only runs while the activity is in
     * the foreground.
     */
    private void initRefreshTask() {
        refreshHandler = new Handler();
        refreshTask = new Runnable() {
            @Override
            public void run() {
                try {
                    updateCpuTemp();
                    updateRamAndStorage();
                    // The next run is scheduled only after both updates succeed. An exception
                    // thrown by updateRamAndStorage is caught before this line, so the loop stops
                    // until the next onResume posts the task again.
                    refreshHandler.postDelayed(this, 2000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Binds the six app-usage rows with their icons, time texts and stop buttons, then hands off
     * to updateAppUsageState. That final call needs rescanAppUsageButton and appUsageLoadingView,
     * so it must stay after those two lookups.
     */
    private void bindAppUsageViews() {
        rescanAppUsageButton = findViewById(R.id.view_btn_app_usage_rescan);
        appUsageLoadingView = findViewById(R.id.view_loading_app_usage);
        appUsageRow1 = findViewById(R.id.view_usage_app_1);
        appUsageRow2 = findViewById(R.id.view_usage_app_2);
        appUsageRow3 = findViewById(R.id.view_usage_app_3);
        appUsageRow4 = findViewById(R.id.view_usage_app_4);
        appUsageRow5 = findViewById(R.id.view_usage_app_5);
        appUsageRow6 = findViewById(R.id.view_usage_app_6);
        // Rows stay hidden but keep their space until showAppUsageRows fills
        // them, and rows with no matching item stay hidden.
        appUsageRow1.setVisibility(View.INVISIBLE);
        appUsageRow2.setVisibility(View.INVISIBLE);
        appUsageRow3.setVisibility(View.INVISIBLE);
        appUsageRow4.setVisibility(View.INVISIBLE);
        appUsageRow5.setVisibility(View.INVISIBLE);
        appUsageRow6.setVisibility(View.INVISIBLE);
        appIconView1 = findViewById(R.id.img_icon_app_1);
        appIconView2 = findViewById(R.id.img_icon_app_2);
        appIconView3 = findViewById(R.id.img_icon_app_3);
        appIconView4 = findViewById(R.id.img_icon_app_4);
        appIconView5 = findViewById(R.id.img_icon_app_5);
        appIconView6 = findViewById(R.id.img_icon_app_6);
        appTimeText1 = findViewById(R.id.tv_app_time_1);
        appTimeText2 = findViewById(R.id.tv_app_time_2);
        appTimeText3 = findViewById(R.id.tv_app_time_3);
        appTimeText4 = findViewById(R.id.tv_app_time_4);
        appTimeText5 = findViewById(R.id.tv_app_time_5);
        appTimeText6 = findViewById(R.id.tv_app_time_6);
        FrameLayout stopLayout1 = findViewById(R.id.btn_app_stop_1);
        FrameLayout stopLayout2 = findViewById(R.id.btn_app_stop_2);
        FrameLayout stopLayout3 = findViewById(R.id.btn_app_stop_3);
        FrameLayout stopLayout4 = findViewById(R.id.btn_app_stop_4);
        FrameLayout stopLayout5 = findViewById(R.id.btn_app_stop_5);
        FrameLayout stopLayout6 = findViewById(R.id.btn_app_stop_6);
        // All six stop buttons share the click listener, and onClick treats them exactly like the
        // app-usage button: they open the app-usage screen, subject to the ad gate.
        stopLayout1.setOnClickListener(this.clickListener);
        stopLayout2.setOnClickListener(this.clickListener);
        stopLayout3.setOnClickListener(this.clickListener);
        stopLayout4.setOnClickListener(this.clickListener);
        stopLayout5.setOnClickListener(this.clickListener);
        stopLayout6.setOnClickListener(this.clickListener);
        ((FrameLayout) findViewById(R.id.btn_renew_scan_app_usage)).setOnClickListener((View view) -> {
            this.requestUsageAccess(view);
        });
        // With usage access this starts the background load once. Without it, the rescan button is
        // shown instead.
        updateAppUsageState();
    }

    /**
     * Starts a full storage rescan. Cancelling the running tasks first also clears statsLoading,
     * which loadStorageInfo would otherwise use to skip the scan. The five category texts are
     * reset to a formatted zero so stale sizes are not shown while new ones arrive.
     */
    private void refreshStorageSection() {
        releaseTasks();
        imageSizeText.setText(SizeFormatter.formatSizeWithUnit(0.0d));
        videoSizeText.setText(SizeFormatter.formatSizeWithUnit(0.0d));
        audioSizeText.setText(SizeFormatter.formatSizeWithUnit(0.0d));
        documentSizeText.setText(SizeFormatter.formatSizeWithUnit(0.0d));
        appSizeText.setText(SizeFormatter.formatSizeWithUnit(0.0d));
        boolean hasUsage = AppUtils.hasUsageStatsAccess(this);
        boolean hasStorage = AppUtils.hasStoragePermission(this);
        // This path needs both permissions to scan; with either one missing, the permission prompt
        // view is shown instead. loadStorageInfo itself proceeds when only one of
        // them is granted.
        if (hasUsage && hasStorage) {
            storageDetailView.setVisibility(View.GONE);
            loadStorageInfo();
        } else {
            storageDetailView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up every dashboard view and sets up its click handler. onCreate calls it after
     * initAdSdk and before applyTextStyles, initRefreshTask and refreshStorageSection, which all
     * rely on the fields assigned here.
     */
    private void bindViews() {
        ((FrameLayout) findViewById(R.id.btn_back)).setOnClickListener(this.clickListener);
        ((LinearLayout) findViewById(R.id.btn_home)).setOnClickListener(this.clickListener);
        ((LinearLayout) findViewById(R.id.btn_clean)).setOnClickListener(this.clickListener);
        ramTotalText = findViewById(R.id.tv_ram_total_value);
        ramUsedPercentText = findViewById(R.id.tv_ram_used_percent);
        ramUsedText = findViewById(R.id.tv_ram_used_value);
        memoryBar = findViewById(R.id.prg_memory_info);
        storageTotalText = findViewById(R.id.tv_storage_total_value);
        storageUsedPercentText = findViewById(R.id.tv_storage_used_percent);
        storageUsedText = findViewById(R.id.tv_storage_used_value);
        storageBar = findViewById(R.id.prg_storage_info);
        modelText = findViewById(R.id.tv_model);
        cpuTempBar = findViewById(R.id.progress_bar_cpu_temp);
        cpuTempText = findViewById(R.id.tv_temp_cpu_value);
        deviceModelText = findViewById(R.id.tv_device_model_value);
        manufacturerText = findViewById(R.id.tv_manufacturer_value);
        screenSizeText = findViewById(R.id.tv_screen_size_value);
        resolutionText = findViewById(R.id.tv_resolution_value);
        refreshRateText = findViewById(R.id.tv_refresh_rate_value);
        densityText = findViewById(R.id.tv_screen_density_value);
        androidVersionText = findViewById(R.id.tv_android_version_value);
        apiText = findViewById(R.id.tv_api_value);
        frontCameraText = findViewById(R.id.tv_front_camera_value);
        rearCameraText = findViewById(R.id.tv_rear_camera_value);
        uptimeText = findViewById(R.id.tv_system_uptime_value);
        securityPathLevelText = findViewById(R.id.tv_security_path_level_value);
        rootAccessText = findViewById(R.id.tv_root_access_value);
        productText = findViewById(R.id.tv_product_value);
        batteryBar = findViewById(R.id.prg_battery_info);
        batteryLevelText = findViewById(R.id.tv_battery_level_value);
        ((FrameLayout) findViewById(R.id.btn_battery_monitor)).setOnClickListener(this.clickListener);
        ((FrameLayout) findViewById(R.id.btn_cpu_monitor)).setOnClickListener(this.clickListener);
        ((FrameLayout) findViewById(R.id.btn_app_usage)).setOnClickListener(this.clickListener);
        batteryTempBar = findViewById(R.id.progress_bar_battery_temp);
        batteryTempText = findViewById(R.id.tv_temp_battery_value);
        storageDetailView = findViewById(R.id.view_storage_detail_info);
        imageSizeText = findViewById(R.id.tv_type_image_size);
        videoSizeText = findViewById(R.id.tv_type_video_size);
        audioSizeText = findViewById(R.id.tv_type_audio_size);
        documentSizeText = findViewById(R.id.tv_type_document_size);
        appSizeText = findViewById(R.id.tv_type_app_size);
        ((FrameLayout) findViewById(R.id.btn_renew_scan_storage)).setOnClickListener((View view) -> {
            this.requestStorageAccess(view);
        });
        // The app-usage block is bound last; its final step may already start the usage load on a
        // worker thread.
        bindAppUsageViews();
    }

    /**
     * Runs on each animation frame: it copies the animated integer into the bar and writes it as
     * text, with °C or °F chosen by useCelsius at that moment.
     */
    private void updateAnimatedTemp(ProgressBar progressBar, TextView textView, ValueAnimator valueAnimator) {
        int progress = (Integer) valueAnimator.getAnimatedValue();
        progressBar.setProgress(progress);
        if (useCelsius) {
            textView.setText(String.format(Locale.getDefault(), "%d°C", progress));
        } else {
            textView.setText(String.format(Locale.getDefault(), "%d°F", progress));
        }
    }

    /**
     * Opens the permission dialog for the app-usage section. This call passes true in the
     * storage-permission slot, while the usage slot carries the real current state.
     */
    private void requestUsageAccess(View view) {
        boolean hasUsageStatsAccess = AppUtils.hasUsageStatsAccess(this);
        DialogManager dialogManager = new DialogManager(this);
        dialogManager.setForAppUsage(true);
        dialogManager.showAppPermission(this.permissionLauncher, this.settingsLauncher, true, this.allFilesLauncher, hasUsageStatsAccess);
    }

    /**
     * Opens the same dialog for the storage section, passing the real current state of both
     * storage and usage access, so the dialog can tell which one is still needed.
     */
    private void requestStorageAccess(View view) {
        boolean hasUsageStatsAccess = AppUtils.hasUsageStatsAccess(this);
        boolean hasStoragePermission = AppUtils.hasStoragePermission(this);
        DialogManager dialogManager = new DialogManager(this);
        dialogManager.setForAppUsage(false);
        dialogManager.showAppPermission(this.permissionLauncher, this.settingsLauncher, hasStoragePermission, this.allFilesLauncher, hasUsageStatsAccess);
    }

    /**
     * Runs when AppLovinSdk finishes initializing through sdkInitListener, and only then are the
     * ads loaded.
     */
    private void onSdkInitialized(AppLovinSdkConfiguration appLovinSdkConfiguration) {
        Log.i(logTag, "MAXSdk initMAXSdk Done");
        loadNativeAds();
    }

    /**
     * The granted flag is not checked: loadStorageInfo reads the current permissions itself and
     * shows the prompt view again if both are still missing.
     */
    private void onPermissionResult(Boolean granted) {
        releaseTasks();
        loadStorageInfo();
    }

    /**
     * Returns from a system settings screen. Whatever the result code, it cancels running scans
     * and lets loadStorageInfo decide from the current permissions.
     */
    private void onSettingsResult(ActivityResult activityResult) {
        releaseTasks();
        loadStorageInfo();
    }

    /**
     * Animates the bar to target over one second. The end listener writes target again so bar and
     * text finish on the exact value even if the last frame falls short.
     */
    private void animateProgress(ProgressBar progressBar, int target, TextView textView) {
        // The "progress" property name is resolved by reflection to ProgressBar.setProgress. Only
        // the end value is given, so the animator takes the bar's current progress as its start
        // value.
        ObjectAnimator progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", target);
        progressAnimator.setDuration(1000L);
        progressAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                progressBar.setProgress(target);
                if (useCelsius) {
                    textView.setText(String.format(Locale.getDefault(), "%d°C", target));
                } else {
                    textView.setText(String.format(Locale.getDefault(), "%d°F", target));
                }
            }
        });
        progressAnimator.reverse();
        progressAnimator.addUpdateListener((ValueAnimator valueAnimator) -> {
            this.updateAnimatedTemp(progressBar, textView, valueAnimator);
        });
        progressAnimator.start();
    }

    /**
     * Handles the return from the all-files step. If storage access is still missing, the request
     * escalates: on API 30 and above it opens the all-files access settings, and below that it
     * asks for the runtime write permission. The result of either step comes back through
     * onSettingsResult or onPermissionResult, which rescan.
     */
    private void onAllFilesResult(ActivityResult activityResult) {
        if (!AppUtils.hasStoragePermission(getApplicationContext())) {
            // The first intent targets this package's own all-files access page, using a
            // "package:<name>" URI.
            if (Build.VERSION.SDK_INT >= 30) {
                try {
                    Intent intent = new Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION");
                    intent.addCategory("android.intent.category.DEFAULT");
                    intent.setData(Uri.parse(String.format("package:%s", getApplicationContext().getPackageName())));
                    this.settingsLauncher.launch(intent);
                } catch (Exception unused) {
                    // If launching the package-specific page throws, the general all-files access
                    // settings list is opened instead.
                    Intent fallbackIntent = new Intent();
                    fallbackIntent.setAction("android.settings.MANAGE_ALL_FILES_ACCESS_PERMISSION");
                    this.settingsLauncher.launch(fallbackIntent);
                }
            } else {
                permissionLauncher.launch("android.permission.WRITE_EXTERNAL_STORAGE");
            }
        } else {
            // Access is already present, so the rescan starts directly.
            releaseTasks();
            loadStorageInfo();
        }
    }

    /**
     * Shared by every button that onClick handles; it routes each click by its view id.
     */
    View.OnClickListener clickListener = view -> onClick(view);

    /**
     * Routes each tap by view id. The four navigation targets share one ad gate: the interstitial
     * is tried only when adCounter is 0. When no ad manager exists, or showAd returns false, the
     * screen opens at once with showAdsFirst set to true. When the ad does show, onAdClosed opens
     * the screen later with false.
     */
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_app_stop_1:
            case R.id.btn_app_stop_2:
            case R.id.btn_app_stop_3:
            case R.id.btn_app_stop_4:
            case R.id.btn_app_stop_5:
            case R.id.btn_app_stop_6:
            case R.id.btn_app_usage:
                pendingAction = appUsageAction;
                // With adFrequency 2 and adCounter 0, the first tap tries an ad and leaves the
                // counter at 1. The second tap opens directly, the counter reaches 2 and wraps to
                // 0, and the third tap tries an ad again.
                if (adCounter != 0 || interstitialAd == null || !interstitialAd.showAd()) {
                    openAppUsage(true);
                }
                adCounter++;
                // The counter advances whether or not the ad actually showed. If adFrequency is 0
                // or negative, this equality never matches, so after the first tap the counter
                // stays nonzero and no further ads are tried.
                if (adCounter == adFrequency) {
                    adCounter = 0;
                }
                break;
            case R.id.btn_back:
            case R.id.btn_home:
                // With callback allowed, the main screen is started in a new task and this
                // activity finishes. Otherwise onBackPressed returns RESULT_OK to the caller.
                if (canCallBack) {
                    Intent homeIntent = new Intent(getApplicationContext(), ActivityBatteryDoctor.class);
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivityLogged(this, homeIntent);
                    overridePendingTransition(R.anim.animation_slide_in_left, R.anim.anim_fade_out);
                    finish();
                } else {
                    onBackPressed();
                }
                break;
            case R.id.btn_battery_monitor:
                pendingAction = batteryMonitorAction;
                if (adCounter != 0 || interstitialAd == null || !interstitialAd.showAd()) {
                    openPowerSaver(true);
                }
                adCounter++;
                if (adCounter == adFrequency) {
                    adCounter = 0;
                }
                break;
            case R.id.btn_clean:
                pendingAction = fileManageAction;
                if (adCounter != 0 || interstitialAd == null || !interstitialAd.showAd()) {
                    openFileManage(true);
                }
                adCounter++;
                if (adCounter == adFrequency) {
                    adCounter = 0;
                }
                break;
            case R.id.btn_cpu_monitor:
                pendingAction = cpuInfoAction;
                if (adCounter != 0 || interstitialAd == null || !interstitialAd.showAd()) {
                    openCpuInfo();
                }
                adCounter++;
                if (adCounter == adFrequency) {
                    adCounter = 0;
                }
                break;
        }
    }

    /**
     * Callback for the image-size task: it formats the byte count and requests a layout pass,
     * because the text width can change.
     */
    private void updateImageSize(long bytes) {
        imageSizeText.setText(SizeFormatter.formatSizeWithUnit(bytes));
        imageSizeText.requestLayout();
    }

    private void updateVideoSize(long bytes) {
        videoSizeText.setText(SizeFormatter.formatSizeWithUnit(bytes));
        videoSizeText.requestLayout();
    }

    private void updateAudioSize(long bytes) {
        audioSizeText.setText(SizeFormatter.formatSizeWithUnit(bytes));
        audioSizeText.requestLayout();
    }

    private void updateDocumentSize(long bytes) {
        documentSizeText.setText(SizeFormatter.formatSizeWithUnit(bytes));
        documentSizeText.requestLayout();
    }

    /**
     * The two app-size tasks report separately, and each callback stores its own part and shows
     * the sum. For example, if code reports 300 MB first, 300 MB is shown; when data later reports
     * 200 MB, the text becomes 500 MB.
     */
    private void updateAppCodeSize(long bytes) {
        appCodeBytes = bytes;
        appSizeText.setText(SizeFormatter.formatSizeWithUnit(bytes + appDataBytes));
        appSizeText.requestLayout();
    }

    /**
     * The counterpart of updateAppCodeSize: it stores the data bytes and shows the same combined
     * total.
     */
    private void updateAppDataSize(long bytes) {
        appDataBytes = bytes;
        appSizeText.setText(SizeFormatter.formatSizeWithUnit(appCodeBytes + bytes));
        appSizeText.requestLayout();
    }

    // Fills the six rows with the next visible items, one after another.
    private void showAppUsageRows() {
        try {
            // Each of the six scans starts just after the index used by the previous row and skips
            // items whose userApp flag is false. Rows with no match stay INVISIBLE. For example,
            // with [system, A, system, B], row 1 gets A at index 1, row 2 gets B at index 3, and
            // rows 3–6 stay hidden.
            int afterRow1;
            int row1Index = 0;
            while (true) {
                if (row1Index < appUsageItems.size()) {
                    if (appUsageItems.get(row1Index).userApp) {
                        afterRow1 = row1Index + 1;
                        appIconView1.setImageDrawable(appUsageItems.get(row1Index).icon);
                        appTimeText1.setText(AppUtils.formatClockDuration(appUsageItems.get(row1Index).totalTime));
                        Animation loadAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_in_300);
                        appUsageRow1.setVisibility(View.VISIBLE);
                        appUsageRow1.startAnimation(loadAnimation);
                        break;
                    }
                    row1Index++;
                } else {
                    // With no user app found at all, the scan for row 2 restarts at 0. It finds
                    // nothing either, so every row stays hidden.
                    afterRow1 = 0;
                    break;
                }
            }
            // next is carried from row to row. If a row finds no match, next keeps its previous
            // value, and every later scan also comes up empty.
            int next = afterRow1;
            int row2Index = afterRow1;
            while (true) {
                if (row2Index < appUsageItems.size()) {
                    if (appUsageItems.get(row2Index).userApp) {
                        next = row2Index + 1;
                        appIconView2.setImageDrawable(appUsageItems.get(row2Index).icon);
                        appTimeText2.setText(AppUtils.formatClockDuration(appUsageItems.get(row2Index).totalTime));
                        Animation loadAnimation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_in_300);
                        appUsageRow2.setVisibility(View.VISIBLE);
                        appUsageRow2.startAnimation(loadAnimation2);
                        break;
                    }
                    row2Index++;
                } else {
                    break;
                }
            }
            int row3Index = next;
            while (true) {
                if (row3Index < appUsageItems.size()) {
                    if (appUsageItems.get(row3Index).userApp) {
                        next = row3Index + 1;
                        appIconView3.setImageDrawable(appUsageItems.get(row3Index).icon);
                        appTimeText3.setText(AppUtils.formatClockDuration(appUsageItems.get(row3Index).totalTime));
                        Animation loadAnimation3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_in_300);
                        appUsageRow3.setVisibility(View.VISIBLE);
                        appUsageRow3.startAnimation(loadAnimation3);
                        break;
                    }
                    row3Index++;
                } else {
                    break;
                }
            }
            int row4Index = next;
            while (true) {
                if (row4Index < appUsageItems.size()) {
                    if (appUsageItems.get(row4Index).userApp) {
                        next = row4Index + 1;
                        appIconView4.setImageDrawable(appUsageItems.get(row4Index).icon);
                        appTimeText4.setText(AppUtils.formatClockDuration(appUsageItems.get(row4Index).totalTime));
                        Animation loadAnimation4 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_in_300);
                        appUsageRow4.setVisibility(View.VISIBLE);
                        appUsageRow4.startAnimation(loadAnimation4);
                        break;
                    }
                    row4Index++;
                } else {
                    break;
                }
            }
            int row5Index = next;
            while (true) {
                if (row5Index < appUsageItems.size()) {
                    if (appUsageItems.get(row5Index).userApp) {
                        next = row5Index + 1;
                        appIconView5.setImageDrawable(appUsageItems.get(row5Index).icon);
                        appTimeText5.setText(AppUtils.formatClockDuration(appUsageItems.get(row5Index).totalTime));
                        Animation loadAnimation5 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_in_300);
                        appUsageRow5.setVisibility(View.VISIBLE);
                        appUsageRow5.startAnimation(loadAnimation5);
                        break;
                    }
                    row5Index++;
                } else {
                    break;
                }
            }
            // Row 6 uses next directly and returns as soon as it places an item or runs out of
            // items.
            while (true) {
                if (next < appUsageItems.size()) {
                    if (appUsageItems.get(next).userApp) {
                        appIconView6.setImageDrawable(appUsageItems.get(next).icon);
                        appTimeText6.setText(AppUtils.formatClockDuration(appUsageItems.get(next).totalTime));
                        Animation loadAnimation6 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_in_300);
                        appUsageRow6.setVisibility(View.VISIBLE);
                        appUsageRow6.startAnimation(loadAnimation6);
                        return;
                    }
                    next++;
                } else {
                    return;
                }
            }
        } catch (Exception e) {
            // An exception, for example from a null icon lookup, stops the fill partway. Rows
            // already filled stay visible.
            e.printStackTrace();
        }
    }

    /**
     * Loads ads only when BillingDataSource.PremiumChecker says ads should show. That includes
     * setting up the interstitial before the two native ad cards. The top card is loaded with the
     * first flag true and the bottom one with it false.
     */
    private void loadNativeAds() {
        if (BillingDataSource.PremiumChecker.shouldShowAds(getApplicationContext())) {
            initInterstitialAd();
            this.nativeAdTop = findViewById(R.id.card_native_ad_1);
            this.nativeAdBottom = findViewById(R.id.card_native_ad_2);
            try {
                this.nativeAdTop.loadAd(logTag, adConfig, true, true);
                this.nativeAdBottom.loadAd(logTag, adConfig, false, true);
            } catch (Exception e) {
                Log.i(logTag, "Exception = " + e.getMessage());
            }
        }
    }

    /**
     * Creates the interstitial manager only with a network connection and ads enabled. Without
     * one, interstitialAd stays null, and every gated tap opens its screen directly. The catch
     * also covers linkage errors, so a class-loading failure while building the manager leaves
     * this activity running.
     */
    private void initInterstitialAd() {
        try {
            if (AppUtils.isNetworkConnected(this) && BillingDataSource.PremiumChecker.shouldShowAds(this)) {
                interstitialAd = new InterstitialAdManager(this, adConfig, true, true, logTag);
                interstitialAd.setListener(new InterstitialAdListener() {

                    @Override
                    public void onAdClosed() {
                        // Completes the navigation that the ad interrupted, passing showAdsFirst
                        // as false so the next screen does not lead with its own ad.
                        switch (pendingAction) {
                            case fileManageAction:
                                openFileManage(false);
                                break;
                            case batteryMonitorAction:
                                openPowerSaver(false);
                                break;
                            case appUsageAction:
                                openAppUsage(false);
                                break;
                            case cpuInfoAction:
                                openCpuInfo();
                                break;
                        }
                        // Marks that the ad was used, so onResume reloads one after the user comes
                        // back.
                        if (interstitialAd != null) {
                            resumeAdPending = true;
                        }
                    }

                    @Override
                    public void onAdOpened() {
                    }

                });
            }
        } catch (Exception | NoClassDefFoundError | VerifyError e) {
            e.printStackTrace();
        }
    }

    /**
     * Tints the status bar area through AppUtils and the back arrow to white. The navigation bar
     * color is only set on API 21 and above.
     */
    public void applyStatusBarStyle() {
        AppUtils.applyStatusBarColor(getWindow(), getApplicationContext(), findViewById(R.id.status_bar_background), getResources().getColor(R.color.color_green_emerald));
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.color_green_emerald_01));
        }
        ((ImageView) findViewById(R.id.img_btn_back)).setColorFilter(getResources().getColor(R.color.color_white));
    }

    /**
     * Chooses between the loading state and the rescan button, based on
     * AppUtils.hasUsageStatsAccessSince22. loadStorageInfo and bindAppUsageViews both call it, but
     * the appUsageLoadStarted latch means the load runs at most once per activity instance.
     */
    private void updateAppUsageState() {
        if (AppUtils.hasUsageStatsAccessSince22(this)) {
            // The latch is set before the task starts, so two quick calls cannot both start a
            // load.
            if (!appUsageLoadStarted) {
                appUsageLoadStarted = true;
                rescanAppUsageButton.setVisibility(View.GONE);
                appUsageLoadingView.setVisibility(View.VISIBLE);
                appUsageLoadingView.playAnimation();
                new AppUsageLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                return;
            }
            return;
        }
        // Without access, the rescan button replaces the loader, and the Lottie animation is
        // paused so it does not keep running while hidden.
        rescanAppUsageButton.setVisibility(View.VISIBLE);
        appUsageLoadingView.setVisibility(View.GONE);
        appUsageLoadingView.pauseAnimation();
    }

    /**
     * Makes sure showAppUsageRows runs on the UI thread, since it changes views.
     */
    private void updateAppUsageOnUi() {
        runOnUiThread(this::showAppUsageRows);
    }

    /**
     * A non-static inner task, so it holds the activity: the worker thread fills appUsageItems,
     * then onPostExecute sorts the list, fades out the loader and fills the rows.
     */
    @SuppressLint("StaticFieldLeak")
    public class AppUsageLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        /**
         * Orders items by totalTime from most to least. For example, for items with 5000 and 2000,
         * Long.compare(2000, 5000) is −1, so the 5000 item sorts first.
         */
        private static int compareByUsageTime(AppUsageItem first, AppUsageItem second) {
            return Long.compare(second.totalTime, first.totalTime);
        }

        /**
         * Replaces the shared list's contents with what UsageStatsLoader returns for the argument
         * −1, then releases the loader. On an exception the list may be left empty or partly
         * filled, and onPostExecute still runs.
         */
        @Override
        protected Void doInBackground(Void... params) {
            try {
                UsageStatsLoader usageStatsLoader = new UsageStatsLoader(getApplicationContext(), false);
                appUsageItems.clear();
                appUsageItems.addAll(usageStatsLoader.loadUsage(-1));
                usageStatsLoader.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute((Void)result);
            // Skipped once the activity is finishing or destroyed. onDestroy nulls appUsageItems,
            // and the view updates would target a dead window.
            if (!isFinishing() && !isDestroyed()) {
                try {
                    // Sorting happens here on the UI thread, after the worker thread has finished
                    // writing, so showAppUsageRows fills the rows from the highest usage time
                    // down.
                    Collections.sort(appUsageItems, AppUsageLoadTask::compareByUsageTime);
                    Animation loadAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_out_300);
                    loadAnimation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            appUsageLoadingView.pauseAnimation();
                        }
                    });
                    // The loader is set to GONE before its fade-out starts. The end listener
                    // pauses the Lottie animation once the fade finishes.
                    appUsageLoadingView.setVisibility(View.GONE);
                    appUsageLoadingView.startAnimation(loadAnimation);
                    updateAppUsageOnUi();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens the app-usage screen. showAdsFirst is true when no ad was shown on this tap, and false
     * when called from onAdClosed.
     */
    private void openAppUsage(boolean showAdsFirst) {
        Intent intent = new Intent(getApplicationContext(), ActivityAppUsage.class);
        intent.putExtra("EXTRA_SHOW_ADS_FIRST", showAdsFirst);
        startActivityLogged(this, intent);
        overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_fade_out);
    }

    /**
     * Opens the CPU information screen with callback disabled. It takes no ad flag, so the ad gate
     * and onAdClosed call it the same way.
     */
    private void openCpuInfo() {
        Intent intent = new Intent(getApplicationContext(), ActivityCPUInformation.class);
        intent.putExtra("EXTRA_IS_CAN_CALLBACK", false);
        startActivityLogged(this, intent);
        overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_fade_out);
    }

    private void openFileManage(boolean showAdsFirst) {
        // The flag is set before launching, so the onResume that runs on return rescans storage;
        // the file manager may have changed file sizes.
        refreshOnResume = true;
        Intent intent = new Intent(getApplicationContext(), ActivityFileManage.class);
        intent.putExtra("EXTRA_KILL_WHEN_FINISH", false);
        intent.putExtra("EXTRA_SHOW_ADS_FIRST", showAdsFirst);
        startActivityLogged(this, intent);
        overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_fade_out);
    }

    /**
     * Opens the power-saver screen with callback disabled, passing along whether an ad was just
     * shown.
     */
    private void openPowerSaver(boolean showAdsFirst) {
        Intent intent = new Intent(getApplicationContext(), ActivityPowerSaver.class);
        intent.putExtra("EXTRA_IS_CAN_CALLBACK", false);
        intent.putExtra("EXTRA_SHOW_ADS_FIRST", showAdsFirst);
        startActivityLogged(this, intent);
        overridePendingTransition(R.anim.animation_slide_in_left, R.anim.animation_fade_out);
    }

    /**
     * The CPU reading is derived from the battery temperature that the receiver stores in
     * AppConstants.progressRatio. It is passed through AppUtils.getAdjustedTemperature, then
     * converted and animated like the battery gauge. Any exception is caught here, so it cannot
     * stop the refresh loop.
     */
    private void updateCpuTemp() {
        try {
            float temperature = AppUtils.getAdjustedTemperature(false, AppConstants.progressRatio);
            // The value is truncated after conversion. For example, 40.5 gives 40 °C, or 40.5 ×
            // 1.8 + 32 = 104.9 → 104 °F.
            int displayTemp = useCelsius ? (int) temperature : (int) (temperature * 1.8f + 32.0f);
            cpuTempBar.setMax((int) (useCelsius ? 100.0f : 212.0f));
            animateProgress(cpuTempBar, displayTemp, cpuTempText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the static device facts. onResume calls it on every return to the foreground, so
     * camera enumeration and display queries run again each time.
     */
    private void fillDeviceInfo() {
        String socModel = AppUtils.getSocModel();
        // When the SoC model string comes back empty, the SoC series name is shown instead.
        if (socModel.isEmpty()) {
            socModel = AppUtils.getSocSeriesName();
        }
        modelText.setText(socModel);
        deviceModelText.setText(AppUtils.getModel());
        manufacturerText.setText(AppUtils.getManufacturer());
        screenSizeText.setText(String.format(Locale.getDefault(), "%.2f Inch", AppUtils.getScreenDiagonalInches(this)));
        Display defaultDisplay = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);
        Display windowDisplay = getWindow().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        // getRealSize reports the full display, including system bars, so the resolution can
        // exceed what the window itself gets.
        windowDisplay.getRealSize(point);
        resolutionText.setText(String.format(Locale.getDefault(), "%d x %d Pixels", point.x, point.y));
        // The screen density in dots per inch, e.g. 420dpi.
        densityText.setText(String.format(Locale.getDefault(), "%ddpi", displayMetrics.densityDpi));
        androidVersionText.setText("Android " + Build.VERSION.RELEASE);
        int sdkInt = Build.VERSION.SDK_INT;
        apiText.setText("API " + sdkInt);
        // The refresh rate is truncated, not rounded: 59.94 shows as "59Hz".
        refreshRateText.setText(((int) windowDisplay.getRefreshRate()) + "Hz");
        // elapsedRealtime counts milliseconds since boot, including deep sleep. For example,
        // 200,000,000 ms is 3333 minutes, shown as "55h : 33m".
        long uptimeMinutes = SystemClock.elapsedRealtime() / 1000 / 60;
        uptimeText.setText(String.format(Locale.getDefault(), "%dh : %02dm", uptimeMinutes / 60, uptimeMinutes % 60));
        if (sdkInt >= 23) {
            securityPathLevelText.setText(Build.VERSION.SECURITY_PATCH);
        } else {
            securityPathLevelText.setText("N/A");
        }
        // Reports YES whenever a process named "su" can be started without an IOException.
        rootAccessText.setText(isRooted() ? "YES" : "NO");
        productText.setText(AppUtils.getDeviceName());
        updateCameraInfo();
    }


    /**
     * Sets adFrequency and the starting adCounter from adConfig and the launch extras. onCreate
     * calls it right after creating adConfig, because both branches read it. Without extras,
     * adCounter stays 0 and canCallBack stays true.
     */
    private void readIntentExtras() {
        // A fixed frequency always uses 4. Otherwise the configured interstitial frequency is
        // truncated to an int.
        if (adConfig.isFixedFrequency()) {
            adFrequency = 4;
        } else {
            adFrequency = (int) adConfig.getInterstitialFrequency();
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            canCallBack = extras.getBoolean("EXTRA_IS_CAN_CALLBACK", true);
            boolean showAdsFirst = extras.getBoolean("EXTRA_SHOW_ADS_FIRST", true);
            // With fixed frequency 4 and showAdsFirst true, the counter starts at 3: the first tap
            // opens directly and wraps the counter to 0, so the second tap tries an ad. With
            // showAdsFirst false, the counter starts at 2, and the third tap tries an ad.
            if (adConfig.isFixedFrequency()) {
                if (showAdsFirst) {
                    adCounter = adFrequency - 1;
                } else {
                    adCounter = adFrequency - 2;
                }
            } else {
                if (showAdsFirst) {
                    adCounter = 0; // Show ad on first action.
                } else {
                    adCounter = adFrequency - 1;
                }
            }
        }
    }

    /**
     * Called every two seconds by the refresh task. Used RAM is total minus available bytes, while
     * the percentage comes separately from AppUtils.getMemoryUsagePercent.
     */
    private void updateRamAndStorage() {
        long totalRam = AppUtils.getTotalRamBytes(this);
        ramTotalText.setText(SizeFormatter.formatSizeWithUnit(totalRam));
        long usedRam = totalRam - AppUtils.getAvailableRamBytesNow(this);
        ramUsedText.setText(SizeFormatter.formatSizeWithUnit(usedRam));
        int memoryPercent = AppUtils.getMemoryUsagePercent(this);
        ramUsedPercentText.setText(String.format(Locale.getDefault(), "%d%%", memoryPercent));
        memoryBar.setProgress(memoryPercent);
        // At 85% and above, the bar and both RAM texts switch to the cache chart color; at 84% and
        // below they use green.
        if (memoryPercent > 84) {
            memoryBar.setProgressColor(getResources().getColor(R.color.color_chart_cache));
            ramUsedPercentText.setTextColor(getResources().getColor(R.color.color_chart_cache));
            ramUsedText.setTextColor(getResources().getColor(R.color.color_chart_cache));
        } else {
            memoryBar.setProgressColor(getResources().getColor(R.color.color_green));
            ramUsedPercentText.setTextColor(getResources().getColor(R.color.color_green));
            ramUsedText.setTextColor(getResources().getColor(R.color.color_green));
        }
        // Storage figures are doubles from AppUtils, and used storage is total minus available.
        double totalStorage = AppUtils.getTotalStorageCapacity();
        storageTotalText.setText(SizeFormatter.formatSizeWithUnit(totalStorage));
        double usedStorage = totalStorage - AppUtils.getAvailableStorageBytes();
        storageUsedText.setText(SizeFormatter.formatSizeWithUnit(usedStorage));
        // For example, total 128e9 and available 32e9 give used 96e9, which is 75.0%, shown as
        // "75%". The bar gets the unrounded float.
        float percent = (((float) usedStorage) * 100) / ((float) totalStorage);
        storageUsedPercentText.setText(String.format(Locale.getDefault(), "%d%%", (int) percent));
        storageBar.setProgress(percent);
    }

    /**
     * Loads ads at once when AppLovinSdk is already initialized. Otherwise it sets the mediation
     * provider, initializes the SDK, and waits for sdkInitListener before loading.
     */
    public void initAdSdk() {
        try {
            if (AppLovinSdk.getInstance(this).isInitialized()) {
                Log.i(logTag, "MAXSdk isSdkInitialized");
                loadNativeAds();
            } else {
                Log.i(logTag, "MAXSdk initMAXSdk Start");
                // Native ads load later through onSdkInitialized, once initialization completes.
                AppLovinSdk.getInstance(this).setMediationProvider("max");
                AppLovinSdk.initializeSdk(this, this.sdkInitListener);
            }
        } catch (Exception e) {
            // If anything here throws, ads are still attempted directly.
            Log.i(logTag, "MAXSdk initMAXSdk Exception = " + e.getLocalizedMessage());
            loadNativeAds();
        }
    }

    /**
     * exec only starts the process, so the result shows whether "su" could be launched, not what
     * it did.
     */
    public boolean isRooted() {
        try {
            Runtime.getRuntime().exec("su");
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives RESULT_OK.
        setResult(RESULT_OK, new Intent());
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Called by DialogManager when the permission dialog is cancelled: the storage and app-usage
     * sections follow the permissions as they are now.
     */
    public void onPermissionDenied() {
        loadStorageInfo();
    }

    /**
     * Starts the six storage-size tasks when at least one of usage access or storage permission is
     * granted. When both are missing, it shows the permission prompt view and stops. It also
     * refreshes the app-usage state first, so a newly granted usage permission starts that load on
     * the same pass.
     */
    public void loadStorageInfo() {
        boolean usageAccess = AppUtils.hasUsageStatsAccess(this);
        boolean storagePerm = AppUtils.hasStoragePermission(this);
        // This runs even when the storage part returns early below, so the app-usage section
        // follows the current permissions on every call.
        updateAppUsageState();
        if (!usageAccess && !storagePerm) {
            storageDetailView.setVisibility(View.VISIBLE);
            return;
        }
        // Skip if the size tasks are already running.
        if (statsLoading) return;
        storageDetailView.setVisibility(View.GONE);
        // Set before any task starts and cleared only by releaseTasks, so a completed scan still
        // blocks new ones until something calls releaseTasks.
        statsLoading = true;
        // Each task receives this activity as its parameter and reports through its callback
        // lambda. The two app-size callbacks feed the shared byte fields, whose sum is displayed.
        imageSizeTask = new ArchiveSizeTask();
        imageSizeTask.setCallback(bytes -> updateImageSize(bytes));
        imageSizeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
        videoSizeTask = new VideoSizeTask();
        videoSizeTask.setCallback(bytes -> updateVideoSize(bytes));
        videoSizeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
        audioSizeTask = new AudioSizeTask();
        audioSizeTask.setCallback(bytes -> updateAudioSize(bytes));
        audioSizeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
        documentSizeTask = new DocumentSizeTask();
        documentSizeTask.setCallback(bytes -> updateDocumentSize(bytes));
        documentSizeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
        appCodeSizeTask = new SystemAppSizeTask();
        appCodeSizeTask.setCallback(bytes -> updateAppCodeSize(bytes));
        appCodeSizeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
        appDataSizeTask = new UserAppSizeTask();
        appDataSizeTask.setCallback(bytes -> updateAppDataSize(bytes));
        appDataSizeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
    }

    /**
     * Lists the largest JPEG capture size of each front and rear camera, one line per camera, on
     * both the camera2 path and the legacy Camera path.
     */
    public void updateCameraInfo() {
        StringBuilder front = new StringBuilder();
        StringBuilder rear = new StringBuilder();
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                CameraManager cameraManager = (CameraManager) getSystemService(CAMERA_SERVICE);
                // Each camera has its own try, so one camera that fails to report its
                // characteristics or sizes does not drop the others.
                for (String cameraId : cameraManager.getCameraIdList()) {
                    try {
                        CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
                        StreamConfigurationMap streamConfigurationMap = (StreamConfigurationMap) characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                        int facing = (Integer) characteristics.get(CameraCharacteristics.LENS_FACING);
                        // The label reflects the largest still-capture size.
                        Size[] outputSizes = streamConfigurationMap.getOutputSizes(ImageFormat.JPEG);
                        // Several cameras facing the same way are joined with the line separator,
                        // for example "12.2 MP" and "8.0 MP" on two lines. Lenses facing any other
                        // way are skipped.
                        if (facing == CameraCharacteristics.LENS_FACING_BACK) {
                            if (rear.length() > 0) {
                                rear.append(System.getProperty("line.separator"));
                            }
                            rear.append(largestResolutionLabel(outputSizes));
                        } else {
                            if (facing == CameraCharacteristics.LENS_FACING_FRONT) {
                                if (front.length() > 0) {
                                    front.append(System.getProperty("line.separator"));
                                }
                                front.append(largestResolutionLabel(outputSizes));
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } else {
                // Below API 23, each back or front camera is opened to read its supported picture
                // sizes and then released. An exception here ends the whole loop through the outer
                // catch, but the text gathered so far is still shown.
                for (int i = 0; i < Camera.getNumberOfCameras(); i++) {

                    long maxPicture = -1;
                    String maxPictureString = "";

                    Camera.CameraInfo info = new Camera.CameraInfo();
                    Camera.getCameraInfo(i, info);
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK || info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        Camera cam = Camera.open(i);
                        Camera.Parameters cameraParams = cam.getParameters();
                        for (int sizeIndex = 0; sizeIndex < cameraParams.getSupportedPictureSizes().size(); sizeIndex++) {
                            // The width and height product is computed as int and then widened to
                            // long. The largest area wins, and ties keep the first size, as on the
                            // camera2 path.
                            long area = cameraParams.getSupportedPictureSizes().get(sizeIndex).width * cameraParams.getSupportedPictureSizes().get(sizeIndex).height;
                            if (area > maxPicture) {
                                maxPicture = area;
                                maxPictureString = String.format(Locale.US, "%.1f", (float) maxPicture / 1000000) + " MP";
                            }
                        }
                        cam.release();
                    }
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        if (rear.length() > 0) {
                            rear.append(System.getProperty("line.separator"));
                        }
                        // If a camera listed no picture sizes, an empty string is appended, but
                        // the separator logic still counts it as a line.
                        rear.append(maxPictureString);
                    } else {
                        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                            if (front.length() > 0) {
                                front.append(System.getProperty("line.separator"));
                            }
                            front.append(maxPictureString);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both texts are set even after a failure, showing whatever was gathered, or empty text.
        frontCameraText.setText(front);
        rearCameraText.setText(rear);
    }

    /**
     * The setup order is required: adConfig must exist before readIntentExtras, and useCelsius is
     * loaded before any temperature is drawn. The views are bound before fonts, refresh and
     * storage use them. The whole sequence shares one try, so a failure skips every later step,
     * and fields such as refreshHandler can stay null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_device_infomation);
            adConfig = new AdConfig(this);
            readIntentExtras();
            settingsHelper = new BatteryDoctorDatabase(getApplicationContext());
            useCelsius = settingsHelper.getBoolean("COLUMN_TEMP_UNIT_CELSIUS");
            initAdSdk();
            bindViews();
            applyStatusBarStyle();
            applyTextStyles();
            initRefreshTask();
            // Runs the first storage scan, or shows the permission prompt view when either
            // permission is missing.
            refreshStorageSection();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(logTag, e.getLocalizedMessage());
        }
    }

    /**
     * Releases the settings database, both native ads and the interstitial, and nulls each field.
     * Setting appUsageItems to null relies on AppUsageLoadTask.onPostExecute skipping its work
     * once the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (settingsHelper != null) {
                settingsHelper.close();
                settingsHelper = null;
            }
            if (nativeAdTop != null) {
                nativeAdTop.destroy();
            }
            nativeAdTop = null;
            if (nativeAdBottom != null) {
                nativeAdBottom.destroy();
            }
            nativeAdBottom = null;
            if (appUsageItems != null) {
                appUsageItems.clear();
            }
            appUsageItems = null;
            if (interstitialAd != null) {
                interstitialAd.destroy();
            }
            interstitialAd = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Requests a garbage collection after the references are dropped; the runtime may ignore
        // the request.
        Runtime.getRuntime().gc();
    }

    /**
     * Removing the posted Runnable stops the two-second loop while the activity is not in the
     * foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (refreshHandler != null) {
            refreshHandler.removeCallbacks(refreshTask);
        }
    }

    /**
     * Redraws the device facts, restarts the refresh loop, and then handles two one-shot flags: a
     * storage rescan after the file manager, and an ad reload after an interstitial closed.
     */
    @Override
    public void onResume() {
        super.onResume();
        fillDeviceInfo();
        if (refreshHandler != null) {
            refreshHandler.post(refreshTask);
        }
        // The flag is cleared before rescanning, so only the first resume after visiting the file
        // manager triggers the scan.
        if (refreshOnResume) {
            refreshOnResume = false;
            refreshStorageSection();
        }
        if (resumeAdPending) {
            resumeAdPending = false;
            if (interstitialAd != null) {
                interstitialAd.reloadAds();
            }
        }
    }

    /**
     * BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery state soon
     * after registering instead of waiting for the next change.
     */
    @Override
    public void onStart() {
        super.onStart();
        registerReceiver(this.batteryReceiver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Wrapped in try because unregisterReceiver throws IllegalArgumentException when the
            // receiver is not registered.
            unregisterReceiver(this.batteryReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Defined as a field so initAdSdk can pass the same listener to AppLovinSdk.initializeSdk; it
     * forwards the configuration to onSdkInitialized.
     */
    private final AppLovinSdk.SdkInitializationListener sdkInitListener = configuration -> {
        onSdkInitialized(configuration);
    };

    /**
     * Logs a fixed line through Logger and then starts the activity. A null intent is ignored
     * without starting anything.
     */
    public static void startActivityLogged(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if(intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
