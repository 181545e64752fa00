/*
 * Hosts the home screen. It wires each home button to a screen that open() starts, then runs
 * SplashScreenAnimator with the ad switch read from AdConfig. The splash listener fills in the
 * battery level when the splash ends and sets isReady once the main view shows. onResume reads the
 * battery level again and onPause pauses the splash's ad. The host activity can call the public
 * methods to reach history, device info, the exit animation and the purchase flow.
 */
package bralarix.cleanmaster.batterysaver.batterydoctor;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.db.BatteryDoctorDatabase;
import app.dialog.DialogManager;
import app.dialog.FontManager;
import app.drawer.DrawerActivity;
import bralarix.cleanmaster.batterysaver.batterydoctor.activity.ActivityDeviceInformation;
import bralarix.cleanmaster.batterysaver.batterydoctor.activity.ActivityIgnoreApps;
import bralarix.cleanmaster.batterysaver.batterydoctor.activity.ActivityPowerOptimize;
import bralarix.cleanmaster.batterysaver.batterydoctor.activity.ActivitySmartCharging;
import bralarix.cleanmaster.batterysaver.batterydoctor.activity.AntiTheftActivity;
import bralarix.cleanmaster.batterysaver.batterydoctor.ads.AdConfig;
import bralarix.cleanmaster.batterysaver.batterydoctor.ads.billing.BillingDataSource;
import bralarix.cleanmaster.batterysaver.batterydoctor.applock.ActivityAppsLockHome;
import bralarix.cleanmaster.batterysaver.batterydoctor.applock.ActivitySetPassword;
import bralarix.cleanmaster.batterysaver.batterydoctor.batteryusage.ActivityBatteryUsage;

/**
 * The home screen: it plays the splash, then shows the main view with the battery level and an
 * entry to each tool that is not reached from another screen, and plays the goodbye screen on exit.
 */
public class UpgradeCallback extends Fragment {

    /**
     * Set once the splash has given way to the main view; back presses wait for it.
     */
    public static boolean isReady = false;

    /**
     * Null until onCreateView runs; refresh() checks for that, and showExitDialog hands it to the
     * exit animator.
     */
    private View rootView;
    /**
     * Built in onCreateView; onPause relies on it being set to pause its ad.
     */
    private SplashScreenAnimator splashAnimator;

    public static UpgradeCallback newInstance() {
        return new UpgradeCallback();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        // The cast assumes the host is a DrawerActivity; any other host throws ClassCastException
        // on tap.
        rootView.findViewById(R.id.btn_menu).setOnClickListener(v -> ((DrawerActivity<?>) requireActivity()).openDrawer());
        // The gift and get-pro buttons open the same VIP dialog and pass this fragment to it.
        rootView.findViewById(R.id.btn_gift).setOnClickListener(v -> new DialogManager(requireActivity()).showVipUpgrade(this));
        rootView.findViewById(R.id.icon_get_pro).setOnClickListener(v -> new DialogManager(requireActivity()).showVipUpgrade(this));

        // Each tool starts through open(), so a failed launch is logged rather than crashing the
        // home screen.
        rootView.findViewById(R.id.btn_home_optimize).setOnClickListener(v -> open(new Intent(getActivity(), ActivityPowerOptimize.class)
                .putExtra("EXTRA_KILL", false)));
        rootView.findViewById(R.id.btn_home_app_lock).setOnClickListener(v -> openAppLock());
        rootView.findViewById(R.id.btn_home_smart_charging).setOnClickListener(v -> open(new Intent(getActivity(), ActivitySmartCharging.class)
                .putExtra("EXTRA_KILL_WHEN_FINISH", false)));
        rootView.findViewById(R.id.btn_home_anti_theft).setOnClickListener(v -> open(new Intent(getActivity(), AntiTheftActivity.class)
                .putExtra("EXTRA_MODE", 5)));
        rootView.findViewById(R.id.btn_home_ignore_list).setOnClickListener(v -> open(new Intent(getActivity(), ActivityIgnoreApps.class)));

        // isReady is static and shared by all instances, so it is reset here, before the splash
        // starts, so that a recreated view makes back presses wait again.
        isReady = false;
        // The ad flag comes from stored preferences, so it reflects the last remote fetch, or
        // false before any fetch.
        splashAnimator = new SplashScreenAnimator(requireActivity(), rootView, new FontManager(requireContext()),
                new AdConfig(requireContext()).isAdsEnabled());
        // The listener is set before startAnimations so no callback can be missed.
        splashAnimator.setListener(new SplashScreenAnimator.SplashListener() {
            @Override
            public void onSplashComplete() {
                // The level is shown as soon as the splash ends, in addition to every onResume.
                refresh();
            }

            @Override
            public void onMainScreenShown() {
                isReady = true;
                // The instanceof test is also false when the fragment is detached (getActivity()
                // null), so the guide is simply skipped.
                if (getActivity() instanceof ActivityBatteryDoctor) {
                    ((ActivityBatteryDoctor) getActivity()).showFastChargeGuide();
                }
            }
        });
        splashAnimator.startAnimations();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reading again on each resume keeps the level current after returning from a tool screen.
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        splashAnimator.pauseAd();
    }

    /**
     * Shows the current battery level from the sticky battery broadcast.
     */
    public void refresh() {
        // Before the view exists or after detaching from the context there is nothing to update,
        // so it returns quietly.
        if (rootView == null || getContext() == null) return;
        // Registering a null receiver only returns the last sticky battery intent without
        // registering anything; the result is null if none was sent yet.
        Intent battery = getContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            // The raw EXTRA_LEVEL value is put into home_battery_level, with 0 if the extra is
            // missing.
            int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            ((TextView) rootView.findViewById(R.id.tv_home_battery_level)).setText(getString(R.string.home_battery_level, level));
        }
    }

    /**
     * Public entry points for the host; like the buttons, they launch through open().
     */
    public void showChargeHistory() {
        open(new Intent(getActivity(), ActivityBatteryUsage.class));
    }

    public void showDeviceInfo() {
        open(new Intent(getActivity(), ActivityDeviceInformation.class));
    }

    public void showExitDialog() {
        // Needs the view made by onCreateView, since the animator draws over rootView.
        new ExitScreenAnimator(requireActivity(), rootView).start();
    }

    /**
     * The purchase flow; what it ends in is read again by the ad gate.
     */
    public void startUpgrade() {
        // requireActivity throws if the fragment is not attached.
        BillingDataSource.launchPurchaseFlow(requireActivity());
    }

    /**
     * The app lock opens on its lock screen; while no pattern is stored, set-up comes first.
     */
    private void openAppLock() {
        // The settings store is opened only for this one read and closed straight away.
        BatteryDoctorDatabase settings = new BatteryDoctorDatabase(requireContext());
        String password = settings.getString("KEY_PASSWORD");
        settings.close();
        // A null or empty KEY_PASSWORD means no pattern is stored yet, so set-up opens instead of
        // the lock screen.
        if (password == null || password.isEmpty()) {
            open(new Intent(getActivity(), ActivitySetPassword.class));
        } else {
            open(new Intent(getActivity(), ActivityAppsLockHome.class).putExtra("FLAG_SHOW_LOCK_SCREEN", true));
        }
    }

    private void open(Intent intent) {
        // Any launch exception, such as a missing activity or a detached fragment, is only
        // printed, so the user stays on the home screen.
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
