/*
 * Provides the screen for creating or editing a power-saving plan made of Wi-Fi, Bluetooth, mobile
 * data, sync and haptic switches, plus a sound state, a brightness and a screen timeout. The
 * brightness, screenTimeout and soundMode fields hold the current choices between taps. Row taps
 * flip switches or cycle the sound state, and the public setBrightness and setScreenTimeout
 * setters update the stored values and their labels. Pressing done encodes every choice as text
 * into one PowerMode and waits for the database write. It then finishes with a result intent: code
 * 1 after an edit, 2 after a new plan, and 3 when delete is pressed in edit mode. onCreate enters
 * edit mode when the launching intent carries extras, and fills the form from the EDIT_MODE plan.
 */
package bralarix.cleanmaster.batterysaver.batterydoctor.powersaver;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.kyleduo.switchbutton.SwitchButton;
import com.rey.material.widget.RelativeLayout;

import app.db.BatteryDoctorDatabase;
import app.dialog.DialogManager;
import app.dialog.AppUtils;
import app.dialog.FontManager;

import bralarix.cleanmaster.batterysaver.batterydoctor.R;

import java.util.Locale;

import toast.ToastBuilder;
import toast.Toaster;

import app.model.PowerMode;

public class ActivityNewSavingPlan extends AppCompatActivity {
    /**
     * Taken from EDIT_MODE_POSITION in edit mode and sent back unchanged as RESULT_MODE_POSITION
     * after a save or delete; it stays 0 when creating a plan.
     */
    private int editPosition;
    private EditText nameInput;
    private SwitchButton wifiSwitch;
    private SwitchButton bluetoothSwitch;
    private SwitchButton dataSwitch;
    private SwitchButton syncSwitch;
    private SwitchButton feedbackSwitch;
    private ImageView soundIcon;
    private BatteryDoctorDatabase database;
    /**
     * One instance is reused for every save; each press of done overwrites its fields before it
     * goes to the database.
     */
    private final PowerMode draftMode = new PowerMode();
    private TextView brightnessText;
    private TextView timeoutText;
    /**
     * Holds a percentage, or 1000 for automatic brightness; it changes only in onCreate and
     * setBrightness.
     */
    private int brightness = 50;
    private InputMethodManager inputMethodManager;
    /**
     * Timeout code from 1 to 7, mapped to 15s, 30s, 1m, 2m, 5m, 10m and 30m in setTimeoutValue,
     * setScreenTimeout and the save step.
     */
    private int screenTimeout = 1;
    private PowerMode currentMode;
    private boolean editMode = false;
    /**
     * Sound code: 0 is silent, 1 is vibration and 2 is sound, the same codes stored in the plan
     * and parsed back in onCreate.
     */
    private int soundMode = 2;
    /**
     * One listener serves every button and row bound in bindViews and dispatches on the view id;
     * it builds a fresh DialogManager on each click, even when no dialog is shown.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DialogManager dialogManager = new DialogManager(ActivityNewSavingPlan.this);
            int id = view.getId();
            // Back, delete and done are tested first, and every other id falls through to the row
            // switch below.
            if (id != R.id.btn_back) {
                if (id != R.id.btn_delete) {
                    if (id != R.id.btn_done) {
                        switch (id) {
                            case R.id.fl_bluetooth:
                                // A row tap flips its switch with setCheckedNoEvent, so the
                                // switch's own change listener does not fire.
                                bluetoothSwitch.setCheckedNoEvent(!bluetoothSwitch.isChecked());
                                break;
                            case R.id.fl_brightness:
                                dialogManager.showBrightnessPicker(brightness);
                                break;
                            case R.id.fl_haptic:
                                feedbackSwitch.setCheckedNoEvent(!feedbackSwitch.isChecked());
                                break;
                            case R.id.fl_mobile_data:
                                dataSwitch.setCheckedNoEvent(!dataSwitch.isChecked());
                                break;
                            case R.id.fl_screen_time_out:
                                dialogManager.showTimeoutPicker(screenTimeout);
                                break;
                            case R.id.fl_sound:
                                // Cycles sound -> vibration -> silent -> sound
                                int soundState = soundMode;
                                // Code trace: 2 becomes 1 (vibration icon), 1 becomes 0 (silent
                                // icon, grey tint), 0 becomes 2 (volume icon). Any other value
                                // leaves soundMode and the icon unchanged.
                                if (soundState != 0) {
                                    if (soundState != 1) {
                                        if (soundState != 2) {
                                            break;
                                        }
                                        soundMode = 1;
                                        soundIcon.setImageResource(R.drawable.ic_vibration);
                                        soundIcon.setColorFilter(getResources().getColor(R.color.color_very_peri));
                                        break;
                                    }
                                    soundMode = 0;
                                    soundIcon.setImageResource(R.drawable.ic_silent);
                                    soundIcon.setColorFilter(getResources().getColor(R.color.color_icon_notification));
                                    break;
                                }
                                soundMode = 2;
                                soundIcon.setImageResource(R.drawable.ic_volume_on);
                                soundIcon.setColorFilter(getResources().getColor(R.color.color_very_peri));
                                break;
                            case R.id.fl_sync:
                                syncSwitch.setCheckedNoEvent(!syncSwitch.isChecked());
                                break;
                            case R.id.fl_wifi:
                                wifiSwitch.setCheckedNoEvent(!wifiSwitch.isChecked());
                                break;
                        }
                    } else if (nameInput.getText().toString().isEmpty()) {
                        Toaster.show(ToastBuilder.create(ActivityNewSavingPlan.this)
                                .setMessage(R.string.du_fill_in_mode_name)
                                .setButtonText(R.string.bd_close)
                                .setTypeface(FontManager.loadProductSansRegular(getApplicationContext()))
                                .setBackgroundColor(Color.parseColor("#FF8A80"))
                                .setDuration(ToastBuilder.Duration.LENGTH_SHORT));
                    } else {
                        // Each switch is stored as "1" or "0", and onCreate compares against "1"
                        // when reloading.
                        if (wifiSwitch.isChecked()) {
                            draftMode.setWifi("1");
                        } else {
                            draftMode.setWifi("0");
                        }
                        if (bluetoothSwitch.isChecked()) {
                            draftMode.setBluetooth("1");
                        } else {
                            draftMode.setBluetooth("0");
                        }
                        if (dataSwitch.isChecked()) {
                            draftMode.setMobileData("1");
                        } else {
                            draftMode.setMobileData("0");
                        }
                        if (syncSwitch.isChecked()) {
                            draftMode.setSync("1");
                        } else {
                            draftMode.setSync("0");
                        }
                        if (feedbackSwitch.isChecked()) {
                            draftMode.setHaptic("1");
                        } else {
                            draftMode.setHaptic("0");
                        }
                        // Stored as a decimal string such as "1", which onCreate reads back with
                        // Integer.parseInt.
                        draftMode.setSound(soundMode + "");
                        // 1000 stands for automatic brightness
                        if (brightness == 1000) {
                            draftMode.setBrightness("1000");
                        } else {
                            // For example, 75 is saved as "75%", and onCreate splits on "%" to
                            // recover 75; the auto value is kept as the bare text "1000".
                            draftMode.setBrightness(brightness + "%");
                        }
                        // Only codes 1 to 7 set a timeout, so any other code leaves the timeout
                        // unset by this pass.
                        if (screenTimeout == 1) {
                            draftMode.setScreenTimeout("15s");
                        }
                        if (screenTimeout == 2) {
                            draftMode.setScreenTimeout("30s");
                        }
                        if (screenTimeout == 3) {
                            draftMode.setScreenTimeout("1m");
                        }
                        if (screenTimeout == 4) {
                            draftMode.setScreenTimeout("2m");
                        }
                        if (screenTimeout == 5) {
                            draftMode.setScreenTimeout("5m");
                        }
                        if (screenTimeout == 6) {
                            draftMode.setScreenTimeout("10m");
                        }
                        if (screenTimeout == 7) {
                            draftMode.setScreenTimeout("30m");
                        }
                        draftMode.setName(nameInput.getText().toString());
                        Intent intent = new Intent();
                        AsyncTask<Void, Void, Void> save;
                        // Editing passes true with the id of the plan loaded in onCreate and
                        // returns code 1 with its position; a new plan passes false and 0 and
                        // returns code 2.
                        if (editMode) {
                            save = database.saveSaveMode(draftMode, true, currentMode.getId());
                            intent.putExtra("RESULT_MODE", 1);
                            intent.putExtra("RESULT_MODE_POSITION", editPosition);
                        } else {
                            save = database.saveSaveMode(draftMode, false, 0);
                            intent.putExtra("RESULT_MODE", 2);
                        }
                        // The caller re-reads the plans as soon as this screen returns, so the
                        // background write is waited for first.
                        try {
                            // get() blocks the UI thread until the write finishes. A failure is
                            // only printed, and the screen still returns its result.
                            save.get();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // -1 is the value of Activity.RESULT_OK.
                        setResult(-1, intent);
                        onBackPressed();
                    }
                } else {
                    // In edit mode, delete only reports code 3 and the position; nothing is
                    // removed from the database here. In create mode the button is labelled
                    // cancel, sets no result, and just closes the screen.
                    if (editMode) {
                        Intent intent = new Intent();
                        intent.putExtra("RESULT_MODE", 3);
                        intent.putExtra("RESULT_MODE_POSITION", editPosition);
                        setResult(-1, intent);
                    }
                    onBackPressed();
                }
            } else {
                onBackPressed();
            }
        }
    };

    /**
     * Must run after bindViews, because brightnessText and timeoutText are assigned there and
     * would still be null before.
     */
    private void applyFonts() {
        FontManager fontManager = new FontManager(getApplicationContext());
        fontManager.applyProductSansBold((TextView) findViewById(R.id.tv_title));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_mode_name));
        fontManager.applyProductSansBold(brightnessText);
        fontManager.applyProductSansBold(timeoutText);
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.edt_mode_name));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_wifi));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_data));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_bluetooth));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_sync));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_brightness));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_screen_timeout));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_feedback));
        fontManager.applyProductSansRegular((TextView) findViewById(R.id.tv_sound));
        fontManager.applyProductSansBold((TextView) findViewById(R.id.tv_delete));
        fontManager.applyProductSansBold((TextView) findViewById(R.id.tv_done));
    }

    /**
     * Looks up the buttons and rows, attaches the shared listener, and keeps references to the
     * switches, sound icon, name field and value labels. Wi-Fi starts checked for a new plan, and
     * onCreate overrides it in edit mode.
     */
    private void bindViews() {
        View frameLayout = findViewById(R.id.btn_back);
        View frameLayout2 = findViewById(R.id.btn_done);
        View frameLayout7 = findViewById(R.id.btn_delete);
        RelativeLayout relativeLayout = findViewById(R.id.fl_wifi);
        RelativeLayout relativeLayout2 = findViewById(R.id.fl_mobile_data);
        RelativeLayout relativeLayout3 = findViewById(R.id.fl_bluetooth);
        RelativeLayout relativeLayout4 = findViewById(R.id.fl_sync);
        RelativeLayout relativeLayout5 = findViewById(R.id.fl_brightness);
        RelativeLayout relativeLayout6 = findViewById(R.id.fl_screen_time_out);
        RelativeLayout relativeLayout8 = findViewById(R.id.fl_haptic);
        RelativeLayout relativeLayout9 = findViewById(R.id.fl_sound);
        frameLayout.setOnClickListener(clickListener);
        frameLayout2.setOnClickListener(clickListener);
        frameLayout7.setOnClickListener(clickListener);
        relativeLayout.setOnClickListener(clickListener);
        relativeLayout2.setOnClickListener(clickListener);
        relativeLayout3.setOnClickListener(clickListener);
        relativeLayout4.setOnClickListener(clickListener);
        relativeLayout5.setOnClickListener(clickListener);
        relativeLayout6.setOnClickListener(clickListener);
        relativeLayout8.setOnClickListener(clickListener);
        relativeLayout9.setOnClickListener(clickListener);
        wifiSwitch = findViewById(R.id.switch_enable_wifi);
        bluetoothSwitch = findViewById(R.id.switch_enable_bluetooth);
        dataSwitch = findViewById(R.id.switch_enable_data);
        syncSwitch = findViewById(R.id.switch_enable_sync);
        feedbackSwitch = findViewById(R.id.switch_enable_feedback);
        soundIcon = findViewById(R.id.img_sound_value);
        wifiSwitch.setCheckedNoEvent(true);
        nameInput = findViewById(R.id.edt_mode_name);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden when the screen opens and is requested again only when the name
        // field is tapped.
        inputMethodManager.hideSoftInputFromWindow(nameInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        nameInput.setOnClickListener(this::showKeyboard);
        brightnessText = findViewById(R.id.mode_brightness);
        timeoutText = findViewById(R.id.mode_screen_timeout);
    }

    /**
     * Takes a View so it can serve as the click listener by method reference; the view argument is
     * ignored and the keyboard is always requested for nameInput.
     */
    private void showKeyboard(View view) {
        inputMethodManager.showSoftInput(nameInput, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Tints the status bar area and back icon; the navigation bar colour is set only on API 21 and
     * above, where setNavigationBarColor exists.
     */
    private void applyStatusBar() {
        AppUtils.applyStatusBarColor(getWindow(), getApplicationContext(), findViewById(R.id.status_bar_background), getResources().getColor(R.color.color_very_peri));
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.color_very_peri_01));
        }
        ((ImageView) findViewById(R.id.img_back)).setColorFilter(getResources().getColor(R.color.color_white));
    }

    /**
     * Reverses the save mapping from text to code and label. "15s" and any unknown or unmatched
     * string both fall to code 1.
     */
    public void setTimeoutValue(String timeoutValue) {
        switch (timeoutValue) {
            case "30s":
                screenTimeout = 2;
                timeoutText.setText( R.string.timeout_30s);
                break;
            case "1m":
                screenTimeout = 3;
                timeoutText.setText( R.string.timeout_1m);
                break;
            case "2m":
                screenTimeout = 4;
                timeoutText.setText( R.string.timeout_2m);
                break;
            case "5m":
                screenTimeout = 5;
                timeoutText.setText(R.string.timeout_5m);
                break;
            case "10m":
                screenTimeout = 6;
                timeoutText.setText(R.string.timeout_10m);
                break;
            case "30m":
                screenTimeout = 7;
                timeoutText.setText(R.string.timeout_30m);
                break;
            case "15s":
            default:
                screenTimeout = 1;
                timeoutText.setText(R.string.timeout_15s);
                break;
        }
    }

    /**
     * Also used to close the screen after done, delete and back, so every exit plays the same
     * slide-out and fade animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_out_left, R.anim.anim_fade_out);
    }

    /**
     * setContentView must come before bindViews so the lookups find views, and the database is
     * opened before any done click can use it. Any non-null extras bundle switches on edit mode
     * and expects EDIT_MODE to hold a PowerMode.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_new_saving_plan);
        database = new BatteryDoctorDatabase(this);
        bindViews();
        applyFonts();
        applyStatusBar();
        Bundle bundle2 = getIntent().getExtras();
        if (bundle2 != null) {
            editMode = true;
            editPosition = bundle2.getInt("EDIT_MODE_POSITION");
            currentMode = (PowerMode) bundle2.getSerializable("EDIT_MODE");
            nameInput.setText(currentMode.getName());
            wifiSwitch.setCheckedNoEvent(currentMode.getWifi().equals("1"));
            bluetoothSwitch.setCheckedNoEvent(currentMode.getBluetooth().equals("1"));
            dataSwitch.setCheckedNoEvent(currentMode.getMobileData().equals("1"));
            syncSwitch.setCheckedNoEvent(currentMode.getSync().equals("1"));
            feedbackSwitch.setCheckedNoEvent(currentMode.getHaptic().equals("1"));
            // A stored code other than 0, 1 or 2 is still kept in soundMode, but the icon keeps
            // its layout default.
            int parseInt = Integer.parseInt(currentMode.getSound());
            soundMode = parseInt;
            if (parseInt != 0) {
                if (parseInt != 1) {
                    if (parseInt == 2) {
                        soundIcon.setImageResource(R.drawable.ic_volume_on);
                        soundIcon.setColorFilter(getResources().getColor(R.color.color_very_peri));
                    }
                } else {
                    soundIcon.setImageResource(R.drawable.ic_vibration);
                    soundIcon.setColorFilter(getResources().getColor(R.color.color_very_peri));
                }
            } else {
                soundIcon.setImageResource(R.drawable.ic_silent);
                soundIcon.setColorFilter(getResources().getColor(R.color.color_icon_notification));
            }
            if (currentMode.getBrightness().equals("1000")) {
                brightnessText.setText(R.string.du_auto);
                brightness = 1000;
            } else {
                brightnessText.setText(currentMode.getBrightness());
                // For example, "40%" splits to "40" and parses to 40, while the label shows the
                // stored text unchanged.
                brightness = Integer.parseInt(currentMode.getBrightness().split("%")[0]);
            }
            setTimeoutValue(currentMode.getScreenTimeout());
        }
        // Edit mode labels the button delete and returns early; a new plan labels it cancel and
        // tints the default sound icon.
        if (editMode) {
            ((TextView) findViewById(R.id.tv_delete)).setText(R.string.btn_delete);
            return;
        }
        soundIcon.setColorFilter(getResources().getColor(R.color.color_very_peri));
        ((TextView) findViewById(R.id.tv_delete)).setText(R.string.sm_btn_cancel);
    }

    /**
     * Closes the database opened in onCreate and clears the field, so a repeated call skips the
     * close.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (database != null) {
            database.close();
            database = null;
        }
        Runtime.getRuntime().gc();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Sets the value, then the label: 1000 shows the auto text, and anything else is formatted
     * like the saved form, so 40 shows "40%".
     */
    public void setBrightness(int brightnessValue) {
        brightness = brightnessValue;
        if (brightnessValue == 1000) {
            brightnessText.setText(R.string.du_auto);
        } else {
            brightnessText.setText(String.format(Locale.getDefault(), "%d%%", brightness));
        }
    }

    /**
     * Stores the code as given, even outside 1 to 7, while the label falls back to 15s for such a
     * code; done would then set no timeout.
     */
    public void setScreenTimeout(int timeoutValue) {
        screenTimeout = timeoutValue;
        switch (timeoutValue) {
            case 2:
                timeoutText.setText(R.string.timeout_30s);
                break;
            case 3:
                timeoutText.setText(R.string.timeout_1m);
                break;
            case 4:
                timeoutText.setText( R.string.timeout_2m);
                break;
            case 5:
                timeoutText.setText( R.string.timeout_5m);
                break;
            case 6:
                timeoutText.setText( R.string.timeout_10m);
                break;
            case 7:
                timeoutText.setText(R.string.timeout_30m);
                break;
            default:
                timeoutText.setText(R.string.timeout_15s);
                break;
        }
    }
}
