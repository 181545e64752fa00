/*
 * Receives AdController events: first ad loaded, every source failed, ad dismissed.
 */
package ads;

public interface AdEventListener {
    void onAdLoaded();

    void onAdFinished();

    void onAdDismissed();
}
