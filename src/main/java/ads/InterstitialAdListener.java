/*
 * Receives InterstitialAdManager events when an interstitial opens and when it closes.
 */
package ads;

public interface InterstitialAdListener {
    void onAdClosed();

    void onAdOpened();
}
