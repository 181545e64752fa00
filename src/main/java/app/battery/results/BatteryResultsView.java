/*
 * Looks up the result views on the activity once and hides the panel until showResults reveals it
 * with a fade-in. The battery text is shown only for type 2. It is filled only while the battery
 * receiver is registered. register and unregister are guarded by one flag, so they can be called
 * in any order or repeatedly.
 */
package app.battery.results;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import app.dialog.FontManager;
import bralarix.cleanmaster.batterysaver.batterydoctor.R;
import bralarix.cleanmaster.batterysaver.batterydoctor.ads.AdConfig;
import bralarix.cleanmaster.batterysaver.batterydoctor.ads.NativeAdView;

/**
 * The result panel at the end of a task (type 1 cleaning, type 2 smart charging), on the
 * activity's views: view_results is shown with the result text in tv_results_info; for smart
 * charging tv_results_battery follows the battery level while the receiver is registered; the
 * native ad card is card_native_ad. canCallback is the caller's back rule and is not used here.
 */
public class BatteryResultsView {
    private static final String TAG = "BatteryResultsView";
    private final Activity activity;
    private final View resultsView;
    private final TextView infoText;
    private final TextView batteryText;
    private final NativeAdView nativeAdView;
    /**
     * True between registerBatteryReceiver and unregisterBatteryReceiver. It keeps the receiver
     * from being registered twice or unregistered when it is not registered.
     */
    private boolean receiverRegistered;

    /**
     * Level as a percentage of scale, e.g. level 45 with scale 50 gives 45 × 100 / 50 = 90%.
     * Math.max keeps a scale of 0 from dividing by zero.
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            batteryText.setText(level * 100 / Math.max(scale, 1) + "%");
        }
    };

    /**
     * The activity's layout must already be set, since all views are looked up here.
     */
    public BatteryResultsView(Activity activity, FontManager fontManager, int type, boolean canCallback) {
        this.activity = activity;
        resultsView = activity.findViewById(R.id.view_results);
        infoText = activity.findViewById(R.id.tv_results_info);
        batteryText = activity.findViewById(R.id.tv_results_battery);
        nativeAdView = activity.findViewById(R.id.card_native_ad);
        fontManager.applyProductSansRegular(infoText);
        fontManager.applyProductSansBold(batteryText);
        batteryText.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
        // Hidden until showResults is called.
        resultsView.setVisibility(View.GONE);
    }

    public void showResults(String text) {
        infoText.setText(text);
        resultsView.setVisibility(View.VISIBLE);
        resultsView.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
    }

    public void loadAd(AdConfig adConfig, boolean fbPreferred, boolean fbEnabled) {
        nativeAdView.loadAd(TAG, adConfig, fbPreferred, fbEnabled);
    }

    public void destroyAd() {
        nativeAdView.destroy();
    }

    public void registerBatteryReceiver() {
        if (!receiverRegistered) {
            // ACTION_BATTERY_CHANGED is sticky, so the current level reaches onReceive right after
            // registering, not only at the next change.
            activity.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            receiverRegistered = true;
        }
    }

    public void unregisterBatteryReceiver() {
        if (receiverRegistered) {
            // Must run before the activity is destroyed, or the activity leaks the registered
            // receiver.
            activity.unregisterReceiver(batteryReceiver);
            receiverRegistered = false;
        }
    }
}
