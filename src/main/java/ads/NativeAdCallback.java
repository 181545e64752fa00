package ads;

/**
 * Reports whether a native ad became ready, was shown or failed.
 */
public interface NativeAdCallback {
    void onAdFailed();
    void onAdShown();
    void onAdReady();
}
