/*
 * Plays the splash intro and decides when to leave it for the main screen, optionally showing an
 * ad in between. The constructor sets up an ad controller only when the premium check allows ads
 * and `adEnabled` is true; otherwise it marks the ad as ready straight away. `startAnimations`
 * fades in the app name, then the content text, then waits one second before `beginWait`. From
 * there `adReady` and `canProceed` decide between showing the ad, waiting for a timeout, or going
 * straight to `finishSplash`. `finishSplash` destroys the controller and, after 300 ms,
 * `showMainScreen` cross-fades the splash away and reveals the main view and header controls.
 */
package bralarix.cleanmaster.batterysaver.batterydoctor;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.dialog.FontManager;

import bralarix.cleanmaster.batterysaver.batterydoctor.ads.billing.BillingDataSource;

import ads.AdController;
import ads.AdEventListener;

class SplashScreenAnimator {

    private final Activity activity;
    private AdController adController;

    private RelativeLayout splashLayout;
    private View mainView;
    private View menuButton;
    private View giftButton;
    private View titleAppName;
    private View proIcon;
    private TextView appNameText;
    private TextView appContentText;

    private SplashScreenAnimator.SplashListener listener;

    /**
     * The wait `beginWait` allows for an ad to load before `onAdTimeout` gives up, 5000 ms by
     * default.
     */
    private long delayMillis = 5000;

    /**
     * The splash leaves only when both flags are true, when the ad callbacks end it, or when the
     * timeout fires.
     */
    private boolean canProceed = false;
    private boolean adReady = false;
    private boolean adEnabled;

    SplashScreenAnimator(Activity activity, View rootView, FontManager fontManager, boolean adEnabled) {
        this.activity = activity;
        this.adEnabled = adEnabled;

        // Both conditions must hold for an ad to be tried; otherwise `adController` stays null,
        // and every later use checks for that.
        if (BillingDataSource.PremiumChecker.shouldShowAds(activity) && adEnabled) {
            adController = new AdController(activity);
            adController.setAdListener(new AdEventListener() {
                @Override
                public void onAdLoaded() {
                    // A load that arrives before `beginWait` only sets the flag. `tryFinish` does
                    // nothing until `canProceed` is also true, and `beginWait` then calls it
                    // itself.
                    adReady = true;
                    tryFinish();
                }

                @Override
                public void onAdDismissed() {
                    // Closing the ad ends the splash directly, whatever the flags hold.
                    finishSplash();
                }

                @Override
                public void onAdFinished() {
                    // Finishing the ad ends the splash only if `beginWait` has already run and the
                    // timeout has not cleared `canProceed`.
                    adReady = true;
                    if (canProceed) {
                        finishSplash();
                    }
                }
            });
        } else {
            // With no ad to wait for, `beginWait` goes straight to `tryFinish`, which finds
            // `adController` null and finishes.
            adReady = true;
            delayMillis = 1000;
        }

        bindViews(rootView, fontManager);
    }

    // ===== Public methods =====
    public void pauseAd() {
        // A no-op when no controller was created or ads were disabled for this splash.
        if (adController != null && adEnabled) adController.pause();
    }

    /**
     * The listener may be null here, but `startAnimations` calls `onSplashComplete` on it
     * directly, so set it before the content fade ends.
     */
    void setListener(@Nullable SplashScreenAnimator.SplashListener listener) {
        this.listener = listener;
    }

    /**
     * Runs a two-step chain: the app name fade's end starts the content fade. The content fade's
     * end reports `onSplashComplete`, then posts `beginWait` one second later.
     */
    public void startAnimations() {
        Animation fadeInApp = AnimationUtils.loadAnimation(activity, R.anim.anim_splash_fade_in);
        Animation fadeInContent = AnimationUtils.loadAnimation(activity, R.anim.anim_splash_fade_in);
        fadeInApp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                appNameText.setVisibility(View.VISIBLE);
                appContentText.startAnimation(fadeInContent);
            }
        });
        fadeInContent.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                listener.onSplashComplete();
                appContentText.setVisibility(View.VISIBLE);
                Handler delayButtonHandler = new Handler();
                delayButtonHandler.postDelayed(() -> {
                    // trigger main action
                    beginWait();
                }, 1000);
            }
        });
        appNameText.startAnimation(fadeInApp);
    }

    public interface SplashListener {
        void onSplashComplete();

        void onMainScreenShown();
    }

    // ==== Internal methods ====
    private void beginWait() {
        // Example: if the ad has not loaded here, a timeout is posted for 5000 ms. If `onAdLoaded`
        // arrives after 2000 ms, `tryFinish` shows the ad, and `onAdTimeout` later sees `adReady`
        // true and does nothing.
        canProceed = true;
        if (adReady) {
            tryFinish();
        } else {
            Handler handler = new Handler();
            handler.postDelayed(this::onAdTimeout, delayMillis);
        }
    }

    /**
     * Clearing `canProceed` makes a late `onAdLoaded` fail the `tryFinish` check and a late
     * `onAdFinished` skip `finishSplash`, so the splash is not finished twice through those paths.
     */
    private void onAdTimeout() {
        if (!adReady) {
            canProceed = false;
            finishSplash();
        }
    }

    private void tryFinish() {
        if (adReady && canProceed) {

            // When `showAd` returns true the splash stays up, and the ad callbacks call
            // `finishSplash` later. A missing controller or an ad that could not be shown finishes
            // at once.
            if (adController == null || !adController.showAd()) {
                finishSplash();
            }
        }
    }

    private void finishSplash() {

        // The controller is released before the 300 ms pause that precedes the main screen
        // transition.
        if (adController != null) {
            adController.destroy();
        }
        Handler handler = new Handler();
        handler.postDelayed(this::showMainScreen, 300);
    }

    private void showMainScreen() {
        // The listener hears of the switch before any transition animation starts.
        if (listener != null) listener.onMainScreenShown();



        Animation fadeOutSplash = AnimationUtils.loadAnimation(activity, R.anim.anim_fade_out);
        Animation slideUpMain = AnimationUtils.loadAnimation(activity, R.anim.anim_view_main_move_up);
        Animation fadeInMenu = AnimationUtils.loadAnimation(activity, R.anim.anim_fade_in);
        Animation fadeInAppName = AnimationUtils.loadAnimation(activity, R.anim.anim_fade_in);
        Animation fadeInGift = AnimationUtils.loadAnimation(activity, R.anim.anim_fade_in);
        Animation fadeInPro = AnimationUtils.loadAnimation(activity, R.anim.anim_fade_in);

        slideUpMain.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the slide-up ends, the final visibilities are set and the animations
                // cleared, so the views keep their end state. The gift and pro views again follow
                // the premium check.
                splashLayout.setVisibility(View.GONE);
                splashLayout.clearAnimation();

                mainView.setVisibility(View.VISIBLE);
                mainView.clearAnimation();

                menuButton.setVisibility(View.VISIBLE);
                menuButton.clearAnimation();

                if (BillingDataSource.PremiumChecker.shouldShowAds(activity)) {
                    proIcon.setVisibility(View.VISIBLE);
                    proIcon.clearAnimation();
                    giftButton.setVisibility(View.VISIBLE);
                    giftButton.clearAnimation();
                }
            }
        });

        // Start animations
        splashLayout.setVisibility(View.GONE);
        // Making the splash non-clickable stops it consuming taps while it fades out over the main
        // view.
        splashLayout.setClickable(false);
        splashLayout.startAnimation(fadeOutSplash);

        mainView.setVisibility(View.VISIBLE);
        mainView.startAnimation(slideUpMain);

        menuButton.setVisibility(View.VISIBLE);
        menuButton.startAnimation(fadeInMenu);

        titleAppName.setVisibility(View.VISIBLE);
        titleAppName.startAnimation(fadeInAppName);

        // The same premium check as in `onAnimationEnd` decides whether gift and pro appear.
        if (BillingDataSource.PremiumChecker.shouldShowAds(activity)) {
            giftButton.setVisibility(View.VISIBLE);
            giftButton.startAnimation(fadeInGift);
            proIcon.setVisibility(View.VISIBLE);
            proIcon.startAnimation(fadeInPro);
        }
    }

    // ==== View binding ====
    private void bindViews(View view, FontManager fontHelper) {

        // Sets the starting state: main view and header controls invisible, splash visible. The
        // constructor calls this, so `startAnimations` can rely on `appNameText` and
        // `appContentText` being bound.
        mainView = view.findViewById(R.id.view_main_app);
        mainView.setVisibility(View.INVISIBLE);


        splashLayout = view.findViewById(R.id.view_splash);
        splashLayout.setVisibility(View.VISIBLE);

        menuButton = view.findViewById(R.id.btn_menu);
        titleAppName = view.findViewById(R.id.tv_title_app_name);
        giftButton = view.findViewById(R.id.btn_gift);
        proIcon = view.findViewById(R.id.icon_get_pro);

        menuButton.setVisibility(View.INVISIBLE);
        titleAppName.setVisibility(View.INVISIBLE);
        giftButton.setVisibility(View.INVISIBLE);
        proIcon.setVisibility(View.INVISIBLE);

        appNameText = view.findViewById(R.id.app_name);
        appContentText = view.findViewById(R.id.tv_app_content);
        fontHelper.applyProductSansRegular(appNameText);
        fontHelper.applyProductSansRegular(appContentText);
    }
}
