// Stand-in for AppLovin MAX's MaxAppOpenAd: a load answers "no fill"; showing reports a display failure.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAdListener;

public class MaxAppOpenAd {
    private final String adUnitId;
    private MaxAdListener listener;

    public MaxAppOpenAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        MaxAdListener l = listener;
        if (l != null) new Handler(Looper.getMainLooper()).post(() -> l.onAdLoadFailed(adUnitId, MaxInterstitialAd.NO_FILL));
    }

    public boolean isReady() {
        return false;
    }

    /**
     * Passes a null ad, where the SDK passes the ad that failed.
     */
    public void showAd(String placement) {
        MaxAdListener l = listener;
        if (l != null) new Handler(Looper.getMainLooper()).post(() -> l.onAdDisplayFailed(null, MaxInterstitialAd.NO_FILL));
    }
}
