// Stand-in for Google Mobile Ads' MobileAds: initialisation completes at once (answered on the main thread).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus()));
    }

    // The legacy form that takes the app id.
    public static void initialize(Context context, String applicationId) {
    }

    /**
     * The configuration is ignored here.
     */
    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }
}
