/*
 * Screen for creating a new battery-saver schedule or editing an existing one, with every schedule
 * kept as a single serialized string setting in BatteryDoctorDatabase. onCreate parses that string
 * into `list`; when the launching intent asks for edit mode, it copies the entry at index
 * "modeEdit" into the time and mode fields before the views are built. The number pickers and the
 * mode-picker dialog (answering through setScheduleMode) change those fields. Done and Delete then
 * call saveSchedules, which rewrites the whole string and finishes with RESULT_OK. Mask overlays
 * around each picker fade out while the user interacts and fade back in two seconds after the last
 * touch, and a native ad loads once the AppLovin SDK is ready.
 */
package bralarix.cleanmaster.batterysaver.batterydoctor.powersaver;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.shawnlin.numberpicker.NumberPicker;

import app.dialog.AppUtils;
import app.dialog.DialogManager;
import app.dialog.FontManager;

import bralarix.cleanmaster.batterysaver.batterydoctor.R;
import bralarix.cleanmaster.batterysaver.batterydoctor.ads.NativeAdView;
import bralarix.cleanmaster.batterysaver.batterydoctor.ads.AdConfig;
import bralarix.cleanmaster.batterysaver.batterydoctor.ads.billing.BillingDataSource;

import java.util.ArrayList;

import app.db.BatteryDoctorDatabase;

import app.model.ScheduleEntry;

public class ActivityNewSchedule extends AppCompatActivity  {
    private TextView bd_switch_mode;
    private TextView bd_recovery_mode;
    private BatteryDoctorDatabase prefs;
    /**
     * Every stored schedule, in saved order; positions in this list are the indices the "modeEdit"
     * extra and `mode` refer to.
     */
    public ArrayList<ScheduleEntry> list = new ArrayList<>();
    private FontManager fontManager;
    private final String logTag = "BD_NewSchedule";
    private AdConfig adConfig;
    private NativeAdView nativeAdView;
    /**
     * Mode ids for the switch and recovery choices of a new entry; edit mode overwrites them from
     * the stored entry, and the dialog overwrites them through setScheduleMode.
     */
    private int switchmode = 1;
    private int recoverymode = 2;
    private FrameLayout startMask1;
    private FrameLayout startMask2;
    private FrameLayout endMask1;
    private FrameLayout endMask2;

    /**
     * List index of the entry being edited; it is only meaningful when `isEdit` is true.
     */
    private int mode = 0;
    /**
     * Default picker positions for a new schedule, 8:00 to 16:30; the picker listeners update
     * these fields directly with the selected index.
     */
    private int start_hour = 8;
    private int start_minute = 0;
    private int end_hour = 16;
    private int end_minute = 30;
    /**
     * Tells setScheduleMode which field the dialog result belongs to; the click handler sets it
     * just before opening the dialog.
     */
    private boolean m_editSwitchMode = true;
    /**
     * Only edit mode assigns this from the stored entry, so a newly created schedule is saved with
     * `enable` false.
     */
    private boolean enable = false;
    private boolean isEdit = false;
    /**
     * Set only by Delete in edit mode; saveSchedules then leaves index `mode` out of the
     * serialized string.
     */
    private boolean removeAlarm = false;

    private final AppLovinSdk.SdkInitializationListener sdkInitListener =
            this::onSdkInitialized;

    /**
     * Loads the ad right away if the SDK is already initialized; otherwise it starts
     * initialization, and `sdkInitListener` loads the ad on completion. If either step throws, the
     * load is still attempted, so the ad does not depend on initialization succeeding.
     */
    private void initSdk() {
        try {
            if (AppLovinSdk.getInstance(this).isInitialized()) {
                Log.i(logTag, "MAXSdk isSdkInitialized");
                loadNativeAd();
                return;
            } else {
                Log.i(logTag, "MAXSdk initMAXSdk Start");
                AppLovinSdk.getInstance(this).setMediationProvider("max");
                AppLovinSdk.initializeSdk(this, sdkInitListener);
            }

        } catch (Exception ex) {
            Log.i(logTag, "MAXSdk initMAXSdk Exception = " + ex.getLocalizedMessage());
            loadNativeAd();
        }
    }

    /**
     * Each start-picker event cancels any pending re-show, fades the start masks out, and posts a
     * new re-show, so the masks come back two seconds after the last change rather than after the
     * first.
     */
    private void onStartHourChanged(NumberPicker numberPicker, int old, int index) {
        start_hour = index;
        cancelStartMaskHide();
        hideStartMasks();
        scheduleStartMaskHide();
    }

    private void onStartMinuteChanged(NumberPicker numberPicker, int old, int index) {
        start_minute = index;
        cancelStartMaskHide();
        hideStartMasks();
        scheduleStartMaskHide();
    }

    private void onStartHourClick(View view) {
        cancelStartMaskHide();
        hideStartMasks();
        scheduleStartMaskHide();
    }

    private void onStartMinuteClick(View view) {
        cancelStartMaskHide();
        hideStartMasks();
        scheduleStartMaskHide();
    }

    /**
     * Same cancel, hide and reschedule sequence as the start pickers, applied to the end masks and
     * end time fields.
     */
    private void onEndHourChanged(NumberPicker numberPicker, int old, int index) {
        end_hour = index;
        cancelEndMaskHide();
        hideEndMasks();
        scheduleEndMaskHide();
    }

    private void onEndMinuteChanged(NumberPicker numberPicker, int old, int index) {
        end_minute = index;
        cancelEndMaskHide();
        hideEndMasks();
        scheduleEndMaskHide();
    }

    private void onEndHourClick(View view) {
        cancelEndMaskHide();
        hideEndMasks();
        scheduleEndMaskHide();
    }

    private void onEndMinuteClick(View view) {
        cancelEndMaskHide();
        hideEndMasks();
        scheduleEndMaskHide();
    }

    private void onSdkInitialized(AppLovinSdkConfiguration config) {
        Log.i(logTag, "MAXSdk initMAXSdk Done");
        loadNativeAd();
    }


    /**
     * The visibility check keeps repeated calls from restarting the fade on masks that are already
     * shown; one Animation instance drives both masks so they fade in together.
     */
    private void showEndMasks() {
        if (endMask1.getVisibility() != View.VISIBLE) {
            Animation animEnter = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.anim_fade_in_300);
            endMask1.setVisibility(View.VISIBLE);
            endMask1.startAnimation(animEnter);
            endMask2.setVisibility(View.VISIBLE);
            endMask2.startAnimation(animEnter);
        }
    }

    private void showStartMasks() {
        if (startMask1.getVisibility() != View.VISIBLE) {
            Animation animEnter = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.anim_fade_in_300);
            startMask1.setVisibility(View.VISIBLE);
            startMask1.startAnimation(animEnter);
            startMask2.setVisibility(View.VISIBLE);
            startMask2.startAnimation(animEnter);
        }
    }

    /**
     * Handlers created without a Looper bind to the thread that builds the activity, so the
     * delayed mask tasks run on the UI thread where view changes are allowed.
     */
    private final Handler startMaskHandler = new Handler();
    private Runnable showStartMaskTask;

    private final Handler endMaskHandler = new Handler();
    private Runnable showEndMaskTask;

    /**
     * Despite its name, this posts a task that shows the masks again after 2000 ms; the task is
     * kept in a field so cancelEndMaskHide can remove it if the user touches a picker again first.
     */
    private void scheduleEndMaskHide() {
        showEndMaskTask = () -> showEndMasks();
        endMaskHandler.postDelayed(showEndMaskTask, 2000);
    }


    private void scheduleStartMaskHide() {
        showStartMaskTask = () -> showStartMasks();
        startMaskHandler.postDelayed(showStartMaskTask, 2000);
    }

    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Delete saves only in edit mode; when creating, it just leaves without writing, which
            // discards the new entry. Done always saves before leaving.
            switch (v.getId()) {
                case R.id.btn_back:
                    onBackPressed();
                    break;
                case R.id.btn_delete:
                    if (isEdit) {
                        removeAlarm = true;
                        saveSchedules();
                    }
                    onBackPressed();
                    break;
                case R.id.btn_done:
                    saveSchedules();
                    onBackPressed();
                    break;
                case R.id.btn_saver_mode:
                    // Opens the saving-plan screen; this screen stays on the back stack underneath
                    // it.
                    Intent intent = new Intent(ActivityNewSchedule.this, ActivitySavingPlan.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
                    break;
                // The dialog is opened with the current selection, and its result comes back
                // through `setScheduleMode`.
                case R.id.ll_on_time_switch:
                    m_editSwitchMode = true;
                    new DialogManager(ActivityNewSchedule.this).showSaveModePickerWithSelection(prefs, switchmode);
                    break;
                case R.id.ll_on_time_recovery:
                    m_editSwitchMode = false;
                    new DialogManager(ActivityNewSchedule.this).showSaveModePickerWithSelection(prefs, recoverymode);
                    break;
            }
        }
    };


    /**
     * In edit mode the fields overwrite the entry at `mode` in place; otherwise a new entry is
     * appended, so it lands at index list.size() before the call. The list is then serialized in
     * full and replaces the stored setting.
     */
    private void saveSchedules() {
        if (isEdit) {
            list.get(mode).setEnabled(enable);
            list.get(mode).setStartHour(String.valueOf(start_hour));
            list.get(mode).setStartMinute(String.valueOf(start_minute));
            list.get(mode).setEndHour(String.valueOf(end_hour));
            list.get(mode).setEndMinute(String.valueOf(end_minute));
            list.get(mode).setSwitchMode(String.valueOf(switchmode));
            list.get(mode).setRecoveryMode(String.valueOf(recoverymode));
        } else {
            if (removeAlarm) list.remove(mode);
            else list.add(new ScheduleEntry(String.valueOf(enable), String.valueOf(start_hour), String.valueOf(start_minute), String.valueOf(end_hour), String.valueOf(end_minute), String.valueOf(switchmode), String.valueOf(recoverymode)));
        }
        // Each schedule is stored as enabled_startHour_startMinute_endHour_endMinute_switchMode_recoveryMode, entries separated by '@'
        StringBuilder strBuilder = new StringBuilder();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                // A delete in edit mode skips index `mode` here instead of removing it from the
                // list: with three entries and mode 1, only entries 0 and 2 are written.
                if (!removeAlarm || mode != i) {
                    strBuilder.append(list.get(i).isEnabled());
                    strBuilder.append("_");
                    strBuilder.append(list.get(i).getStartHour());
                    strBuilder.append("_");
                    strBuilder.append(list.get(i).getStartMinute());
                    strBuilder.append("_");
                    strBuilder.append(list.get(i).getEndHour());
                    strBuilder.append("_");
                    strBuilder.append(list.get(i).getEndMinute());
                    strBuilder.append("_");
                    strBuilder.append(list.get(i).getSwitchMode());
                    strBuilder.append("_");
                    strBuilder.append(list.get(i).getRecoveryMode());
                    strBuilder.append("@");
                }
            }
        }

        // When every entry was skipped, for example after deleting the only schedule, a single
        // disabled default entry in the same format is stored so the setting is never written
        // empty.
        if (strBuilder.length() > 0) {
            prefs.updateStringSetting("COLUMN_SCHEDULE_LIST", strBuilder.toString());
        } else {
            prefs.updateStringSetting("COLUMN_SCHEDULE_LIST", "false_00_00_08_00_2_1@");
        }
    }

    /**
     * Parses the format written by saveSchedules. The trailing '@' produces no empty final piece,
     * because String.split drops trailing empty strings, and each piece splits on '_' into the
     * seven fields in their stored order.
     */
    private void loadSchedules() {
        if (list != null) list.clear();
        String stringselect = prefs.getString("COLUMN_SCHEDULE_LIST");
        String[] modeLists = stringselect.split("@");

        for (String modelist : modeLists) {
            String[] mmode = modelist.split("_");
            list.add(new ScheduleEntry(mmode[0], mmode[1], mmode[2], mmode[3], mmode[4], mmode[5], mmode[6]));
        }
    }


    /**
     * Runs only when the masks are showing, so repeated picker events do not replay the fade-out;
     * INVISIBLE keeps the masks' layout space, and the pickers do not shift.
     */
    private void hideEndMasks() {
        if (endMask1.getVisibility() == View.VISIBLE) {
            Animation animExit = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.anim_fade_out_300);
            endMask1.setVisibility(View.INVISIBLE);
            endMask1.startAnimation(animExit);
            endMask2.setVisibility(View.INVISIBLE);
            endMask2.startAnimation(animExit);
        }
    }

    private void hideStartMasks() {
        if (startMask1.getVisibility() == View.VISIBLE) {
            Animation animExit = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.anim_fade_out_300);
            startMask1.setVisibility(View.INVISIBLE);
            startMask1.startAnimation(animExit);
            startMask2.setVisibility(View.INVISIBLE);
            startMask2.startAnimation(animExit);
        }
    }

    public void applyFonts() {

        TextView tv_title_name = findViewById(R.id.title_name);
        fontManager.applyProductSansBold(tv_title_name);


        TextView tv_start_time = findViewById(R.id.tv_start_time);
        fontManager.applyProductSansRegular(tv_start_time);

        TextView tv_time_start_divider = findViewById(R.id.tv_time_start_divider);
        fontManager.applyProductSansRegular(tv_time_start_divider);

        TextView tv_time_divider = findViewById(R.id.tv_time_end_divider);
        fontManager.applyProductSansRegular(tv_time_divider);

        TextView tv_end_time = findViewById(R.id.tv_end_time);
        fontManager.applyProductSansRegular(tv_end_time);

        TextView tv_on_time_switch_title = findViewById(R.id.tv_on_time_switch_title);
        fontManager.applyProductSansRegular(tv_on_time_switch_title);


        TextView tv_on_time_switch_content = findViewById(R.id.tv_on_time_switch_content);
        fontManager.applyProductSansRegular(tv_on_time_switch_content);

        TextView tv_on_time_recovery_title = findViewById(R.id.tv_on_time_recovery_title);
        fontManager.applyProductSansRegular(tv_on_time_recovery_title);

        TextView tv_on_time_recovery_content = findViewById(R.id.tv_on_time_recovery_content);
        fontManager.applyProductSansRegular(tv_on_time_recovery_content);


        TextView tv_delete = findViewById(R.id.tv_delete);
        fontManager.applyProductSansBold(tv_delete);

        TextView tv_done = findViewById(R.id.tv_done);
        fontManager.applyProductSansBold(tv_done);

        TextView tv_battery_saver_mode = findViewById(R.id.tv_battery_saver_mode);
        fontManager.applyProductSansRegular(tv_battery_saver_mode);
    }

    /**
     * Must run after the edit-mode fields are loaded, because the pickers are set to those values
     * here. It also assigns the mask and label views that the mask helpers and updateModeLabels
     * use later.
     */
    public void initViews() {
        FrameLayout btnBack = findViewById(R.id.btn_back);
        FrameLayout btnDone = findViewById(R.id.btn_done);
        FrameLayout btnDelete = findViewById(R.id.btn_delete);
        btnBack.setOnClickListener(mClickListener);
        btnDelete.setOnClickListener(mClickListener);
        btnDone.setOnClickListener(mClickListener);
        LinearLayout ll_on_time_switch = findViewById(R.id.ll_on_time_switch);
        LinearLayout ll_on_time_recovery = findViewById(R.id.ll_on_time_recovery);
        bd_switch_mode = findViewById(R.id.tv_on_time_switch_content);
        bd_recovery_mode = findViewById(R.id.tv_on_time_recovery_content);

        ll_on_time_switch.setOnClickListener(mClickListener);
        ll_on_time_recovery.setOnClickListener(mClickListener);

        RelativeLayout btnSaver = findViewById(R.id.btn_saver_mode);
        btnSaver.setOnClickListener(mClickListener);

        // Edit mode relabels the title and the Delete button; create mode keeps the layout's
        // default text.
        if (isEdit) {
            TextView titleText = findViewById(R.id.title_name);
            titleText.setText(R.string.bd_edit_alarm);

            TextView txtDelete = findViewById(R.id.tv_delete);
            txtDelete.setText(R.string.btn_delete);
        }

        NumberPicker start_hour_picker = findViewById(R.id.time_start_hour_picker);
        NumberPicker start_minute_picker = findViewById(R.id.time_start_minute_picker);
        startMask1 = findViewById(R.id.view_start_picker_mask_top);
        startMask2 = findViewById(R.id.view_start_picker_mask_bottom);
        // Listeners are attached before setValue, so if the picker reports these programmatic
        // changes, they only write back the same values and cycle the masks.
        start_hour_picker.setOnValueChangedListener(this::onStartHourChanged);
        start_minute_picker.setOnValueChangedListener(this::onStartMinuteChanged);
        start_hour_picker.setValue(start_hour);
        start_minute_picker.setValue(start_minute);
        start_hour_picker.setTypeface(fontManager.getProductSansRegular());
        start_minute_picker.setTypeface(fontManager.getProductSansRegular());
        start_hour_picker.setOnClickListener(this::onStartHourClick);
        start_minute_picker.setOnClickListener(this::onStartMinuteClick);


        NumberPicker end_hour_picker = findViewById(R.id.time_end_hour_picker);
        NumberPicker end_minute_picker = findViewById(R.id.time_end_minute_picker);

        endMask1 = findViewById(R.id.view_end_picker_mask_top);
        endMask2 = findViewById(R.id.view_end_picker_mask_bottom);
        end_hour_picker.setOnValueChangedListener(this::onEndHourChanged);
        end_minute_picker.setOnValueChangedListener(this::onEndMinuteChanged);
        end_hour_picker.setValue(end_hour);
        end_minute_picker.setValue(end_minute);
        end_hour_picker.setTypeface(fontManager.getProductSansRegular());
        end_minute_picker.setTypeface(fontManager.getProductSansRegular());
        end_hour_picker.setOnClickListener(this::onEndHourClick);
        end_minute_picker.setOnClickListener(this::onEndMinuteClick);
    }

    /**
     * Receives the dialog's chosen mode id and stores it in the switch or recovery field,
     * depending on which row opened the dialog.
     */
    public void setScheduleMode(int mode) {
        if (m_editSwitchMode) {
            switchmode = mode;
            updateModeLabels();
        } else {
            recoverymode = mode;
            updateModeLabels();
        }
    }

    /**
     * The navigation bar color is applied only on API 21 and above, the level where
     * Window.setNavigationBarColor exists.
     */
    public void applyStatusBarColors() {
        View statusBar = findViewById(R.id.status_bar_background);
        int startColor = getResources().getColor(R.color.color_very_peri);
        AppUtils.applyStatusBarColor(getWindow(), getApplicationContext(), statusBar, startColor);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int resColor = getResources().getColor(R.color.color_very_peri_01);
            this.getWindow().setNavigationBarColor(resColor);
        }

        ImageView img_back = findViewById(R.id.img_back);
        int resColor = getResources().getColor(R.color.color_white);
        img_back.setColorFilter(resColor);
    }

    /**
     * Returns early once an ad view has been set, so the SDK callback and the direct path in
     * initSdk cannot load twice. It also returns when the premium check says ads should not show.
     */
    public void loadNativeAd() {
        if (nativeAdView != null || !BillingDataSource.PremiumChecker.shouldShowAds(this.getApplicationContext()))
            return;
        nativeAdView = findViewById(R.id.card_native_ad);

        try {
            nativeAdView.loadAd(logTag, adConfig, false, true);
        } catch (Exception e) {
            Log.i(logTag, "Exception = " + e.getMessage());
        }
    }

    /**
     * Looks up each saved mode by its id and maps the three built-in English mode names to
     * localized string resources; any other name is shown as stored. Any exception is only
     * printed, and the labels keep their previous text.
     */
    public void updateModeLabels() {
        try {
            String modeName = prefs.getSaveMode(String.valueOf(switchmode)).getName();
            switch (modeName) {
                case "Normal Mode":
                    bd_switch_mode.setText(R.string.battery_mode_high_performance);
                    break;
                case "Sleep Mode":
                    bd_switch_mode.setText(R.string.battery_mode_mid);
                    break;
                case "Extra Mode":
                    bd_switch_mode.setText(R.string.battery_mode_max);
                    break;
                default:
                    bd_switch_mode.setText(modeName);
                    break;
            }
            modeName = prefs.getSaveMode(String.valueOf(recoverymode)).getName();
            switch (modeName) {
                case "Normal Mode":
                    bd_recovery_mode.setText(R.string.battery_mode_high_performance);
                    break;
                case "Sleep Mode":
                    bd_recovery_mode.setText(R.string.battery_mode_mid);
                    break;
                case "Extra Mode":
                    bd_recovery_mode.setText(R.string.battery_mode_max);
                    break;
                default:
                    bd_recovery_mode.setText(modeName);
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Every exit, including Back, Done and Delete, reports RESULT_OK with an empty intent, so the
     * caller cannot tell from the result whether anything was saved.
     */
    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        setResult(Activity.RESULT_OK, returnIntent);
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_out_left, R.anim.anim_fade_out);
    }

    /**
     * Order matters here. The database and font manager are created before anything uses them, and
     * schedules load before the extras are read, because edit mode indexes into `list`. initViews
     * runs before updateModeLabels because the label views are assigned there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_schedule);
        prefs = new BatteryDoctorDatabase(getApplicationContext());
        fontManager = new FontManager(this.getApplicationContext());
        adConfig = new AdConfig(this);
        loadSchedules();
        Bundle b1 = getIntent().getExtras();

        // With no extras, `isEdit` stays false, so the b1.getInt call below is never reached with
        // a null bundle.
        if (b1 != null) {
            isEdit = b1.getBoolean("isEdit", false);
        }
        if (isEdit) {
            mode = b1.getInt("modeEdit", 0);
            enable = list.get(mode).isEnabled();
            start_hour = list.get(mode).getStartHour();
            start_minute = list.get(mode).getStartMinute();
            end_hour = list.get(mode).getEndHour();
            end_minute = list.get(mode).getEndMinute();
            switchmode = list.get(mode).getSwitchMode();
            recoverymode = list.get(mode).getRecoveryMode();
        }

        initSdk();

        initViews();

        applyFonts();

        applyStatusBarColors();

        updateModeLabels();
    }

    /**
     * Closes the database and releases the native ad view. Clearing `nativeAdView` also reopens
     * the single-load guard in loadNativeAd.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (prefs != null) {
            prefs.close();
            prefs = null;
        }
        if (nativeAdView != null) {
            nativeAdView.destroy();
        }
        nativeAdView = null;
        Runtime.getRuntime().gc();
    }

    /**
     * Removes only the task most recently posted; the null check covers calls made before any
     * re-show has been scheduled.
     */
    public void cancelEndMaskHide() {
        if (endMaskHandler != null && showEndMaskTask != null) {
            endMaskHandler.removeCallbacks(showEndMaskTask);
        }
    }

    public void cancelStartMaskHide() {
        if (startMaskHandler != null && showStartMaskTask != null) {
            startMaskHandler.removeCallbacks(showStartMaskTask);
        }
    }
}
