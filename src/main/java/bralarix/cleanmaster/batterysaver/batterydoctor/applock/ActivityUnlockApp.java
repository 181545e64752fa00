/*
 * Shows a full-screen lock over a chosen app and reports when the user unlocks it. onCreate checks
 * the overlay permission, then adds an inflated view to the WindowManager as an overlay window. It
 * then wires pattern and fingerprint input, fonts, colors and a native ad into that view. A
 * correct pattern or fingerprint sets passwordVerified and sends an "action_application_passed"
 * broadcast naming the locked package. The activity closes on a finish broadcast, the home or
 * recent-apps callbacks, back, close, forgot password or an ad click, and finish and onDestroy
 * both remove the overlay view because it lives outside the activity's own window.
 */
package bralarix.cleanmaster.batterysaver.batterydoctor.applock;

import app.lock.HomeKeyWatcher;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.facebook.ads.AudienceNetworkAds;
import com.safedk.android.utils.Logger;

import app.dialog.AppUtils;
import app.dialog.FingerprintHelper;
import app.dialog.FontManager;
import app.db.BatteryDoctorDatabase;

import bralarix.cleanmaster.batterysaver.batterydoctor.R;
import bralarix.cleanmaster.batterysaver.batterydoctor.activity.ActivityRequestPermission;
import bralarix.cleanmaster.batterysaver.batterydoctor.ads.NativeAdView;
import bralarix.cleanmaster.batterysaver.batterydoctor.ads.AdConfig;
import bralarix.cleanmaster.batterysaver.batterydoctor.ads.billing.BillingDataSource;
import bralarix.cleanmaster.batterysaver.batterydoctor.view.PatternsUnlockView;

import ads.NativeAdCallback;

/**
 * Implements OnKeyListener so the overlay view, which is made focusable in onCreate, routes its
 * key events to onKey.
 */
public class ActivityUnlockApp extends AppCompatActivity implements View.OnKeyListener {
    private PatternsUnlockView patternView;

    /**
     * Two pattern views share one layout. Only one is visible, picked by KEY_VIBRATE in initViews,
     * and both get the same gesture callbacks.
     */
    private PatternsUnlockView vibratePatternView;
    private FrameLayout patternLayout;

    private RelativeLayout fingerprintLayout;
    private ImageView appIcon;
    private TextView appName;
    private TextView forgotPasswordView;
    private TextView unlockHelpView;

    /**
     * Used as the log tag and also passed as the first argument of loadAd.
     */
    private String logTag = "BS_ActivityAppsLock";


    /**
     * Package name from the PACKAGE_LOCK extra. It is shown in the header and echoed back in the
     * unlock broadcast, and it is null if the extra is absent.
     */
    private String lockedPackage;
    /**
     * Set by verifyPattern or unlockRunnable. onPatternCleared reads it to decide whether to send
     * the unlock broadcast, so it must be set before the pattern view clears.
     */
    private boolean passwordVerified = false;
    /**
     * Root of the lock UI, added through WindowManager rather than setContentView, so most view
     * lookups go through it instead of findViewById.
     */
    private View overlayView;
    private WindowManager windowManager;
    private Animation shakeAnimation;
    private BatteryDoctorDatabase settings;


    private FingerprintHelper fingerprintHelper;
    /**
     * Ends up true only when the setting is on, the API is above 22, the keyguard is secure and
     * fingerprints are enrolled, as worked out by initFingerprint.
     */
    private boolean fingerprintEnabled = false;
    /**
     * Set only by error code 7 and never cleared here. It stops onResume from restarting
     * fingerprint listening.
     */
    private boolean fingerprintLockedOut = false;
    private ImageView fingerprintImage;
    private LottieAnimationView fingerprintAnimation;
    private AdConfig adConfig;
    private NativeAdView nativeAdsView;
    /**
     * Started in initAdManager before the permission check, so onDestroy can call stop on it even
     * when onCreate returns early.
     */
    private HomeKeyWatcher adManager;

    /**
     * True from just after the permission check until onDestroy. The watcher callbacks finish only
     * while it is set, so they do nothing on the early-return path.
     */
    private boolean isActive = false;

    /**
     * Shows the ad placeholder, then loads the native ad as soon as the ad SDK is ready: at once
     * if it is already initialized, otherwise from the init listener after setting the "max"
     * mediation provider. An exception skips the wait and loads directly. It needs overlayView and
     * adConfig, so it runs last in onCreate.
     */
    private void initMaxSdk() {
        try {
            initNativeAd();
            boolean isMaxInitialized = AppLovinSdk.getInstance(this).isInitialized();
            if (isMaxInitialized) {
                Log.i(logTag, "MAXSdk isSdkInitialized");
                loadNativeAd();
            } else {
                Log.i(logTag, "MAXSdk initMAXSdk Start");
                AppLovinSdk.getInstance(this).setMediationProvider("max");
                AppLovinSdk.initializeSdk(this, initListener);
            }

        } catch (Exception e) {
            Log.i(logTag, "MAXSdk initMAXSdk Exception = " + e.getLocalizedMessage());
            loadNativeAd();

        }
    }

    /**
     * Shows the loading state only when shouldShowAds allows ads. Otherwise nativeAdsView stays
     * null and loadNativeAd does nothing either.
     */
    private void initNativeAd() {
        if (BillingDataSource.PremiumChecker.shouldShowAds(getApplicationContext())) {
            nativeAdsView = overlayView.findViewById(R.id.card_native_ad);
            nativeAdsView.showLoading();
        }
    }

    private final AppLovinSdk.SdkInitializationListener initListener = this::onMaxSdkInitialized;

    /**
     * Runs when SDK initialization completes and starts the ad load that initMaxSdk deferred.
     */
    private void onMaxSdkInitialized(AppLovinSdkConfiguration configuration) {
        Log.i(logTag, "MAXSdk initMAXSdk Done");
        loadNativeAd();

    }

    /**
     * Target of the delayed back-key lambda in onKey.
     */
    private void finishActivity() {
        finish();
    }


    /**
     * Applies the same regular font to the help text, app name and forgot-password link. It must
     * run after initViews has looked them up.
     */
    private void applyTypefaces() {
        FontManager fontManager = new FontManager(this);
        fontManager.applyProductSansRegular(unlockHelpView);
        fontManager.applyProductSansRegular(appName);
        fontManager.applyProductSansRegular(forgotPasswordView);
    }


    /**
     * The status bar background view is found in the activity layout, while the pattern icon is
     * found in the overlay. The navigation bar color is set only from API 21.
     */
    private void setupWindowColors() {
        AppUtils.setStatusBarColor(getWindow(), getApplicationContext(), findViewById(R.id.status_bar_background), getResources().getColor(R.color.color_status_bar_app_lock));
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.color_navigation_bar_app_lock));
        }
        ImageView patternImage = overlayView.findViewById(R.id.img_pattern);
        int iconColor = getResources().getColor(R.color.color_white);
        patternImage.setColorFilter(iconColor);
    }

    // hide fingerprint view & show pattern unlock view
    private void showPatternUnlock() {
        // Fingerprint listening is cancelled before its view is hidden, and only when fingerprint
        // was set up.
        if (fingerprintEnabled) {
            // stop listening for fingerprint
            if (fingerprintHelper != null)
                fingerprintHelper.cancelAuthentication();
        }
        // hide fingerprint unlock view with fade out anim
        fingerprintLayout.setVisibility(View.GONE);
        // The fade-out is attached after the view is already GONE. Its end handler clears the
        // animation and switches the help text to the pattern prompt.
        Animation fadeOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
        fingerprintLayout.setAnimation(fadeOutAnim);
        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fingerprintLayout.clearAnimation();
                unlockHelpView.setText(R.string.pc_pattern_for_unlock);
            }
        });


        // Load the animation
        Animation growFromBottomAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grow_from_bottom);
        // Show pattern unlock view with grow from bottom anim
        patternLayout.setVisibility(View.VISIBLE);
        // The pattern layout becomes visible at once, and the grow animation is cleared from it
        // when it ends.
        patternLayout.setAnimation(growFromBottomAnim);
        growFromBottomAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                patternLayout.clearAnimation();
            }
        });
    }


    /**
     * Re-checks shouldShowAds and looks up the ad view if initNativeAd did not. The callback is
     * set after loadAd is called: an ad click finishes the lock screen, while loaded and failed
     * events are ignored. Exceptions are only logged.
     */
    private void loadNativeAd() {
        boolean showAds = BillingDataSource.PremiumChecker.shouldShowAds(getApplicationContext());
        if (showAds) {
            if (nativeAdsView == null) {
                nativeAdsView = overlayView.findViewById(R.id.card_native_ad);
            }
            try {
                nativeAdsView.loadAd( logTag, adConfig, false, false);
                NativeAdCallback nativeAdCallback = new NativeAdCallback() {
                    @Override
                    public void onAdLoaded() {

                    }

                    @Override
                    public void onAdFailed() {

                    }

                    @Override
                    public void onAdClicked() {
                        Log.i(logTag, "onNativeAdsClick");
                        // An ad click closes the lock without sending the unlock broadcast.
                        finish();
                    }
                };
                nativeAdsView.setNativeAdViewCallback(nativeAdCallback);
            } catch (Exception e) {
                Log.i(logTag, "Exception = " + e.getMessage());
            }
        }
    }


    /**
     * The receiver finishes the activity only when the broadcast carries FINISH_UNLOCK_ACTIVITY
     * set to true. Other broadcasts with the same action are ignored.
     */
    private void registerFinishReceiver() {
        // Finish pattern unlock activity
        BroadcastReceiver finishUnlockReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Here this is the receiver instance, not the activity.
                synchronized (this) {
                    if (intent.getBooleanExtra("FINISH_UNLOCK_ACTIVITY", false)) {
                        finish();
                    }
                }
            }
        };
        // This receiver is never unregistered in the code shown.
        // ContextCompat.registerReceiver with flags needs androidx.core 1.9; the framework call is
        // used instead, with the flag from API 33 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Registered as not exported, so from API 33 only broadcasts from this app reach it.
            registerReceiver(finishUnlockReceiver, new IntentFilter("action_application_finish"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(finishUnlockReceiver, new IntentFilter("action_application_finish"));
        }
    }

    /**
     * Tells the rest of the app which package was unlocked, with setPackage limiting delivery to
     * this app. The activity does not finish here.
     */
    private void sendUnlockedBroadcast() {
        Intent passedIntent = new Intent()
                .setAction("action_application_passed")
                .setPackage(getPackageName())
                .putExtra("PACKAGE_UNLOCKED", lockedPackage);
        sendBroadcast(passedIntent);
    }

    /**
     * Compares the joined pattern with the stored KEY_PASSWORD string, and a null stored value
     * never matches. Success only sets the flag and clears both views after 100 ms; the broadcast
     * is sent from onPatternCleared. A wrong pattern shakes the header, reveals the forgot link
     * and clears after 300 ms. Both views are cleared even though only one is visible.
     */
    private void verifyPattern(String pattern) {
        if (pattern.equals(settings.getString("KEY_PASSWORD"))) {
            passwordVerified = true;
            int PATTERN_DELAY_UNSELECT = 100;
            vibratePatternView.clearPattern(true, false, true, PATTERN_DELAY_UNSELECT);
            patternView.clearPattern(true, false, true, PATTERN_DELAY_UNSELECT);
        } else {
            passwordVerified = false;
            appName.startAnimation(shakeAnimation);
            appIcon.startAnimation(shakeAnimation);
            forgotPasswordView.setVisibility(View.VISIBLE);
            int PATTERN_DELAY_UNSELECT_WRONG = 300;
            vibratePatternView.clearPattern(true, true, true, PATTERN_DELAY_UNSELECT_WRONG);
            patternView.clearPattern(true, true, true, PATTERN_DELAY_UNSELECT_WRONG);
        }
    }


    /**
     * Below API 23 this always returns false. When the permission is missing it sends the user
     * home, queues finish 300 ms later and opens the permission screen in a new task with
     * PERMISSION_LOCK_SCREEN set. It then returns true so onCreate stops before touching the
     * window.
     */
    private boolean redirectIfOverlayDenied() {
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this)) {
            // Return to Home screen
            startActivityWithLog(this, AppUtils.createHomeIntent());
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ActivityUnlockApp.this.finish();
                }
            }, 300);

            // Go to Permission Overlay Request screen with flag PERMISSION_LOCK_SCREEN = true
            Intent requestDenied = new Intent(this, ActivityRequestPermission.class);
            requestDenied.putExtra("PERMISSION_LOCK_SCREEN", true);
            requestDenied.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityWithLog(this, requestDenied);
            return true;
        } else
            return false;
    }

    /**
     * Initialize views
     */


    public void initViews() {

        // Must run after overlayView is inflated and settings is created, since every lookup here
        // searches the overlay and reads the stored settings.
        patternLayout = overlayView.findViewById(R.id.view_pattern_lock);
        fingerprintLayout = overlayView.findViewById(R.id.view_fingerprint_lock);
        fingerprintImage = overlayView.findViewById(R.id.img_fingerprint);
        fingerprintAnimation = overlayView.findViewById(R.id.fingerprint_animation);
        com.rey.material.widget.FrameLayout btnPattern = (com.rey.material.widget.FrameLayout) overlayView.findViewById(R.id.btn_pattern_view);
        unlockHelpView = overlayView.findViewById(R.id.tv_unlock_help);


        forgotPasswordView = overlayView.findViewById(R.id.tv_forgot_password);
        com.rey.material.widget.FrameLayout btnClose = (com.rey.material.widget.FrameLayout) overlayView.findViewById(R.id.btn_close);

        // The three buttons share one listener that tells them apart by view id.
        btnPattern.setOnClickListener(clickListener);
        forgotPasswordView.setOnClickListener(clickListener);
        btnClose.setOnClickListener(clickListener);


        vibratePatternView = overlayView.findViewById(R.id.lock_view_vibrate);
        patternView = overlayView.findViewById(R.id.lock_view);

        if (settings.getBoolean("KEY_VIBRATE")) {
            vibratePatternView.setVisibility(View.VISIBLE);
            patternView.setVisibility(View.GONE);
        } else {
            vibratePatternView.setVisibility(View.GONE);
            patternView.setVisibility(View.VISIBLE);
        }

        // setup anti peeping pattern
        if (settings.getBoolean("KEY_ANTI_PEEPING")) {
            // Anti-peeping is only ever switched on here, and on both views, so the hidden one
            // matches if the views are swapped.
            vibratePatternView.setAntiPeeping(true);
            patternView.setAntiPeeping(true);
        }


        vibratePatternView.setGestureCallback(new PatternsUnlockView.GestureCallback() {

            @Override
            public void onPatternComplete(@NonNull int[] pattern) {
                // Only complete patterns are checked; progress updates are ignored.
                verifyPattern(AppUtils.joinInts(pattern));
            }

            @Override
            public void onPatternProgress(@NonNull int[] pattern) {

            }

            @Override
            public void onPatternCleared() {
                // The broadcast is sent here, when the view clears, and only after verifyPattern
                // or unlockRunnable has marked success. A cleared wrong pattern sends nothing.
                if (passwordVerified) {
                    sendUnlockedBroadcast();
                }
            }
        });
        patternView.setGestureCallback(new PatternsUnlockView.GestureCallback() {

            @Override
            public void onPatternComplete(@NonNull int[] pattern) {
                verifyPattern(AppUtils.joinInts(pattern));
            }

            @Override
            public void onPatternProgress(@NonNull int[] pattern) {

            }

            @Override
            public void onPatternCleared() {
                if (passwordVerified) {
                    sendUnlockedBroadcast();
                }
            }
        });
        appIcon = overlayView.findViewById(R.id.img_app_icon);
        appName = overlayView.findViewById(R.id.tv_app_name);
        // package lock
        lockedPackage = getIntent().getStringExtra("PACKAGE_LOCK");

        // get app icon
        appIcon.setImageDrawable(AppUtils.getAppIconOrNull(lockedPackage, ActivityUnlockApp.this));
        // get app title
        appName.setText(AppUtils.getAppLabel(this, lockedPackage));
    }


    /**
     * Finishes first, then removes the overlay, because a view added through WindowManager stays
     * on screen until it is removed explicitly. onDestroy removes it again, and the try/catch
     * absorbs the error that a second removal raises.
     */
    @Override
    public void finish() {
        super.finish();
        try {
            if (overlayView != null) {
                windowManager.removeView(overlayView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Sends the user home, opens the password screen in reset mode as a new task, and
                // finishes at once with no delay.
                case R.id.tv_forgot_password:
                    // redirect to Home Screen
                    startActivityWithLog(ActivityUnlockApp.this, AppUtils.createHomeIntent());

                    // Go to Password reset screen
                    Intent setPassword = new Intent(ActivityUnlockApp.this, ActivitySetPassword.class);
                    setPassword.putExtra("FLAG_RESET_PASSWORD", true);
                    setPassword.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivityWithLog(ActivityUnlockApp.this, setPassword);

                    // Finish activity
                    ActivityUnlockApp.this.finish();
                    break;
                // Switches from fingerprint to pattern without setting fingerprintLockedOut, so a
                // later onResume can start fingerprint listening again.
                case R.id.btn_pattern_view: {
                    showPatternUnlock();
                } break;
                // Goes home and finishes 500 ms later; no unlock broadcast is sent.
                case R.id.btn_close: {
                    // Send to HOME screen
                    startActivityWithLog(ActivityUnlockApp.this, AppUtils.createHomeIntent());

                    // finish this activity
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ActivityUnlockApp.this.finish();
                        }
                    }, 500);

                } break;
                default:
                    break;
            }
        }
    };


    /**
     * Order matters here. The key watcher starts before the permission check so onDestroy can stop
     * it after an early return, and settings must exist before that check and before initViews.
     * The overlay must be added before initViews, which searches it, and initViews must precede
     * setupWindowColors, applyTypefaces and initFingerprint. adConfig is set just before
     * initMaxSdk, which reads it.
     */
    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_lock);
        // Called on every onCreate, before the permission check can return early.
        AudienceNetworkAds.initialize(this);

        initAdManager();


        settings = new BatteryDoctorDatabase(this);
        // redirect to Home Screen and request the overlay permission if it is missing
        if (redirectIfOverlayDenied()) {
            return;
        }
        registerFinishReceiver();

        isActive = true;
        windowManager = (WindowManager) getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);

        WindowManager.LayoutParams localLayoutParams;
        // TYPE_APPLICATION_OVERLAY exists only from API 26, so older versions use TYPE_PHONE. Both
        // windows fill the screen, are translucent and carry the same flags.
        if (Build.VERSION.SDK_INT >= 26) {
            localLayoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                            WindowManager.LayoutParams.FLAG_FULLSCREEN |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);
        } else {
            localLayoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
                            WindowManager.LayoutParams.FLAG_FULLSCREEN |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);
        }

        // Pinned to the top and held in portrait while the overlay is shown.
        localLayoutParams.gravity = Gravity.TOP;
        localLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        overlayView = inflater.inflate(R.layout.view_unlock_app_lock, null);

        // Focusable in touch mode so the overlay receives key events, which onKey uses for the
        // back key.
        overlayView.setOnKeyListener(this);
        overlayView.setFocusable(true);
        overlayView.setFocusableInTouchMode(true);
        windowManager.addView(overlayView, localLayoutParams);

        passwordVerified = false;
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_x);
        initViews();
        setupWindowColors();
        applyTypefaces();
        initFingerprint();
        adConfig = new AdConfig(this);

        initMaxSdk();
    }

    /**
     * After an early return from onCreate, fingerprintEnabled is false and overlayView is null, so
     * only the ad cleanup and watcher stop take effect. adManager is non-null there because it
     * starts before the permission check.
     */
    @Override
    public void onDestroy() {
        // stop listening for fingerprint
        if (fingerprintEnabled) {
            if (fingerprintHelper != null)
                fingerprintHelper.cancelAuthentication();
        }
        try {
            if (overlayView != null)
                windowManager.removeView(overlayView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (nativeAdsView != null) {
            nativeAdsView.destroy();
        }

        nativeAdsView = null;
        adManager.stop();
        isActive = false;
        super.onDestroy();
    }

    /**
     * Consumes only the down event of the back key: it goes home and finishes 200 ms later. Every
     * other key, and the back key's up event, returns false so normal handling continues.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // return to HOME screen
                startActivityWithLog(this, AppUtils.createHomeIntent());

                // finish activity
                new Handler().postDelayed(() -> finishActivity(), 200);
                return true;
            }
        }
        return false;
    }

    /**
     * Stops fingerprint listening whenever the activity pauses; onResume starts it again unless
     * the lockout flag is set.
     */
    @Override
    public void onPause() {
        super.onPause();
        // stop listening for fingerprint
        if (fingerprintEnabled) {
            if (fingerprintHelper != null)
                fingerprintHelper.cancelAuthentication();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // start listening for fingerprint again
        if (fingerprintEnabled && !fingerprintLockedOut) {
            // fingerprintHelper exists only if initFingerprint found a secure keyguard and
            // enrolled fingerprints.
            if (fingerprintHelper != null)
                fingerprintHelper.startAuthentication();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

    }


    /**
     * Results arrive only after onResume starts listening, by which time onCreate has bound every
     * view these handlers use.
     */
    FingerprintHelper.FingerprintListener fingerprintCallback = new FingerprintHelper.FingerprintListener() {
        @Override
        public void onAuthenticated() {
            Log.i(logTag, "Fingerprint onAuthenticated");
            fingerprintImage.setImageResource(R.drawable.ic_fingerprint_success);
            // Cancels any pending reset so it cannot replace the success icon. The unlock runs 300
            // ms later, after the success icon has been set.
            fingerprintImage.removeCallbacks(resetFingerprintRunnable);
            fingerprintImage.postDelayed(unlockRunnable, 300);
            fingerprintImage.setVisibility(View.VISIBLE);
            fingerprintAnimation.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAuthenticationFailed() {
            Log.i(logTag, "Fingerprint onAuthenticationFailed");
            if (fingerprintEnabled) {
                // animate error fingerprint
                fingerprintImage.setImageResource(R.drawable.ic_fingerprint_error);
                fingerprintImage.startAnimation(shakeAnimation);
                // Removing before posting restarts the 1000 ms timer on each failure. Failures at
                // 0 ms and 600 ms give one reset at 1600 ms rather than two.
                fingerprintImage.removeCallbacks(resetFingerprintRunnable);
                fingerprintImage.postDelayed(resetFingerprintRunnable, 1000);
                fingerprintImage.setVisibility(View.VISIBLE);
                fingerprintAnimation.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onError(int errorCode, CharSequence errorString) {
            Log.i(logTag, "Fingerprint onError = " + errorCode + " / " + errorString);
            // Code 7 is the only error handled. It sets the lockout flag, which keeps onResume
            // from restarting listening, and switches to the pattern view; other errors are only
            // logged.
            if (errorCode == 7) {
                fingerprintLockedOut = true;
                showPatternUnlock();
            }
        }

        @Override
        public void onAuthenticationHelp(CharSequence helpString) {
            Log.i(logTag, "Fingerprint onAuthenticationHelp = " + helpString);
        }
    };

    /**
     * Fingerprint path to unlock. It sets the same flag verifyPattern sets and sends the broadcast
     * directly, since no pattern clear follows.
     */
    private Runnable unlockRunnable = new Runnable() {
        public void run() {
            passwordVerified = true;
            sendUnlockedBroadcast();
        }
    };

    /**
     * Returns the fingerprint area to its idle state by hiding the icon and showing and replaying
     * the Lottie animation.
     */
    private Runnable resetFingerprintRunnable = new Runnable() {
        public void run() {
            fingerprintImage.setImageResource(R.drawable.ic_fingerprint_error);
            fingerprintImage.setVisibility(View.INVISIBLE);
            fingerprintAnimation.setVisibility(View.VISIBLE);
            fingerprintAnimation.playAnimation();
        }
    };


    /**
     * Set up fingerprint unlock if it is enabled and available on this device
     */
    public void initFingerprint() {
        // if device is running on API <= 22 then fallback to normal password
        if (Build.VERSION.SDK_INT <= 22) {
            // Returns before any layout change, so on API 22 and below both layouts keep their
            // inflated visibility.
            return;
        }

        if (!settings.getBoolean("KEY_USE_FINGERPRINT_UNLOCK")) {
            return;
        }
        // fingerprintEnabled starts true and each failed check clears it: an insecure keyguard, no
        // enrolled fingerprints, or an exception from the service calls. The helper is created
        // only when every check passes.
        try {
            fingerprintEnabled = true;
            KeyguardManager keyguardManager = getSystemService(KeyguardManager.class);
            FingerprintManager fingerprintManager = getSystemService(FingerprintManager.class);

            if (!keyguardManager.isKeyguardSecure()) {
                fingerprintEnabled = false;
            }

            if (!fingerprintManager.hasEnrolledFingerprints()) {
                fingerprintEnabled = false;
            }

            if (fingerprintEnabled) {
                fingerprintHelper = new FingerprintHelper(getSystemService(FingerprintManager.class), fingerprintCallback);
            }
        } catch (Exception e) {
            fingerprintEnabled = false;
            e.printStackTrace();
        }

        // show fingerprint unlock view instead of pattern unlock view
        if (fingerprintEnabled && !fingerprintLockedOut && settings.getBoolean("KEY_USE_FINGERPRINT_UNLOCK")) {
            // Exactly one of the two layouts is shown, with the matching help text.
            fingerprintLayout.setVisibility(View.VISIBLE);
            patternLayout.setVisibility(View.GONE);
            unlockHelpView.setText(R.string.new_fingerprint_unlock);
        } else { // show pattern unlock view instead of fingerprint unlock view
            fingerprintLayout.setVisibility(View.GONE);
            patternLayout.setVisibility(View.VISIBLE);
            unlockHelpView.setText(R.string.pc_pattern_for_unlock);
        }
    }


    /**
     * Creates and starts the key watcher. Its home and recent-apps callbacks finish the lock
     * screen while isActive is set, and neither sends the unlock broadcast.
     */
    public void initAdManager() {
        adManager = new HomeKeyWatcher(this);
        adManager.setListener(new HomeKeyWatcher.HomeKeyListener() {
            public void onHomePressed() {
                if (isActive) {
                    finish();
                }
            }

            public void onRecentAppsPressed() {
                if (isActive) {
                    finish();
                }
            }
        });
        adManager.start();
    }

    /**
     * Logs a fixed debug line, then starts the intent from the given context. A null intent is
     * skipped after logging.
     */
    public static void startActivityWithLog(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
