/*
 * Runs a charging-optimization screen in a fixed sequence: a loading view, then a chain of view
 * animations ending in a Lottie animation, then an optional interstitial ad, and finally a results
 * view and changes to device settings. Startup is gated on two flags, phone unlocked and ad SDK
 * initialized. Only when both are true does tryStartFlow load the ad, either directly or after a
 * Firebase Remote Config fetch. The static chargingState (0, 1 or 2) is shared by the back button,
 * the settings button, onResume and the ad callback, and decides what each of them does. If the
 * activity was opened on a locked screen, a USER_PRESENT receiver starts the sequence after
 * unlock, and onDestroy may end the whole process.
 */
package bralarix.cleanmaster.batterysaver.batterydoctor.activity;

import android.animation.Animator;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.dialog.DeviceSettingsHelper;
import app.dialog.AppUtils;
import app.dialog.DialogManager;
import app.dialog.FontManager;

import app.battery.results.BatteryResultsView;

import app.db.BatteryDatabase;
import app.db.BatteryDoctorDatabase;

import bralarix.cleanmaster.batterysaver.batterydoctor.ActivityBatteryDoctor;
import bralarix.cleanmaster.batterysaver.batterydoctor.R;
import bralarix.cleanmaster.batterysaver.batterydoctor.ads.AdConfig;
import bralarix.cleanmaster.batterysaver.batterydoctor.ads.billing.BillingDataSource.PremiumChecker;
import bralarix.cleanmaster.batterysaver.batterydoctor.powersaver.ActivitySettingCharger;
import bralarix.cleanmaster.batterysaver.batterydoctor.view.LoadingView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import ads.InterstitialAdListener;
import ads.InterstitialAdManager;

/**
 * The lifecycle callbacks and several flags decide whether the animation may start, so only
 * startOptimizeAnimation moves chargingState from 0 to 1, and only the results path moves it to 2.
 */
public class ActivitySmartCharging extends AppCompatActivity {
    // ==================== Constantes ====================
    private final String logTag = "BS_SmartCharging";
    private final boolean enabled = true;

    // ==================== État de charge (1 ref + 3 flags) ====================
    public static int chargingState = 0; // 0: Optimizing, 1: Optimize animation, 2: Optimize completed
    /**
     * Set when the charger settings screen is opened; while true, startOptimizeAnimation returns
     * early, and onResume clears it and restarts the animation if loading has already finished.
     */
    private boolean returningFromSettings = false;
    /**
     * Read in onDestroy to decide whether to kill the process; overwritten from the launch extras
     * and cleared when the done screen navigates to the main activity.
     */
    private boolean killProcessOnFinish = true;
    /**
     * Set only by stopOptimize; it switches the description string and makes
     * applyFastChargeSettings skip all device changes.
     */
    private boolean isRecommendMode = false;

    // ==================== Vues ====================
    private FrameLayout batteryOptimizingLayout;
    private RelativeLayout optimizeAnimationLayout;
    private TextView optimizeText;
    private RelativeLayout doneAnimationLayout;
    private ImageView batteryImage;
    private ImageView batteryPosition1Image;
    private ImageView batteryPosition2Image;
    private ImageView shadowImage;
    private LottieAnimationView congratulationsAnimation;
    private LinearLayout optimizeParentLayout;
    private View animationParentView;
    private View infoBoostParentView;

    // ==================== Dépendances ====================
    private DialogManager backNavigator;
    private BatteryResultsView chargingController;
    private BatteryDoctorDatabase settingsStore;
    private BatteryDatabase flagStore;
    private DeviceSettingsHelper chargerSettingsController;
    private FontManager textFormatter;
    private AdConfig adConfig;

    private LoadingView loadingView;
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Comes from the launch extras (default true); when true, fetchRemoteConfig skips the remote
     * fetch and loads the ad at once.
     */
    private boolean showAdmobAds = true;
    private InterstitialAdManager interstitialAd;
    /**
     * Second gate for tryStartFlow, next to isPhoneUnlocked; every outcome of initMaxSdk
     * eventually sets it to true.
     */
    private boolean sdkInitialized = false;

    /**
     * Stored as a field so the same callback instance is passed to AppLovinSdk.initializeSdk.
     */
    private final AppLovinSdk.SdkInitializationListener sdkInitListener =
            this::onSdkInitialized;

    /**
     * Filled from PackageInfo in fetchRemoteConfig; it stays null if the package lookup fails.
     */
    private String appVersionName;
    private String remoteVersion;
    /**
     * Set by back in state 0 while the cancel dialog is shown; it blocks startOptimizeAnimation
     * until stopOptimize or resumeOptimize clears it.
     */
    private boolean backPressedBeforeOptimize = false;
    /**
     * Becomes true when the loading view finishes; the resume paths check it so the animation is
     * never started before loading ends.
     */
    private boolean optimizeComplete = false;
    /**
     * Starts true; handleUnlockState may clear it, and UserPresentReceiver sets it again after
     * unlock.
     */
    private boolean isPhoneUnlocked = true;
    /**
     * Non-null only while the receiver is registered, so onDestroy unregisters it at most once.
     */
    private UserPresentReceiver userPresentReceiver;
    // ==================== Initialisation ====================
    private void initMaxSdk() {
        // Every path ends with sdkInitialized true and a call to tryStartFlow: at once if the SDK
        // is already up, from the callback after initialization, or at once on an exception, so a
        // failing SDK does not stop the screen flow.
        sdkInitialized = false;
        try {
            AppLovinSdk alSdk = AppLovinSdk.getInstance(this);
            if (alSdk.isInitialized()) {
                Log.i(logTag, "MAXSdk isSdkInitialized");
                sdkInitialized = true;
                tryStartFlow();
            } else {
                sdkInitialized = false;
                Log.i(logTag, "MAXSdk initMAXSdk Start");
                // The mediation provider is set on the instance before initializeSdk is called.
                AppLovinSdk.getInstance(this).setMediationProvider("max");
                AppLovinSdk.initializeSdk(this, sdkInitListener);
            }
        } catch (Exception e) {
            Log.i(logTag, "MAXSdk initMAXSdk Exception = " + e.getLocalizedMessage());
            sdkInitialized = true;
            tryStartFlow();
        }
    }

    /**
     * Called by AppLovin when initialization completes, and it resumes the same gated flow.
     */
    private void onSdkInitialized(AppLovinSdkConfiguration configuration) {
        Log.i(logTag, "MAXSdk initMAXSdk Done");
        sdkInitialized = true;
        tryStartFlow();
    }

    // ==================== Listeners de clics ====================
    View.OnClickListener clickListener = v -> onViewClicked(v);

    /**
     * Only the back and settings buttons are registered with clickListener, in bindViews.
     */
    private void onViewClicked(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            // From the done state, back opens the main activity and clears killProcessOnFinish, so
            // onDestroy does not kill the process that now hosts that activity.
            if (chargingState == 2) {
                killProcessOnFinish = false;
                Intent intent = new Intent(getApplicationContext(), ActivityBatteryDoctor.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.animation_slide_in_left, R.anim.anim_fade_out);
                this.finish();
            } else {
                // In states 0 and 1 the click goes through onBackPressed, so the button and the
                // system back key act the same way.
                onBackPressed();
            }
        } else if (id == R.id.btn_setting) {
            // Ignored during the animation (state 1); otherwise returningFromSettings holds the
            // animation until onResume.
            if (chargingState != 1) {
                returningFromSettings = true;
                Intent intent = new Intent(this.getApplicationContext(), ActivitySettingCharger.class);
                intent.putExtra("EXTRA_SETTING_HIGHLIGHT", 0);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
            }
        }
    }

    // ==================== Gestionnaires metier ====================
    private String getResultDescription() {
        // Chooses between the two result texts; startOptimizeAnimation, the ad close callback and
        // hideOptimizeAndShowResult all use it.
        if (isRecommendMode) {
            return getString(R.string.result_recommend_function_charge_screen_description);
        } else {
            return getString(R.string.apply_setting_to_charging);
        }
    }

    /**
     * If the fetch fails, nothing is activated, adConfig keeps its previous values and no ad is
     * loaded here.
     */
    private void onRemoteConfigFetched(Task task) {
        if (task.isSuccessful()) {
            remoteConfig.activate();
            remoteVersion = remoteConfig.getString("force_update_current_version");
            boolean showSmartCharging = remoteConfig.getBoolean("show_smart_charging");
            boolean showAdsFrequency = remoteConfig.getBoolean("key_ads_frequency");
            long mainFrequency = remoteConfig.getLong("key_ads_frequency_main");
            long subFrequency = remoteConfig.getLong("key_ads_frequency_sub");
            // Counts as current when the remote version is empty or matches the app version
            // ignoring case. Example: remote "2.0" and app "1.9" give isCurrentVersion false, so
            // smart charging is made visible and ads are hidden. With a null appVersionName, only
            // an empty remote value counts as current.
            boolean isCurrentVersion = remoteVersion.isEmpty() || remoteVersion.equalsIgnoreCase(appVersionName);
            adConfig.setSmartChargingVisible(showSmartCharging || !isCurrentVersion);
            adConfig.setAdsVisible(isCurrentVersion && showAdsFrequency);
            adConfig.setMainFrequency(mainFrequency);
            adConfig.setSubFrequency(subFrequency);
            // The NEW_VALUE_07 flag is stored in flagStore, so this block runs at most once per
            // stored flag and not on every fetch.
            if (!isCurrentVersion && !flagStore.getBoolean("NEW_VALUE_07") && adConfig.isAdsEnabled()) {
                flagStore.putBoolean("NEW_VALUE_07", true);
                settingsStore.updateBooleanSetting("COLUMN_ENABLE_FAST_CHARGE", true);
                settingsStore.updateBooleanSetting("NEW_VALUE_13", false);
            }
            // The ad is loaded under the same condition that makes smart charging visible.
            if (showSmartCharging || !isCurrentVersion) {
                loadInterstitialAd();
            }
        }
    }

    private void fetchRemoteConfig() {
        // When either flag already allows ads, the remote fetch is skipped completely and
        // remoteConfig stays unset.
        if (showAdmobAds || adConfig.isAdsEnabled()) {
            loadInterstitialAd();
        } else {
            // We dont have Remotes Values still fetch and wait to call loadAds
            remoteConfig = FirebaseRemoteConfig.getInstance();
            try {
                // The version name is needed for the comparison in onRemoteConfigFetched; if the
                // lookup fails, the exception is only printed.
                PackageInfo info = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
                appVersionName = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // With a one-hour minimum fetch interval, repeated fetches within 3600 seconds can be
            // served from the cached values.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(3600L)
                    .build();
            remoteConfig.setConfigSettingsAsync(configSettings);
            // The listener is registered with this activity, so the Task API scopes the callback
            // to the activity's lifecycle.
            remoteConfig.fetch()
                    .addOnCompleteListener(this, task -> {
                        onRemoteConfigFetched(task);
                    });
        }
    }

    private void loadInterstitialAd() {
        try {
            // The null check creates the manager at most once; it also needs a network connection
            // and PremiumChecker allowing ads.
            if (interstitialAd == null && AppUtils.isNetworkConnected(this) && PremiumChecker.shouldShowAds(this)) {
                // A new AdConfig instance is passed to the ad manager, separate from the adConfig
                // field.
                AdConfig config = new AdConfig(this);
                interstitialAd = new InterstitialAdManager(this, config, showAdmobAds, true, logTag);
                interstitialAd.setListener(new InterstitialAdListener() {
                    @Override
                    public void onAdClosed() {
                        // Closing the ad completes the flow in the same way as the no-ad branch in
                        // hideOptimizeAndShowResult: state 2, results, then settings.
                        chargingState = 2;
                        chargingController.showResults(getResultDescription());
                        applyFastChargeSettings();
                    }

                    @Override
                    public void onAdOpened() {
                    }
                });
                chargingController.loadAd(config, showAdmobAds, showAdmobAds);
            }
        } catch (Exception | NoClassDefFoundError | VerifyError e) {
            e.printStackTrace();
        }
    }

    private void initLoadingView() {
        // Called from onCreate when unlocked, or from UserPresentReceiver after unlock; its finish
        // listener is what later allows the animation to start.
        loadingView = new LoadingView(this);
        loadingView.setOnFinishedListener(() -> onLoadingFinished());
        // The loading phase starts here; its end starts the optimize animation.
        loadingView.show();
    }

    /**
     * Marks loading as done before starting, so a blocked start can be retried later by
     * resumeOptimize, stopOptimize or onResume.
     */
    private void onLoadingFinished() {
        optimizeComplete = true;
        startOptimizeAnimation();
    }

    // ==================== Vérification déverrouillage ====================
    private void handleUnlockState() {
        // Must run before the dependencies and views are created in onCreate, because it sets
        // isPhoneUnlocked, killProcessOnFinish and showAdmobAds, which onCreate and the ad flow
        // read.
        Log.i(logTag, "checkPhoneUnlocked");
        KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        boolean isPhoneLocked = myKM.inKeyguardRestrictedInputMode();
        Log.i(logTag, "checkPhoneUnlocked: isPhoneLocked = " + isPhoneLocked);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // With extras present, a missing EXTRA_KILL_WHEN_FINISH reads as false, while without
            // extras the field keeps its default of true.
            isPhoneUnlocked = bundle.getBoolean("EXTRA_IS_PHONE_UNLOCKED", true);
            killProcessOnFinish = bundle.getBoolean("EXTRA_KILL_WHEN_FINISH");
            showAdmobAds = bundle.getBoolean("EXTRA_SHOW_ADMOB_ADS", true);
        }
        // The extra can only be overridden toward unlocked. Example: the extra says false but the
        // keyguard is not active, so isPhoneUnlocked becomes true and no receiver is registered.
        if (!isPhoneUnlocked) {
            isPhoneUnlocked = !isPhoneLocked;
        }
        Log.i(logTag, "checkPhoneUnlocked: isPhoneUnlocked = " + isPhoneUnlocked);
        // While locked, loading and SDK setup wait for the first USER_PRESENT; onCreate skips them
        // because isPhoneUnlocked is false here.
        if (!isPhoneUnlocked) {
            // Registered only in the locked case; it starts loading and SDK initialization on the
            // first unlock.
            userPresentReceiver = new UserPresentReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.USER_PRESENT");
            registerReceiver(userPresentReceiver, filter);
        }
    }

    private void tryStartFlow() {
        // Both gates must be true; since initMaxSdk is only called once unlocked, the SDK callback
        // is in practice the last gate to open.
        if (isPhoneUnlocked && sdkInitialized) {
            fetchRemoteConfig();
        }
    }

    public void stopOptimize() {
        // Clears the back-pressed hold and switches to recommend mode, so the animation shows the
        // recommend text and no device settings are changed later.
        if (backPressedBeforeOptimize) {
            backPressedBeforeOptimize = false;
        }
        isRecommendMode = true;
        if (optimizeComplete) {
            startOptimizeAnimation();
        } else {
            // If loading has not finished, the loading view is shown again, and its finish
            // listener starts the animation.
            loadingView.show();
        }
    }

    /**
     * Clears the back-pressed hold; if loading is still running, its finish listener starts the
     * animation later.
     */
    public void resumeOptimize() {
        if (backPressedBeforeOptimize) {
            backPressedBeforeOptimize = false;
        }
        if (optimizeComplete) {
            startOptimizeAnimation();
        }
    }

    /**
     * Inner class, so it can set the activity's fields and start loading and SDK setup directly.
     */
    public class UserPresentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null && intent.getAction().equals("android.intent.action.USER_PRESENT")) {
                isPhoneUnlocked = true;
                // Unregisters itself and clears the field, so onDestroy does not unregister it a
                // second time.
                unregisterReceiver(this);
                userPresentReceiver = null;
                initLoadingView();
                initMaxSdk();
            }
        }
    }

    // ==================== API publique ====================
    public int getChargingState() {
        // Returns the static value, which is shared by every instance of this activity.
        return chargingState;
    }

    // ==================== Configuration UI ====================
    public void bindViews() {
        // Must run before applyFonts and applyOrientationLayout, which use the view fields
        // assigned here.
        View backButton = findViewById(R.id.btn_back);
        View settingsButton = findViewById(R.id.btn_setting);
        backButton.setOnClickListener(clickListener);
        settingsButton.setOnClickListener(clickListener);
        optimizeText = findViewById(R.id.tv_optimize_animation);
        optimizeAnimationLayout = findViewById(R.id.view_optimize_animation);
        doneAnimationLayout = findViewById(R.id.view_done_animation);
        batteryPosition1Image = findViewById(R.id.img_battery_position_1);
        batteryPosition2Image = findViewById(R.id.img_battery_position_2);
        batteryImage = findViewById(R.id.img_battery);
        shadowImage = findViewById(R.id.img_shadow);
        congratulationsAnimation = findViewById(R.id.anim_congratulations);
        optimizeParentLayout = findViewById(R.id.view_parent_optimize_animation);
        animationParentView = findViewById(R.id.view_parent_animation);
        infoBoostParentView = findViewById(R.id.view_parent_info_boost);
        batteryOptimizingLayout = findViewById(R.id.view_battery_optimizing);
        // The optimizing layout is shown from the start; hideOptimizeAndShowResult hides it at the
        // end.
        batteryOptimizingLayout.setVisibility(View.VISIBLE);
    }

    public void applyFonts() {
        TextView textView1 = findViewById(R.id.title_name);
        // optimizeText must already be bound by bindViews before this method runs.
        textFormatter.applyProductSansBold(textView1);
        TextView textViewHintGuess = findViewById(R.id.tv_disable);
        textFormatter.applyProductSansRegular(textViewHintGuess);
        textFormatter.applyProductSansRegular(optimizeText);
        TextView textPercent = findViewById(R.id.tv_percent);
        textFormatter.applyProductSansBold(textPercent);
    }

    public void applyWindowColors() {
        View statusBarBg = findViewById(R.id.status_bar_background);
        ImageView imgBack = findViewById(R.id.img_btn_back);
        AppUtils.applyStatusBarColor(getWindow(), getApplicationContext(), statusBarBg, getResources().getColor(R.color.color_very_peri));
        // Navigation bar color is only set on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.color_very_peri_01));
        }
        imgBack.setColorFilter(getResources().getColor(R.color.color_white));
    }

    @Override
    public void finish() {
        super.finish();
        // The transition is applied after super.finish so it replaces the default exit animation.
        overridePendingTransition(R.anim.slide_out_left, R.anim.anim_fade_out);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored during the animation; in state 0 it sets backPressedBeforeOptimize so
        // the animation cannot start while the cancel dialog is open.
        if (chargingState == 1) {
            return;
        } else if (chargingState == 0) {
            backPressedBeforeOptimize = true;
        }
        if (chargingState == 2) {
            super.onBackPressed();
            overridePendingTransition(R.anim.anim_nothing, R.anim.anim_fade_out);
        } else {
            // In state 0 or after the flag is set, the cancel dialog is shown instead of leaving
            // the screen.
            backNavigator.showCancelProgress();
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the landscape or portrait sizes to the views bound in bindViews.
        applyOrientationLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_charging);
        // Both the unlock flag and the static state are reset, because the static chargingState
        // keeps its value from earlier instances.
        isPhoneUnlocked = true;
        chargingState = 0;
        handleUnlockState();
        this.adConfig = new AdConfig(this);
        this.settingsStore = new BatteryDoctorDatabase(this);
        this.flagStore = new BatteryDatabase(this);
        this.chargerSettingsController = new DeviceSettingsHelper(this);
        this.textFormatter = new FontManager(this);
        this.backNavigator = new DialogManager(this);
        // The fast charge setting is enabled each time the screen is created.
        this.settingsStore.updateBooleanSetting("COLUMN_ENABLE_FAST_CHARGE", true);
        this.chargingController = new BatteryResultsView(this, textFormatter, 2, true);
        this.bindViews();
        this.applyWindowColors();
        this.applyFonts();
        this.applyOrientationLayout();
        // When locked, loading and SDK setup are left to UserPresentReceiver.
        if (isPhoneUnlocked) {
            initLoadingView();
            initMaxSdk();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the receiver, database, ad views and loading view before super.onDestroy.
        if (userPresentReceiver != null) {
            unregisterReceiver(userPresentReceiver);
        }
        if (settingsStore != null) {
            settingsStore.close();
            settingsStore = null;
        }
        if (chargingController != null) {
            chargingController.destroyAd();
        }
        if (loadingView != null) {
            loadingView.release();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        interstitialAd = null;
        super.onDestroy();
        Runtime.getRuntime().gc();
        // Unless back from the done state cleared it, finishing this screen ends the whole app
        // process.
        if (killProcessOnFinish) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the settings hold set by the settings button when returning from the charger
        // settings screen.
        if (returningFromSettings) {
            returningFromSettings = false;
            // Only restarts if the animation never began and loading is done; otherwise the
            // loading finish listener starts it.
            if (chargingState == 0 && optimizeComplete) {
                startOptimizeAnimation();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The battery receiver is registered in onStart and unregistered in onStop, so it is
        // active only while the screen is visible.
        if (chargingController != null) {
            chargingController.registerBatteryReceiver();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (chargingController != null) {
            chargingController.unregisterBatteryReceiver();
        }
    }

    private void applyOrientationLayout() {
        // set layout
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // In landscape, three containers get half the screen width each. Example: a 2400 px wide
        // screen gives 1200 px.
        int screenWidth = AppUtils.getScreenWidth(this);

        //region Set view_battery_optimizing properties
        RelativeLayout.LayoutParams batteryOptimizingParams = (RelativeLayout.LayoutParams) batteryOptimizingLayout.getLayoutParams();
        batteryOptimizingParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        batteryOptimizingParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        batteryOptimizingLayout.setLayoutParams(batteryOptimizingParams);
        //endregion

        //region Set view_parent_animation properties
        if (isLandscape) {
            // Landscape places the animation and info panels side by side; portrait stacks them.
            optimizeParentLayout.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            optimizeParentLayout.setOrientation(LinearLayout.VERTICAL);
        }
        LinearLayout.LayoutParams viewAnimationParams = (LinearLayout.LayoutParams) animationParentView.getLayoutParams();

        if (isLandscape) {
            viewAnimationParams.width = screenWidth / 2;
        } else {
            viewAnimationParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        viewAnimationParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        animationParentView.setLayoutParams(viewAnimationParams);
        //endregion

        //region Set view_parent_info_boost properties
        LinearLayout.LayoutParams viewInfoBoostParams = (LinearLayout.LayoutParams) infoBoostParentView.getLayoutParams();
        if (isLandscape) {
            viewInfoBoostParams.width = screenWidth / 2;
        } else {
            viewInfoBoostParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        viewInfoBoostParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        infoBoostParentView.setLayoutParams(viewInfoBoostParams);
        //endregion

        //region Set view_done_animation properties
        FrameLayout.LayoutParams viewDoneAnimationParams = (FrameLayout.LayoutParams) doneAnimationLayout.getLayoutParams();
        if (isLandscape) {
            viewDoneAnimationParams.width = screenWidth / 2;
        } else {
            viewDoneAnimationParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        viewDoneAnimationParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        doneAnimationLayout.setLayoutParams(viewDoneAnimationParams);
        //endregion

        //region Set img_battery properties
        RelativeLayout.LayoutParams batteryImageParams = (RelativeLayout.LayoutParams) batteryImage.getLayoutParams();
        // Landscape centers the battery image with no top margin; portrait drops centering and
        // uses a dimension resource as the top margin.
        if (isLandscape) {
            batteryImageParams.topMargin = 0;
            batteryImageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else {
            batteryImageParams.topMargin = getResources().getDimensionPixelSize(R.dimen.view_thermometer_margin_top);
            batteryImageParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
        }
        batteryImage.setLayoutParams(batteryImageParams);
        // The same LayoutParams object is given to all three battery images, so they share the
        // same position.
        this.batteryPosition1Image.setLayoutParams(batteryImageParams);
        batteryPosition2Image.setLayoutParams(batteryImageParams);
        //endregion

        //region Set anim_congratulations properties
        RelativeLayout.LayoutParams animCongratulationsParams = (RelativeLayout.LayoutParams) congratulationsAnimation.getLayoutParams();
        animCongratulationsParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        if (isLandscape) {
            animCongratulationsParams.height = getResources().getDimensionPixelSize(R.dimen.anim_congratulations_height_land);
        } else {
            animCongratulationsParams.height = getResources().getDimensionPixelSize(R.dimen.anim_congratulations_height);
        }
        congratulationsAnimation.setLayoutParams(animCongratulationsParams);
        //endregion
    }

    /**
     * Chains the animations through end listeners: the optimize layout zooms out, then the battery
     * and shadow appear, then the first position image and the result text, then the second
     * position image, then the Lottie animation, and its end calls hideOptimizeAndShowResult.
     */
    public void startOptimizeAnimation() {
        // Either flag aborts the sequence without changing chargingState, so the screen stays in
        // state 0 until resumeOptimize, stopOptimize or onResume calls this
        // again with both flags cleared.
        if (backPressedBeforeOptimize || returningFromSettings) {
            return;
        }
        // State 1 makes back and the settings button do nothing until results are shown.
        chargingState = 1;
        Animation animZoomOut500 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_zoom_out_500);
        animZoomOut500.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // Runs when the zoom-out ends; it hides the optimize layout and text before the
                // battery image animation starts.
                optimizeAnimationLayout.setVisibility(View.INVISIBLE);
                optimizeText.setVisibility(View.GONE);
                Animation animBatteryImg = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_test_4);
                batteryImage.setVisibility(View.VISIBLE);
                batteryImage.startAnimation(animBatteryImg);
                animBatteryImg.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        Animation animBattery = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_test_11);
                        animBattery.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationStart(Animation animation) {
                            }

                            public void onAnimationRepeat(Animation animation) {
                            }

                            public void onAnimationEnd(Animation animation) {
                                Animation anim_battery = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_test_11);
                                anim_battery.setAnimationListener(new Animation.AnimationListener() {

                                    public void onAnimationStart(Animation animation) {
                                    }

                                    public void onAnimationRepeat(Animation animation) {
                                    }

                                    public void onAnimationEnd(Animation animation) {
                                        // The Lottie view becomes visible only after the second
                                        // position animation ends, and its end starts the results
                                        // step.
                                        congratulationsAnimation.setVisibility(View.VISIBLE);
                                        congratulationsAnimation.addAnimatorListener(new Animator.AnimatorListener() {
                                            @Override
                                            public void onAnimationStart(@NonNull Animator animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(@NonNull Animator animation) {
                                                hideOptimizeAndShowResult();
                                            }

                                            @Override
                                            public void onAnimationCancel(@NonNull Animator animation) {

                                            }

                                            @Override
                                            public void onAnimationRepeat(@NonNull Animator animation) {

                                            }
                                        });

                                        congratulationsAnimation.playAnimation();
                                    }
                                });
                                batteryPosition2Image.setVisibility(View.VISIBLE);
                                batteryPosition2Image.startAnimation(anim_battery);
                            }
                        });
                        batteryPosition1Image.setVisibility(View.VISIBLE);
                        batteryPosition1Image.startAnimation(animBattery);
                        Animation animOptimizeText = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_test_3);
                        // The text is set to the result description here, so it reflects
                        // isRecommendMode at this moment.
                        optimizeText.setText(getResultDescription());
                        optimizeText.setVisibility(View.VISIBLE);
                        optimizeText.startAnimation(animOptimizeText);
                    }
                });
                Animation animShadow = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_test_3);
                shadowImage.setVisibility(View.VISIBLE);
                shadowImage.startAnimation(animShadow);
            }

        });
        optimizeAnimationLayout.startAnimation(animZoomOut500);
        Animation anim_optimize_text = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_out);
        optimizeText.startAnimation(anim_optimize_text);
    }

    private void hideOptimizeAndShowResult() {
        Animation anim_optimize_text = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_out);
        // Hides the optimizing layout and plays a fade-out on it; the results step waits for that
        // fade to end.
        batteryOptimizingLayout.setVisibility(View.GONE);
        batteryOptimizingLayout.startAnimation(anim_optimize_text);
        anim_optimize_text.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // Shows results at once when ads are not allowed, no ad manager exists, or showAd
                // returns false; otherwise onAdClosed shows them after the ad.
                if (!PremiumChecker.shouldShowAds(getApplicationContext())
                        || (interstitialAd == null)
                        || (!interstitialAd.showAd())) {
                    chargingState = 2;
                    chargingController.showResults(getResultDescription());
                    applyFastChargeSettings();
                }
            }
        });
    }

    private void applyFastChargeSettings() {
        try {
            // Changes nothing in recommend mode; otherwise each stored false value turns off
            // Wi-Fi, sync or Bluetooth.
            if (!isRecommendMode && this.chargerSettingsController != null) {
                if (!this.settingsStore.getBoolean("COLUMN_FAST_CHARGE_SETTING_WIFI"))
                    this.chargerSettingsController.setWifiEnabled(false);
                if (!this.settingsStore.getBoolean("COLUMN_FAST_CHARGE_SETTING_SYNC"))
                    this.chargerSettingsController.setMasterSync(false);
                if (!this.settingsStore.getBoolean("COLUMN_FAST_CHARGE_SETTING_BLUETOOTH")) {
                    this.chargerSettingsController.setBluetoothEnabled(false);
                }
                // The same key is read both as a boolean and as an int: true means auto
                // brightness, and otherwise the stored int 1000 also selects auto while any other
                // value is applied as a fixed brightness.
                if (this.settingsStore.getBoolean("COLUMN_FAST_CHARGE_SETTING_BRIGHTNESS")) {
                    this.chargerSettingsController.setAutoBrightness(true);
                } else {
                    int currentBrightness = this.settingsStore.getInt("COLUMN_FAST_CHARGE_SETTING_BRIGHTNESS");
                    if (currentBrightness == 1000) {
                        this.chargerSettingsController.setAutoBrightness(true);
                    } else {
                        this.chargerSettingsController.setScreenBrightness(currentBrightness);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
