/*
 * Shows and edits charging settings: a smart-charge master switch that gates the Wi-Fi, sync,
 * Bluetooth and brightness options, a charging-history switch, a charge-complete reminder and a
 * seek bar for its level. onCreate creates the two database helpers and the dialog manager, binds
 * views, may schedule a highlight animation from an intent extra, styles text and window, attaches
 * switch listeners and finally loads stored values. Each option can change through a row tap
 * (clickListener) or a switch flip (the on...Changed methods). Both paths write the same keys, and
 * when one sets a switch itself it uses setCheckedNoEvent so the other path does not also run.
 */
package bralarix.cleanmaster.batterysaver.batterydoctor.powersaver;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.kyleduo.switchbutton.SwitchButton;
import com.rey.material.widget.RelativeLayout;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import app.dialog.AppUtils;
import app.dialog.DialogManager;
import app.dialog.FontManager;

import bralarix.cleanmaster.batterysaver.batterydoctor.R;

import java.util.Locale;

import app.db.BatteryDatabase;
import app.db.BatteryDoctorDatabase;

public class ActivitySettingCharger extends AppCompatActivity {

    private SwitchButton smartChargeSwitch, chargingHistorySwitch, chargingCompleteSwitch;

    private RelativeLayout wifiLayout, syncLayout, bluetoothLayout, brightnessLayout;
    private SwitchButton wifiSwitch, syncSwitch, bluetoothSwitch;

    private FrameLayout smartChargingHighlight, chargingHistoryHighlight;
    private TextView enableFastChargeText, brightnessValueText, batterySaverLevelText;
    /**
     * highlightTarget stays -1, which matches no highlight case, unless an intent extra replaces
     * it; brightnessLevel holds a percent or 1000 and is passed to the brightness picker.
     */
    private int highlightTarget = -1, brightnessLevel = 50;

    private IndicatorSeekBar seekBar;
    private DialogManager dialog;

    /**
     * doctorDatabase holds the switch states and brightness; database holds only the reminder seek
     * bar level under NEW_VALUE_12.
     */
    private BatteryDoctorDatabase doctorDatabase;
    private BatteryDatabase database;


    /**
     * Row-tap path: each case reads the stored flag, stores its negation and mirrors it on the
     * switch without firing that switch's listener, which would otherwise write the key a second
     * time.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    case R.id.btn_back:
                        onBackPressed();
                        break;

                    case R.id.btn_setting_fast_charge:
                        boolean enable = doctorDatabase.getBoolean("COLUMN_ENABLE_FAST_CHARGE");
                        doctorDatabase.updateBooleanSetting("COLUMN_ENABLE_FAST_CHARGE", !enable);
                        smartChargeSwitch.setCheckedNoEvent(!enable);
                        // Dims or restores the dependent rows; the feature notice appears only
                        // when turning the feature on.
                        updateFastChargeState(!enable);
                        if (!enable) dialog.showFeatureNotice(true);
                        break;

                    case R.id.btn_setting_wifi:
                        // Dependent options change only while the master switch is on and
                        // AppUtils.ensureWriteSettingsAccess returns true; otherwise the tap does
                        // nothing.
                        if (smartChargeSwitch.isChecked() && AppUtils.ensureWriteSettingsAccess(ActivitySettingCharger.this, null)) {
                            boolean wifi = doctorDatabase.getBoolean("COLUMN_FAST_CHARGE_SETTING_WIFI");
                            doctorDatabase.updateBooleanSetting("COLUMN_FAST_CHARGE_SETTING_WIFI", !wifi);
                            wifiSwitch.setCheckedNoEvent(!wifi);
                        }
                        break;

                    case R.id.btn_setting_sync:
                        if (smartChargeSwitch.isChecked() && AppUtils.ensureWriteSettingsAccess(ActivitySettingCharger.this, null)) {
                            boolean sync = doctorDatabase.getBoolean("COLUMN_FAST_CHARGE_SETTING_SYNC");
                            doctorDatabase.updateBooleanSetting("COLUMN_FAST_CHARGE_SETTING_SYNC", !sync);
                            syncSwitch.setCheckedNoEvent(!sync);
                        }
                        break;

                    case R.id.btn_setting_bluetooth:
                        if (smartChargeSwitch.isChecked() && AppUtils.ensureWriteSettingsAccess(ActivitySettingCharger.this, null)) {
                            boolean bluetooth = doctorDatabase.getBoolean("COLUMN_FAST_CHARGE_SETTING_BLUETOOTH");
                            doctorDatabase.updateBooleanSetting("COLUMN_FAST_CHARGE_SETTING_BLUETOOTH", !bluetooth);
                            bluetoothSwitch.setCheckedNoEvent(!bluetooth);
                        }
                        break;

                    case R.id.btn_setting_brightness:
                        if (smartChargeSwitch.isChecked() && AppUtils.ensureWriteSettingsAccess(ActivitySettingCharger.this, null)) {
                            // The picker opens at the current level, which may be 1000 for
                            // automatic.
                            dialog.showBrightnessPicker(brightnessLevel);
                        }
                        break;


                    case R.id.btn_setting_charging_history:
                        // NEW_VALUE_13 true means history is off, so the switch shows the old
                        // value. For example, stored true (off) becomes stored false, the switch
                        // turns on and the notice is shown.
                        boolean value = doctorDatabase.getBoolean("NEW_VALUE_13");
                        doctorDatabase.updateBooleanSetting("NEW_VALUE_13", !value);
                        chargingHistorySwitch.setCheckedNoEvent(value);
                        if (value) dialog.showFeatureNotice(false);
                        break;


                    case R.id.btn_setting_charging_complete_remind:
                        boolean completeRemind = doctorDatabase.getBoolean("COLUMN_BATTERY_FULL_REMIND");
                        doctorDatabase.updateBooleanSetting("COLUMN_BATTERY_FULL_REMIND", !completeRemind);
                        chargingCompleteSwitch.setCheckedNoEvent(!completeRemind);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    private void onSmartChargingTipsClick(View view) {
        dialog.showSmartChargingTips();
    }

    /**
     * Switch-flip path for the master switch; it mirrors the fast-charge row case but gets the new
     * state directly.
     */
    private void onFastChargeChanged(CompoundButton buttonView, boolean isChecked) {
        doctorDatabase.updateBooleanSetting("COLUMN_ENABLE_FAST_CHARGE", isChecked);
        updateFastChargeState(isChecked);
        if (isChecked) dialog.showFeatureNotice(true);
    }

    private void onWifiChanged(CompoundButton buttonView, boolean isChecked) {
        // When blocked, the switch flips back without an event, so nothing is stored. For example,
        // with the master off, turning Wi-Fi on reverts it to off. Sync and Bluetooth below follow
        // the same rule.
        if (smartChargeSwitch.isChecked() && AppUtils.ensureWriteSettingsAccess(this, null)) {
            doctorDatabase.updateBooleanSetting("COLUMN_FAST_CHARGE_SETTING_WIFI", isChecked);
        } else wifiSwitch.setCheckedNoEvent(!isChecked);
    }

    private void onSyncChanged(CompoundButton buttonView, boolean isChecked) {
        if (smartChargeSwitch.isChecked() && AppUtils.ensureWriteSettingsAccess(this, null)) {
            doctorDatabase.updateBooleanSetting("COLUMN_FAST_CHARGE_SETTING_SYNC", isChecked);
        } else syncSwitch.setCheckedNoEvent(!isChecked);
    }

    private void onBluetoothChanged(CompoundButton buttonView, boolean isChecked) {
        if (smartChargeSwitch.isChecked() && AppUtils.ensureWriteSettingsAccess(this, null)) {
            doctorDatabase.updateBooleanSetting("COLUMN_FAST_CHARGE_SETTING_BLUETOOTH", isChecked);
        } else bluetoothSwitch.setCheckedNoEvent(!isChecked);
    }

    private void onChargingHistoryChanged(CompoundButton buttonView, boolean isChecked) {
        // Stored inverted, matching the NEW_VALUE_13 meaning used by the row tap and
        // restoreSettings.
        doctorDatabase.updateBooleanSetting("NEW_VALUE_13", !isChecked);
        if (isChecked) dialog.showFeatureNotice(false);
    }

    private void onChargingCompleteChanged(CompoundButton buttonView, boolean isChecked) {
        doctorDatabase.updateBooleanSetting("COLUMN_BATTERY_FULL_REMIND", isChecked);
    }

    /**
     * Plays anim_highlight on the frame chosen by highlightTarget (0 is smart charging, 1 is
     * charging history). When it ends, the frame is hidden and faded out. Any other target value
     * shows nothing.
     */
    private void startHighlightAnimation() {
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_highlight);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fade_out);
                switch (highlightTarget) {
                    case 0:
                        // Case 0 also stops any animation on the history frame before hiding the
                        // smart-charging frame.
                        smartChargingHighlight.clearAnimation();
                        chargingHistoryHighlight.clearAnimation();
                        smartChargingHighlight.setVisibility(View.INVISIBLE);
                        smartChargingHighlight.startAnimation(anim);
                        break;
                    case 1:
                        chargingHistoryHighlight.clearAnimation();
                        chargingHistoryHighlight.setVisibility(View.INVISIBLE);
                        chargingHistoryHighlight.startAnimation(anim);
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        switch (highlightTarget) {
            case 0:
                // The frame is made visible before animating so the highlight can be seen;
                // onAnimationEnd hides it again.
                smartChargingHighlight.setVisibility(View.VISIBLE);
                smartChargingHighlight.startAnimation(anim);
                break;
            case 1:
                chargingHistoryHighlight.setVisibility(View.VISIBLE);
                chargingHistoryHighlight.startAnimation(anim);
                break;
            default:
                break;
        }
    }

    /**
     * Writes the reminder level to the battery-saver label as a percent, for example 75 becomes
     * "75%".
     */
    private void updateBrightnessText(int progress) {
        batterySaverLevelText.setText(String.format(Locale.getDefault(), "%d%%", progress));
    }

    /**
     * Called in onCreate before restoreSettings; restoreSettings sets switches with
     * setCheckedNoEvent, so loading stored values does not trigger these writes.
     */
    private void setupSwitchListeners() {
        smartChargeSwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
                onFastChargeChanged(buttonView, isChecked));

        wifiSwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
                onWifiChanged(buttonView, isChecked));

        syncSwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
                onSyncChanged(buttonView, isChecked));

        bluetoothSwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
                onBluetoothChanged(buttonView, isChecked));

        chargingHistorySwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
                onChargingHistoryChanged(buttonView, isChecked));

        chargingCompleteSwitch.setOnCheckedChangeListener((buttonView, isChecked) ->
                onChargingCompleteChanged(buttonView, isChecked));
    }

    private void scheduleHighlight() {
        // The no-argument Handler binds to the calling thread's Looper. Since onCreate runs on the
        // main thread, the highlight starts on the UI thread about one second after creation.
        new Handler().postDelayed(() -> startHighlightAnimation(), 1000);
    }

    public void applyTextFonts() {
        FontManager fontManager = new FontManager(this);
        fontManager.applyProductSansBold((TextView) findViewById(R.id.title_name));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_setting_fast_charge));
        fontManager.applyProductSansBold((TextView) findViewById(R.id.tv_enable_fast_charge));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_setting_charging_history));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_setting_charging_history_content));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_setting_charging_complete_remind));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_setting_wifi));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_setting_sync));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_setting_bluetooth));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_setting_brightness));
        fontManager.applyProductSansBold((TextView) findViewById(R.id.tv_brightness_value));
        fontManager.applyProductSansBold((TextView) findViewById(R.id.tv_battery_saver_level_content));
    }

    /**
     * Finds every view field and attaches listeners. It must run before restoreSettings,
     * updateFastChargeState and the highlight, which all dereference these fields.
     */
    public void initViews() {
        FrameLayout backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(clickListener);

        RelativeLayout fastChargeLayout = findViewById(R.id.btn_setting_fast_charge);
        RelativeLayout chargingHistoryLayout = findViewById(R.id.btn_setting_charging_history);
        RelativeLayout completeRemindLayout = findViewById(R.id.btn_setting_charging_complete_remind);

        fastChargeLayout.setOnClickListener(clickListener);
        chargingHistoryLayout.setOnClickListener(clickListener);
        completeRemindLayout.setOnClickListener(clickListener);

        findViewById(R.id.btn_smart_charging_tips)
                .setOnClickListener(view -> onSmartChargingTipsClick(view));

        smartChargeSwitch = findViewById(R.id.sw_setting_smart_charge);
        chargingHistorySwitch = findViewById(R.id.sw_setting_charging_history);
        chargingCompleteSwitch = findViewById(R.id.sw_setting_charging_complete_remind);

        smartChargingHighlight = findViewById(R.id.view_highlight_smart_charging);
        chargingHistoryHighlight = findViewById(R.id.view_highlight_charging_history);

        enableFastChargeText = findViewById(R.id.tv_enable_fast_charge);
        brightnessValueText = findViewById(R.id.tv_brightness_value);
        batterySaverLevelText = findViewById(R.id.tv_battery_saver_level_content);

        wifiLayout = findViewById(R.id.btn_setting_wifi);
        syncLayout = findViewById(R.id.btn_setting_sync);
        bluetoothLayout = findViewById(R.id.btn_setting_bluetooth);
        brightnessLayout = findViewById(R.id.btn_setting_brightness);

        wifiLayout.setOnClickListener(clickListener);
        syncLayout.setOnClickListener(clickListener);
        bluetoothLayout.setOnClickListener(clickListener);
        brightnessLayout.setOnClickListener(clickListener);

        wifiSwitch = findViewById(R.id.sw_setting_wifi);
        syncSwitch = findViewById(R.id.sw_setting_sync);
        bluetoothSwitch = findViewById(R.id.sw_setting_bluetooth);

        RelativeLayout brightnessIcon = findViewById(R.id.btn_setting_brightness);
        brightnessIcon.setOnClickListener(clickListener);

        seekBar = findViewById(R.id.seek_bar_battery);
        // The bubble above the thumb shows the progress followed by a percent sign.
        seekBar.setIndicatorTextFormat("${PROGRESS}%");
        seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                // On release the bar is held at a minimum of 50 while the reminder is on. While it
                // is off, the bar snaps back to the stored value, so dragging changes nothing.
                if (chargingCompleteSwitch.isChecked()) {
                    if (seekBar.getProgress() < 50) {
                        ActivitySettingCharger.this.seekBar.setProgress(50);
                    }
                } else {
                    int savedProgress = database.getInt("NEW_VALUE_12");
                    ActivitySettingCharger.this.seekBar.setProgress(savedProgress);
                }
            }

            @Override
            public void onSeeking(SeekParams seekParams) {
                // While the reminder is on, each move stores the progress, clamped to at least 50
                // (progress above 49). For example, dragging to 30 stores 50 and shows "50%";
                // dragging to 80 stores 80. With the reminder off, nothing is stored.
                if (chargingCompleteSwitch.isChecked()) {
                    if (seekParams.progress > 49) {
                        database.putInt("NEW_VALUE_12", seekParams.progress);
                        updateBrightnessText(seekParams.progress);
                    } else {
                        database.putInt("NEW_VALUE_12", 50);
                        updateBrightnessText(50);
                    }
                }
            }
        });
    }

    /**
     * Stores the level under the brightness key and updates the label. 1000 displays the automatic
     * text; any other value is shown as a percent, for example 60 shows "60%".
     */
    public void setBrightness(int progress) {
        doctorDatabase.updateIntSetting("COLUMN_FAST_CHARGE_SETTING_BRIGHTNESS", progress);
        brightnessLevel = progress;
        // 1000 stands for automatic brightness
        if (brightnessLevel == 1000) {
            brightnessValueText.setText(R.string.du_auto);
        } else {
            brightnessValueText.setText(String.format(Locale.getDefault(), "%d%%", brightnessLevel));
        }
    }

    public void applyWindowColors() {
        AppUtils.applyStatusBarColor(getWindow(), getApplicationContext(), findViewById(R.id.status_bar_background), getResources().getColor(R.color.color_very_peri));

        // Navigation bar color is only set on API 21 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setNavigationBarColor(getResources().getColor(R.color.color_very_peri_01));

        ImageView backIcon = findViewById(R.id.img_back);
        backIcon.setColorFilter(getResources().getColor(R.color.color_white));
    }

    /**
     * Loads all stored values into the views without firing switch listeners. It also normalizes
     * two values: the brightness level and a seek bar level below 50.
     */
    public void restoreSettings() {
        if (doctorDatabase.getBoolean("COLUMN_ENABLE_FAST_CHARGE")) {
            smartChargeSwitch.setCheckedNoEvent(true);
            updateFastChargeState(true);
        } else {
            smartChargeSwitch.setCheckedNoEvent(false);
            updateFastChargeState(false);
        }

        wifiSwitch.setCheckedNoEvent(doctorDatabase.getBoolean("COLUMN_FAST_CHARGE_SETTING_WIFI"));
        syncSwitch.setCheckedNoEvent(doctorDatabase.getBoolean("COLUMN_FAST_CHARGE_SETTING_SYNC"));
        bluetoothSwitch.setCheckedNoEvent(doctorDatabase.getBoolean("COLUMN_FAST_CHARGE_SETTING_BLUETOOTH"));

        // The brightness key is read both as a boolean and as an int. When the boolean is true the
        // level becomes 1000 (automatic).
        boolean autoBrightness = doctorDatabase.getBoolean("COLUMN_FAST_CHARGE_SETTING_BRIGHTNESS");
        if (autoBrightness) brightnessLevel = 1000;
        else brightnessLevel = doctorDatabase.getInt("COLUMN_FAST_CHARGE_SETTING_BRIGHTNESS");
        // setBrightness writes the level back under the same key, so in the automatic case 1000 is
        // stored as the int value.
        setBrightness(brightnessLevel);

        // NEW_VALUE_13 is stored inverted: true means charging history is off
        chargingHistorySwitch.setCheckedNoEvent(!doctorDatabase.getBoolean("NEW_VALUE_13"));

        chargingCompleteSwitch.setCheckedNoEvent(doctorDatabase.getBoolean("COLUMN_BATTERY_FULL_REMIND"));
        // A stored level below 50 is replaced by 100 and saved, which keeps the bar within the 50
        // minimum used by the seek listener.
        int seekBarValue = database.getInt("NEW_VALUE_12");
        if (seekBarValue < 50) {
            database.putInt("NEW_VALUE_12", 100);
            seekBarValue = 100;
        }
        seekBar.setProgress(seekBarValue);
        updateBrightnessText(seekBarValue);
    }

    /**
     * Sets the status label and its color. The four dependent rows are dimmed to 40% opacity when
     * disabled and fully opaque when enabled. Only their look changes; their clicks are blocked
     * separately by the master-switch check in each handler.
     */
    public void updateFastChargeState(boolean isEnabled) {
        if (isEnabled) {
            enableFastChargeText.setText(R.string.pc_enable);
            enableFastChargeText.setTextColor(getResources().getColor(R.color.color_very_peri_06));
            wifiLayout.setAlpha(1f);
            syncLayout.setAlpha(1f);
            bluetoothLayout.setAlpha(1f);
            brightnessLayout.setAlpha(1f);
        } else {
            enableFastChargeText.setText(R.string.pc_disable);
            enableFastChargeText.setTextColor(getResources().getColor(R.color.color_icon_notification));
            wifiLayout.setAlpha(0.4f);
            syncLayout.setAlpha(0.4f);
            bluetoothLayout.setAlpha(0.4f);
            brightnessLayout.setAlpha(0.4f);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The exit transition is applied after the activity finishes, replacing the default
        // animation.
        overridePendingTransition(R.anim.slide_out_left, R.anim.anim_fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, which looks up its views by id.
        setContentView(R.layout.activity_setting_charger);

        doctorDatabase = new BatteryDoctorDatabase(getApplicationContext());
        database = new BatteryDatabase(getApplicationContext());
        // The databases and dialog manager are created before initViews, because the listeners it
        // attaches use them.
        dialog = new DialogManager(this);

        initViews();
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // Bundle.getInt returns 0 when the key is absent, so any extras bundle without this
            // key highlights the smart-charging row.
            highlightTarget = bundle.getInt("EXTRA_SETTING_HIGHLIGHT");
            scheduleHighlight();
        }

        applyTextFonts();
        applyWindowColors();
        setupSwitchListeners();
        // Runs last, after the views and listeners exist, so the stored values overwrite the
        // layout defaults.
        restoreSettings();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


}
