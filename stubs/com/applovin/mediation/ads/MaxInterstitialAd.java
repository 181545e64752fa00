// Stand-in for AppLovin MAX's MaxInterstitialAd: a load answers "no fill"; showing reports a display failure.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

public class MaxInterstitialAd {
    static final MaxError NO_FILL = () -> "No fill";
    private final String adUnitId;
    private MaxAdListener listener;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        MaxAdListener l = listener;
        if (l != null) new Handler(Looper.getMainLooper()).post(() -> l.onAdLoadFailed(adUnitId, NO_FILL));
    }

    /**
     * Fixed false, unlike the SDK, which reports true once an ad has loaded.
     */
    public boolean isReady() {
        return false;
    }

    public void showAd() {
        MaxAdListener l = listener;
        if (l != null) new Handler(Looper.getMainLooper()).post(() -> l.onAdDisplayFailed(null, NO_FILL));
    }

    public void destroy() {
        listener = null;
    }
}
