/*
 * Runs the settings screen. Each tappable row shares one click listener, and the user's choices
 * are saved in BatteryDoctorDatabase under column-name string keys. After toolbar or temperature
 * changes it sends the BATTERY_DOCTOR_TOOLBAR_NOTIFICATION_UPDATE broadcast with a mode extra, so
 * whatever listens can redraw the notification. onCreate must run bindViews before the styling,
 * listener and sync steps, because those use the view fields it assigns. onResume re-reads the
 * stored switch, temperature and language values, so changes made on screens launched from here
 * show up on return; the store is closed in onDestroy.
 */
package bralarix.cleanmaster.batterysaver.batterydoctor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.kyleduo.switchbutton.SwitchButton;
import com.rey.material.widget.RelativeLayout;
import com.safedk.android.utils.Logger;

import app.db.BatteryDoctorDatabase;

import app.dialog.AppUtils;
import app.dialog.FontManager;
import app.dialog.RateDialogManager;

import bralarix.cleanmaster.batterysaver.batterydoctor.R;
import bralarix.cleanmaster.batterysaver.batterydoctor.powersaver.ActivitySettingCharger;

import java.util.Locale;

public class ActivitySettings extends AppCompatActivity {

    /**
     * Created in onCreate and then initialised; it is used by the rate-us row and by
     * onConfigurationChanged, which null-checks it.
     */
    private RateDialogManager adHelper;
    /**
     * Assigned in bindViews, so setupSwitchListener and syncSwitchState only work after bindViews
     * has run.
     */
    private SwitchButton toggleNotification;

    /**
     * These four views are assigned in bindViews and restyled by updateTemperatureUnit to
     * highlight the stored unit.
     */
    private FrameLayout celsiusButton;
    private FrameLayout fahrenheitButton;

    private TextView celsiusText;
    private TextView fahrenheitText;

    /**
     * Opened in onCreate, then closed and set to null in onDestroy; every settings read and write
     * in this class goes through it.
     */
    private BatteryDoctorDatabase settingsStore;


    /**
     * Dispatches on the clicked view's id. Any exception, for example when no installed app can
     * handle the share, browser or mailto intent, is caught and printed, so the screen stays open.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    case R.id.btn_back: {
                        onBackPressed();
                    }
                    break;

                    case R.id.btn_setting_enable_toolbar_notification: {

                        // Tapping the row always stores true rather than toggling, and it does not
                        // touch the switch widget; the switch catches up through syncSwitchState
                        // in onResume when the user comes back.
                        settingsStore.updateBooleanSetting("COLUMN_ENABLE_NOTIFY_TOOLBAR", true);

                        Intent intentUpdate = new Intent();
                        intentUpdate.setAction("BATTERY_DOCTOR_TOOLBAR_NOTIFICATION_UPDATE");
                        // Mode 0 is the same value the switch sends when enabled; mode 1 is sent
                        // only when it is disabled.
                        intentUpdate.putExtra("BATTERY_DOCTOR_TOOLBAR_NOTIFICATION_UPDATE_MODE", 0);
                        sendBroadcast(intentUpdate);

                        Intent myIntent = new Intent(getApplicationContext(), ActivityNotificationToolbar.class);
                        startActivitySafely(ActivitySettings.this, myIntent);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
                    }
                    break;

                    case R.id.btn_setting_temperature: {

                        // The stored flag is read, inverted and written back, and
                        // updateTemperatureUnit then reads it again, so the highlight always
                        // matches what was saved. Example: stored true becomes false, and
                        // Fahrenheit is highlighted.
                        boolean isCelsius = settingsStore.getBoolean("COLUMN_TEMP_UNIT_CELSIUS");
                        isCelsius = !isCelsius;
                        settingsStore.updateBooleanSetting("COLUMN_TEMP_UNIT_CELSIUS", isCelsius);
                        updateTemperatureUnit();


                    }
                    break;

                    case R.id.btn_setting_language: {

                        Intent myIntent = new Intent(getApplicationContext(), ActivityLanguage.class);
                        startActivitySafely(ActivitySettings.this, myIntent);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);

                    }
                    break;

                    case R.id.btn_setting_rate_us: {

                        adHelper.showDialog(true);
                    }
                    break;

                    case R.id.btn_setting_share: {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "I love this app");
                        // The link is built from getPackageName, so it follows the installed
                        // application id.
                        shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
                        startActivitySafely(ActivitySettings.this, shareIntent);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
                    }
                    break;

                    case R.id.btn_setting_more_best_apps: {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID"));
                        startActivitySafely(ActivitySettings.this, browserIntent);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
                    }
                    break;

                    case R.id.btn_setting_feedback: {
                        // ACTION_SENDTO with mailto data limits the handlers to email apps; the
                        // subject comes from a localized string.
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setData(Uri.parse("mailto:feedback@mail.example"));
                        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feed_back_string));
                        startActivitySafely(ActivitySettings.this, intent);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
                    }
                    break;

                    case R.id.btn_setting_charger: {
                        Intent myIntent = new Intent(getApplicationContext(), ActivitySettingCharger.class);
                        startActivitySafely(ActivitySettings.this, myIntent);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
                    }
                    break;


                    case R.id.btn_privacy_policy: {
                        Intent myIntent = new Intent(getApplicationContext(), ActivityPolicy.class);
                        startActivitySafely(ActivitySettings.this, myIntent);
                        overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
                    }
                    break;

                    default:
                        break;
                }
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    };

    /**
     * Called only for changes made by the user, because syncSwitchState sets the switch without
     * firing events. The new state is saved first; enabling also broadcasts mode 0 and opens the
     * toolbar screen, while disabling only broadcasts mode 1.
     */
    private void onToolbarNotificationToggled(CompoundButton buttonView, boolean isChecked) {
        settingsStore.updateBooleanSetting("COLUMN_ENABLE_NOTIFY_TOOLBAR", isChecked);
        if (isChecked) {
            Intent intentUpdate = new Intent();
            intentUpdate.setAction("BATTERY_DOCTOR_TOOLBAR_NOTIFICATION_UPDATE");
            intentUpdate.putExtra("BATTERY_DOCTOR_TOOLBAR_NOTIFICATION_UPDATE_MODE", 0);
            sendBroadcast(intentUpdate);

            Intent myIntent = new Intent(getApplicationContext(), ActivityNotificationToolbar.class);
            startActivitySafely(ActivitySettings.this, myIntent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.anim_fade_out);
        } else {
            Intent intentUpdate = new Intent();
            intentUpdate.setAction("BATTERY_DOCTOR_TOOLBAR_NOTIFICATION_UPDATE");
            intentUpdate.putExtra("BATTERY_DOCTOR_TOOLBAR_NOTIFICATION_UPDATE_MODE", 1);
            sendBroadcast(intentUpdate);
        }
    }

    private void setupSwitchListener() {
        // The method reference wires the switch to onToolbarNotificationToggled; bindViews must
        // already have assigned toggleNotification.
        toggleNotification.setOnCheckedChangeListener(this::onToolbarNotificationToggled);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout must be set before the store is created and before bindViews calls
        // findViewById.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);

        settingsStore = new BatteryDoctorDatabase(this.getApplicationContext());

        bindViews();
        // applyTextStyles uses celsiusText and fahrenheitText, so it has to follow bindViews.
        applyTextStyles();
        applyThemeColors();

        setupSwitchListener();
        // Running after the listener is attached is fine because setCheckedNoEvent does not fire
        // it, so no broadcast or launch happens from this sync.
        syncSwitchState();

        // The rate dialog helper is built last and given the already-open settings store.
        adHelper = new RateDialogManager(this);
        adHelper.initDialog(false, settingsStore, false);
    }

    /**
     * Turns a stored language value into a Locale and reapplies every label. "N/A" falls back to
     * the stored default language. The value is split on a space: "pt BR" gives Locale("pt",
     * "BR"), while "fr" gives Locale("fr").
     */
    public void applyLanguage(String lang) {
        String defaultLang = settingsStore.getString("COLUMN_SETTING_LANGUAGE_DEFAULT");
        String langCompute = lang;

        if (langCompute.equalsIgnoreCase("N/A")) {
            langCompute = defaultLang;
        }

        Locale locale;
        String[] defaults = langCompute.split(" ");

        if (defaults.length > 1) {
            locale = new Locale(defaults[0], defaults[1]);
        } else {
            locale = new Locale(defaults[0]);
        }

        // Sets the process-wide default locale and pushes the new locale into the base context's
        // resources, so later getString and setText(resId) calls resolve in that language.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        // Views inflated earlier keep the text resolved at inflation, so each label is set again
        // after the configuration update.
        TextView titleName = findViewById(R.id.title_name);
        titleName.setText(R.string.pc_menu_setting);
        ((TextView) findViewById(R.id.tv_setting_enable_toolbar_notification)).setText(R.string.pc_notification_toolbar);
        ((TextView) findViewById(R.id.tv_setting_enable_toolbar_notification_content)).setText(R.string.pc_notification_toolbar_tip);

        ((TextView) findViewById(R.id.tv_setting_temperature)).setText(R.string.pc_temp_unit);
        ((TextView) findViewById(R.id.tv_setting_language_name)).setText(R.string.du_setting_language);

        ((TextView) findViewById(R.id.tv_setting_language)).setText(R.string.language_name);

        ((TextView) findViewById(R.id.tv_setting_rate_us)).setText(R.string.pc_grade_dialog_title);
        ((TextView) findViewById(R.id.tv_setting_rate_us_content)).setText(R.string.du_rate_content);

        ((TextView) findViewById(R.id.tv_setting_share)).setText(R.string.pc_share_apk_file);

        ((TextView) findViewById(R.id.tv_setting_more_best_apps)).setText(R.string.new_free_app);
        ((TextView) findViewById(R.id.tv_setting_more_best_apps_content)).setText(R.string.bd_market_search_recommend_more);

        ((TextView) findViewById(R.id.tv_setting_feedback)).setText(R.string.du_feedback);
        ((TextView) findViewById(R.id.tv_setting_charger)).setText(R.string.charging);

        ((TextView) findViewById(R.id.tv_privacy_policy)).setText(R.string.pc_about_privacy);
    }

    /**
     * Title and unit labels get the bold face and the remaining labels the regular face; the view
     * ids are the same ones that applyLanguage relabels.
     */
    public void applyTextStyles() {
        FontManager fontManager = new FontManager(this);

        fontManager.applyProductSansBold(((TextView) findViewById(R.id.title_name)));
        fontManager.applyProductSansBold(celsiusText);
        fontManager.applyProductSansBold(fahrenheitText);

        fontManager.applyProductSansRegular(((TextView) findViewById(R.id.tv_setting_enable_toolbar_notification)));
        fontManager.applyProductSansRegular(((TextView) findViewById(R.id.tv_setting_enable_toolbar_notification_content)));

        fontManager.applyProductSansRegular(((TextView) findViewById(R.id.tv_setting_temperature)));
        fontManager.applyProductSansRegular(((TextView) findViewById(R.id.tv_setting_language_name)));
        fontManager.applyProductSansRegular(((TextView) findViewById(R.id.tv_setting_language)));

        fontManager.applyProductSansRegular(((TextView) findViewById(R.id.tv_setting_rate_us)));
        fontManager.applyProductSansRegular(((TextView) findViewById(R.id.tv_setting_rate_us_content)));

        fontManager.applyProductSansRegular(((TextView) findViewById(R.id.tv_setting_share)));
        fontManager.applyProductSansRegular(((TextView) findViewById(R.id.tv_setting_more_best_apps)));
        fontManager.applyProductSansRegular(((TextView) findViewById(R.id.tv_setting_more_best_apps_content)));

        fontManager.applyProductSansRegular(((TextView) findViewById(R.id.tv_setting_feedback)));
        fontManager.applyProductSansRegular(((TextView) findViewById(R.id.tv_setting_charger)));

        fontManager.applyProductSansRegular(((TextView) findViewById(R.id.tv_privacy_policy)));
    }

    /**
     * Routes the back button and all nine setting rows to the shared listener, whose switch maps
     * each id to an action, then stores the switch and temperature views in fields for later use.
     */
    public void bindViews() {

        ((FrameLayout) findViewById(R.id.btn_back)).setOnClickListener(onClickListener);

        RelativeLayout buttonEnableToolbarNotification = findViewById(R.id.btn_setting_enable_toolbar_notification);
        RelativeLayout buttonSettingTemperature = findViewById(R.id.btn_setting_temperature);
        RelativeLayout buttonSettingLanguage = findViewById(R.id.btn_setting_language);
        RelativeLayout buttonRateUs = findViewById(R.id.btn_setting_rate_us);
        RelativeLayout buttonShare = findViewById(R.id.btn_setting_share);
        RelativeLayout buttonSettingMore = findViewById(R.id.btn_setting_more_best_apps);
        RelativeLayout buttonFeedback = findViewById(R.id.btn_setting_feedback);
        RelativeLayout buttonSettingCharger = findViewById(R.id.btn_setting_charger);
        RelativeLayout buttonPrivacyPolicy = findViewById(R.id.btn_privacy_policy);


        buttonEnableToolbarNotification.setOnClickListener(onClickListener);
        buttonSettingTemperature.setOnClickListener(onClickListener);
        buttonSettingLanguage.setOnClickListener(onClickListener);
        buttonRateUs.setOnClickListener(onClickListener);
        buttonShare.setOnClickListener(onClickListener);
        buttonSettingMore.setOnClickListener(onClickListener);
        buttonFeedback.setOnClickListener(onClickListener);
        buttonSettingCharger.setOnClickListener(onClickListener);
        buttonPrivacyPolicy.setOnClickListener(onClickListener);

        // These fields are read by applyTextStyles, setupSwitchListener, syncSwitchState and
        // updateTemperatureUnit, all of which run after this method.
        toggleNotification = findViewById(R.id.sw_setting_enable_toolbar_notification);
        celsiusText = findViewById(R.id.tv_temperature_unit_c);
        fahrenheitText = findViewById(R.id.tv_temperature_unit_f);
        celsiusButton = findViewById(R.id.view_temperature_unit_c);
        fahrenheitButton = findViewById(R.id.view_temperature_unit_f);
    }

    /**
     * The stored value may be "N/A", which applyLanguage replaces with the stored default
     * language.
     */
    public void refreshLanguage() {
        String loadLang = settingsStore.getString("COLUMN_SETTING_LANGUAGE");
        applyLanguage(loadLang);
    }


    /**
     * Highlights the stored unit by swapping text colours and backgrounds between the Celsius and
     * Fahrenheit views. It ends with a mode 0 broadcast, and because syncSwitchState calls it,
     * that broadcast goes out on every onCreate and onResume as well as on each unit toggle.
     */
    public void updateTemperatureUnit() {
        boolean isCelsius = settingsStore.getBoolean("COLUMN_TEMP_UNIT_CELSIUS");

        if (isCelsius) {
            celsiusText.setTextColor(this.getResources().getColor(R.color.color_white));
            fahrenheitText.setTextColor(this.getResources().getColor(R.color.color_text_item_setting));
            celsiusButton.setBackgroundResource(R.drawable.bg_button_temp_selected);
            fahrenheitButton.setBackgroundResource(R.drawable.bg_btn_transparent);
        } else {
            celsiusText.setTextColor(this.getResources().getColor(R.color.color_text_item_setting));
            fahrenheitText.setTextColor(this.getResources().getColor(R.color.color_white));
            celsiusButton.setBackgroundResource(R.drawable.bg_btn_transparent);
            fahrenheitButton.setBackgroundResource(R.drawable.bg_button_temp_selected);
        }

        // Both views are asked to lay out again after their backgrounds change.
        celsiusButton.requestLayout();
        fahrenheitButton.requestLayout();

        Intent intentUpdate = new Intent();
        intentUpdate.setAction("BATTERY_DOCTOR_TOOLBAR_NOTIFICATION_UPDATE");
        intentUpdate.putExtra("BATTERY_DOCTOR_TOOLBAR_NOTIFICATION_UPDATE_MODE", 0);
        sendBroadcast(intentUpdate);
    }

    /**
     * Colours the status bar area through AppUtils and tints the back arrow white. Also called
     * from onResume, so the colours are reapplied each time the screen returns.
     */
    public void applyThemeColors() {
        Window statusBarWindow = getWindow();
        View statusBarBackground = findViewById(R.id.status_bar_background);
        int statusBarColor = getResources().getColor(R.color.color_very_peri);
        AppUtils.applyStatusBarColor(statusBarWindow, getApplicationContext(), statusBarBackground, statusBarColor);
        // setNavigationBarColor was added in API 21, so older devices skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.color_very_peri_01));
        }
        ((ImageView) findViewById(R.id.img_back)).setColorFilter(this.getResources().getColor(R.color.color_white));
    }

    /**
     * Moves the switch to the stored toolbar flag without firing its listener, then refreshes the
     * temperature highlight.
     */
    public void syncSwitchState() {
        boolean toolbarEnabled = settingsStore.getBoolean("COLUMN_ENABLE_NOTIFY_TOOLBAR");
        toggleNotification.setCheckedNoEvent(toolbarEnabled);
        updateTemperatureUnit();
    }

    @Override
    public void onBackPressed() {
        // An empty RESULT_OK intent is set before super.onBackPressed finishes the activity, so
        // the caller receives the result.
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        super.onBackPressed();
        // The exit animation is set after finishing, so it replaces the default transition for
        // this close.
        overridePendingTransition(R.anim.slide_out_left, R.anim.anim_fade_out);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The rate dialog helper is asked to update its layout parameters after the configuration
        // change.
        if (adHelper != null) {
            adHelper.updateLayoutParams();
        }
    }

    @Override
    public void onDestroy() {

        // The store is closed before super.onDestroy and then set to null, so it is closed only
        // once.
        if (settingsStore != null) {
            settingsStore.close();
            settingsStore = null;
        }

        super.onDestroy();
        // Runtime.gc only asks the JVM to collect; the JVM may not act on it.
        Runtime.getRuntime().gc();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();

        // Theme, switch state, temperature highlight and language are all reapplied here, so edits
        // made on the language or toolbar screens show when the user returns.
        applyThemeColors();
        syncSwitchState();

        refreshLanguage();
    }

    // Logs the call and starts the activity, skipping a null intent.
    public static void startActivitySafely(Context context, Intent intent) {
        // The log line is written before the null check, so a null intent is still logged, but no
        // activity is started.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        // The intent is started with the given context, which is this activity in every call in
        // this class, so no new-task flag is needed.
        context.startActivity(intent);
    }

}
