/*
 * Holds the views for six scan categories on the activity's current layout: system cache, app
 * cache, apk, ad cache, download and bin. Each category has a loading view, a scanned image and a
 * size label, and the constructor looks all of them up at once, so the activity must already have
 * its content view set. A caller that runs the scan reaches the views through the getters, then
 * calls onScanFinished to fade out all six scanned images together.
 */
package bralarix.cleanmaster.batterysaver.batterydoctor.clean;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.dialog.FontManager;

import bralarix.cleanmaster.batterysaver.batterydoctor.R;
import bralarix.cleanmaster.batterysaver.batterydoctor.view.CircularLoadingView;

public class CleanCacheViewHolder {
    private ImageView adCacheScanned;
    private ImageView apkScanned;
    private ImageView appCacheScanned;
    private ImageView binScanned;
    private ImageView downloadScanned;
    private ImageView systemCacheScanned;
    private CircularLoadingView adCacheLoading;
    private CircularLoadingView apkLoading;
    private CircularLoadingView appCacheLoading;
    private CircularLoadingView binLoading;
    private CircularLoadingView downloadLoading;
    private CircularLoadingView systemCacheLoading;
    private TextView adCacheSize;
    private TextView apkSize;
    private TextView appCacheSize;
    private TextView binSize;
    private TextView downloadSize;
    private TextView systemCacheSize;
    /**
     * Each category gets its own Animation, loaded separately from the same resource, so each
     * image runs its own instance rather than sharing one object's timing state with the other
     * five.
     */
    private Animation binFadeOut;
    private Animation systemCacheFadeOut;
    private Animation appCacheFadeOut;
    private Animation apkFadeOut;
    private Animation adCacheFadeOut;
    private Animation downloadFadeOut;

    /**
     * Used both for findViewById and as the Context for loading animations, so the holder keeps
     * the activity for as long as the holder lives.
     */
    private final AppCompatActivity activity;
    private final FontManager fontManager;

    /**
     * Package-private, so only classes in this package can build it; it runs initViews straight
     * away, and any id missing from the layout leaves a null field that the getters will hand out.
     */
    CleanCacheViewHolder(AppCompatActivity activity, FontManager fontManager) {
        this.activity = activity;
        this.fontManager = fontManager;
        initViews();
    }

    /**
     * Runs in three steps: look up the eighteen kept views, then set fonts, then load animations.
     * Fonts come after the lookup because the bold calls take the size-label fields.
     */
    private void initViews() {
        this.systemCacheSize = this.activity.findViewById(R.id.tv_size_system_cache);
        this.appCacheSize = this.activity.findViewById(R.id.tv_size_app_cache);
        this.apkSize = this.activity.findViewById(R.id.tv_size_apk);
        this.adCacheSize = this.activity.findViewById(R.id.tv_size_ad_cache);
        this.downloadSize = this.activity.findViewById(R.id.tv_size_download);
        this.binSize = this.activity.findViewById(R.id.tv_size_bin);
        this.systemCacheLoading = this.activity.findViewById(R.id.pgb_scanning_system_cache);
        this.appCacheLoading = this.activity.findViewById(R.id.pgb_scanning_app_cache);
        this.apkLoading = this.activity.findViewById(R.id.pgb_scanning_apk);
        this.adCacheLoading = this.activity.findViewById(R.id.pgb_scanning_ad_cache);
        this.downloadLoading = this.activity.findViewById(R.id.pgb_scanning_download);
        this.binLoading = this.activity.findViewById(R.id.pgb_scanning_bin);
        this.systemCacheScanned = this.activity.findViewById(R.id.img_scanned_system_cache);
        this.appCacheScanned = this.activity.findViewById(R.id.img_scanned_app_cache);
        this.apkScanned = this.activity.findViewById(R.id.img_scanned_apk);
        this.adCacheScanned = this.activity.findViewById(R.id.img_scanned_ad_cache);
        this.downloadScanned = this.activity.findViewById(R.id.img_scanned_download);
        this.binScanned = this.activity.findViewById(R.id.img_scanned_bin);
        // The category title labels are found, cast and styled here but are not stored, so nothing
        // else in this class can reach them.
        this.fontManager.applyProductSansRegular((TextView) this.activity.findViewById(R.id.tv_system_cache));
        this.fontManager.applyProductSansRegular((TextView) this.activity.findViewById(R.id.tv_app_cache));
        this.fontManager.applyProductSansRegular((TextView) this.activity.findViewById(R.id.tv_apk));
        this.fontManager.applyProductSansRegular((TextView) this.activity.findViewById(R.id.tv_ad_cache));
        this.fontManager.applyProductSansRegular((TextView) this.activity.findViewById(R.id.tv_download));
        this.fontManager.applyProductSansRegular((TextView) this.activity.findViewById(R.id.tv_bin));
        // Size labels get the bold face, while the title labels above get the regular one.
        this.fontManager.applyProductSansBold(this.systemCacheSize);
        this.fontManager.applyProductSansBold(this.appCacheSize);
        this.fontManager.applyProductSansBold(this.apkSize);
        this.fontManager.applyProductSansBold(this.adCacheSize);
        this.fontManager.applyProductSansBold(this.downloadSize);
        this.fontManager.applyProductSansBold(this.binSize);
        // All six calls load anim_fade_out_300, one instance for each scanned image that
        // onScanFinished animates.
        this.systemCacheFadeOut = AnimationUtils.loadAnimation(this.activity, R.anim.anim_fade_out_300);
        this.appCacheFadeOut = AnimationUtils.loadAnimation(this.activity, R.anim.anim_fade_out_300);
        this.apkFadeOut = AnimationUtils.loadAnimation(this.activity, R.anim.anim_fade_out_300);
        this.adCacheFadeOut = AnimationUtils.loadAnimation(this.activity, R.anim.anim_fade_out_300);
        this.downloadFadeOut = AnimationUtils.loadAnimation(this.activity, R.anim.anim_fade_out_300);
        this.binFadeOut = AnimationUtils.loadAnimation(this.activity, R.anim.anim_fade_out_300);
    }

    /**
     * The getters return the views found once in initViews and never look them up again.
     */
    public ImageView getAdCacheScanned() {
        return this.adCacheScanned;
    }

    public ImageView getApkScanned() {
        return this.apkScanned;
    }

    public ImageView getAppCacheScanned() {
        return this.appCacheScanned;
    }

    public ImageView getBinScanned() {
        return this.binScanned;
    }

    public ImageView getDownloadScanned() {
        return this.downloadScanned;
    }

    public ImageView getSystemCacheScanned() {
        return this.systemCacheScanned;
    }

    public CircularLoadingView getAdCacheLoading() {
        return this.adCacheLoading;
    }

    public CircularLoadingView getApkLoading() {
        return this.apkLoading;
    }

    public CircularLoadingView getAppCacheLoading() {
        return this.appCacheLoading;
    }

    public CircularLoadingView getBinLoading() {
        return this.binLoading;
    }

    public CircularLoadingView getDownloadLoading() {
        return this.downloadLoading;
    }

    public CircularLoadingView getSystemCacheLoading() {
        return this.systemCacheLoading;
    }

    public TextView getAdCacheSize() {
        return this.adCacheSize;
    }

    public TextView getApkSize() {
        return this.apkSize;
    }

    public TextView getAppCacheSize() {
        return this.appCacheSize;
    }

    public TextView getBinSize() {
        return this.binSize;
    }

    public TextView getDownloadSize() {
        return this.downloadSize;
    }

    public TextView getSystemCacheSize() {
        return this.systemCacheSize;
    }

    /**
     * Starts the fade-out on all six scanned images at the same moment, in a fixed order. It does
     * not change any view's visibility, so whether an image stays hidden after the fade depends on
     * the animation resource. It also leaves the loading views and size labels alone. Calling it
     * again restarts each animation.
     */
    public void onScanFinished() {
        this.systemCacheScanned.startAnimation(this.systemCacheFadeOut);
        this.appCacheScanned.startAnimation(this.appCacheFadeOut);
        this.apkScanned.startAnimation(this.apkFadeOut);
        this.adCacheScanned.startAnimation(this.adCacheFadeOut);
        this.downloadScanned.startAnimation(this.downloadFadeOut);
        this.binScanned.startAnimation(this.binFadeOut);
    }
}
