package ads;

/**
 * Reports whether a native ad loaded, was clicked or failed.
 */
public interface NativeAdCallback {
    void onAdFailed();
    void onAdClicked();
    void onAdLoaded();
}
