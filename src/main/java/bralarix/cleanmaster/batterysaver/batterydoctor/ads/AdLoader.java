package bralarix.cleanmaster.batterysaver.batterydoctor.ads;

import android.app.Activity;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

/**
 * Loads one Max interstitial for a result screen as soon as it is created and reports its events
 * to one listener. The config and the four switches are taken as the callers pass them; this
 * Max-only loader does not read them.
 */
public class AdLoader {
    private final String tag;
    private MaxInterstitialAd maxAd;
    /**
     * True from a finished load until the ad hides or fails to display.
     */
    private boolean loaded = false;
    private AdLoadListener listener;

    public interface AdLoadListener {
        default void onAdLoaded() {
        }

        default void onAdFailed() {
        }

        default void onAdClicked() {
        }

        default void onAdShown() {
        }

        default void onAdClosed() {
        }
    }

    public AdLoader(Activity activity, AdConfig adConfig, boolean first, boolean second, boolean third, boolean fourth, String tag) {
        this.tag = tag;
        maxAd = new MaxInterstitialAd("YOUR_MAX_INTERSTITIAL_AD_UNIT_ID", activity);
        maxAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                loaded = true;
                // A listener set after the load finishes misses this call; callers then have to
                // check isLoaded.
                if (listener != null) listener.onAdLoaded();
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                Log.i(AdLoader.this.tag, "AdLoader onAdLoadFailed: " + error.getMessage());
                if (listener != null) listener.onAdFailed();
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                if (listener != null) listener.onAdShown();
            }

            // A display failure is reported as a close, so the screen moves on as after a closed ad.
            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                loaded = false;
                if (listener != null) listener.onAdClosed();
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                // No new ad is loaded after this, so isLoaded stays false for the rest of this
                // loader's life.
                loaded = false;
                if (listener != null) listener.onAdClosed();
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (listener != null) listener.onAdClicked();
            }
        });
        maxAd.loadAd();
    }

    /**
     * Replaces any earlier listener; only the last one set hears events.
     */
    public void setListener(AdLoadListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    // Returns false when no ad is loaded; the listener then hears nothing.
    public boolean showAd() {
        if (!loaded) {
            return false;
        }
        // loaded stays true while the ad is up and is cleared only when it hides or fails to
        // display.
        maxAd.showAd();
        return true;
    }
}
