package bralarix.cleanmaster.batterysaver.batterydoctor.batteryusage;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.rey.material.widget.RelativeLayout;

import app.dialog.DateHelper;
import app.dialog.AppUtils;
import app.dialog.FontManager;

import app.battery.usage.BatteryPagerAdapter;
import app.db.BatteryDatabase;
import app.db.BatteryDoctorDatabase;

import bralarix.cleanmaster.batterysaver.batterydoctor.ActivityBatteryDoctor;
import bralarix.cleanmaster.batterysaver.batterydoctor.R;
import bralarix.cleanmaster.batterysaver.batterydoctor.ads.NativeAdView;
import bralarix.cleanmaster.batterysaver.batterydoctor.ads.AdConfig;
import bralarix.cleanmaster.batterysaver.batterydoctor.ads.billing.BillingDataSource;
import bralarix.cleanmaster.batterysaver.batterydoctor.powersaver.ActivityPowerSaver;
import bralarix.cleanmaster.batterysaver.batterydoctor.powersaver.ActivitySettingCharger;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import me.relex.circleindicator.CircleIndicator;

/**
 * màn Battery Usage, cho biểu đồ sạc gần đây, và nút điều hướng sang Power Saver/Setting Charger
 */
public class ActivityBatteryUsage extends AppCompatActivity implements ViewPager.OnPageChangeListener, OnChartValueSelectedListener {
    private AdConfig adsController;
    private FirebaseRemoteConfig remoteConfig;
    private String currentVersionName;
    private String forceUpdateVersion;

    private BatteryDoctorDatabase preferences;

    private TextView tvTimeLeftText;
    private TextView tvTimeHours, tvTimeMinutes, tvTimeHoursUnit, tvTimeMinutesUnit;
    private ProgressBar batteryProgressBar;
    private TextView tvBatteryLevel, tvBatteryHealth, tvBatteryVoltage, tvBatteryTemperature;
    private ImageView icCharging;
    private int designCapacity;
    BatteryManager batteryManager;

    private ViewPager viewPager;
    private CircleIndicator indicator;
    private TextView tvDate;
    private TextView tvHealthyValue, tvNormalValue, tvOverValue, tvLastFull,
            tvChargingMode, tvChargingDuration, tvChargingQuantity, tvLastChargeStatus, tvDurationToFull, tvDurationOver;
    private LinearLayout chargeDurationInfo;

    private NativeAdView nativeAdsView;

    private BatteryDoctorDatabase settingsStore;

    private BatteryDatabase chargingRecords;
    private PieChart pieChart;
    private TextView tvChargeCount;
    private ImageView imgChartColor;

    private final String TAG = "BS_BatteryUsage";
    private int healthyCount = 0, fullCount = 0, overCount = 0;
    private boolean showSettingButton = false;
    private boolean canCallback = true;

    private float temperature = 0f;
    private int batteryLevel = 0, plugged = 0, voltage = 0, batteryHealth = 0, chargeStatus = 0;
    private long chargeTimeRemaining = -1;

    // MAX
    private boolean isSdkInitialized = false;
    private final AppLovinSdk.SdkInitializationListener sdkInitListener = this::onMaxSdkInitialized;
    /**
     * xử lý các sự kiện click trên UI (nút back, settings, more, battery monitor).
     */
    View.OnClickListener clickListener = view -> {
        switch (view.getId()) {
            case R.id.btn_back:
            case R.id.btn_back_home:
                // In callback mode Back opens the main activity in a new task and closes this one.
                // Otherwise it follows the normal back stack.
                if (canCallback) {
                    Intent intent = new Intent(getApplicationContext(), ActivityBatteryDoctor.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ActivityBatteryUsage.this.startActivity(intent);
                    overridePendingTransition(R.anim.animation_slide_in_left, R.anim.anim_fade_out);
                    finish();
                    break;
                } else {
                    onBackPressed();
                    break;
                }

            case R.id.btn_results_battery_monitor:
                startActivity(new Intent(getApplicationContext(), ActivityPowerSaver.class));
                overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
                break;

            case R.id.btn_setting:
                Intent intent = new Intent(getApplicationContext(), ActivitySettingCharger.class);
                intent.putExtra("EXTRA_SETTING_HIGHLIGHT", 1);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
                break;

            case R.id.btn_more:
                openBatteryUsagePage();
                break;
        }
    };
    private boolean isPhoneUnlocked = true;
    private UserPresentReceiver userPresentReceiver;

    /**
     * tải Native Ad, kiểm tra trạng thái mua hàng, kết nối mạng
     * <p>
     * khởi tạo instance AdConfig
     * gán vào nativeAdsView (tìm ID khác nhau tùy vào canCallback).
     * <p>
     * gọi nativeAdsView.loadAd() để thực sự hiện quảng cáo.
     */
    private void loadNativeAd() {
        if (BillingDataSource.PremiumChecker.shouldShowAds(getApplicationContext()) && AppUtils.isNetworkConnected(getApplicationContext())) {
            AdConfig adsController = new AdConfig(this);
            // The view found earlier by refreshNativeAd is reused. The card id depends on
            // canCallback.
            if (nativeAdsView == null) {
                if (canCallback) {
                    nativeAdsView = findViewById(R.id.card_native_ad_1);
                } else {
                    nativeAdsView = findViewById(R.id.card_native_ad_2);
                }
            }
            try {
                // The ad view receives the negation of showSettingButton for both of its flags.
                nativeAdsView.loadAd(TAG, adsController, !showSettingButton, !showSettingButton);
            } catch (Exception e) {
                Log.i(TAG, "Exception = " + e.getMessage());
            }
        }
    }

    /**
     * cập nhật thời gian pin đầy (chargeTimeRemaining) và thời gian pin còn lại (remainingMillis).
     */
    private void updateTimeRemaining() {
        // time estimates
        if (plugged > 0) {
            tvTimeLeftText.setText(R.string.sm_battery_estimated_time_remaining_battery);
        } else {
            tvTimeLeftText.setText(R.string.sm_battery_circle_container_top_description);
        }

        // The value returned here is treated as milliseconds per percent point. Multiplying it by
        // the percent count gives the whole estimate.
        long capacity = AppUtils.getCacheSizeLimit(plugged, designCapacity, chargeStatus == BatteryManager.BATTERY_STATUS_FULL);
        int percent = batteryLevel;

        if (plugged > 0) {
            if (chargeStatus == BatteryManager.BATTERY_STATUS_FULL) { // battery full
                percent = 0;
            } else {
                // The gap to full is counted as 101 - level, not 100 - level. At 100% but not yet
                // reported full, this still leaves one step of time. Example: a level of 40 gives
                // 61 steps.
                percent = 101 - batteryLevel;
            }
        }
        // When unplugged, percent keeps the raw battery level. Example: a capacity value of 36000
        // at 50% gives 1,800,000 ms, shown as 0 h 30 m.
        long remainingMillis = capacity * percent;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            // The non-short-circuit & evaluates both sides; with booleans the result is the same.
            // The system estimate is used only when it is not negative, because
            // computeChargeTimeRemaining returns -1 when it cannot estimate.
            if (plugged > 0 & chargeTimeRemaining >= 0) {
                tvTimeHours.setText(String.format(Locale.getDefault(), "%d", chargeTimeRemaining / 3600000));
                // The charging-path minutes use "%2d", so they are padded to width two with a
                // space. The other paths do not pad.
                tvTimeMinutes.setText(String.format(Locale.getDefault(), "%2d", (chargeTimeRemaining % 3600000) / 60000));
            } else {
                tvTimeHours.setText(String.format(Locale.getDefault(), "%d", remainingMillis / 3600000));
                tvTimeMinutes.setText(String.format(Locale.getDefault(), "%d", (remainingMillis % 3600000) / 60000));
            }
        } else {
            tvTimeHours.setText(String.format(Locale.getDefault(), "%d", remainingMillis / 3600000));
            tvTimeMinutes.setText(String.format(Locale.getDefault(), "%d", (remainingMillis % 3600000) / 60000));
        }
    }

    /**
     * cập nhật dữ liệu lịch sử sạc (charging records), bao gồm số lần pin đầy, bị quá tải, thời gian sạc, số lần sạc.
     */
    private void updateChargingRecords() {
        // battery doctor database
        fullCount = chargingRecords.getInt("KEY_CHARGING_STATUS_FULL");
        healthyCount = chargingRecords.getInt("KEY_CHARGING_STATUS_HEALTHY");
        overCount = chargingRecords.getInt("KEY_CHARGING_STATUS_OVER");

        // A zero count leaves the layout's default text in place rather than writing "0".
        if (healthyCount != 0) {
            tvNormalValue.setText(String.format(Locale.getDefault(), "%d", healthyCount));
        }
        if (fullCount != 0) {
            tvHealthyValue.setText(String.format(Locale.getDefault(), "%d", fullCount));
        }
        if (overCount != 0) {
            tvOverValue.setText(String.format(Locale.getDefault(), "%d", overCount));
        }

        Date lastTimeReallyFull = new Date(chargingRecords.getLong("KEY_CHARGING_LAST_TIME_REALLY_FULL"));
        String date = DateHelper.formatDate(lastTimeReallyFull);
        // DateHelper returns "no_record" when no full charge has been stored. In that case the
        // label keeps its layout text.
        if (!date.equals("no_record")) {
            if (!date.equals(DateHelper.getTodayDate())) {
                String dayTime = DateHelper.formatDateTime(lastTimeReallyFull);
                tvLastFull.setText(dayTime);
            } else {
                String todayTime = DateHelper.formatTimeToday(lastTimeReallyFull);
                tvLastFull.setText(todayTime);
            }
        }

        // last charge status
        int lastChargeStatus = chargingRecords.getInt("KEY_CHARGING_STATUS_LAST_TIME");
        // Codes 0, 1 and 2 are the stored last-charge outcomes. Any other value, including the
        // absent default, shows the no-record text. The duration panel is hidden for code 1 and
        // for unknown codes.
        switch (lastChargeStatus) {
            case 0: // healthy
                chargeDurationInfo.setVisibility(View.VISIBLE);
                tvLastChargeStatus.setText(R.string.bd_charge_record_healthy);
                break;
            case 1: // full
                chargeDurationInfo.setVisibility(View.GONE);
                tvLastChargeStatus.setText(R.string.bd_charge_record_normal);
                break;
            case 2: // over
                chargeDurationInfo.setVisibility(View.VISIBLE);
                tvLastChargeStatus.setText(R.string.bd_charge_record_overcharging);
                break;
            default:
                chargeDurationInfo.setVisibility(View.GONE);
                tvLastChargeStatus.setText(R.string.du_no_charger_record);
                break;
        }

        // Last charging mode
        String chargingMode = chargingRecords.getString("KEY_LAST_CHARGING_MODE");
        if (chargingMode.equalsIgnoreCase("N/A")) {
            tvChargingMode.setText(R.string.du_no_charger_record);
        } else {
            tvChargingMode.setText(chargingMode);
        }

        // Last charging duration
        long chargingDurationTotal = chargingRecords.getLong("KEY_CHARGING_TIME_TOTAL");
        tvChargingDuration.setText(chargingDurationTotal > 0 ? AppUtils.formatDurationLocalized(chargingDurationTotal)
                : getString(R.string.du_no_charger_record));

        // Last charging duration full
        long chargingDurationFull = chargingRecords.getLong("KEY_CHARGING_TIME_FULL");
        tvDurationToFull.setText(chargingDurationFull > 0 ? AppUtils.formatDurationLocalized(chargingDurationFull)
                : getString(R.string.du_no_charger_record));

        // Last charging duration over
        long chargingDurationOver = chargingRecords.getLong("KEY_CHARGING_TIME_OVER");
        tvDurationOver.setText(chargingDurationOver > 0 ? AppUtils.formatDurationLocalized(chargingDurationOver)
                : getString(R.string.du_no_charger_record));

        // Last charging quantity
        int chargingStartLevel = chargingRecords.getInt("KEY_CHARGING_START_LEVEL");
        int chargingEndLevel = chargingRecords.getInt("KEY_CHARGING_END_LEVEL");
        String formatString = getString(R.string.from_to);
        String battery_percentage = String.format(Locale.getDefault(), formatString, chargingStartLevel, chargingEndLevel);

        // A negative start or end level means no record. The formatted string is built anyway and
        // then discarded.
        if (chargingStartLevel < 0 || chargingEndLevel < 0) {
            tvChargingQuantity.setText(R.string.du_no_charger_record);
        } else {
            tvChargingQuantity.setText(battery_percentage);
        }
    }

    /**
     * hiển thị biểu đồ sạc theo tỉ lệ số lần sạc bình thường / đầy / quá mức.
     */
    private void updateChart() {
        int totalCharge = (healthyCount + fullCount + overCount);
        tvChargeCount.setText(String.format(Locale.getDefault(), "%d", totalCharge));

        // With totalCharge 0 these float divisions give NaN rather than throwing, and the int
        // casts below turn NaN into 0; the normal share is then 0 too, so an empty history draws
        // three equal 2% slices. Example: 3 full out of 10 gives 30.0, and fCharge is 30.
        float fullChargePercentage = (100f * fullCount / totalCharge);
        float overChargePercentage = (100f * overCount / totalCharge);
        int fCharge = (int) fullChargePercentage;
        int oCharge = (int) overChargePercentage;
        // The normal share is derived from the truncated full and over shares, so the three
        // integers always add to 100. Example: 33.3 and 33.3 truncate to 33 and 33, leaving 34.
        float normalChargePercentage = totalCharge == 0 ? 0 : 100f - oCharge - fCharge;

        float iFullCharge, iHealthyCharge, iOverCharge;
        // Any share under 2% is drawn as 2 so its slice stays visible and tappable. Because of
        // this the slices can add to more than 100, and the chart rescales them because percent
        // values are enabled.
        iFullCharge = fCharge < 2 ? 2 : fullChargePercentage;
        iHealthyCharge = (int) normalChargePercentage < 2 ? 2 : normalChargePercentage;
        iOverCharge = oCharge < 2 ? 2 : overChargePercentage;

        ArrayList<PieEntry> yValues = new ArrayList<>();
        // Each entry gets an x of 0, 1 or 2. onValueSelected switches on that x, so these numbers
        // and the order of the colors below must stay in step.
        PieEntry healthy = new PieEntry((int) iHealthyCharge);
        healthy.setX(0);
        PieEntry full = new PieEntry((int) iFullCharge);
        full.setX(1);
        PieEntry over = new PieEntry((int) iOverCharge);
        over.setX(2);

        yValues.add(healthy);
        yValues.add(full);
        yValues.add(over);

        PieDataSet dataSet = new PieDataSet(yValues, "");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);

        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(getResources().getColor(R.color.color_battery_charge_normal));
        colors.add(getResources().getColor(R.color.color_battery_charge_healthy));
        colors.add(getResources().getColor(R.color.color_battery_charge_over));
        dataSet.setColors(colors);
        dataSet.setDrawValues(false);

        PieData data = new PieData(dataSet);
        pieChart.setData(data);
        pieChart.highlightValues(null);
        pieChart.animateY(1500, Easing.EaseInOutQuad);
        pieChart.invalidate();
    }

    /**
     * áp dụng màu sắc cho thanh trạng thái (status bar) giống màu nền chính của app.
     * <p>
     * thay đổi màu của nút quay lại (Back button) thành màu trắng để hiển thị rõ ràng trên nền thanh trạng thái.
     */
    private void applyStatusBarStyle() {
        AppUtils.applyStatusBarColor(getWindow(), getApplicationContext(),
                findViewById(R.id.status_bar_background),
                getResources().getColor(R.color.color_very_peri));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.color_very_peri_01));
        }

        ImageView backButton = findViewById(R.id.img_btn_back);
        backButton.setColorFilter(getResources().getColor(R.color.color_white));
    }

    /**
     * thiết lập ViewPager để hiển thị các trang thông tin pin
     * <p>
     * sử dụng BatteryPagerAdapter để quản lý các fragment hiển thị trên ViewPager
     * <p>
     * thiết lập vị trí hiện tại cho ViewPager là trang cuối (hôm nay) - viewPager.setCurrentItem(2)
     * <p>
     * liên kết CircleIndicator với ViewPager để hiển thị các chỉ số trang
     * <p>
     * thêm lắng nghe sự kiện thay đổi trang (OnPageChangeListener) vào chính Activity hiện tại
     */
    private void setupViewPager() {
        BatteryPagerAdapter batteryPagerAdapter = new BatteryPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(batteryPagerAdapter);
        // Position 2 is today. onPageSelected maps 0, 1 and 2 to two days ago, yesterday and
        // today.
        viewPager.setCurrentItem(2);
        // With a limit of 2 all three pages stay alive while swiping.
        viewPager.setOffscreenPageLimit(2);
        indicator.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * kiểm tra xem điện thoại đã được mở khóa (isPhoneUnlocked) và SDK đã sẵn sàng (isSdkInitialized) hay chưa
     * <p>
     * nếu cả hai điều kiện đều đúng, gọi fetchRemoteConfig() để lấy dữ liệu từ Firebase Remote Config
     */
    private void initAdsIfReady() {
        // Both conditions are required. The unlock receiver and the SDK callback can finish in
        // either order, and each calls this method.
        if (isPhoneUnlocked && isSdkInitialized) {
            fetchRemoteConfig();
        }
    }

    /**
     * cập nhật thông tin về tình trạng pin mới nhất khi có thay đổi từ trạng thái pin.
     * <p>
     * cập nhật phần trăm pin còn lại (tvBatteryLevel) và thanh tiến trình pin (batteryProgressBar).
     * <p>
     * hiển thị tình trạng sức khỏe, điện áp và nhiệt độ pin
     * <p>
     * sử dụng hiệu ứng nhấp nháy khi đang sạc pin
     */
    private void updateBatteryInfo() {
        // Cập nhật phần trăm pin còn lại
        tvBatteryLevel.setText(String.format(Locale.getDefault(), "%d%%", batteryLevel));
        batteryProgressBar.setProgress(batteryLevel);

        // Cập nhật tình trạng sức khỏe của pin
        switch (batteryHealth) {
            case BatteryManager.BATTERY_HEALTH_GOOD:
                tvBatteryHealth.setText(R.string.bd_battery_health_good);
                tvBatteryHealth.setTextColor(getResources().getColor(R.color.color_very_peri_06));
                break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                tvBatteryHealth.setText(R.string.battery_health_overheat);
                tvBatteryHealth.setTextColor(getResources().getColor(R.color.color_deep_orange));
                break;
            case BatteryManager.BATTERY_HEALTH_DEAD:
                tvBatteryHealth.setText(R.string.battery_health_dead);
                tvBatteryHealth.setTextColor(getResources().getColor(R.color.color_deep_orange));
                break;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                tvBatteryHealth.setText(R.string.battery_health_over_voltage);
                tvBatteryHealth.setTextColor(getResources().getColor(R.color.color_deep_orange));
                break;
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                tvBatteryHealth.setText(R.string.health_failure);
                tvBatteryHealth.setTextColor(getResources().getColor(R.color.color_text_sub_item_setting));
                break;
            case BatteryManager.BATTERY_HEALTH_COLD:
                tvBatteryHealth.setText(R.string.battery_health_Cold);
                tvBatteryHealth.setTextColor(getResources().getColor(R.color.color_very_peri_06));
                break;
            case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                tvBatteryHealth.setText(R.string.health_unknown);
                tvBatteryHealth.setTextColor(getResources().getColor(R.color.color_text_sub_item_setting));
                break;
        }

        // Cập nhật điện áp pin
        if (voltage > 100) {
            tvBatteryVoltage.setText(String.format(Locale.getDefault(), "%.1f" + getString(R.string.du_voltage_unit), voltage / 1000f));
        } else {
            tvBatteryVoltage.setText(String.format(Locale.getDefault(), "%.1f" + getString(R.string.du_voltage_unit), (float) voltage));
        }

        // Cập nhật nhiệt độ pin (Celsius hoặc Fahrenheit)
        boolean isCelsius = preferences.getBoolean("COLUMN_TEMP_UNIT_CELSIUS");
        if (isCelsius) {
            tvBatteryTemperature.setText(String.format(Locale.getDefault(), getString(R.string.temperature_c), (double) temperature));
        } else {
            // Celsius is converted to Fahrenheit as C × 1.8 + 32. Example: 30 becomes 86.0.
            tvBatteryTemperature.setText(String.format(Locale.getDefault(), getString(R.string.temperature_f), (double) ((temperature * 1.8f) + 32f)));
        }

        // Cập nhật hiệu ứng nhấp nháy khi đang sạc
        if (plugged > 0) {
            icCharging.setVisibility(View.VISIBLE);
            // Áp dụng hiệu ứng nhấp nháy
            Animation blinkAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_blink);
            icCharging.startAnimation(blinkAnimation);
        } else {
            icCharging.clearAnimation();
            icCharging.setVisibility(View.GONE);
        }

        // The 50 °C threshold is checked against the Celsius value, whichever unit is shown.
        if (temperature < 50f) {
            tvBatteryTemperature.setTextColor(getResources().getColor(R.color.color_very_peri_06));
        } else {
            tvBatteryTemperature.setTextColor(getResources().getColor(R.color.color_deep_orange));
        }
    }

    /**
     * lấy dữ liệu cấu hình từ Firebase Remote Config để cập nhật trạng thái hiển thị các quảng cáo và các tính năng.
     * <p>
     * nếu không hiện nút cài đặt hoặc quảng cáo đã được bật, tải Native Ad ngay.
     */
    private void fetchRemoteConfig() {
        // Remote Config is fetched only when the settings button is shown and ads are not already
        // enabled. Otherwise the native ad loads right away.
        if (!showSettingButton || adsController.isAdsEnabled()) {
            loadNativeAd();
            return;
        }

        remoteConfig = FirebaseRemoteConfig.getInstance();

        try {
            PackageInfo pInfo = this.getApplicationContext().
                    getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            currentVersionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Thiết lập các thiết lập cho Remote Config
        FirebaseRemoteConfigSettings remoteConfigSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        // The fetch interval is 3600 seconds, so fetches within an hour return cached values.
        remoteConfig.setConfigSettingsAsync(remoteConfigSettings);

        // Lấy dữ liệu từ Firebase Remote Config
        remoteConfig.fetch().addOnCompleteListener(this, this::onRemoteConfigFetched);
    }

    /**
     * kiểm tra xem điện thoại có đang mở khóa hay không.
     * kiểm tra nếu có Intent truyền từ activity trước đó, đọc các cờ từ extras của Intent
     * <p>
     * đăng ký một BroadcastReceiver để nhận tín hiệu khi người dùng mở khóa điện thoại (ACTION_USER_PRESENT)
     */
    private void checkPhoneUnlocked() {
        KeyguardManager myKM = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
        boolean isPhoneLocked = myKM.inKeyguardRestrictedInputMode();
        Log.i(TAG, "checkPhoneUnlocked: isPhoneLocked = " + isPhoneLocked);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // An intent that passes extras overrides the defaults. Callback mode defaults to true,
            // and the settings button defaults to hidden.
            isPhoneUnlocked = bundle.getBoolean("EXTRA_IS_PHONE_UNLOCKED", true);
            showSettingButton = bundle.getBoolean("EXTRA_SHOW_BUTTON_SETTING", false);
            canCallback = bundle.getBoolean("EXTRA_IS_CAN_CALLBACK", true);
        }

        // A caller can report the phone as locked; the keyguard state then gets the final say.
        if (!isPhoneUnlocked) {
            isPhoneUnlocked = !isPhoneLocked;
        }

        Log.i(TAG, "checkPhoneUnlocked: isPhoneUnlocked = " + isPhoneUnlocked);

        // The receiver stays registered until the user unlocks or the screen is destroyed. The
        // unlock starts the MAX SDK, since onCreate skips that step while the phone is locked.
        if (!isPhoneUnlocked) {
            userPresentReceiver = new UserPresentReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_USER_PRESENT);
            registerReceiver(userPresentReceiver, filter);
        }
    }

    /**
     * dùng khi người dùng mở khóa điện thoại.
     */
    public class UserPresentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                isPhoneUnlocked = true;
                unregisterReceiver(this);
                userPresentReceiver = null;
                initMaxSdk();
            }
        }
    }

    /**
     * khởi tạo SDK của AppLovin (MAX Mediation) nếu chưa khởi tạo.
     * <p>
     * nếu SDK đã sẵn sàng (hoặc có lỗi), đánh dấu SDK đã khởi tạo
     * và gọi initAdsIfReady()
     */
    private void initMaxSdk() {
        // The flag is cleared first so initAdsIfReady cannot run until initialization is
        // confirmed.
        isSdkInitialized = false;
        try {
            refreshNativeAd();

            if (AppLovinSdk.getInstance(this).isInitialized()) {
                Log.i(TAG, "MAXSdk isSdkInitialized");
                isSdkInitialized = true;
                initAdsIfReady();
            } else {
                isSdkInitialized = false;
                Log.i(TAG, "MAXSdk initMAXSdk Start");
                AppLovinSdk.getInstance(this).setMediationProvider("max");
                AppLovinSdk.initializeSdk(this, sdkInitListener);
            }
        } catch (Exception e) {
            Log.i(TAG, "MAXSdk initMAXSdk Exception = " + e.getLocalizedMessage());
            // If the SDK throws, it is marked initialized so the config and ad path still runs.
            isSdkInitialized = true;
            initAdsIfReady();
        }
    }

    /**
     * chuẩn bị quảng cáo gốc (native ad) khi thỏa điều kiện mua hàng,
     * quảng cáo đã được bật và có kết nối mạng
     * chọn nativeAdsView theo canCallback
     * gọi nativeAdsView.setupAd() để chuẩn bị cho quảng cáo hiển thị.
     */
    private void refreshNativeAd() {
        if (BillingDataSource.PremiumChecker.shouldShowAds(getApplicationContext()) && adsController.isAdsEnabled() &&
                AppUtils.isNetworkConnected(getApplicationContext())) {
            if (canCallback) {
                nativeAdsView = findViewById(R.id.card_native_ad_1);
            } else {
                nativeAdsView = findViewById(R.id.card_native_ad_2);
            }
            nativeAdsView.showLoading();
        }
    }

    /**
     * xử lý dữ liệu lấy từ Firebase Remote Config
     */
    private void onRemoteConfigFetched(Task task) {
        if (task.isSuccessful()) {
            remoteConfig.activate();
            forceUpdateVersion = remoteConfig.getString("force_update_current_version");
            boolean showSmartCharging = remoteConfig.getBoolean("show_smart_charging");
            boolean googleAdsEnabled = remoteConfig.getBoolean("key_ads_frequency");
            long adsFrequencyMain = remoteConfig.getLong("key_ads_frequency_main");
            long adsFrequencySub = remoteConfig.getLong("key_ads_frequency_sub");

            // check version & show ads
            boolean isInReviewProcess = !forceUpdateVersion.isEmpty() && !forceUpdateVersion.equalsIgnoreCase(currentVersionName);
            adsController.setSmartChargingVisible(showSmartCharging || isInReviewProcess);
            adsController.setAdsVisible(!isInReviewProcess && googleAdsEnabled);
            adsController.setMainFrequency(adsFrequencyMain);
            adsController.setSubFrequency(adsFrequencySub);

            // enable Fast Charging by default
            if (isInReviewProcess && !chargingRecords.getBoolean("NEW_VALUE_07") && adsController.isAdsEnabled()) {
                chargingRecords.putBoolean("NEW_VALUE_07", true);
                settingsStore.updateBooleanSetting("COLUMN_ENABLE_FAST_CHARGE", true);
                settingsStore.updateBooleanSetting("NEW_VALUE_13", false);
            }

            if (showSmartCharging || isInReviewProcess) {
                loadNativeAd();
            }
        }
    }

    /**
     * được gọi khi SDK AppLovin MAX hoàn tất khởi tạo
     */
    private void onMaxSdkInitialized(AppLovinSdkConfiguration configuration) {
        Log.i(TAG, "MAXSdk initMAXSdk Done");
        isSdkInitialized = true;
        initAdsIfReady();
    }

    /**
     * cho phép mở trang "Battery Usage Summary".
     * <p>
     * tạo một Intent với hành động "android.intent.action.POWER_USAGE_SUMMARY"
     * mở trang "Battery Usage Summary" tương ứng nếu có activity xử lý.
     */
    public void openBatteryUsagePage() {
        try {
            Intent intent = new Intent("android.intent.action.POWER_USAGE_SUMMARY");
            ResolveInfo resolveInfo = getPackageManager().resolveActivity(intent, 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The page is started only if some activity resolves the action, so devices without it
            // do nothing.
            if (resolveInfo != null) {
                startActivity(intent);
            }
        } catch (Exception e) {
            Log.i(TAG, "openBatteryUsagePage: " + e.getLocalizedMessage());
        }
    }

    /**
     * sau khi người dùng nhấn nút Back
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_out_left, R.anim.anim_fade_out);
    }

    /**
     * phương thức onCreate() được gọi khi Activity được tạo ra.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_battery_usage);

            // This is set before checkPhoneUnlocked, which may lower it and decides whether
            // initMaxSdk runs below.
            isPhoneUnlocked = true;
            adsController = new AdConfig(this);

            checkPhoneUnlocked();

            //database
            settingsStore = new BatteryDoctorDatabase(getApplicationContext());
            chargingRecords = new BatteryDatabase(getApplicationContext());

            designCapacity = AppUtils.getBatteryCapacity(this);
            preferences = new BatteryDoctorDatabase(this);

            // MAX sdk
            if (isPhoneUnlocked) {
                // This runs before findViews, so refreshNativeAd finds its ad card by id itself
                // instead of using fields set later.
                initMaxSdk();
            }
            // setupPieChart must come after findViews, because pieChart is assigned there. Any
            // exception in this block is only logged, which leaves the screen partly set up.
            findViews();
            applyFonts();
            applyStatusBarStyle();
            setupViewPager();
            setupPieChart();
        } catch (Exception e) {
            Log.i(TAG, "ActivityBatteryUsage: onCreate " + e.getLocalizedMessage());
        }
    }

    /**
     * được gọi một lần khi Activity bị hủy, giải phóng tài nguyên: native ad và cơ sở dữ liệu,
     * sau đó gợi ý thu gom rác (garbage collection)
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (userPresentReceiver != null) {
            unregisterReceiver(userPresentReceiver);
        }
        // clear nativeAds
        if (nativeAdsView != null) {
            nativeAdsView.destroy();
        }

        nativeAdsView = null;

        // close database
        if (settingsStore != null) {
            // Only settingsStore is closed here; preferences and chargingRecords are left as they
            // are.
            settingsStore.close();
            settingsStore = null;
        }

        // system resources
        Runtime.getRuntime().gc();
    }

    /**
     * được gọi khi không có mục nào trên biểu đồ được chọn.
     * hiển thị tổng số lần sạc và ẩn biểu tượng màu
     */
    @Override
    public void onNothingSelected() {
        int totalCharge = (healthyCount + fullCount + overCount);
        tvChargeCount.setText(String.format(Locale.getDefault(), "%d", totalCharge));
        imgChartColor.setVisibility(View.GONE);
    }

    /**
     * được gọi khi người dùng vuốt trang trên ViewPager.
     * <p>
     * hiển thị hai ngày trước hôm nay
     * hiển thị ngày hôm qua
     * hiển thị ngày hiện tại
     *
     * @param position Vị trí của trang mới được chọn.
     **/
    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                tvDate.setText(DateHelper.getDateTwoDaysAgo());
                break;
            case 1:
                tvDate.setText(DateHelper.getYesterdayDate());
                break;
            case 2:
                tvDate.setText(DateHelper.getTodayDate());
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * được gọi khi Activity trở lại trạng thái tương tác.
     * <p>
     * cập nhật lịch sử sạc và biểu đồ
     */
    @Override
    protected void onResume() {
        super.onResume();
        // records & reporting
        updateChargingRecords();
        updateChart();
    }

    /**
     * được gọi khi Activity trở nên hiển thị trên màn hình của người dùng.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (canCallback) {
            // The battery receiver is registered only in callback mode, and onStop unregisters
            // under the same condition so the two stay paired. ACTION_BATTERY_CHANGED is sticky,
            // so the current state arrives as soon as it is registered.
            registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
    }

    /**
     * được gọi khi Activity không còn hiển thị trên màn hình (khi Activity bị ẩn).
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            if (canCallback) {
                unregisterReceiver(batteryReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * được gọi khi người dùng chọn một mục trên biểu đồ (chart).
     * <p>
     * hiển thị tỉ lệ phần trăm của mục đã chọn
     * và biểu tượng màu tương ứng
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {
        if (e == null) {
            return;
        }
        float totalCharge = (healthyCount + fullCount + overCount);
        // Only fullCount and overCount are truncated. The healthy share takes the remainder, so
        // the three numbers shown add to 100 (all 0 with no history). The value is computed in
        // float, so a zero total does not throw.
        int fCharge = (int) (100 * fullCount / totalCharge);
        int oCharge = (int) (100 * overCount / totalCharge);
        int hCharge = totalCharge == 0 ? 0 : 100 - oCharge - fCharge;

        imgChartColor.setVisibility(View.VISIBLE);

        switch ((int) e.getX()) {
            case 0:
                tvChargeCount.setText(String.format(Locale.getDefault(), "%d%%", hCharge));
                imgChartColor.setImageResource(R.drawable.shape_status_healthy);
                break;
            case 1:
                tvChargeCount.setText(String.format(Locale.getDefault(), "%d%%", fCharge));
                imgChartColor.setImageResource(R.drawable.shape_status_full);
                break;
            case 2:
                tvChargeCount.setText(String.format(Locale.getDefault(), "%d%%", oCharge));
                imgChartColor.setImageResource(R.drawable.shape_status_over);
                break;
        }
    }

    /**
     * được sử dụng để cấu hình và thiết lập biểu đồ PieChart.
     * <p>
     * Các mục trong biểu đồ dùng giá trị dạng phần trăm.
     * Phần mô tả (Description) bị tắt.
     * Không có khoảng lề thêm quanh biểu đồ.
     * Hệ số giảm tốc khi kéo là 0.95
     * Lỗ tròn ở giữa biểu đồ màu trắng, bán kính 70.
     * Vòng tròn trong suốt màu trắng, độ trong suốt 110, bán kính 70.
     * Không hiển thị văn bản ở giữa và nhãn mục trên biểu đồ.
     * Góc xoay 0 độ, không cho phép xoay biểu đồ.
     * Cho phép đánh dấu (highlight) giá trị trên biểu đồ bằng cách nhấp.
     * Đặt một bộ lắng nghe khi chọn giá trị trên biểu đồ.
     * <p>
     * Chú giải (legend): trên, bên phải, theo chiều dọc, không vẽ bên trong biểu đồ và bị vô hiệu hóa.
     */
    public void setupPieChart() {
        pieChart.setUsePercentValues(true);
        pieChart.getDescription().setEnabled(false);
        pieChart.setExtraOffsets(0, 0, 0, 0);

        pieChart.setDragDecelerationFrictionCoef(0.95f);

        //centre hole
        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(Color.WHITE);

        pieChart.setTransparentCircleColor(Color.WHITE);
        pieChart.setTransparentCircleAlpha(110);

        // The hole and the transparent circle share a radius of 70%, so no translucent ring shows.
        pieChart.setHoleRadius(70f);
        pieChart.setTransparentCircleRadius(70f);

        pieChart.setDrawCenterText(false);

        pieChart.setDrawEntryLabels(false);

        pieChart.setRotationAngle(0);

        // disable rotation of the chart by touch
        pieChart.setRotationEnabled(false);
        pieChart.setHighlightPerTapEnabled(true);

        pieChart.setOnChartValueSelectedListener(this);

        // legend
        Legend l = pieChart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(false);
        l.setEnabled(false);
    }

    /**
     * thiết lập các font chữ cho các thành phần UI khác nhau trong ứng dụng.
     */
    public void applyFonts() {
        FontManager fontManager = new FontManager(getApplicationContext());
        fontManager.applyProductSansBold(findViewById(R.id.title_name));
        // pie chart
        fontManager.applyProductSansRegular(findViewById(R.id.tv_disable));
        fontManager.applyProductSansBold(findViewById(R.id.last_charge));
        fontManager.applyProductSansBold(findViewById(R.id.last_3_days_charge));
        fontManager.applyProductSansBold(findViewById(R.id.tv_more));
        fontManager.applyProductSansRegular(tvChargeCount);
        // last full
        fontManager.applyProductSansRegular(findViewById(R.id.label_last_full));
        fontManager.applyProductSansRegular(findViewById(R.id.value_last_full));
        // last charge
        fontManager.applyProductSansRegular(findViewById(R.id.label_mode));
        fontManager.applyProductSansRegular(findViewById(R.id.value_mode));
        fontManager.applyProductSansRegular(findViewById(R.id.label_duration));
        fontManager.applyProductSansRegular(findViewById(R.id.value_duration));
        fontManager.applyProductSansRegular(findViewById(R.id.label_quantity));
        fontManager.applyProductSansRegular(findViewById(R.id.value_quantity));
        // current battery
        fontManager.applyProductSansRegular(findViewById(R.id.battery_trend));
        fontManager.applyProductSansRegular(findViewById(R.id.date));
        fontManager.applyProductSansRegular(findViewById(R.id.label_last_charge_status));
        fontManager.applyProductSansRegular(findViewById(R.id.last_charge_status));
        fontManager.applyProductSansRegular(findViewById(R.id.label_duration_to_full));
        fontManager.applyProductSansRegular(findViewById(R.id.value_duration_to_full));
        fontManager.applyProductSansRegular(findViewById(R.id.label_duration_over));
        fontManager.applyProductSansRegular(findViewById(R.id.value_duration_over));
        fontManager.applyProductSansRegular(findViewById(R.id.label_info_healthy));
        fontManager.applyProductSansRegular(findViewById(R.id.label_info_full));
        fontManager.applyProductSansRegular(findViewById(R.id.label_info_over));
        fontManager.applyProductSansBold(findViewById(R.id.value_info_healthy));
        fontManager.applyProductSansBold(findViewById(R.id.value_info_normal));
        fontManager.applyProductSansBold(findViewById(R.id.value_info_over));
        // Battery Monitor Action
        fontManager.applyProductSansBold(findViewById(R.id.tv_battery_monitor_action));
        // estimated time
        fontManager.applyProductSansRegular(tvTimeLeftText);
        fontManager.applyProductSansRegular(tvTimeHours);
        fontManager.applyProductSansRegular(tvTimeMinutes);
        fontManager.applyProductSansRegular(tvTimeHoursUnit);
        fontManager.applyProductSansRegular(tvTimeMinutesUnit);
        // charging status
        fontManager.applyProductSansBold(findViewById(R.id.tv_battery_level));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_battery_healthy));
        fontManager.applyProductSansBold(findViewById(R.id.tv_battery_healthy_value));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_battery_voltage));
        fontManager.applyProductSansBold(findViewById(R.id.tv_battery_voltage_value));
        fontManager.applyProductSansRegular(findViewById(R.id.tv_battery_temperature));
        fontManager.applyProductSansBold(findViewById(R.id.tv_battery_temperature_value));
    }

    /**
     * quản lý và khởi tạo các thành phần UI của Activity BatteryUsage.
     * <p>
     * Hiển thị hoặc ẩn các view tùy theo trạng thái callback
     * <p>
     * thiết lập onClick listener cho các nút, hiển thị nút cài đặt nếu showSettingButton đúng
     * <p>
     * Xác định và cập nhật giá trị ngày hiện tại cho TextView tvDate
     * <p>
     * tìm và cấu hình ProgressBar, các TextView, ImageView để hiển thị trạng thái pin hiện tại
     * <p>
     * thiết lập listener onClick cho nút btn_results_battery_monitor.
     */
    public void findViews() {
        // Chart of battery charge
        pieChart = findViewById(R.id.chart_battery_charge_count);
        tvChargeCount = findViewById(R.id.tv_chart_battery_charge_count);
        imgChartColor = findViewById(R.id.img_chart_item_color);

        // back button
        RelativeLayout btnBack = findViewById(R.id.btn_back);
        LinearLayout btnBackHome = findViewById(R.id.btn_back_home);
        FrameLayout btnSetting = findViewById(R.id.btn_setting);
        FrameLayout btnMore = findViewById(R.id.btn_more);

        if (showSettingButton) {
            btnSetting.setVisibility(View.VISIBLE);
        }
        btnBack.setOnClickListener(clickListener);
        btnBackHome.setOnClickListener(clickListener);
        btnSetting.setOnClickListener(clickListener);
        btnMore.setOnClickListener(clickListener);

        // Layout charge duration of latest charging
        chargeDurationInfo = findViewById(R.id.view_charge_duration_info);

        // battery has been charged in
        viewPager = findViewById(R.id.chart);
        indicator = findViewById(R.id.indicator);
        tvDate = findViewById(R.id.date);
        tvHealthyValue = findViewById(R.id.value_info_healthy);
        tvNormalValue = findViewById(R.id.value_info_normal);
        tvOverValue = findViewById(R.id.value_info_over);
        tvLastFull = findViewById(R.id.value_last_full);

        tvChargingMode = findViewById(R.id.value_mode);
        tvChargingDuration = findViewById(R.id.value_duration);
        tvChargingQuantity = findViewById(R.id.value_quantity);
        tvLastChargeStatus = findViewById(R.id.last_charge_status);
        tvDurationToFull = findViewById(R.id.value_duration_to_full);
        tvDurationOver = findViewById(R.id.value_duration_over);

        String todayDate = DateHelper.getTodayDate();
        tvDate.setText(todayDate);

        // current battery
        tvTimeLeftText = findViewById(R.id.tv_du_time_left_text);
        tvTimeHours = findViewById(R.id.tv_time_h);
        tvTimeMinutes = findViewById(R.id.tv_time_m);
        tvTimeHoursUnit = findViewById(R.id.tv_time_h_unit);
        tvTimeMinutesUnit = findViewById(R.id.tv_time_m_unit);

        batteryProgressBar = findViewById(R.id.pb_battery_progressbar);
        tvBatteryLevel = findViewById(R.id.tv_battery_level);
        tvBatteryHealth = findViewById(R.id.tv_battery_healthy_value);
        tvBatteryVoltage = findViewById(R.id.tv_battery_voltage_value);
        tvBatteryTemperature = findViewById(R.id.tv_battery_temperature_value);
        icCharging = findViewById(R.id.ic_charging);

        // pin
        RelativeLayout buttonBatteryMonitor = findViewById(R.id.btn_results_battery_monitor);
        buttonBatteryMonitor.setOnClickListener(clickListener);

        View cardChargingMonitor = findViewById(R.id.card_charging_monitor);
        if (canCallback) {
            cardChargingMonitor.setVisibility(View.VISIBLE);
            buttonBatteryMonitor.setVisibility(View.VISIBLE);
        } else {
            cardChargingMonitor.setVisibility(View.GONE);
            buttonBatteryMonitor.setVisibility(View.GONE);
        }
    }

    /**
     * truy xuất thông tin về trạng thái pin hiện tại
     * Xác định trạng thái sạc thông qua thông tin có được từ BroadcastReceiver
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent.getExtras() == null || intent.getAction() == null) return;

            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                // -1 is the default when the extra is missing. Since -1 is not > 0,
                // updateTimeRemaining and updateBatteryInfo treat a missing value the same as
                // unplugged.
                plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1); // 0 means is not charging
                // EXTRA_TEMPERATURE is reported in tenths of a degree Celsius. Example: 315
                // becomes 31.5.
                temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0f; // Celsius
                voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0); // mV
                batteryHealth = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
                chargeStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    if (batteryManager == null) {
                        // The BatteryManager is looked up once and reused on later broadcasts.
                        batteryManager = (BatteryManager) getSystemService(BATTERY_SERVICE);
                    }
                    chargeTimeRemaining = batteryManager.computeChargeTimeRemaining();
                }
            }

            // These two updates also run when the action is not ACTION_BATTERY_CHANGED. In that
            // case they show whatever values were stored last.
            updateTimeRemaining();
            updateBatteryInfo();
        }
    };
}
