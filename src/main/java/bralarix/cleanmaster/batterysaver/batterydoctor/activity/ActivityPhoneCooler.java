/*
 * Runs a phone-cooling screen that plays a staged animation, then shows a results panel with links
 * to other cleaning screens. onCreate wires ads, views, fonts and layout in that order. When the
 * CoolingAnimator reports it has finished, startCoolingAnimation zooms out the detecting view and
 * plays the thermometer sequence, then starts coolDownTimer. Three seconds later the cool-down
 * view fades out, and either an interstitial's close callback or the fade's end calls
 * showDoneView. The killOnExit flag decides whether onDestroy ends the whole process, so every
 * handler that hands off to another screen clears it.
 */
package bralarix.cleanmaster.batterysaver.batterydoctor.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.ads.AudienceNetworkAds;

import bralarix.cleanmaster.batterysaver.batterydoctor.R;
import bralarix.cleanmaster.batterysaver.batterydoctor.ads.AdConfig;
import bralarix.cleanmaster.batterysaver.batterydoctor.ads.billing.BillingDataSource;
import bralarix.cleanmaster.batterysaver.batterydoctor.ads.AdLoader;
import bralarix.cleanmaster.batterysaver.batterydoctor.ads.NativeAdView;
import bralarix.cleanmaster.batterysaver.batterydoctor.appmanage.ActivityApplicationManager;
import app.db.BatteryDoctorDatabase;
import bralarix.cleanmaster.batterysaver.batterydoctor.clean.ActivityAdvancedCleaning;
import app.dialog.AppUtils;
import app.dialog.FontManager;
import bralarix.cleanmaster.batterysaver.batterydoctor.view.CoolingAnimator;

public class ActivityPhoneCooler extends AppCompatActivity {
    /**
     * Tag passed to the ad loader and the native ad view so their work can be told apart from
     * other screens.
     */
    private final String logTag = "BS_PhoneCooler";
    /**
     * Opened in onCreate and released in onDestroy. showDoneView writes the cool-down completion
     * time through it, so it must still be open when the done view appears.
     */
    private BatteryDoctorDatabase coolDownPrefs;
    private FrameLayout coolDownView;
    private LottieAnimationView congratulationsAnim;
    private LinearLayout optimizeAnimationParent;
    private RelativeLayout optimizeAnimationLayout;
    private RelativeLayout doneAnimationLayout;
    private View animationParent;
    private TextView optimizeAnimationText;
    private TextView optimizeInfoText;
    private View infoBoostParent;
    private View doneView;
    /**
     * True means destroying this activity also kills the app process. It starts as true, can be
     * overwritten by the EXTRA_KILL extra, and is cleared whenever a button opens another screen.
     */
    private boolean killOnExit = true;
    private ImageView thermometerImage;
    private RelativeLayout thermometerView;
    private ImageView shadowImage;
    /**
     * Set true in initViews and false only when the cooling animator reports it has finished.
     * While true, onBackPressed ignores the back key.
     */
    private boolean isAnimating = false;
    private AdLoader adLoader;
    private CoolingAnimator coolingAnimator;
    private NativeAdView nativeAdView;

    /**
     * Single handler for the back button and the three suggestion cards on the done panel,
     * switching on the clicked view's id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    // The result code 11 is set before onBackPressed. If the cooling animation is
                    // still running, back is ignored, and the result stays set while the activity
                    // remains open.
                    Intent intent = new Intent();
                    int RESULT_CODE = 11;
                    intent.putExtra("RESULT_MODE", RESULT_CODE);
                    setResult(RESULT_OK, intent);
                    onBackPressed();
                    break;
                case R.id.btn_clean_ram:
                    Intent intentCleanRam = new Intent(getApplicationContext(), ActivityRamBooster.class);
                    // The current killOnExit value is forwarded before it is cleared. The RAM
                    // booster then inherits the duty of ending the process, while this activity's
                    // own onDestroy no longer does it.
                    intentCleanRam.putExtra("EXTRA_KILL", killOnExit);
                    startActivity(intentCleanRam);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
                    killOnExit = false;
                    finish();
                    break;
                case R.id.btn_clean_junk:
                    Intent intentCleanJunk = new Intent(getApplicationContext(), ActivityAdvancedCleaning.class);
                    intentCleanJunk.putExtra("EXTRA_KILL", killOnExit);
                    startActivity(intentCleanJunk);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
                    killOnExit = false;
                    finish();
                    break;
                case R.id.btn_app_manager:
                    // Unlike the other two cards, this one sends no EXTRA_KILL. Clearing
                    // killOnExit here means neither screen is told to end the process on exit.
                    Intent intentCleanManager = new Intent(getApplicationContext(), ActivityApplicationManager.class);
                    startActivity(intentCleanManager);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
                    killOnExit = false;
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Runs for 3000 ms with 50 ms ticks, but onTick does nothing, so the timer is only a
     * three-second delay. It is started at the end of the zoom-out, while the thermometer
     * animations are still running.
     */
    private final CountDownTimer coolDownTimer = new CountDownTimer(3000, 50) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            coolDownView.setVisibility(View.GONE);
            Animation animationFadeOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_out);
            coolDownView.startAnimation(animationFadeOut);
            animationFadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // When an interstitial is shown, its onAdClosed shows the done view;
                    // otherwise it is shown here.
                    if (!BillingDataSource.PremiumChecker.shouldShowAds(getApplicationContext()) || adLoader == null || !adLoader.showAd()) {
                        showDoneView();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialises the Audience Network SDK before setupAds creates loaders and the native ad
        // view.
        AudienceNetworkAds.initialize(this);
        setContentView(R.layout.activity_phone_cooler);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // When the intent has extras but no EXTRA_KILL key, getBoolean returns false, which
            // turns off the process kill. Only an intent with no extras at all keeps the default
            // of true.
            killOnExit = bundle.getBoolean("EXTRA_KILL");
        }
        // Asks the system to close system dialogs, such as the notification shade, that may cover
        // the screen when it opens from outside the app.
        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        coolDownPrefs = new BatteryDoctorDatabase(getApplicationContext());
        // setupAds must follow setContentView because it looks up the native ad card.
        // adjustLayoutForOrientation must follow initViews because it reads the view fields that
        // initViews assigns.
        setupAds();
        initViews();
        setupStatusBar();
        applyTextStyles();
        adjustLayoutForOrientation();
    }

    /**
     * Ads load only when the network is connected and the premium check allows them. Otherwise
     * adLoader and nativeAdView stay null, and later code checks for null before using them.
     */
    private void setupAds() {
        try {
            if (AppUtils.isNetworkConnected(this) && BillingDataSource.PremiumChecker.shouldShowAds(this)) {
                AdConfig adEventListener = new AdConfig(this);
                adLoader = new AdLoader(this, adEventListener,
                        true, true, false, true, logTag);
                adLoader.setListener(new AdLoader.AdLoadListener() {
                    @Override
                    public void onAdFailed() {
                    }

                    @Override
                    public void onAdClosed() {
                        // An interstitial shown at the end of the cool-down fade defers the done
                        // panel until the user closes the ad.
                        showDoneView();
                    }
                });

                nativeAdView = findViewById(R.id.card_native_ad);
                nativeAdView.loadNativeAds(logTag, false, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (VerifyError e) {
            e.printStackTrace();
        }
    }


    public void initViews() {
        FrameLayout btnBack = findViewById(R.id.btn_back);
        LinearLayout btnCleanRam = findViewById(R.id.btn_clean_ram);
        LinearLayout btnCleanJunk = findViewById(R.id.btn_clean_junk);
        LinearLayout btnAppManager = findViewById(R.id.btn_app_manager);
        btnBack.setOnClickListener(clickListener);
        btnCleanRam.setOnClickListener(clickListener);
        btnCleanJunk.setOnClickListener(clickListener);
        btnAppManager.setOnClickListener(clickListener);
        optimizeInfoText = findViewById(R.id.tv_optimize_animation_info);
        optimizeAnimationText = findViewById(R.id.tv_optimize_animation);
        optimizeAnimationText.setText(R.string.pc_detecting_cpu);
        coolDownView = findViewById(R.id.view_cool_down);
        optimizeAnimationParent = findViewById(R.id.view_parent_optimize_animation);
        doneView = findViewById(R.id.view_done);
        animationParent = findViewById(R.id.view_parent_animation);
        infoBoostParent = findViewById(R.id.view_parent_info_boost);
        // The cool-down view starts visible and the done panel hidden. The panel only becomes
        // visible through showDoneView.
        coolDownView.setVisibility(View.VISIBLE);
        doneView.setVisibility(View.GONE);
        optimizeAnimationLayout = findViewById(R.id.view_optimize_animation);
        doneAnimationLayout = findViewById(R.id.view_done_animation);
        thermometerImage = findViewById(R.id.img_thermometer_position);
        thermometerView = findViewById(R.id.view_thermometer);
        shadowImage = findViewById(R.id.img_shadow);
        congratulationsAnim = findViewById(R.id.anim_congratulations);

        // Back stays blocked from this point until the animator's listener fires.
        isAnimating = true;
        coolingAnimator = new CoolingAnimator(this, false);
        coolingAnimator.setCoolingListener(new CoolingAnimator.CoolingListener() {
            @Override
            public void onCoolingFinished() {
                isAnimating = false;
                // The thermometer sequence is driven by the animator's completion callback, not by
                // onCreate, so it starts only after the cooling animation reports it has finished.
                startCoolingAnimation();
            }
        });
    }

    public void setupStatusBar() {
        // Paints the status bar background with the main background colour, so it blends with the
        // screen.
        AppUtils.setStatusBarColor(getWindow(), getApplicationContext(), findViewById(R.id.status_bar_background), getResources().getColor(R.color.color_main_bg));
        ImageView backIcon = findViewById(R.id.img_btn_back);
        backIcon.setColorFilter(getResources().getColor(R.color.color_blue));
    }

    public void applyTextStyles() {
        FontManager applier = new FontManager(getApplicationContext());
        applier.applyProductSansRegular(optimizeAnimationText);
        applier.applyProductSansRegular(optimizeInfoText);
        applier.applyProductSansRegular((TextView) findViewById(R.id.title_name));
        applier.applyProductSansRegular((TextView) findViewById(R.id.tv_cool_down_done_info));
        applier.applyProductSansRegular((TextView) findViewById(R.id.tv_clean_ram_title));
        applier.applyProductSansRegular((TextView) findViewById(R.id.tv_clean_ram_des));
        applier.applyProductSansRegular((TextView) findViewById(R.id.tv_clean_ram_action));
        applier.applyProductSansRegular((TextView) findViewById(R.id.tv_clean_junk_title));
        applier.applyProductSansRegular((TextView) findViewById(R.id.tv_clean_junk_des));
        applier.applyProductSansRegular((TextView) findViewById(R.id.tv_clean_junk_action));
        applier.applyProductSansRegular((TextView) findViewById(R.id.tv_app_manager_title));
        applier.applyProductSansRegular((TextView) findViewById(R.id.tv_pc_app_manager_des));
        applier.applyProductSansRegular((TextView) findViewById(R.id.tv_app_manager_action));
    }

    /**
     * The optimize layout zooms out while the status and info texts fade. Once the zoom ends, the
     * thermometer, shadow and "cooled" text animate in, and the three-second timer begins.
     */
    public void startCoolingAnimation() {
        Animation zoomAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation_zoom_out);
        zoomAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Swaps the detecting layout for the done-animation layout. INVISIBLE keeps the
                // optimize layout's space reserved, unlike GONE.
                optimizeAnimationLayout.setVisibility(View.INVISIBLE);
                doneAnimationLayout.setVisibility(View.VISIBLE);
                optimizeAnimationText.setVisibility(View.GONE);

                Animation fillTop = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_test_4);
                Animation fillBottom = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_test_5);
                thermometerView.setVisibility(View.VISIBLE);
                // fillTop animates the whole thermometer container, while fillBottom animates only
                // the thermometer image inside it. The congratulations animation waits on
                // fillBottom alone.
                thermometerView.startAnimation(fillTop);
                fillBottom.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        congratulationsAnim.setVisibility(View.VISIBLE);
                        congratulationsAnim.playAnimation();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                // Keeps the thermometer image at its final animated position instead of snapping
                // back when the animation ends.
                fillBottom.setFillAfter(true);
                thermometerImage.startAnimation(fillBottom);

                Animation shadowFade = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_test_3);
                shadowImage.setVisibility(View.VISIBLE);
                shadowImage.startAnimation(shadowFade);

                optimizeAnimationText.setText(getString(R.string.du_phone_cooled));
                optimizeAnimationText.setVisibility(View.VISIBLE);
                // The same shadowFade instance drives both the shadow and the new text, so they
                // fade together.
                optimizeAnimationText.startAnimation(shadowFade);

                coolDownTimer.start();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        optimizeAnimationLayout.startAnimation(zoomAnimation);

        Animation fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_out);
        // One fade-out animation object is started on both the status text and the info text.
        optimizeAnimationText.startAnimation(fadeOutAnimation);

        optimizeInfoText.setVisibility(View.INVISIBLE);
        optimizeInfoText.startAnimation(fadeOutAnimation);
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while the cooling animation runs. This also applies to the on-screen
        // back button, because it calls this method.
        if (isAnimating) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, including those from the card clicks, applies the slide-out-left
        // transition afterwards.
        overridePendingTransition(R.anim.animation_slide_out_left, R.anim.anim_fade_out);
    }

    @Override
    public void onDestroy() {
        if (coolDownPrefs != null) {
            // Releases the store and drops the reference, so a later call sees null instead of a
            // released object.
            coolDownPrefs.release();
            coolDownPrefs = null;
        }
        if (nativeAdView != null) {
            nativeAdView.destroy();
        }
        if (coolingAnimator != null) {
            coolingAnimator.stop();
        }

        super.onDestroy();
        // Process termination happens after super.onDestroy, so the framework's teardown for this
        // activity runs first.
        Runtime.getRuntime().gc();
        // Ends the process unless another screen of the app was opened from here
        if (killOnExit) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Reached either from the end of the cool-down fade or from the interstitial's close callback.
     * It stamps the completion time, slides the panel in, and plays the trophy once the slide
     * ends. Failures are logged instead of propagated.
     */
    public void showDoneView() {
        try {
            // Records the current time in epoch milliseconds as the moment this cool-down
            // finished.
            coolDownPrefs.putLong("COLUMN_TIME_DELAY_COOL_DOWN", System.currentTimeMillis());

            Animation slideInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation_slide_in_right);
            doneView.setVisibility(View.VISIBLE);
            doneView.startAnimation(slideInAnimation);
            slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    LottieAnimationView congratTrophy = findViewById(R.id.animation_trophy);
                    // The trophy view is looked up each time and guarded, so a layout without it
                    // still shows the panel.
                    if (congratTrophy != null) {
                        congratTrophy.setVisibility(View.VISIBLE);
                        congratTrophy.playAnimation();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the orientation-dependent sizes whenever a configuration change is delivered
        // to this activity instead of recreating it.
        adjustLayoutForOrientation();
    }

    /**
     * Each cast assumes the view's parent in the layout is the matching type, so a RelativeLayout,
     * LinearLayout or FrameLayout parent is required. A different parent would throw
     * ClassCastException.
     */
    private void adjustLayoutForOrientation() {
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        int screenWidth = AppUtils.getScreenWidth(this);

        RelativeLayout.LayoutParams cooldownParams = (RelativeLayout.LayoutParams) coolDownView.getLayoutParams();
        cooldownParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        cooldownParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        coolDownView.setLayoutParams(cooldownParams);

        // In landscape, the animation and info panels sit side by side; in portrait, they are
        // stacked.
        if (isLandscape) {
            optimizeAnimationParent.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            optimizeAnimationParent.setOrientation(LinearLayout.VERTICAL);
        }

        LinearLayout.LayoutParams animParams = (LinearLayout.LayoutParams) animationParent.getLayoutParams();
        if (isLandscape) {
            // Landscape splits the width evenly. For example, a 1920 px wide screen gives the
            // animation panel, the info panel and the done animation 960 px each.
            animParams.width = screenWidth / 2;
        } else {
            animParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        }
        animParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        animationParent.setLayoutParams(animParams);

        LinearLayout.LayoutParams infoParams = (LinearLayout.LayoutParams) infoBoostParent.getLayoutParams();
        if (isLandscape) {
            infoParams.width = screenWidth / 2;
        } else {
            infoParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        }
        infoParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        infoBoostParent.setLayoutParams(infoParams);

        FrameLayout.LayoutParams doneAnimParams = (FrameLayout.LayoutParams) doneAnimationLayout.getLayoutParams();
        if (isLandscape) {
            doneAnimParams.width = screenWidth / 2;
        } else {
            doneAnimParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        }
        doneAnimParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        doneAnimationLayout.setLayoutParams(doneAnimParams);

        RelativeLayout.LayoutParams thermometerParams = (RelativeLayout.LayoutParams) thermometerView.getLayoutParams();
        if (isLandscape) {
            // In landscape, the thermometer is centred with no top margin. Portrait uses a fixed
            // margin from the top instead.
            thermometerParams.topMargin = 0;
            thermometerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else {
            thermometerParams.topMargin = getResources().getDimensionPixelSize(R.dimen.view_thermometer_margin_top);
            // removeRule exists only from API 17, so the centring rule is cleared only on those
            // versions.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                thermometerParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
            }
        }
        thermometerView.setLayoutParams(thermometerParams);

        RelativeLayout.LayoutParams congratsParams = (RelativeLayout.LayoutParams) congratulationsAnim.getLayoutParams();
        if (isLandscape) {
            // The width is the same in both orientations. Only the height changes, taken from the
            // landscape or portrait dimension.
            congratsParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            congratsParams.height = getResources().getDimensionPixelSize(R.dimen.anim_congratulations_height_land);
        } else {
            congratsParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            congratsParams.height = getResources().getDimensionPixelSize(R.dimen.anim_congratulations_height);
        }
        congratulationsAnim.setLayoutParams(congratsParams);
    }
}
