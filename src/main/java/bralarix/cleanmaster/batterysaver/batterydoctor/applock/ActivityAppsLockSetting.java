/*
 * Settings screen for the app-lock feature. Each row toggles one boolean in BatteryDoctorDatabase,
 * and the service row also starts or stops AppsLockService and updates its status label. onCreate
 * binds the views, styles the bars and fonts, and then loadSwitchStates restores every switch from
 * storage before attaching its change listener. A setting can change by two routes that write the
 * same keys. Tapping the row goes through clickListener, which flips the switch without firing its
 * listener, while toggling the switch itself goes through the on…Changed methods. The
 * edit-password row opens ActivitySetPassword in edit mode, and the screen finishes whenever it
 * stops.
 */
package bralarix.cleanmaster.batterysaver.batterydoctor.applock;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.kyleduo.switchbutton.SwitchButton;
import com.rey.material.widget.RelativeLayout;
import com.safedk.android.utils.Logger;

import app.dialog.AppUtils;
import app.dialog.FontManager;

import bralarix.cleanmaster.batterysaver.batterydoctor.R;
import bralarix.cleanmaster.batterysaver.batterydoctor.service.AppsLockService;

import app.db.BatteryDoctorDatabase;

public class ActivityAppsLockSetting extends AppCompatActivity {
    private SwitchButton appLockerSwitch;
    private SwitchButton antiPeepingSwitch;
    private SwitchButton fingerprintSwitch;
    /**
     * Kept as a field, unlike the other row containers, because checkFingerprintAvailable changes
     * its visibility.
     */
    private RelativeLayout fingerprintUnlockLayout;
    private SwitchButton vibrateSwitch;
    /**
     * Created in onCreate before loadSwitchStates reads it. Every read and write of the lock
     * settings goes through it, keyed by the KEY_ strings.
     */
    private BatteryDoctorDatabase settings;
    /**
     * Status label under the service row. Its text and colour are set in three places that must
     * agree: loadSwitchStates, the service row click and onAppLockerServiceChanged.
     */
    private TextView serviceStatusText;
    private SwitchButton relockPolicySwitch;

    /**
     * Colours the status bar through AppUtils and then tints the back arrow white. The version
     * check is needed because setNavigationBarColor exists only from API 21.
     */
    private void applyStatusBarStyle() {
        AppUtils.applyStatusBarColor(
                getWindow(),
                getApplicationContext(),
                findViewById(R.id.status_bar_background),
                getResources().getColor(R.color.color_very_peri)
        );

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.color_very_peri_01));
        }

        ((ImageView) findViewById(R.id.img_back)).setColorFilter(getResources().getColor(R.color.color_white));
    }

    /**
     * Starts the lock service only when AppUtils reports it is not already running, so repeated
     * toggles do not send duplicate start intents. From API 26 a foreground start is used, and the
     * platform then requires the service to call startForeground soon after, or the system raises
     * an error.
     */
    private void startAppsLockService() {
        if (!AppUtils.isServiceRunning(ActivityAppsLockSetting.this, AppsLockService.class)) {
            Intent intent = new Intent(ActivityAppsLockSetting.this, AppsLockService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        }
    }

    /**
     * Mirror of startAppsLockService. It stops the service only when it is reported running, so
     * switching off a service that is already stopped does nothing.
     */
    private void stopAppsLockService() {
        if (AppUtils.isServiceRunning(ActivityAppsLockSetting.this, AppsLockService.class)) {
            Intent intent = new Intent(ActivityAppsLockSetting.this, AppsLockService.class);
            stopService(intent);
        }
    }

    /**
     * Handles taps on the whole row containers. Each toggle uses setCheckedNoEvent so the switch's
     * own change listener does not run, and then the new state is written here. Without the
     * NoEvent call, the matching on…Changed handler would also run and repeat the write.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    onBackPressed();
                    break;
                case R.id.btn_re_lock_policy:
                    // Turning the policy on or off always stores a timeout of 3, whatever the new
                    // state is.
                    relockPolicySwitch.setCheckedNoEvent(!relockPolicySwitch.isChecked());
                    settings.updateBooleanSetting("KEY_RE_LOCK_POLICY", relockPolicySwitch.isChecked());
                    settings.updateFloatSetting("KEY_RE_LOCK_TIMEOUT", 3f);
                    break;
                case R.id.btn_vibrate:
                    vibrateSwitch.setCheckedNoEvent(!vibrateSwitch.isChecked());
                    settings.updateBooleanSetting("KEY_VIBRATE", vibrateSwitch.isChecked());
                    break;
                case R.id.btn_anti_peeping:
                    antiPeepingSwitch.setCheckedNoEvent(!antiPeepingSwitch.isChecked());
                    settings.updateBooleanSetting("KEY_ANTI_PEEPING", antiPeepingSwitch.isChecked());
                    break;
                case R.id.btn_app_locker_service:
                    appLockerSwitch.setCheckedNoEvent(!appLockerSwitch.isChecked());
                    settings.updateBooleanSetting("KEY_APP_LOCKER_SERVICE", appLockerSwitch.isChecked());
                    // Same start/stop and label update as onAppLockerServiceChanged, so the two
                    // must be kept in step.
                    if (appLockerSwitch.isChecked()) {
                        startAppsLockService();
                        serviceStatusText.setText(R.string.pc_enable);
                        serviceStatusText.setTextColor(getResources().getColor(R.color.color_very_peri));
                    } else {
                        stopAppsLockService();
                        serviceStatusText.setText(R.string.pc_disable);
                        serviceStatusText.setTextColor(getResources().getColor(R.color.color_text_sub_item_setting));
                    }
                    break;
                case R.id.btn_edit_password:
                    Intent intent = new Intent(ActivityAppsLockSetting.this, ActivitySetPassword.class);
                    // The FLAG_EDIT_PASSWORD extra makes ActivitySetPassword ask for the current
                    // pattern first and skip opening the lock home screen when it is done.
                    intent.putExtra("FLAG_EDIT_PASSWORD", true);
                    safeStartActivity(ActivityAppsLockSetting.this,intent);
                    break;
                case R.id.btn_fingerprint_unlock:
                    fingerprintSwitch.setCheckedNoEvent(!fingerprintSwitch.isChecked());
                    settings.updateBooleanSetting("KEY_USE_FINGERPRINT_UNLOCK", fingerprintSwitch.isChecked());
                    break;
            }
        }

        // Logs a fixed debug line through Logger and returns quietly on a null intent. Otherwise
        // it starts the activity from the given context.
        public void safeStartActivity(Context context, Intent intent) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
            if (intent == null) return;
            context.startActivity(intent);
        }
    };

    /**
     * Applies the regular typeface to the titles and descriptions, and bold only to the service
     * status label.
     */
    private void applyTextFonts() {
        FontManager fontHelper = new FontManager(this);
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.title_name));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_app_locker_service));
        fontHelper.applyProductSansBold((TextView) findViewById(R.id.tv_app_locker_service_description));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_edit_password));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_re_lock_policy));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_re_lock_policy_description));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_vibrate));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_vibrate_description));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_fingerprint_unlock));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_anti_peeping));
        fontHelper.applyProductSansRegular((TextView) findViewById(R.id.tv_anti_peeping_des));
    }

    /**
     * Looks up each row and its switch and routes all row clicks to clickListener. The switches
     * get their own listeners later, in loadSwitchStates. checkFingerprintAvailable must run last
     * here because it needs fingerprintUnlockLayout to be assigned.
     */
    private void bindViews() {
        FrameLayout backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(clickListener);

        RelativeLayout appLockerContainer = findViewById(R.id.btn_app_locker_service);
        RelativeLayout editPasswordContainer = findViewById(R.id.btn_edit_password);
        RelativeLayout relockPolicyContainer = findViewById(R.id.btn_re_lock_policy);
        RelativeLayout vibrateContainer = findViewById(R.id.btn_vibrate);
        RelativeLayout antiPeepingContainer = findViewById(R.id.btn_anti_peeping);
        fingerprintUnlockLayout = findViewById(R.id.btn_fingerprint_unlock);

        appLockerSwitch = findViewById(R.id.switch_app_locker_service);
        relockPolicySwitch = findViewById(R.id.switch_re_lock_policy);
        vibrateSwitch = findViewById(R.id.switch_vibrate);
        antiPeepingSwitch = findViewById(R.id.switch_anti_peeping);
        fingerprintSwitch = findViewById(R.id.switch_fingerprint_unlock);

        appLockerContainer.setOnClickListener(clickListener);
        editPasswordContainer.setOnClickListener(clickListener);
        relockPolicyContainer.setOnClickListener(clickListener);
        vibrateContainer.setOnClickListener(clickListener);
        antiPeepingContainer.setOnClickListener(clickListener);
        fingerprintUnlockLayout.setOnClickListener(clickListener);

        serviceStatusText = findViewById(R.id.tv_app_locker_service_description);

        checkFingerprintAvailable();
    }

    /**
     * Runs when the switch itself is toggled. The row-click path in clickListener does the same
     * work for taps on the row.
     */
    private void onAppLockerServiceChanged(CompoundButton buttonView, boolean isChecked) {
        settings.updateBooleanSetting("KEY_APP_LOCKER_SERVICE", isChecked);
        if (isChecked) {
            startAppsLockService();
            serviceStatusText.setText(R.string.pc_enable);
            serviceStatusText.setTextColor(getResources().getColor(R.color.color_very_peri));
        } else {
            stopAppsLockService();
            serviceStatusText.setText(R.string.pc_disable);
            serviceStatusText.setTextColor(getResources().getColor(R.color.color_text_sub_item_setting));
        }
    }

    /**
     * As in the row-click path, a timeout of 3 is written on every change, even when the policy is
     * turned off.
     */
    private void onRelockPolicyChanged(CompoundButton buttonView, boolean isChecked) {
        settings.updateBooleanSetting("KEY_RE_LOCK_POLICY", isChecked);
        settings.updateFloatSetting("KEY_RE_LOCK_TIMEOUT", 3f);
    }

    private void onVibrateChanged(CompoundButton buttonView, boolean isChecked) {
        settings.updateBooleanSetting("KEY_VIBRATE", isChecked);
    }

    private void onAntiPeepingChanged(CompoundButton buttonView, boolean isChecked) {
        settings.updateBooleanSetting("KEY_ANTI_PEEPING", isChecked);
    }

    private void onFingerprintUnlockChanged(CompoundButton buttonView, boolean isChecked) {
        settings.updateBooleanSetting("KEY_USE_FINGERPRINT_UNLOCK", isChecked);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps_lock_settings);
        // The store must exist before loadSwitchStates reads it at the end of onCreate.
        settings = new BatteryDoctorDatabase(this);
        bindViews();
        applyStatusBarStyle();
        applyTextFonts();
        // Runs last because it needs both the bound views and the store.
        loadSwitchStates();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Requests a garbage collection after teardown. The JVM is free to ignore the request.
        Runtime.getRuntime().gc();
    }

    // The screen closes as soon as it leaves the foreground
    @Override
    public void onStop() {
        super.onStop();
        finish();
    }

    // Shows the fingerprint option only on a secured device with enrolled fingerprints
    public void checkFingerprintAvailable() {
        // Runs only on API 23 and above, where FingerprintManager exists. Any exception, such as
        // calling through a null manager on a device without the service, is caught and logged. In
        // that case the row keeps the visibility the layout gives it, because this code only ever
        // makes it visible.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                KeyguardManager keyguardManager = getSystemService(KeyguardManager.class);
                FingerprintManager fingerprintManager = getSystemService(FingerprintManager.class);
                boolean isSecure = keyguardManager.isKeyguardSecure();
                boolean hasRegistered = fingerprintManager.hasEnrolledFingerprints();

                if (isSecure && hasRegistered) {
                    fingerprintUnlockLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the status label from KEY_APP_LOCKER_SERVICE first. Then, for each switch, it restores
     * the stored value with setCheckedNoEvent before attaching the listener, so loading does not
     * write back to storage or start or stop the service.
     */
    public void loadSwitchStates() {
        if (!settings.getBoolean("KEY_APP_LOCKER_SERVICE")) {
            serviceStatusText.setText(R.string.pc_disable);
            serviceStatusText.setTextColor(getResources().getColor(R.color.color_text_sub_item_setting));
        } else {
            serviceStatusText.setText(R.string.pc_enable);
            serviceStatusText.setTextColor(getResources().getColor(R.color.color_very_peri));
        }

        appLockerSwitch.setCheckedNoEvent(settings.getBoolean("KEY_APP_LOCKER_SERVICE"));
        appLockerSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onAppLockerServiceChanged(buttonView, isChecked));
        relockPolicySwitch.setCheckedNoEvent(settings.getBoolean("KEY_RE_LOCK_POLICY"));
        relockPolicySwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onRelockPolicyChanged(buttonView, isChecked));
        vibrateSwitch.setCheckedNoEvent(settings.getBoolean("KEY_VIBRATE"));
        vibrateSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onVibrateChanged(buttonView, isChecked));
        antiPeepingSwitch.setCheckedNoEvent(settings.getBoolean("KEY_ANTI_PEEPING"));
        antiPeepingSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onAntiPeepingChanged(buttonView, isChecked));
        fingerprintSwitch.setCheckedNoEvent(settings.getBoolean("KEY_USE_FINGERPRINT_UNLOCK"));
        fingerprintSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onFingerprintUnlockChanged(buttonView, isChecked));
    }
}
