/*
 * Binds to the activity's view_app_detail panel once at construction and wires its buttons, then
 * refills the panel's text fields each time openAppDetails is called. The selected app and the
 * launcher given with it are kept in fields. launch and shareApk read these fields later, when a
 * button is tapped. The activity owns the native ad card's lifecycle through loadAds, reloadAds
 * and destroy.
 */
package adhelper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.FileProvider;

import java.io.File;

import app.dialog.SizeFormatter;

import bralarix.cleanmaster.batterysaver.batterydoctor.R;
import bralarix.cleanmaster.batterysaver.batterydoctor.ads.AdConfig;
import bralarix.cleanmaster.batterysaver.batterydoctor.ads.NativeAdView;

import v5.AppInfo;

/**
 * The app manager's app-detail panel (R.id.view_app_detail) and the native ad card in it. The
 * panel shows one app's sizes, type, package and install date; Force stop opens the system app
 * page, Uninstall the system prompt, both through the caller's launcher; Share sends the APK.
 */
public class AdManager {
    /**
     * Passed to the native ad view as the tag for this ad placement.
     */
    private static final String TAG = "BD_AppDetail";
    private final Activity activity;
    private final AdConfig adConfig;
    private final View panel;
    private final NativeAdView nativeAdView;
    /**
     * Set by openAppDetails and read by the button handlers, so each button acts on the app shown
     * most recently.
     */
    private AppInfo appInfo;
    private ActivityResultLauncher<Intent> launcher;

    /**
     * The activity's layout must already be set, since the panel and its children are looked up
     * here.
     */
    public AdManager(Activity activity, AdConfig adConfig) {
        this.activity = activity;
        this.adConfig = adConfig;
        this.panel = activity.findViewById(R.id.view_app_detail);
        this.nativeAdView = panel.findViewById(R.id.card_native_ad);
        panel.findViewById(R.id.img_back_more_info).setOnClickListener(v -> panel.setVisibility(View.GONE));
        // Both system intents get the app's package as data in launch, just before they are
        // started.
        panel.findViewById(R.id.tv_force_stop).setOnClickListener(v -> launch(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)));
        panel.findViewById(R.id.tv_uninstall).setOnClickListener(v -> launch(new Intent(Intent.ACTION_DELETE)));
        panel.findViewById(R.id.tv_share).setOnClickListener(v -> shareApk());
    }

    public void openAppDetails(AppInfo info, ActivityResultLauncher<Intent> resultLauncher) {
        // A null app leaves the panel and the stored app unchanged.
        if (info == null) return;
        appInfo = info;
        launcher = resultLauncher;
        ((TextView) panel.findViewById(R.id.tv_title)).setText(info.appName);
        ((TextView) panel.findViewById(R.id.tv_version_name)).setText(info.versionName);
        ((TextView) panel.findViewById(R.id.tv_total_size_values)).setText(SizeFormatter.formatSizeWithUnit(info.totalSize));
        ((TextView) panel.findViewById(R.id.tv_cache_size_values)).setText(SizeFormatter.formatSizeWithUnit(info.cacheSize));
        ((TextView) panel.findViewById(R.id.tv_data_size_values)).setText(SizeFormatter.formatSizeWithUnit(info.dataSize));
        ((TextView) panel.findViewById(R.id.tv_package_size_values)).setText(SizeFormatter.formatSizeWithUnit(info.appSize));
        ((TextView) panel.findViewById(R.id.tv_app_type)).setText(info.isUserApp ? R.string.pc_user_app : R.string.pc_system_app);
        ((TextView) panel.findViewById(R.id.tv_package_name)).setText(info.packageName);
        ((TextView) panel.findViewById(R.id.tv_date_values)).setText(info.installDate);
        // System apps cannot be uninstalled by the user.
        panel.findViewById(R.id.tv_uninstall).setVisibility(info.isUserApp ? View.VISIBLE : View.GONE);
        panel.setVisibility(View.VISIBLE);
    }

    // The panel closes first: the result callback may drop the app's row.
    private void launch(Intent intent) {
        // The "package:" URI names the app for both the settings page and the uninstall prompt.
        intent.setData(Uri.parse("package:" + appInfo.packageName));
        panel.setVisibility(View.GONE);
        launcher.launch(intent);
    }

    private void shareApk() {
        try {
            // sourceDir is the path of the app's installed APK.
            File apk = new File(activity.getPackageManager().getApplicationInfo(appInfo.packageName, 0).sourceDir);
            // FileProvider turns the path into a content URI under this app's "<package>.provider"
            // authority, which the receiving app can open.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", apk);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("application/vnd.android.package-archive");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // Lets the app chosen in the share sheet read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(intent, appInfo.appName));
        } catch (Exception e) {
            // Failures are only logged and nothing is shared, for example when the package is no
            // longer installed or the provider cannot map the APK path.
            e.printStackTrace();
        }
    }

    /**
     * Back first closes an open panel; returns true when it did.
     */
    public boolean handleBackPressed() {
        // Returns false when the panel is hidden, so the caller handles Back itself.
        if (panel.getVisibility() == View.VISIBLE) {
            panel.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    public void loadAds() {
        nativeAdView.loadAd(TAG, adConfig, false, true);
    }

    public void reloadAds() {
        nativeAdView.reloadAd();
    }

    public void destroy() {
        // Releases the native ad view's resources; call it when the screen goes away.
        nativeAdView.destroy();
    }
}
