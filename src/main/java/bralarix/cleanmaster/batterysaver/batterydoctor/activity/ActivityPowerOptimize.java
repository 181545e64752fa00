/*
 * Runs a one-shot power-optimizing screen. onCreate reads the kill-on-exit flag and sets up ads
 * only when the network is up and ads are allowed. It then binds the views and fonts and sizes the
 * layout for the current orientation. A CoolingAnimator plays first while back presses are
 * ignored, and its finish callback starts a chain of view animations ending in a congratulations
 * Lottie. A 3 s timer started alongside that chain fades the optimizing layout out, then shows
 * either an interstitial or the done view, whose buttons hand off to other tools. Leaving by back
 * records the optimize time and result, and onDestroy releases the database, native ad and
 * animator and may kill the process.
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

import bralarix.cleanmaster.batterysaver.batterydoctor.R;
import bralarix.cleanmaster.batterysaver.batterydoctor.ads.AdConfig;
import bralarix.cleanmaster.batterysaver.batterydoctor.ads.billing.BillingDataSource;
import bralarix.cleanmaster.batterysaver.batterydoctor.ads.AdLoader;
import bralarix.cleanmaster.batterysaver.batterydoctor.ads.NativeAdView;
import bralarix.cleanmaster.batterysaver.batterydoctor.appmanage.ActivityApplicationManager;
import app.db.BatteryDoctorDatabase;
import bralarix.cleanmaster.batterysaver.batterydoctor.clean.ActivityAdvancedCleaning;
import bralarix.cleanmaster.batterysaver.batterydoctor.e.AppState;
import app.dialog.AppUtils;
import app.dialog.FontManager;
import bralarix.cleanmaster.batterysaver.batterydoctor.view.CoolingAnimator;

public class ActivityPowerOptimize extends AppCompatActivity {
    /**
     * Passed to the interstitial loader and to the native ad load as an identifier; no logging in
     * this class uses it.
     */
    private final String logTag = "BS_PowerOptimize";
    // When true, the process is killed as this activity is destroyed
    private boolean killOnExit = true;

    private LinearLayout optimizeParentLayout;
    private View animationParentView;
    private RelativeLayout optimizeAnimationView;
    private RelativeLayout doneAnimationView;
    /**
     * Scaled in as the first step after the zoom-out and repositioned per orientation in
     * adjustLayoutForOrientation.
     */
    private RelativeLayout batteryView;

    private View infoBoostParentView;
    private FrameLayout optimizingLayout;

    /**
     * The two battery images fly in one after the other near the end of the result chain.
     */
    private ImageView batteryPosition1;
    private ImageView batteryPosition2;
    private ImageView shadowImage;
    private LottieAnimationView congratulationsAnim;

    private TextView animationTitle;
    private TextView  animationInfo;
    /**
     * Hidden at start; showDoneView slides it in.
     */
    private View doneView;

    /**
     * Stays null when initAds skips ads, which the timer's onFinish checks before calling showAd.
     */
    private AdLoader interstitialAd;
    /**
     * Opened in onCreate, written by onBackPressed, and closed and nulled in onDestroy.
     */
    private BatteryDoctorDatabase dataStore;
    /**
     * Assigned only inside the ad branch of initAds, so onDestroy null-checks it.
     */
    private NativeAdView nativeAdView;
    private CoolingAnimator optimizingView;
    /**
     * Raised in initViews and lowered by the CoolingAnimator callback; onBackPressed reads it.
     */
    private boolean optimizing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_optimize);

        // With no extras the flag keeps its default of true. If extras exist without EXTRA_KILL,
        // Bundle.getBoolean returns false, so the flag becomes false.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            killOnExit = extras.getBoolean("EXTRA_KILL");
        }

        // Broadcasts the system action that asks open system dialogs, such as the notification
        // shade, to close as this screen opens.
        sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));

        dataStore = new BatteryDoctorDatabase(getApplicationContext());

        // Order matters: applyFonts and adjustLayoutForOrientation read view fields that initViews
        // assigns, so they must follow it. initAds needs only the content view set above.
        initAds();
        initViews();
        initStatusBar();
        applyFonts();
        adjustLayoutForOrientation();

    }

    private void initAds() {
        try {
            // Both checks must pass; otherwise neither ad object is created and both ad fields
            // stay null.
            if (AppUtils.isNetworkConnected(this) && BillingDataSource.PremiumChecker.shouldShowAds(this)) {
                AdConfig adEventListener = new AdConfig(this);
                interstitialAd = new AdLoader(this, adEventListener, true, true, false, true, logTag);
                interstitialAd.setListener(new AdLoader.AdLoadListener() {

                    @Override
                    public void onAdFailed() {
                    }

                    @Override
                    public void onAdShown() {
                    }

                    // Closing the interstitial is one of two ways to reach the done view; the
                    // other is the timer's fade-out end when no ad is shown.
                    @Override
                    public void onAdClosed() {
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
        LinearLayout btnCoolDown = findViewById(R.id.btn_cool_down);
        LinearLayout btnAppManager = findViewById(R.id.btn_app_manager);

        // All five buttons share clickListener, which dispatches on the view id.
        btnBack.setOnClickListener(clickListener);
        btnCleanRam.setOnClickListener(clickListener);
        btnCleanJunk.setOnClickListener(clickListener);
        btnCoolDown.setOnClickListener(clickListener);
        btnAppManager.setOnClickListener(clickListener);

        animationInfo = findViewById(R.id.tv_optimize_animation_info);

        animationTitle = findViewById(R.id.tv_optimize_animation);
        animationTitle.setText(R.string.pc_auto_optimizing);

        optimizeAnimationView = findViewById(R.id.view_optimize_animation);
        doneAnimationView = findViewById(R.id.view_done_animation);

        batteryPosition1 = findViewById(R.id.img_battery_position_1);
        batteryPosition2 = findViewById(R.id.img_battery_position_2);
        batteryView = findViewById(R.id.view_battery);

        shadowImage = findViewById(R.id.img_shadow);
        congratulationsAnim = findViewById(R.id.anim_congratulations);

        optimizeParentLayout = findViewById(R.id.view_parent_optimize_animation);
        animationParentView = findViewById(R.id.view_parent_animation);
        infoBoostParentView = findViewById(R.id.view_parent_info_boost);
        optimizingLayout = findViewById(R.id.view_optimizing);
        doneView = findViewById(R.id.view_done);

        // Starting state: the optimizing layout is shown and the done view stays hidden until
        // showDoneView.
        optimizingLayout.setVisibility(View.VISIBLE);
        doneView.setVisibility(View.GONE);
        // Set before the CoolingAnimator starts so that back presses are swallowed until its
        // onCoolingFinished clears the flag.
        optimizing = true;
        optimizingView = new CoolingAnimator(this, false);
        // onCoolingFinished is the only caller of playOptimizeAnimation in this class, so the
        // whole result sequence depends on the animator reporting its end.
        optimizingView.setCoolingListener(new CoolingAnimator.CoolingListener() {

            @Override
            public void onCoolingFinished() {
                optimizing = false;
                playOptimizeAnimation();
            }
        });
    }

    public void initStatusBar() {
        // Colors the status bar background view with the main background color, then tints the
        // back icon blue.
        AppUtils.setStatusBarColor(getWindow(), getApplicationContext(), findViewById(R.id.status_bar_background), getResources().getColor(R.color.color_main_bg));
        ImageView imgBtnBack = findViewById(R.id.img_btn_back);
        imgBtnBack.setColorFilter(getResources().getColor(R.color.color_blue));
    }

    public void applyFonts() {
        // Every TextView on both the optimizing and done screens gets the same regular typeface;
        // animationTitle and animationInfo must already be bound by initViews.
        FontManager fontApplier = new FontManager(getApplicationContext());
        fontApplier.applyProductSansRegular(animationTitle);
        fontApplier.applyProductSansRegular(animationInfo);
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.title_name));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_optimized_info));

        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_clean_ram_title));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_clean_ram_des));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_clean_ram_action));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_clean_junk_title));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_clean_junk_des));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_clean_junk_action));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_cool_down_title));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_cool_down_des));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_cool_down_action));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_app_manager_title));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_pc_app_manager_des));
        fontApplier.applyProductSansRegular((TextView) findViewById(R.id.tv_app_manager_action));
    }

    /**
     * Plays the result sequence as a chain: the optimizing view zooms out, then the battery scales
     * in, then batteryPosition1 flies, then batteryPosition2 flies, then the congratulations
     * Lottie plays. Each step starts inside the previous step's onAnimationEnd, so they run
     * strictly in order.
     */
    public void playOptimizeAnimation() {
        Animation animationOptimize = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation_zoom_out);
        animationOptimize.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE keeps the zoomed view's space in the layout while doneAnimationView is
                // shown in its place.
                optimizeAnimationView.setVisibility(View.INVISIBLE);
                doneAnimationView.setVisibility(View.VISIBLE);
                animationTitle.setVisibility(View.GONE);

                Animation scaleBatteryAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_test_4);
                batteryView.setVisibility(View.VISIBLE);
                scaleBatteryAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Animation flyImgBatteryAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_test_11);
                        flyImgBatteryAnimation.setAnimationListener(new Animation.AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // A second instance of the same anim_test_11 resource drives
                                // batteryPosition2, with its own listener for the final step.
                                Animation flyImgBatteryAnimationEnd = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_test_11);
                                flyImgBatteryAnimationEnd.setAnimationListener(new Animation.AnimationListener() {

                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        // Last link of the chain, reached only after both battery
                                        // images have finished flying.
                                        congratulationsAnim.setVisibility(View.VISIBLE);
                                        congratulationsAnim.playAnimation();
                                    }
                                });

                                batteryPosition2.setVisibility(View.VISIBLE);
                                batteryPosition2.startAnimation(flyImgBatteryAnimationEnd);

                            }
                        });
                        batteryPosition1.setVisibility(View.VISIBLE);
                        batteryPosition1.startAnimation(flyImgBatteryAnimation);
                    }
                });
                batteryView.startAnimation(scaleBatteryAnimation);

                // Starts at the same moment as the battery scale, running in parallel with the
                // chain rather than after it.
                Animation shadowImgAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_test_3);
                shadowImage.setVisibility(View.VISIBLE);
                shadowImage.startAnimation(shadowImgAnim);

                // The title hidden above is reshown with the optimized text.
                animationTitle.setText(getString(R.string.sm_edge_device_optimized));
                animationTitle.setVisibility(View.VISIBLE);
                // The same Animation object drives both shadowImage and the title, so they animate
                // together.
                animationTitle.startAnimation(shadowImgAnim);

                // Starts the 3 s timer alongside the battery chain, so the fade-out to the ad or
                // done view does not wait for the chain or the Lottie to finish.
                congratsTimer.start();
            }
        });

        // The zoom-out starts here; everything in the listener above runs only when it ends.
        optimizeAnimationView.startAnimation(animationOptimize);

        // One fade-out Animation runs on the title and the info at once; info is also set
        // INVISIBLE so it stays hidden after the fade.
        Animation animationFadeOutInfo = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_out);

        animationTitle.startAnimation(animationFadeOutInfo);
        animationInfo.setVisibility(View.INVISIBLE);
        animationInfo.startAnimation(animationFadeOutInfo);

    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the optimizing animation is running
        if (optimizing) {
            return;
        }
        // The try block keeps a failure while storing state from blocking the navigation in
        // super.onBackPressed.
        try {
            Intent intent = new Intent();
            intent.putExtra("RESULT_MODE", 0);
            // A RESULT_MODE of 0 here replaces the 11 that the back
            // button set just before calling this method, because the later setResult wins.
            setResult(RESULT_OK, intent);
            // Marks in the shared AppState that optimization happened, and stores the current
            // epoch milliseconds under COLUMN_TIME_OPTIMIZE.
            AppState.powerOptimized = true;
            dataStore.putLong("COLUMN_TIME_OPTIMIZE", System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // By default super.onBackPressed finishes the activity, which runs the finish override
        // below; the transition is then applied once more.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_out_left, R.anim.anim_fade_out);
    }

    @Override
    public void finish() {
        // Every finish path, including the button hand-offs, ends with the slide-out-left and
        // fade-out transition.
        super.finish();
        overridePendingTransition(R.anim.slide_out_left, R.anim.anim_fade_out);
    }

    @Override
    public void onDestroy() {
        // Releases resources before super.onDestroy; dataStore is nulled so its close runs once.
        if (dataStore != null) {
            dataStore.close();
            dataStore = null;
        }
        if (nativeAdView != null) {
            nativeAdView.destroy();
        }
        if (optimizingView != null) {
            optimizingView.stop();
        }
        super.onDestroy();
        Runtime.getRuntime().gc();
        // Still true only when the caller asked for it and no button handed off, in which case the
        // whole process ends with this activity.
        if (killOnExit) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Calls onFinish 3000 ms after start. onTick fires every 50 ms but is empty, so only the end
     * matters. It is created with the activity instance and started from the zoom-out's end.
     */
    private final CountDownTimer congratsTimer = new CountDownTimer(3000, 50) {

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            optimizingLayout.setVisibility(View.GONE);
            Animation fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_out);
            optimizingLayout.startAnimation(fadeOutAnimation);
            // The choice between ad and done view waits for the fade-out to end.
            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // If no interstitial gets shown, show the result screen right away
                    if (!BillingDataSource.PremiumChecker.shouldShowAds(getApplicationContext()) || interstitialAd == null || !interstitialAd.showAd()) {
                        // Reached when ads are now disallowed, the loader was never made, or
                        // showAd returns false. showAd is called only if the first two checks
                        // pass, and when it shows an ad, onAdClosed calls showDoneView instead.
                        showDoneView();
                    }
                }
            });
        }
    };

    /**
     * Slides the done view in from the right; only after the slide ends is the trophy Lottie
     * revealed and played.
     */
    public void showDoneView() {
        Animation animationIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_right);
        doneView.setVisibility(View.VISIBLE);
        doneView.startAnimation(animationIn);
        animationIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                LottieAnimationView trophyAnimation = findViewById(R.id.animation_trophy);
                trophyAnimation.setVisibility(View.VISIBLE);
                trophyAnimation.playAnimation();
            }
        });
    }

    /**
     * Back records result mode 11 and defers to onBackPressed. The other buttons start the next
     * screen, clear killOnExit and finish, so onDestroy here leaves the process alive.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_back:
                    Intent intent = new Intent();
                    intent.putExtra("RESULT_MODE", 11);
                    // -1 is the value of RESULT_OK.
                    setResult(-1, intent);
                    // While optimizing is true this call returns early, so the result with mode 11
                    // stays set but the activity does not close.
                    onBackPressed();
                    break;
                case R.id.btn_clean_ram:
                    Intent cleanRamIntent = new Intent(getApplicationContext(), ActivityRamBooster.class);
                    // The flag is put on the intent before it is cleared below, so the next screen
                    // receives this screen's value, not the cleared one.
                    cleanRamIntent.putExtra("EXTRA_KILL", killOnExit);
                    startActivity(cleanRamIntent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
                    killOnExit = false;
                    finish();
                    break;
                case R.id.btn_clean_junk:
                    Intent cleanJunkIntent = new Intent(getApplicationContext(), ActivityAdvancedCleaning.class);
                    cleanJunkIntent.putExtra("EXTRA_KILL", killOnExit);
                    startActivity(cleanJunkIntent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
                    killOnExit = false;
                    finish();
                    break;
                case R.id.btn_cool_down:
                    Intent cleanCoolDownIntent = new Intent(getApplicationContext(), ActivityPhoneCooler.class);
                    cleanCoolDownIntent.putExtra("EXTRA_KILL", killOnExit);
                    startActivity(cleanCoolDownIntent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
                    killOnExit = false;
                    finish();
                    break;
                case R.id.btn_app_manager:
                    Intent appManagerIntent = new Intent(getApplicationContext(), ActivityApplicationManager.class);
                    // Unlike the three cases above, no EXTRA_KILL is put on this intent.
                    startActivity(appManagerIntent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
                    killOnExit = false;
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustLayoutForOrientation();
    }

    /**
     * Switches between a side-by-side landscape layout, where the animation panel, info panel and
     * done animation each take half the screen width, and a stacked portrait layout. For example,
     * a landscape width of 2340 px gives each half-width view 1170 px. Each cast assumes the
     * view's parent type in the layout, so changing that parent type throws ClassCastException.
     */
    private void adjustLayoutForOrientation() {
        boolean isLanscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        int screenWidthPx = AppUtils.getScreenWidth(this);

        RelativeLayout.LayoutParams recoringContainerLayoutParams = (RelativeLayout.LayoutParams) optimizingLayout.getLayoutParams();
        // The optimizing container fills its parent in both orientations.
        recoringContainerLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        recoringContainerLayoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        optimizingLayout.setLayoutParams(recoringContainerLayoutParams);

        if (isLanscape) {
            optimizeParentLayout.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            optimizeParentLayout.setOrientation(LinearLayout.VERTICAL);
        }

        LinearLayout.LayoutParams animationParentLayoutParams = (LinearLayout.LayoutParams) animationParentView.getLayoutParams();
        if (isLanscape) {
            animationParentLayoutParams.width = screenWidthPx / 2;
        } else {
            animationParentLayoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        }
        animationParentLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        animationParentView.setLayoutParams(animationParentLayoutParams);

        LinearLayout.LayoutParams infoBoostParentLayoutParams = (LinearLayout.LayoutParams) infoBoostParentView.getLayoutParams();
        if (isLanscape) {
            infoBoostParentLayoutParams.width = screenWidthPx / 2;
        } else {
            infoBoostParentLayoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        }
        infoBoostParentLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        infoBoostParentView.setLayoutParams(infoBoostParentLayoutParams);

        FrameLayout.LayoutParams doneLayoutParams = (FrameLayout.LayoutParams) doneAnimationView.getLayoutParams();
        if (isLanscape) {
            doneLayoutParams.width = screenWidthPx / 2;
        } else {
            doneLayoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        }
        doneLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        doneAnimationView.setLayoutParams(doneLayoutParams);

        RelativeLayout.LayoutParams batteryViewLayoutParams = (RelativeLayout.LayoutParams) batteryView.getLayoutParams();
        // In landscape the battery is centered with no top margin; portrait drops the centering
        // and uses the thermometer top-margin dimension.
        if (isLanscape) {
            batteryViewLayoutParams.topMargin = 0;
            batteryViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else {
            batteryViewLayoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.view_thermometer_margin_top);
            // RelativeLayout.LayoutParams.removeRule exists from API 17, so on older versions a
            // centering rule added earlier stays in place.
            if (Build.VERSION.SDK_INT > 16) {
                batteryViewLayoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
            }
        }
        batteryView.setLayoutParams(batteryViewLayoutParams);

        RelativeLayout.LayoutParams congratsAnimLayoutParams = (RelativeLayout.LayoutParams) congratulationsAnim.getLayoutParams();
        if (isLanscape) {
            // Width is match_parent in both orientations; only the height dimension differs.
            congratsAnimLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            congratsAnimLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.anim_congratulations_height_land);
        } else {
            congratsAnimLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            congratsAnimLayoutParams.height = getResources().getDimensionPixelSize(R.dimen.anim_congratulations_height);
        }
        congratulationsAnim.setLayoutParams(congratsAnimLayoutParams);
    }
}
