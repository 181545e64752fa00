/*
 * Runs the anti-theft screen: a pattern or fingerprint lock in front of a settings panel for the
 * alarm's timeout, volume, vibration, flash and blink speed, plus a lock screen that counts down
 * and then broadcasts an alarm start. The static mode, taken from the EXTRA_MODE extra and changed
 * as the user moves through the flows, decides what onCreate shows and how each finished pattern,
 * click or fingerprint result is handled. Settings live in a BatteryDoctorDatabase: the pattern
 * under COLUMN_ANTI_THEFT_PASS, the on/off and Always flags as booleans, and the five alarm values
 * as one underscore-joined string mirrored in settingValues. onCreate must bind views and load
 * settings before restoreScreenState reads them; onResume and onPause start and cancel fingerprint
 * listening, and both the countdown and the stop send BROADCAST_ANTI_THEFT with a start flag.
 */
package bralarix.cleanmaster.batterysaver.batterydoctor.activity;

import android.app.KeyguardManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.applovin.sdk.AppLovinSdk;
import com.facebook.ads.AudienceNetworkAds;
import com.kyleduo.switchbutton.SwitchButton;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import app.dialog.AppUtils;
import app.dialog.DialogManager;
import app.dialog.FingerprintHelper;
import app.dialog.FontManager;

import app.db.BatteryDoctorDatabase;

import bralarix.cleanmaster.batterysaver.batterydoctor.R;
import bralarix.cleanmaster.batterysaver.batterydoctor.ads.AdConfig;
import bralarix.cleanmaster.batterysaver.batterydoctor.ads.NativeAdView;
import bralarix.cleanmaster.batterysaver.batterydoctor.ads.billing.BillingDataSource;
import bralarix.cleanmaster.batterysaver.batterydoctor.view.PatternsUnlockView;

import java.util.Locale;

/**
 * Flow state lives in instance fields except mode and countDownTimer, which are static and so
 * outlive one instance; an instance started with no extras keeps the previous mode.
 */
public class AntiTheftActivity extends AppCompatActivity {

    private final String logTag = "BD_AntiTheft";

    /**
     * Current flow, one of the MODE_ constants or 5; restoreScreenState turns 5 into
     * MODE_PASS_ALARM or MODE_UNLOCK depending on whether anti-theft is enabled.
     */
    private static int mode;
    private ImageView volumeIcon;
    private SwitchButton antiTheftSwitch;
    public LinearLayout contentLayout;
    private IndicatorSeekBar volumeSeekBar;
    private RelativeLayout fingerprintRow;
    private FrameLayout timeOutLayout;
    /**
     * Set when the stored pattern is drawn in MODE_PASS_ALARM or MODE_ENABLE; onPatternCleared
     * then leaves the lock. Only onStart after a stop sets it back to false.
     */
    public boolean patternUnlocked;
    /**
     * True once a first new pattern of at least three points is taken; it makes Cancel restart
     * setup through resetPatternSetup instead of leaving.
     */
    public boolean patternSaveReady;
    /**
     * True once the second drawing matches the first; Confirm saves nothing until it is set.
     */
    public boolean patternConfirmed;
    /**
     * Set when the current pattern is re-entered during a change; the next onPatternCleared
     * consumes it to show the draw-new prompt once.
     */
    public boolean oldPatternVerified;
    private RelativeLayout patternLayout;
    private RelativeLayout fingerprintLayout;
    private ImageView fingerprintIcon;
    private FrameLayout oneTimeButton;
    private FrameLayout alwaysButton;

    /**
     * True while the change-pattern flow is open over settings; Back, Cancel and Confirm return to
     * the settings panel only while it is set.
     */
    private boolean changingPassword;
    private boolean fingerprintAvailable;
    /**
     * Set by fingerprint error code 7 and never cleared here, so for the rest of this instance
     * only the pattern is offered.
     */
    private boolean fingerprintLockedOut;
    private SwitchButton fingerprintSwitch;
    private IndicatorSeekBar timeOutSeekBar;
    private LottieAnimationView fingerprintAnimation;

    private DialogManager helpNavigator;
    /**
     * Mirrors COLUMN_USE_FINGERPRINT_UNLOCK_ANTI_THEFT; read when deciding whether to show the
     * fingerprint panel and whether to build the helper.
     */
    private boolean fingerprintUnlockEnabled;
    private SwitchButton flashAlertSwitch;
    private SwitchButton vibrateSwitch;
    private TextView timeOutText;
    private TextView timeOutValueText;
    private TextView blinkSpeedValueText;
    private TextView oneTimeText;
    private TextView alwaysText;
    /**
     * Set in onStop so the next onStart knows the screen came back from the background and can
     * lock again.
     */
    private boolean resumedFromStop;
    private TextView patternTitleText;
    private TextView patternNoticeText;
    private PatternsUnlockView patternView;
    private Animation shakeAnimation;
    private FingerprintHelper fingerprintHelper;
    private FrameLayout confirmButton;
    private TextView cancelText;
    private TextView confirmText;
    /**
     * Joined point lists from AppUtils.joinInts for setup and change: the first drawing, the
     * matching second drawing and the verified old pattern. What gets stored is PASS_IDENTIFIER +
     * confirmPattern.
     */
    private String confirmPattern;
    private String firstPattern;
    private String oldPattern;
    /**
     * Five alarm values split from COLUMN_ANTI_THEFT_SETTING_VALUE: [0] timeout seconds, [1]
     * volume percent, [2] vibrate ON/OFF, [3] flash ON/OFF, [4] blinks per second; saveSettings
     * writes them back in that order.
     */
    private String[] settingValues;
    private View bottomButtonsLayout;
    private IndicatorSeekBar blinkSpeedSeekBar;
    private View settingLayout;
    private View introAnimationView;
    private ImageView timeOutIcon;
    private AdConfig adsHelper;
    private NativeAdView nativeAdsView;

    public void onStart() {
        super.onStart();

        // Returning after onStop in any mode but MODE_ENABLE or MODE_UNLOCK forces MODE_PASS_ALARM
        // and wipes all pattern state. The settings panel, even a half-done pattern change, is
        // then locked again and needs the stored pattern or the fingerprint.
        if (this.resumedFromStop) {
            this.resumedFromStop = false;

            // Show the pattern view
            if (mode != MODE_ENABLE && mode != MODE_UNLOCK) {
                mode = MODE_PASS_ALARM;
                updateFingerprintHint();

                this.changingPassword = false;
                this.patternUnlocked = false;
                this.bottomButtonsLayout.setVisibility(View.GONE);

                this.settingLayout.setVisibility(View.GONE);
                this.patternLayout.setVisibility(View.VISIBLE);
                patternView.clearPattern(true, true, true, 0L);

                this.firstPattern = null;
                this.confirmPattern = null;
                this.oldPattern = null;
                this.oldPatternVerified = false;
                this.patternConfirmed = false;
                this.patternSaveReady = false;

                patternTitleText.setText(R.string.pc_pattern_for_unlock);
                patternNoticeText.setVisibility(View.INVISIBLE);
            }
        }
        // Runs on every start, not only after a stop, so the layout follows the orientation even
        // if it changed while the screen was hidden.
        updateLayoutOrientation();
    }

    public void onStop() {
        super.onStop();

        resumedFromStop = true;
    }

    /**
     * Modes as the code uses them: MODE_ENABLE is the countdown lock screen whose unlock stops the
     * alarm, MODE_UNLOCK creates the first pattern, MODE_PASS_ALARM unlocks into settings,
     * MODE_CHANGE_PASS replaces the pattern, and MODE_ALARM leads to the same lock screen through
     * showPasswordScreen.
     */
    private final int MODE_ENABLE = 0;
    private final int MODE_UNLOCK = 1;
    private final int MODE_PASS_ALARM = 2;
    private final int MODE_CHANGE_PASS = 3;
    private final int MODE_ALARM = 4;

    /**
     * Settings store opened in onCreate and closed and nulled in onDestroy.
     */
    private BatteryDoctorDatabase settings;

    /**
     * While dragging only the label follows slot 0; the value is saved once when the touch ends,
     * so there is no settings write for each step.
     */
    OnSeekChangeListener timeOutListener = new OnSeekChangeListener() {
        @Override
        public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            settingValues[0] = seekBar.getProgress() + "";
            updateTimeOutText();
            saveSettings();
        }

        @Override
        public void onSeeking(SeekParams seekBarProgress) {
            settingValues[0] = seekBarProgress.progress + "";
            updateTimeOutText();
        }

        @Override
        public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

        }
    };

    /**
     * Highlights whichever of One time or Always matches COLUMN_ANTI_THEFT_ALWAYS by swapping
     * filled and transparent backgrounds and text colours; requestLayout has both buttons laid out
     * again with their new backgrounds.
     */
    public void updateAlertButtons() {
        if (settings.getBoolean("COLUMN_ANTI_THEFT_ALWAYS")) {
            oneTimeText.setTextColor(getResources().getColor(R.color.color_text_sub_item_setting));
            alwaysButton.setBackgroundResource(R.drawable.bg_button_clean_ram);
            oneTimeButton.setBackgroundResource(R.drawable.bg_btn_transparent);
            alwaysText.setTextColor(getResources().getColor(R.color.color_white_2));
        } else {
            oneTimeButton.setBackgroundResource(R.drawable.bg_button_clean_ram);
            alwaysButton.setBackgroundResource(R.drawable.bg_btn_transparent);
            oneTimeText.setTextColor(getResources().getColor(R.color.color_white_2));
            alwaysText.setTextColor(getResources().getColor(R.color.color_text_sub_item_setting));
        }
        oneTimeButton.requestLayout();
        alwaysButton.requestLayout();
    }

    /**
     * Single dispatcher for every clickable view wired in bindViews; most branches read or change
     * mode and the flow flags, so a new button needs its own case here.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_help:
                    helpNavigator.showAntiTheftHelp();
                    break;
                case R.id.btn_back:
                    finish();
                    break;

                case R.id.btn_pattern_view:
                    showPatternView();
                    break;

                case R.id.ll_vibrate:
                    // The row flips the stored string itself; setCheckedNoEvent moves the switch
                    // without firing onVibrateToggled, which would save a second time.
                    if (settingValues[2].equals("OFF")) {
                        settingValues[2] = "ON";
                        vibrateSwitch.setCheckedNoEvent(true);
                    } else {
                        settingValues[2] = "OFF";
                        vibrateSwitch.setCheckedNoEvent(false);
                    }
                    saveSettings();
                    break;

                case R.id.btn_flash_alert:
                    // Same as the vibrate row for slot 3; the switch is moved without its listener
                    // so one click saves once.
                    if (settingValues[3].equals("OFF")) {
                        settingValues[3] = "ON";
                        flashAlertSwitch.setCheckedNoEvent(true);
                    } else {
                        settingValues[3] = "OFF";
                        flashAlertSwitch.setCheckedNoEvent(false);
                    }
                    saveSettings();
                    break;

                case R.id.btn_cancel:
                    // Cancel has three meanings: after a first new pattern it restarts setup (its
                    // label then reads Reset), during a pattern change it returns to settings
                    // without saving, and otherwise it closes the screen.
                    if (patternSaveReady) {
                        resetPatternSetup();
                    } else if (changingPassword) {
                        changingPassword = false;

                        Animation fadeOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_out_300);
                        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                patternLayout.clearAnimation();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        // Settings are made visible before the fade starts on patternLayout;
                        // onAnimationEnd clears the animation so it does not stay attached to the
                        // view.
                        settingLayout.setVisibility(View.VISIBLE);
                        patternLayout.setVisibility(View.GONE);
                        patternLayout.startAnimation(fadeOutAnim);
                    } else {
                        finish();
                    }
                    break;

                case R.id.btn_confirm:
                    // Before patternConfirmed is set the button is dimmed and a click here does
                    // nothing.
                    if (changingPassword) {
                        // Change password to a new one
                        if (patternConfirmed && mode == MODE_CHANGE_PASS) {
                            // The new pattern replaces the stored one with the PASS_IDENTIFIER
                            // prefix, the same form onPatternComplete compares against.
                            changingPassword = false;

                            settings.updateStringSetting("COLUMN_ANTI_THEFT_PASS", PASS_IDENTIFIER + confirmPattern);

                            Animation fadeOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_out_300);
                            fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    patternLayout.clearAnimation();
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }
                            });

                            settingLayout.setVisibility(View.VISIBLE);
                            patternLayout.setVisibility(View.GONE);
                            patternLayout.startAnimation(fadeOutAnim);
                        }
                    } else if (patternConfirmed && mode == MODE_UNLOCK) {
                        // First-time setup: saves the pattern, turns anti-theft on and moves to
                        // MODE_PASS_ALARM so later drawings unlock instead of create. Settings and
                        // the ad load only now, once a pattern exists.
                        settings.updateStringSetting("COLUMN_ANTI_THEFT_PASS", PASS_IDENTIFIER + confirmPattern);
                        settings.updateBooleanSetting("COLUMN_ANTI_THEFT_ENABLE", true);
                        mode = MODE_PASS_ALARM;
                        updateAlertButtons();

                        Animation fadeOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_out_300);
                        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                patternLayout.clearAnimation();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        settingLayout.setVisibility(View.VISIBLE);
                        patternLayout.setVisibility(View.GONE);
                        patternLayout.startAnimation(fadeOutAnim);

                        loadNativeAd();
                        loadSettings();
                    }
                    break;

                case R.id.ll_change_pass:
                    // Entering the change flow sets MODE_CHANGE_PASS and changingPassword, and
                    // hides the fingerprint panel so the pattern must be drawn. resetPatternSetup
                    // comes last because it reads changingPassword to ask for the old pattern
                    // first.
                    mode = MODE_CHANGE_PASS;
                    changingPassword = true;

                    // Show the pattern view
                    Animation moveUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_move_up_fade_in);
                    moveUpAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            patternLayout.clearAnimation();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    patternLayout.setVisibility(View.VISIBLE);
                    patternLayout.startAnimation(moveUpAnimation);
                    patternView.setVisibility(View.VISIBLE);

                    settingLayout.setVisibility(View.GONE);
                    fingerprintLayout.setVisibility(View.GONE);
                    bottomButtonsLayout.setVisibility(View.VISIBLE);

                    resetPatternSetup();
                    break;

                case R.id.btn_alerts_one_time:
                    // One time and Always only store COLUMN_ANTI_THEFT_ALWAYS; stopAntiTheft reads
                    // it to decide whether anti-theft stays on after the alarm is stopped.
                    settings.updateBooleanSetting("COLUMN_ANTI_THEFT_ALWAYS", false);
                    updateAlertButtons();
                    break;

                case R.id.btn_alerts_always:
                    settings.updateBooleanSetting("COLUMN_ANTI_THEFT_ALWAYS", true);
                    updateAlertButtons();
                    break;

                case R.id.btn_alerts_help:
                    helpNavigator.showAlertsHelp();
                    break;

                case R.id.btn_fingerprint_unlock:
                    // setChecked, unlike setCheckedNoEvent, fires the switch listener, so
                    // onFingerprintToggled saves the new value.
                    fingerprintSwitch.setChecked(!fingerprintSwitch.isChecked());
                    break;

                case R.id.btn_anti_theft_on_off:
                    // The row writes the inverted flag itself; updateOnOffState then moves the
                    // switch without firing onAntiTheftToggled, so each click writes once.
                    boolean isEnabled = settings.getBoolean("COLUMN_ANTI_THEFT_ENABLE");
                    settings.updateBooleanSetting("COLUMN_ANTI_THEFT_ENABLE", !isEnabled);
                    updateOnOffState();
                    break;
            }
        }
    };

    /**
     * Static so stopAntiTheft can cancel the timer startCountdown created; null until a countdown
     * has started.
     */
    private static CountDownTimer countDownTimer;
    /**
     * Prefix stored before the joined pattern points; saved and drawn patterns are compared with
     * it included.
     */
    private String PASS_IDENTIFIER = "pass_";


    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Ends an alarm after an unlock in MODE_ENABLE. The countdown is cancelled first so it cannot
     * broadcast a start afterwards; then a start=false broadcast goes out, anti-theft is switched
     * off unless Always is set, and the screen closes.
     */
    private void stopAntiTheft() {
        // Stop the countdown
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // Broadcast the stop, then switch off Anti-theft if Always is disabled
        Intent intent = new Intent();
        intent.setAction("BROADCAST_ANTI_THEFT");
        intent.putExtra("BROADCAST_ANTI_THEFT_START", false);
        sendBroadcast(intent);

        if (!settings.getBoolean("COLUMN_ANTI_THEFT_ALWAYS")) {
            settings.updateBooleanSetting("COLUMN_ANTI_THEFT_ENABLE", false);
        }

        finish();
    }

    /**
     * Sends pattern entry back to its first step: clears every collected pattern and flag, shows
     * the old-pattern prompt when changingPassword is set and the create prompt otherwise,
     * restores the Cancel label and dims Confirm until a new pair matches.
     */
    public void resetPatternSetup() {
        patternView.clearPattern(false, false, false, 0L);
        this.firstPattern = null;
        this.confirmPattern = null;
        this.oldPattern = null;
        this.oldPatternVerified = false;
        this.patternConfirmed = false;
        this.patternSaveReady = false;

        if (changingPassword) {
            patternTitleText.setText(R.string.new_enter_old_password);
            patternNoticeText.setVisibility(View.INVISIBLE);
        } else {
            patternTitleText.setText(R.string.pc_pattern_change_head);
            patternNoticeText.setVisibility(View.VISIBLE);
        }
        cancelText.setText(R.string.sm_btn_cancel);

        confirmButton.setBackgroundResource(R.drawable.btn_dim);
        confirmButton.requestLayout();
        confirmText.setTextColor(getResources().getColor(R.color.color_text_sub_item_setting));
    }

    @Override
    public void onBackPressed() {
        // Back during a pattern change returns to settings. In MODE_ENABLE the key is swallowed,
        // so Back cannot dismiss the lock screen; other modes close with a slide-out transition.
        if ((mode == MODE_CHANGE_PASS || mode == MODE_UNLOCK) && changingPassword) {
            changingPassword = false;
            Animation fadeOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_out_300);
            fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    patternLayout.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            settingLayout.setVisibility(View.VISIBLE);
            patternLayout.setVisibility(View.GONE);
            patternLayout.startAnimation(fadeOutAnim);
        } else if (mode != MODE_ENABLE) {
            super.onBackPressed();
            overridePendingTransition(R.anim.slide_out_left, R.anim.anim_fade_out);
        }
    }

    @Override
    public void onPause() {
        // Fingerprint listening stops whenever the screen is hidden; onResume starts it again for
        // the two unlock modes.
        super.onPause();

        // Stop listening for fingerprints
        if (fingerprintAvailable && fingerprintHelper != null) {
            fingerprintHelper.cancelAuthentication();
        }
    }

    /**
     * Maps 0 to the mute icon, 1 to 49 to the low icon and 50 and above to the full icon; for
     * example 30 shows the low icon.
     */
    private void updateVolumeIcon(int volume) {
        if (volume == 0) {
            volumeIcon.setImageResource(R.drawable.ic_volume_mute);
        } else if (volume < 50) {
            volumeIcon.setImageResource(R.drawable.ic_volume_down);
        } else {
            volumeIcon.setImageResource(R.drawable.ic_volume_on);
        }
    }

    /**
     * Refreshes the on/off row, re-reads the underscore-separated string and pushes it into
     * labels, seek bars and switches. A stored "10_80_ON_OFF_3" gives a 10 s timeout, volume 80
     * with the full icon, vibrate on, flash off and 3 blinks per second. Switches use
     * setCheckedNoEvent so loading saves nothing. Fewer than five parts, or a non-number in slot
     * 0, 1 or 4, throws; in onCreate that ends the activity.
     */
    private void loadSettings() {
        updateOnOffState();
        settingValues = null;
        settingValues = settings.getString("COLUMN_ANTI_THEFT_SETTING_VALUE").split("_");
        updateTimeOutText();
        updateBlinkSpeedText();
        timeOutSeekBar.setProgress(Integer.parseInt(settingValues[0]));
        volumeSeekBar.setProgress(Integer.parseInt(settingValues[1]));
        blinkSpeedSeekBar.setProgress(Integer.parseInt(settingValues[4]));
        updateVolumeIcon(Integer.parseInt(settingValues[1]));

        vibrateSwitch.setCheckedNoEvent(settingValues[2].equals("ON"));

        flashAlertSwitch.setCheckedNoEvent(settingValues[3].equals("ON"));
    }

    /**
     * Formats slot 0 with the default locale, for example 15 becomes "15s".
     */
    private void updateTimeOutText() {
        int timeOutSeconds = Integer.parseInt(settingValues[0]);
        timeOutValueText.setText(String.format(Locale.getDefault(), "%ds", timeOutSeconds));
    }

    /**
     * Sets typefaces on titles, labels and counters; the countdown digits get the digital font and
     * the two value labels the condensed one.
     */
    private void applyFonts() {
        FontManager fontManager = new FontManager(getApplicationContext());
        fontManager.applyDigitalFont((TextView) findViewById(R.id.tv_time_out));
        fontManager.applyProductSansBold((TextView) findViewById(R.id.title_name));
        fontManager.applyProductSansBold((TextView) findViewById(R.id.tv_anti_theft));
        fontManager.applyProductSansBold((TextView) findViewById(R.id.tv_anti_theft_on_off));
        fontManager.applyProductSansBold((TextView) findViewById(R.id.tv_alerts));
        fontManager.applyProductSansBold((TextView) oneTimeText);
        fontManager.applyProductSansBold((TextView) alwaysText);
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_fingerprint_unlock));

        fontManager.applyProductSansBold((TextView) findViewById(R.id.tv_confirm));
        fontManager.applyProductSansBold((TextView) findViewById(R.id.tv_cancel));

        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_change_pass));
        fontManager.applyProductSansBold((TextView) findViewById(R.id.tv_time_out_title));
        fontManager.applyRobotoCondensedBold((TextView) findViewById(R.id.tv_time_out_value));
        fontManager.applyRobotoCondensedBold((TextView) findViewById(R.id.tv_blink_speed_value));
        fontManager.applyProductSansBold((TextView) findViewById(R.id.tv_sound_settings));
        fontManager.applyProductSansBold((TextView) findViewById(R.id.tv_flash_setting));
        fontManager.applyProductSansBold((TextView) findViewById(R.id.tv_blink_speed));


        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_vibrate));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_flash_alert));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_create_new));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_create_notice));
    }

    /**
     * Picks the first screen from mode: MODE_ENABLE and MODE_ALARM open the countdown lock screen,
     * 5 resolves by the enabled flag, MODE_UNLOCK shows the create flow with Cancel/Confirm, and
     * MODE_PASS_ALARM offers fingerprint or pattern unlock into settings. It then loads the
     * fingerprint preference and runs setupFingerprint.
     */
    private void restoreScreenState() {
        updateAlertButtons();
        switch (mode) {
            case MODE_ENABLE:
            case MODE_ALARM:
                showPasswordScreen();
                break;

            // Mode 5 picks the unlock or the setup screen from whether Anti-theft is enabled
            case 5:
                if (settings.getBoolean("COLUMN_ANTI_THEFT_ENABLE")) {
                    mode = MODE_PASS_ALARM;

                    timeOutLayout.setVisibility(View.GONE);
                    introAnimationView.setVisibility(View.VISIBLE);

                    patternTitleText.setText(R.string.pc_pattern_for_unlock);
                    patternNoticeText.setVisibility(View.INVISIBLE);

                } else {
                    // Setup needs the Cancel/Confirm bar; the unlock branch above leaves it hidden
                    // because a correct pattern unlocks without a button press.
                    mode = MODE_UNLOCK;
                    timeOutLayout.setVisibility(View.GONE);
                    introAnimationView.setVisibility(View.VISIBLE);
                    bottomButtonsLayout.setVisibility(View.VISIBLE);
                }
                break;

            case MODE_UNLOCK:
                timeOutLayout.setVisibility(View.GONE);
                introAnimationView.setVisibility(View.VISIBLE);
                bottomButtonsLayout.setVisibility(View.VISIBLE);
                break;

            case MODE_PASS_ALARM:
                updateFingerprintHint();
                timeOutLayout.setVisibility(View.GONE);
                introAnimationView.setVisibility(View.VISIBLE);
                patternNoticeText.setVisibility(View.INVISIBLE);
                break;
        }

        // During first-time setup the fingerprint preference is switched off, so the new pattern
        // is drawn by hand and fingerprint stays off until enabled in settings.
        if (mode == MODE_UNLOCK)
            settings.updateBooleanSetting("COLUMN_USE_FINGERPRINT_UNLOCK_ANTI_THEFT", false);

        if (settings.getBoolean("COLUMN_USE_FINGERPRINT_UNLOCK_ANTI_THEFT")) {
            fingerprintUnlockEnabled = true;
            fingerprintSwitch.setCheckedNoEvent(true);
        } else {
            fingerprintUnlockEnabled = false;
            fingerprintSwitch.setCheckedNoEvent(false);
        }

        setupFingerprint();
    }

    /**
     * Joins the five values with underscores in slot order, for example ["20","50","OFF","ON","2"]
     * becomes "20_50_OFF_ON_2". Order and separator must match the split in loadSettings, and no
     * value may contain an underscore.
     */
    private void saveSettings() {
        settings.updateStringSetting("COLUMN_ANTI_THEFT_SETTING_VALUE",
                settingValues[0] + "_" + settingValues[1] + "_" + settingValues[2] + "_" + settingValues[3] + "_" + settingValues[4]
        );
    }

    /**
     * Button that switches from fingerprint to pattern entry; updateLayoutOrientation moves it per
     * orientation.
     */
    private FrameLayout patternButton;
    /**
     * Receives results from the FingerprintHelper built in setupFingerprint and drives the
     * fingerprint icon, animation and unlock.
     */
    FingerprintHelper.FingerprintListener fingerprintCallback = new FingerprintHelper.FingerprintListener() {
        @Override
        public void onAuthenticated() {
            Log.i(logTag, "Fingerprint onAuthenticated");

            fingerprintIcon.setImageResource(R.drawable.ic_fingerprint_success);
            // Removing the pending error reset keeps it from replacing the success icon; the
            // unlock runs 500 ms later so the success icon is seen first.
            fingerprintIcon.removeCallbacks(fingerprintErrorRunnable);
            fingerprintIcon.postDelayed(unlockSuccessRunnable, 500L);


            fingerprintIcon.setVisibility(View.VISIBLE);
            fingerprintAnimation.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAuthenticationFailed() {
            Log.i(logTag, "Fingerprint onAuthenticationFailed");
            if (fingerprintAvailable) {
                fingerprintIcon.setImageResource(R.drawable.ic_fingerprint_error);
                fingerprintIcon.startAnimation(shakeAnimation);

                // Each failure cancels and re-posts the reset, so the error icon stays for 1 s
                // after the last failure before the scanning animation returns.
                fingerprintIcon.removeCallbacks(fingerprintErrorRunnable);
                fingerprintIcon.postDelayed(fingerprintErrorRunnable, 1000L);

                fingerprintIcon.setVisibility(View.VISIBLE);
                fingerprintAnimation.setVisibility(View.INVISIBLE);

            }
        }

        @Override
        public void onError(int errorCode, CharSequence errString) {
            Log.i(logTag, "Fingerprint onError = " + errorCode + " / " + errString);
            // Error code 7 marks fingerprint as locked out for this instance and switches to
            // pattern entry; other errors are only logged.
            if (errorCode == 7) {
                fingerprintLockedOut = true;
                showPatternView();
            }
        }

        @Override
        public void onAuthenticationHelp(CharSequence helpString) {
            Log.i(logTag, "Fingerprint onAuthenticationHelp = " + helpString);
        }
    };

    /**
     * Saves the choice and updates the flag; it does not build or remove the fingerprint helper,
     * which setupFingerprint creates only during onCreate.
     */
    private void onFingerprintToggled(CompoundButton buttonView, boolean isChecked) {
        settings.updateBooleanSetting("COLUMN_USE_FINGERPRINT_UNLOCK_ANTI_THEFT", isChecked);
        fingerprintUnlockEnabled = isChecked;
    }

    /**
     * Switch path for the on/off setting; updateOnOffState then only repaints, since it moves the
     * switch with setCheckedNoEvent.
     */
    private void onAntiTheftToggled(CompoundButton buttonView, boolean isChecked) {
        settings.updateBooleanSetting("COLUMN_ANTI_THEFT_ENABLE", isChecked);
        updateOnOffState();
    }

    /**
     * Keeps slot 3 in step with the switch and saves the whole string.
     */
    private void onFlashAlertToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            settingValues[3] = "ON";
            flashAlertSwitch.setCheckedNoEvent(true);
        } else {
            settingValues[3] = "OFF";
            flashAlertSwitch.setCheckedNoEvent(false);
        }
        saveSettings();
    }

    /**
     * Keeps slot 2 in step with the switch and saves the whole string.
     */
    private void onVibrateToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            settingValues[2] = "ON";
        } else {
            settingValues[2] = "OFF";
        }
        saveSettings();
    }

    /**
     * Repaints the switch and label from COLUMN_ANTI_THEFT_ENABLE without firing the switch
     * listener, so it can be called from that listener without looping.
     */
    private void updateOnOffState() {
        if (settings.getBoolean("COLUMN_ANTI_THEFT_ENABLE")) {
            antiTheftSwitch.setCheckedNoEvent(true);
            ((TextView) findViewById(R.id.tv_anti_theft_on_off)).setText(R.string.pc_enable);
            ((TextView) findViewById(R.id.tv_anti_theft_on_off)).setTextColor(getResources().getColor(R.color.color_tertiary));
        } else {
            antiTheftSwitch.setCheckedNoEvent(false);
            ((TextView) findViewById(R.id.tv_anti_theft_on_off)).setText(R.string.pc_disable);
            ((TextView) findViewById(R.id.tv_anti_theft_on_off)).setTextColor(getResources().getColor(R.color.color_text_sub_item_setting));
        }
    }

    private void setupFingerprint() {
        // Disabled fingerprint if no fingerprint is found or the lock screen is not secured
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            // Runs only on API 23 and above. fingerprintAvailable starts true and is cleared when
            // the lock screen is not secure or no finger is enrolled; a null manager leaves it
            // true. The settings row shows only when available, the helper is built only if
            // fingerprint unlock is also on, and any exception hides the row.
            try {
                fingerprintAvailable = true;
                KeyguardManager keyguardManager = getSystemService(KeyguardManager.class);
                FingerprintManager fingerprintManager = getSystemService(FingerprintManager.class);

                // Check to ensure that the lock screen is secured and the device has a fingerprint
                if (keyguardManager != null && !keyguardManager.isKeyguardSecure()) {
                    fingerprintAvailable = false;
                }
                if (fingerprintManager != null && !fingerprintManager.hasEnrolledFingerprints()) {
                    fingerprintAvailable = false;
                }

                // Hide fingerprint layout if there is no fingerprint available
                if (fingerprintAvailable) {
                    fingerprintRow.setVisibility(View.VISIBLE);
                } else {
                    fingerprintRow.setVisibility(View.GONE);
                }

                // Setup fingerprint if fingerprint unlock is enabled
                if (fingerprintAvailable && fingerprintUnlockEnabled) {
                    fingerprintHelper = new FingerprintHelper(getSystemService(FingerprintManager.class), fingerprintCallback);
                }
            } catch (Exception e) {
                fingerprintAvailable = false;
                fingerprintRow.setVisibility(View.GONE);
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up every view, sets seek bar indicator formats and routes clicks to clickListener; it
     * must run before anything that touches these fields. It leaves the pattern layout visible and
     * settings hidden, so each mode starts behind the pattern screen.
     */
    private void bindViews() {
        findViewById(R.id.btn_back).setOnClickListener(clickListener);
        findViewById(R.id.btn_help).setOnClickListener(clickListener);

        patternTitleText = findViewById(R.id.tv_create_new);
        patternNoticeText = findViewById(R.id.tv_create_notice);
        patternView = findViewById(R.id.plv_pass);

        cancelText = findViewById(R.id.tv_cancel);
        confirmText = findViewById(R.id.tv_confirm);
        bottomButtonsLayout = findViewById(R.id.layout_bottom_button);

        View cancelButton = findViewById(R.id.btn_cancel);
        confirmButton = findViewById(R.id.btn_confirm);
        fingerprintLayout = findViewById(R.id.view_fingerprint_lock);
        fingerprintIcon = findViewById(R.id.img_fingerprint);
        fingerprintAnimation = findViewById(R.id.fingerprint_animation);

        patternLayout = findViewById(R.id.layout_pass);
        settingLayout = findViewById(R.id.layout_anti_theft_setting);

        patternButton = findViewById(R.id.btn_pattern_view);

        contentLayout = findViewById(R.id.view_content);
        timeOutText = findViewById(R.id.tv_time_out);

        timeOutLayout = findViewById(R.id.layout_time_out);
        introAnimationView = findViewById(R.id.view_intro_anim);

        View vibrateButton = findViewById(R.id.ll_vibrate);
        View flashAlertButton = findViewById(R.id.btn_flash_alert);
        fingerprintRow = findViewById(R.id.btn_fingerprint_unlock);

        volumeIcon = findViewById(R.id.img_volume);
        flashAlertSwitch = findViewById(R.id.switch_flash_alert);
        vibrateSwitch = findViewById(R.id.switch_vibrate);
        View antiTheftButton = findViewById(R.id.btn_anti_theft_on_off);
        View changePasswordButton = findViewById(R.id.ll_change_pass);
        antiTheftSwitch = findViewById(R.id.switch_anti_theft_on_off);
        timeOutSeekBar = findViewById(R.id.seekbar_time_out);
        timeOutSeekBar.setIndicatorTextFormat("${PROGRESS}s");
        volumeSeekBar = findViewById(R.id.seekbar_volume);
        volumeSeekBar.setIndicatorTextFormat("${PROGRESS}%");

        blinkSpeedSeekBar = findViewById(R.id.seekbar_blink_speed);
        blinkSpeedSeekBar.setIndicatorTextFormat("${PROGRESS}/s");

        timeOutIcon = findViewById(R.id.img_time_out);
        timeOutValueText = findViewById(R.id.tv_time_out_value);
        blinkSpeedValueText = findViewById(R.id.tv_blink_speed_value);

        timeOutSeekBar.setOnSeekChangeListener(timeOutListener);
        volumeSeekBar.setOnSeekChangeListener(volumeListener);
        blinkSpeedSeekBar.setOnSeekChangeListener(blinkSpeedListener);
        fingerprintRow.setOnClickListener(clickListener);
        fingerprintSwitch = findViewById(R.id.switch_fingerprint_unlock);
        patternButton.setOnClickListener(clickListener);
        vibrateButton.setOnClickListener(clickListener);
        flashAlertButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        antiTheftButton.setOnClickListener(clickListener);
        changePasswordButton.setOnClickListener(clickListener);

        oneTimeButton = findViewById(R.id.btn_alerts_one_time);
        alwaysButton = findViewById(R.id.btn_alerts_always);
        oneTimeText = findViewById(R.id.tv_one_time);
        alwaysText = findViewById(R.id.tv_always);
        oneTimeButton.setOnClickListener(clickListener);
        alwaysButton.setOnClickListener(clickListener);

        patternLayout.setVisibility(View.VISIBLE);
        settingLayout.setVisibility(View.GONE);
        findViewById(R.id.btn_alerts_help).setOnClickListener(clickListener);
    }

    /**
     * Same scheme as the timeout bar for slot 4: live label while dragging, save when the touch
     * ends.
     */
    OnSeekChangeListener blinkSpeedListener = new OnSeekChangeListener() {
        @Override
        public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            settingValues[4] = seekBar.getProgress() + "";
            updateBlinkSpeedText();
            saveSettings();
        }

        @Override
        public void onSeeking(SeekParams seekBarProgress) {
            settingValues[4] = seekBarProgress.progress + "";
            updateBlinkSpeedText();
        }

        @Override
        public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

        }
    };

    /**
     * Formats slot 4 with the default locale, for example 3 becomes "3/s".
     */
    private void updateBlinkSpeedText() {
        int blinkSpeed = Integer.parseInt(settingValues[4]);
        blinkSpeedValueText.setText(String.format(Locale.getDefault(), "%d/s", blinkSpeed));
    }

    /**
     * Updates slot 1 and the volume icon while dragging and saves only when the touch ends.
     */
    OnSeekChangeListener volumeListener = new OnSeekChangeListener() {
        @Override
        public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            settingValues[1] = seekBar.getProgress() + "";
            updateVolumeIcon(seekBar.getProgress());
            saveSettings();
        }

        @Override
        public void onSeeking(SeekParams seekBarProgress) {
            settingValues[1] = seekBarProgress.progress + "";
            updateVolumeIcon(seekBarProgress.progress);
        }

        @Override
        public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

        }
    };

    /**
     * Installs the gesture callback behind every pattern flow: onPatternComplete checks or
     * collects the drawing, and onPatternCleared moves to the next prompt or screen.
     */
    private void setupPatternView() {

        patternView.setGestureCallback(new PatternsUnlockView.GestureCallback() {
            @Override
            public void onPatternComplete(@NonNull int[] points) {

                // Unlock modes: the drawing is prefixed and compared with the stored value; a
                // match only sets patternUnlocked, and the screen change waits for
                // onPatternCleared.
                if (mode == MODE_PASS_ALARM || mode == MODE_ENABLE) {

                    String currentPass = settings.getString("COLUMN_ANTI_THEFT_PASS");
                    String enteredPass = PASS_IDENTIFIER + AppUtils.joinInts(points);

                    if (currentPass.equals(enteredPass)) {
                        patternUnlocked = true;
                        patternView.clearPattern(true, false, true, 1000L);

                    } else {
                        patternView.clearPattern(true, true, true, 300L);
                        patternTitleText.setText(R.string.pc_pattern_change_not_match);
                    }
                }

                if (mode == MODE_UNLOCK || mode == MODE_CHANGE_PASS) {

                    // Setup and change go through the same steps: the old pattern (change only),
                    // then a first new pattern, then a matching second drawing.
                    if (changingPassword && oldPattern == null) {
                        // Check old pass
                        String currentPass = settings.getString("COLUMN_ANTI_THEFT_PASS");
                        String enteredPass = PASS_IDENTIFIER + AppUtils.joinInts(points);

                        if (currentPass.equals(enteredPass)) {
                            oldPattern = AppUtils.joinInts(points);
                            oldPatternVerified = true;
                            patternView.clearPattern(true, false, true, 1000L);
                        } else {
                            patternView.clearPattern(true, true, true, 0L);
                            patternTitleText.setText(R.string.pc_pattern_change_not_match);
                        }


                    } else if (firstPattern == null) {
                        // Drawings with fewer than three points are refused; a two-point stroke
                        // keeps firstPattern null and shows the three-dots prompt.
                        if (points.length < 3) {
                            patternView.clearPattern(false, false, false, 0L);
                            patternTitleText.setText(R.string.pc_at_least_3dots);
                        } else {
                            firstPattern = AppUtils.joinInts(points);
                            patternSaveReady = true;
                            patternView.clearPattern(true, false, true, 1000L);
                            patternTitleText.setText(R.string.pc_pattern_save);
                            cancelText.setText(R.string.pc_reset);
                        }
                    } else {
                        // A match lights Confirm and sets patternConfirmed, but nothing is saved
                        // until Confirm is pressed; a mismatch keeps firstPattern so only the
                        // second drawing is retried.
                        confirmPattern = AppUtils.joinInts(points);
                        if (firstPattern.equals(confirmPattern)) {
                            confirmButton.setBackgroundResource(R.drawable.bg_button_clean_ram);
                            confirmButton.requestLayout();
                            confirmText.setTextColor(getResources().getColor(R.color.color_white));

                            patternTitleText.setText(R.string.pc_new_unlock_pattern);
                            patternView.clearPattern(true, false, false, 1000L);
                            patternConfirmed = true;
                        } else {
                            patternView.clearPattern(true, true, true, 0L);
                            patternTitleText.setText(R.string.pc_pattern_change_not_match);
                        }
                    }
                }
            }

            @Override
            public void onPatternProgress(@NonNull int[] points) {
                // Once the first point is touched the title asks the user to lift the finger to
                // finish.
                if (points.length == 1)
                    patternTitleText.setText(R.string.pc_release_finger);
            }

            @Override
            public void onPatternCleared() {
                // After a correct pattern MODE_ENABLE stops the alarm and MODE_PASS_ALARM reveals
                // settings, the same outcomes unlockSuccessRunnable gives for fingerprint.
                if (patternUnlocked && (mode == MODE_PASS_ALARM || mode == MODE_ENABLE)) {
                    if (mode == MODE_ENABLE) {
                        stopAntiTheft();
                    } else {
                        Animation fadeOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_out_300);
                        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                patternLayout.clearAnimation();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        settingLayout.setVisibility(View.VISIBLE);
                        patternLayout.setVisibility(View.GONE);
                        patternLayout.startAnimation(fadeOutAnim);

                        loadNativeAd();
                        loadSettings();
                    }
                } else {
                    patternTitleText.setText(R.string.pc_pattern_for_unlock);
                }

                if (mode == MODE_UNLOCK || mode == MODE_CHANGE_PASS) {
                    // These titles replace the unlock prompt set just above, for the setup and
                    // change modes.
                    if (changingPassword && oldPattern == null) {
                        patternTitleText.setText(R.string.new_enter_old_password);
                    } else if (oldPatternVerified || firstPattern == null) {
                        // The old-pattern check leads to one "draw new" prompt; the next clear
                        // asks to confirm.
                        oldPatternVerified = false;
                        patternTitleText.setText(R.string.pc_pattern_change_head);
                        patternNoticeText.setVisibility(View.VISIBLE);
                    } else {
                        patternTitleText.setText(R.string.pc_pattern_change_confirm);
                    }
                }
            }
        });
    }

    /**
     * Wires the four switches to their handlers; code that only syncs a switch uses
     * setCheckedNoEvent to bypass them.
     */
    private void setupSwitchListeners() {
        fingerprintSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onFingerprintToggled(buttonView, isChecked);
        });
        antiTheftSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onAntiTheftToggled(buttonView, isChecked);
        });
        flashAlertSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onFlashAlertToggled(buttonView, isChecked);
        });
        vibrateSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onVibrateToggled(buttonView, isChecked);
        });

    }

    /**
     * Tints the status bar, and on API 21 and above the navigation bar, and whitens the back icon;
     * runs in onCreate and on every onResume.
     */
    private void applyStatusBarStyle() {
        AppUtils.applyStatusBarColor(
                getWindow(),
                getApplicationContext(),
                findViewById(R.id.status_bar_background),
                getResources().getColor(R.color.color_tertiary));

        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.color_tertiary_01));
        }
        ((ImageView) findViewById(R.id.icon_back)).setColorFilter(getResources().getColor(R.color.color_white));
    }

    /**
     * Turns the screen into the lock screen: hides Back and Help, sets
     * COLUMN_ANTI_THEFT_ACTIVITY_RUNNING, shows the unlock prompt and the timeout area.
     */
    private void showPasswordScreen() {
        if (Build.VERSION.SDK_INT >= 21)
            getWindow().setNavigationBarColor(getResources().getColor(R.color.color_white));

        // If Fingerprint is available, show the UI for it
        updateFingerprintHint();

        ((TextView) findViewById(R.id.title_name)).setGravity(Gravity.CENTER);
        findViewById(R.id.btn_back).setVisibility(View.GONE);
        findViewById(R.id.btn_help).setVisibility(View.GONE);

        // onDestroy sets this flag back to false.
        settings.updateBooleanSetting("COLUMN_ANTI_THEFT_ACTIVITY_RUNNING", true);

        patternLayout.setVisibility(View.VISIBLE);
        settingLayout.setVisibility(View.GONE);

        patternTitleText.setText(R.string.pc_pattern_for_unlock);
        patternNoticeText.setVisibility(View.INVISIBLE);

        timeOutLayout.setVisibility(View.VISIBLE);
        introAnimationView.setVisibility(View.GONE);

        // Slot 0 must already be loaded, which is why onCreate calls loadSettings before
        // restoreScreenState.
        int timeOutSeconds = Integer.parseInt(settingValues[0]);

        timeOutText.setText(String.format(Locale.getDefault(), "%d", timeOutSeconds));

        // This test must come before mode becomes MODE_ENABLE below: arriving from another mode,
        // or with COLUMN_ANTI_THEFT_RUNNING already set, shows the animated icon instead of
        // counting; only a fresh MODE_ENABLE entry starts the countdown.
        if (mode != MODE_ENABLE || settings.getBoolean("COLUMN_ANTI_THEFT_RUNNING")) {
            timeOutText.setVisibility(View.INVISIBLE);
            timeOutIcon.setVisibility(View.VISIBLE);
            timeOutIcon.setBackgroundResource(R.drawable.animation_unplug);
            AnimationDrawable frameAnimation = (AnimationDrawable) timeOutIcon.getBackground();
            frameAnimation.start();
            frameAnimation.setColorFilter(getResources().getColor(R.color.color_blue), PorterDuff.Mode.MULTIPLY);
        } else {
            timeOutText.setVisibility(View.VISIBLE);
            timeOutIcon.setVisibility(View.INVISIBLE);
            startCountdown();
        }

        mode = MODE_ENABLE;


    }

    /**
     * Falls back from fingerprint to pattern, from the pattern button or after a lockout: cancels
     * listening, fades the fingerprint panel out and grows the pattern view in.
     */
    private void showPatternView() {
        // Cancel fingerprint if it's available
        if (fingerprintAvailable && fingerprintHelper != null)
            fingerprintHelper.cancelAuthentication();

        fingerprintLayout.setVisibility(View.GONE);
        patternTitleText.setText(R.string.pc_pattern_for_unlock);
        Animation fadeOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_out);
        fingerprintLayout.setAnimation(fadeOutAnim);
        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fingerprintLayout.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Show the pattern view
        Animation growAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grow_from_bottom);
        patternView.setVisibility(View.VISIBLE);
        patternView.setAnimation(growAnimation);
        growAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                patternView.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void updateFingerprintHint() {

        // If Fingerprint is available, show the UI for it
        if (fingerprintUnlockEnabled && fingerprintAvailable && !fingerprintLockedOut) {
            // Shows the fingerprint panel and hides the pattern only when fingerprint unlock is
            // on, available and not locked out; otherwise only the title is reset and the pattern
            // view keeps its visibility.
            patternView.setVisibility(View.GONE);
            fingerprintLayout.setVisibility(View.VISIBLE);
            fingerprintIcon.setVisibility(View.INVISIBLE);
            fingerprintAnimation.setVisibility(View.VISIBLE);
            fingerprintAnimation.playAnimation();
            patternTitleText.setText(R.string.new_fingerprint_unlock);

        } else {
            patternTitleText.setText(R.string.pc_pattern_for_unlock);
        }
    }

    /**
     * Counts slot 0 seconds plus one, ticking every 100 ms and showing whole seconds left: 10
     * gives 11000 ms, ticks just under 11000 show 10, and the last second shows 0. On finish it
     * shows the unplug animation and broadcasts start=true; the timer is kept in countDownTimer so
     * stopAntiTheft can cancel it.
     */
    private void startCountdown() {
        int timeOutSeconds = Integer.parseInt(settingValues[0]);
        countDownTimer = new CountDownTimer((timeOutSeconds + 1) * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                int current = (int) (millisUntilFinished / 1000);
                if (timeOutText != null) {
                    timeOutText.setText(String.format(Locale.getDefault(), "%d", current));
                }
            }

            public void onFinish() {
                if (timeOutText != null && timeOutIcon != null) {
                    timeOutText.setText(String.format(Locale.getDefault(), "%d", 0));
                    timeOutText.setVisibility(View.INVISIBLE);
                    timeOutIcon.setVisibility(View.VISIBLE);
                    timeOutIcon.setBackgroundResource(R.drawable.animation_unplug);
                    AnimationDrawable frameAnimation = (AnimationDrawable) timeOutIcon.getBackground();
                    frameAnimation.start();
                    frameAnimation.setColorFilter(getResources().getColor(R.color.color_tertiary_04), PorterDuff.Mode.MULTIPLY);
                }

                Intent intent = new Intent();
                intent.setAction("BROADCAST_ANTI_THEFT");
                intent.putExtra("BROADCAST_ANTI_THEFT_START", true);
                sendBroadcast(intent);
            }
        }.start();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // Re-applies the orientation-dependent layout when the configuration changes without the
        // activity being recreated.
        super.onConfigurationChanged(newConfig);
        updateLayoutOrientation();
    }

    private void updateLayoutOrientation() {
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        // Landscape places the content side by side, portrait stacks it.
        if (isLandscape) {
            contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            contentLayout.setOrientation(LinearLayout.VERTICAL);
        }

        // Update fingerprint layout
        RelativeLayout.LayoutParams fingerprintLayoutParams = (RelativeLayout.LayoutParams) fingerprintLayout.getLayoutParams();

        // Landscape gives the fingerprint panel a fixed width and end margin, portrait a fixed
        // height and bottom margin; end and right margins are both set so layout direction does
        // not matter.
        if (isLandscape) {
            fingerprintLayoutParams.width = (int) getResources().getDimensionPixelSize(R.dimen.btn_pass_width);
            fingerprintLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            fingerprintLayoutParams.setMarginEnd((int) getResources().getDimensionPixelSize(R.dimen.view_fingerprint_margin_bottom));
            fingerprintLayoutParams.rightMargin = (int) getResources().getDimensionPixelSize(R.dimen.view_fingerprint_margin_bottom);
            fingerprintLayoutParams.bottomMargin = 0;
        } else {
            fingerprintLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            fingerprintLayoutParams.height = (int) getResources().getDimensionPixelSize(R.dimen.btn_pass_width);
            fingerprintLayoutParams.setMarginEnd(0);
            fingerprintLayoutParams.rightMargin = 0;
            fingerprintLayoutParams.bottomMargin = (int) getResources().getDimensionPixelSize(R.dimen.view_fingerprint_margin_bottom);
        }
        fingerprintLayout.setLayoutParams(fingerprintLayoutParams);

        // Update pattern button position
        RelativeLayout.LayoutParams patternButtonLayoutParams = (RelativeLayout.LayoutParams) patternButton.getLayoutParams();

        // Each branch removes the other branch's rules before adding its own, since RelativeLayout
        // rules stay on the same params object; landscape docks the button bottom-centre, portrait
        // pins it to the end and centres it vertically.
        if (isLandscape) {
            patternButtonLayoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
            patternButtonLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            patternButtonLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_END);
            patternButtonLayoutParams.setMarginEnd(0);
            patternButtonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            patternButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            patternButtonLayoutParams.rightMargin = 0;
            patternButtonLayoutParams.bottomMargin = (int) getResources().getDimensionPixelSize(R.dimen.tv_title_margin_right);
        } else {
            patternButtonLayoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            patternButtonLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            patternButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);

            patternButtonLayoutParams.setMarginEnd((int) getResources().getDimensionPixelSize(R.dimen.tv_title_margin_right));
            patternButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            patternButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            patternButtonLayoutParams.rightMargin = (int) getResources().getDimensionPixelSize(R.dimen.tv_title_margin_right);
            patternButtonLayoutParams.bottomMargin = 0;
        }
        patternButton.setLayoutParams(patternButtonLayoutParams);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Mode comes from EXTRA_MODE when extras exist, with 0 (MODE_ENABLE) for a missing key,
        // otherwise the static value is kept. Steps run in dependency order: views before switch
        // listeners, settings before restoreScreenState, gesture callback last. Any setup
        // exception is printed and the activity finishes.
        super.onCreate(savedInstanceState);
        try {
            AudienceNetworkAds.initialize(this);
            setContentView(R.layout.activity_anti_theft);
            Bundle extras = getIntent().getExtras();

            if (extras != null) {
                mode = extras.getInt("EXTRA_MODE", 0);
            }

            shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake_x);

            settings = new BatteryDoctorDatabase(getApplicationContext());
            helpNavigator = new DialogManager(this);

            adsHelper = new AdConfig(this);

            bindViews();
            setupSwitchListeners();

            applyFonts();
            applyStatusBarStyle();

            loadSettings();
            restoreScreenState();

            setupPatternView();
        } catch (Exception e) {
            e.printStackTrace();
            finish();

        }
    }

    @Override
    public void onDestroy() {
        // Clears the activity-running flag set by showPasswordScreen before closing the store, and
        // nulls the store so a second call skips this block.
        if (settings != null) {
            settings.updateBooleanSetting("COLUMN_ANTI_THEFT_ACTIVITY_RUNNING", false);
            settings.close();
            settings = null;
        }

        // The native ad is released and the field cleared with the activity.
        if (nativeAdsView != null)
            nativeAdsView.destroy();
        nativeAdsView = null;

        super.onDestroy();
        Runtime.getRuntime().gc();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();

        // A new intent asking for MODE_ENABLE or MODE_ALARM turns a setup or settings screen into
        // the lock screen; while already in MODE_ENABLE new intents are ignored, so a running
        // countdown is not restarted.
        if (extras != null && mode != MODE_ENABLE) {
            int requestedMode = extras.getInt("EXTRA_MODE", 0);
            if (requestedMode == MODE_ENABLE || requestedMode == MODE_ALARM) {
                mode = requestedMode;
                showPasswordScreen();
            }
        }
    }

    public void onResume() {
        super.onResume();

        try {
            applyStatusBarStyle();
            // Fingerprint listening starts only in the two unlock modes, with a helper built and
            // no lockout; the prompt is refreshed for those modes and exceptions are printed, not
            // rethrown.
            if (fingerprintAvailable) {
                if (((mode == MODE_ENABLE || mode == MODE_PASS_ALARM)) && fingerprintHelper != null && !fingerprintLockedOut) {
                    fingerprintHelper.startAuthentication();
                }
            }

            if (mode == MODE_ENABLE || mode == MODE_PASS_ALARM) {
                updateFingerprintHint();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs 500 ms after a fingerprint match: MODE_ENABLE stops the alarm, MODE_PASS_ALARM reveals
     * and loads settings, and any other mode does nothing.
     */
    private final Runnable unlockSuccessRunnable = new Runnable() {
        @Override
        public void run() {
            if (mode == MODE_ENABLE) {
                stopAntiTheft();
            } else if (mode == MODE_PASS_ALARM) {
                Animation fadeOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_out_300);
                fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        patternLayout.clearAnimation();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                settingLayout.setVisibility(View.VISIBLE);
                patternLayout.setVisibility(View.GONE);
                patternLayout.startAnimation(fadeOutAnim);

                loadNativeAd();
                loadSettings();
            }
        }
    };

    /**
     * Runs 1 s after a failed scan to hide the error icon and restart the scanning animation.
     */
    private final Runnable fingerprintErrorRunnable = new Runnable() {
        @Override
        public void run() {
            fingerprintIcon.setImageResource(R.drawable.ic_fingerprint_error);
            fingerprintIcon.setVisibility(View.INVISIBLE);
            fingerprintAnimation.setVisibility(View.VISIBLE);
            fingerprintAnimation.playAnimation();
        }
    };

    /**
     * Loads the native ad card at most once per instance, since nativeAdsView stays set
     * afterwards, and only when the ad SDK is initialized and the billing check allows ads; load
     * failures are only logged.
     */
    public void loadNativeAd() {
        if (AppLovinSdk.getInstance(this).isInitialized()
                && nativeAdsView == null && BillingDataSource.PremiumChecker.shouldShowAds(getApplicationContext())) {
            nativeAdsView = findViewById(R.id.card_native_ad);

            try {
                nativeAdsView.loadAd("BD_AntiTheft", adsHelper, true, true);
            } catch (Exception e) {
                Log.i(logTag, "Exception = " + e.getMessage());
            }
        }
    }

}
