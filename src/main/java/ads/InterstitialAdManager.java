/*
 * Loads interstitials from AdMob, AppLovin MAX, Meta Audience Network (FAN) and Unity, then shows
 * the first one available. initAds requests MAX, AdMob as well when it goes first, and Unity,
 * which is loaded apart from the rest. The admobFailed and maxFailed flags gate FAN: loadMetaAds
 * asks for a FAN ad only once both are set. showAd checks AdMob or MAX first depending on
 * admobFirst, then FAN, and falls back to UnityAds.show with no readiness check. Opens and closes
 * from every network go to one InterstitialAdListener. reloadAds uses the error counters to stop
 * retrying a network after three failures.
 */
package ads;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.facebook.ads.Ad;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.safedk.android.internal.special.SpecialsBridge;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import app.dialog.AppUtils;

import bralarix.cleanmaster.batterysaver.batterydoctor.R;
import bralarix.cleanmaster.batterysaver.batterydoctor.ads.AdConfig;

import java.util.Collections;
import java.util.List;

public class InterstitialAdManager {

    /**
     * Suffixed with the constructor's tag so several managers can be told apart in the log.
     */
    private String TAG = "FullBidding";
    private final Activity activity;
    private final AdConfig adConfig;
    /**
     * Sets the order in both loading and showing: AdMob before MAX when true, MAX first otherwise.
     */
    private boolean admobFirst;
    /**
     * Cleared by initAds when the config disables AdMob.
     */
    private boolean admobAllowed;
    private MaxInterstitialAd maxAd;
    /**
     * Starts as !admobAllowed, so when AdMob is not allowed the FAN gate waits on MAX alone.
     */
    private boolean admobFailed;
    private boolean maxFailed;
    /**
     * These counters only grow; reloadAds stops retrying a network once its count reaches 3.
     */
    private int maxErrorCount = 0;
    private int admobErrorCount = 0;
    private int fanErrorCount = 0;

    private com.facebook.ads.InterstitialAd fanAd;
    private InterstitialAd admobAd;
    private InterstitialAdListener listener;


    public InterstitialAdManager(Activity activity, AdConfig adConfig, boolean admobFirst, boolean admobAllowed, String tag) {
        TAG = TAG + " " + tag;
        this.activity = activity;
        this.adConfig = adConfig;
        this.admobFirst = admobFirst;
        this.admobAllowed = admobAllowed;
        this.admobFailed = !admobAllowed;
        // Both SDK inits are started without waiting; initAds runs straight away.
        MobileAds.initialize(activity, InterstitialAdManager::onMobileAdsInitialized);
        AudienceNetworkAds.initialize(activity);
        initAds();
    }

    /**
     * Reached from a MAX load error, and also when the MAX SDK is not initialized.
     */
    private void onMaxLoadFailed() {
        Log.i(TAG, "doMaxFail");
        maxAd = null;
        maxErrorCount++;
        maxFailed = true;
        // Example: AdMob allowed, not first, no AdMob errors, so AdMob is tried now as the
        // fallback. If AdMob went first, it was already requested, so the FAN gate decides.
        if (!admobAllowed || admobFirst || admobErrorCount >= 1) {
            loadMetaAds();
        } else {
            loadAdmobInterstitial();
        }
    }

    private void notifyAdClosed() {
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    private void notifyAdOpened() {
        if (listener != null) {
            listener.onAdOpened();
        }
    }

    private void loadAdmobInterstitial() {
        Log.i(TAG, "loadAdmobInterstitialAds Start: countAdmobError = " + admobErrorCount);
        // Cleared so the FAN gate waits for the result of this attempt.
        admobFailed = false;

        // Test device IDs come from a string resource and are set globally before each AdMob
        // request.
        List<String> list = Collections.singletonList(activity.getString(R.string.device_test_id));
        RequestConfiguration requestConfiguration = new RequestConfiguration.Builder()
                .setTestDeviceIds(list).build();
        MobileAds.setRequestConfiguration(requestConfiguration);
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(activity, adConfig.getAdmobInterstitialId(), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        Log.i(TAG, "loadAdmobInterstitialAds onAdLoaded");
                        // A non-null admobAd is what showAd treats as a ready AdMob ad.
                        admobAd = interstitialAd;
                        admobAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                admobAd = null;
                                notifyAdClosed();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                super.onAdShowedFullScreenContent();
                                Log.i(TAG, "loadAdmobInterstitialAds onAdShowedFullScreenContent");
                                notifyAdOpened();
                                // Cleared as soon as it shows, so the same AdMob ad cannot be
                                // shown twice.
                                admobAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);
                                // Reported as a close, so the caller moves on as after a closed ad.
                                admobAd = null;
                                notifyAdClosed();
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.i(TAG, "loadAdmobInterstitialAds onAdFailedToLoad: " + loadAdError.getMessage());
                        admobAd = null;
                        // Counts the error for reloadAds, marks AdMob failed, then tries the FAN
                        // gate.
                        admobErrorCount++;
                        admobFailed = true;
                        loadMetaAds();
                    }
                });
    }

    private static void onMobileAdsInitialized(InitializationStatus initializationStatus) {
    }

    private void initAds() {
        try {
            // With no connection neither AdMob nor MAX is requested, but the Unity load below
            // still runs.
            if (AppUtils.isNetworkConnected(activity)) {

                if (adConfig.isAdmobEnabled()) {
                    // AdMob that does not go first is not loaded here; it waits for a MAX failure
                    // in onMaxLoadFailed.
                    if (admobAllowed && admobFirst) {
                        loadAdmobInterstitial();
                    }
                } else {
                    // AdMob disabled in config: mark it failed so MAX failing is enough to open
                    // the FAN gate.
                    admobAllowed = false;
                    admobFailed = true;
                }
                loadMaxAds();
            }
            loadUnityInterstitial();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadMaxInterstitial() {
        Log.i(TAG, "loadMAXInterstitialAd Start: countErrorMax = " + maxErrorCount);
        // Reset so loadMetaAds waits for this MAX attempt.
        maxFailed = false;
        // Each call replaces maxAd with a new instance.
        maxAd = new MaxInterstitialAd("YOUR_MAX_INTERSTITIAL_AD_UNIT_ID", activity);

        MaxAdListener listener = new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd maxAd) {
                // Nothing is stored; showAd checks readiness through isReady instead.
                Log.i(TAG, "loadMAXInterstitialAd onAdLoaded");
            }

            @Override
            public void onAdLoadFailed(String s, MaxError maxError) {
                Log.i(TAG, "loadMAXInterstitialAd onAdLoadFailed: " + maxError.getMessage());
                onMaxLoadFailed();
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                Log.i(TAG, "loadMAXInterstitialAd onAdDisplayFailed: " + maxError.getMessage());
                InterstitialAdManager.this.maxAd = null;
                // maxAd is cleared first, so the retried showAd moves on to the next source, down
                // to Unity.
                showAd();
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                InterstitialAdManager.this.maxAd = null;
                notifyAdClosed();
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                Log.i(TAG, "loadMAXInterstitialAd onAdDisplayed");
                notifyAdOpened();
            }
        };
        maxAd.setListener(listener);
        maxAd.loadAd();
    }


    private void loadMaxAds() {
        Log.i(TAG, "loadMaxAds");
        try {
            // This class does not initialize AppLovin; if the SDK is not ready, or the check
            // throws, it counts as a MAX load failure.
            if (AppLovinSdk.getInstance(activity).isInitialized()) {
                Log.i(TAG, "MAXSdk isInitialized");
                loadMaxInterstitial();
                return;
            }
        } catch (Exception e) {
            Log.i(TAG, "MAXSdk initMAXSdk Exception = " + e.getLocalizedMessage());
        }
        onMaxLoadFailed();
    }

    private void loadMetaAds() {
        Log.i(TAG, "loadMetaAds");
        // FAN is requested only after both AdMob and MAX have failed.
        if (admobFailed && maxFailed) {
            loadFanInterstitial();
        }
    }

    private void loadFanInterstitial() {
        Log.i(TAG, "loadFanInterstitialAds Start: countFanError = " + fanErrorCount);
        fanAd = new com.facebook.ads.InterstitialAd(activity, adConfig.getFanInterstitialId());
        com.facebook.ads.InterstitialAdListener adListener = new com.facebook.ads.InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                notifyAdOpened();
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                fanAd = null;
                notifyAdClosed();
            }

            @Override
            public void onError(Ad ad, com.facebook.ads.AdError adError) {
                Log.i(TAG, "loadFanInterstitialAds onError = " + adError.getErrorMessage());
                fanAd = null;
                // A FAN failure only counts; showAd then falls through to Unity.
                fanErrorCount++;
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.i(TAG, "loadFanInterstitialAds onAdLoaded");
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.i(TAG, "loadFanInterstitialAds onLoggingImpression");
            }
        };

        // Load a new ad
        fanAd.loadAd(fanAd.buildLoadAdConfig().withAdListener(adListener).build());
    }


    /**
     * Unity is loaded whatever the other networks do, on the placement that every show call uses.
     */
    private void loadUnityInterstitial() {
        try {
            Log.i(TAG, "loadUnityInterstitialAds Start");

            IUnityAdsLoadListener loadListener = new IUnityAdsLoadListener() {
                @Override
                public void onUnityAdsAdLoaded(String s) {
                    Log.i(TAG, "UnityAds onUnityAdsAdLoaded:  s = " + s);
                }

                @Override
                public void onUnityAdsFailedToLoad(String s, UnityAds.UnityAdsLoadError unityAdsLoadError, String s1) {
                    Log.i(TAG, "UnityAds onUnityAdsFailedToLoad: s = " + s + " / ERR = " + unityAdsLoadError.toString() + " / s1 = " + s1);
                }
            };

            // Initializes Unity only once per process, with test mode taken from AdConfig.
            if (!UnityAds.isInitialized()) {
                UnityAds.initialize(activity, "YOUR_UNITY_GAME_ID", AdConfig.testMode);
            }
            // Load results are only logged; nothing here records whether Unity is ready.
            UnityAds.load("HomeFullAds", loadListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setListener(@Nullable InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Show failure and completion both count as a close, so the caller moves on either way.
     */
    private final IUnityAdsShowListener unityShowListener = new IUnityAdsShowListener() {
        @Override
        public void onUnityAdsShowFailure(String s, UnityAds.UnityAdsShowError unityAdsShowError, String s1) {
            Log.i(TAG, "UnityAds onUnityAdsShowFailure:  s = " + s);
            notifyAdClosed();
        }

        @Override
        public void onUnityAdsShowStart(String s) {
            Log.i(TAG, "UnityAds onUnityAdsShowStart:  s = " + s);
            notifyAdOpened();
        }

        @Override
        public void onUnityAdsShowClick(String s) {
            Log.i(TAG, "UnityAds onUnityAdsShowClick:  s = " + s);
        }

        @Override
        public void onUnityAdsShowComplete(String s, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
            Log.i(TAG, "UnityAds onUnityAdsShowComplete:  s = " + s);
            notifyAdClosed();
        }
    };


    /**
     * Returns true whenever the activity is alive, since Unity is the last fallback and is never
     * checked for readiness.
     */
    public boolean showAd() {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }
        if (admobFirst) {
            if (admobAd != null) {
                SpecialsBridge.interstitialAdShow(admobAd,activity);
            } else if (maxAd != null && maxAd.isReady()) {
                maxAd.showAd();
            } else if (fanAd != null && fanAd.isAdLoaded()) {
                fanAd.show();
            } else {
                UnityAds.show(activity, "HomeFullAds", unityShowListener);
            }
        } else {
            // Example: with admobFirst false, a ready MAX ad wins; with no MAX ad a stored AdMob
            // ad is shown, then a loaded FAN ad, then Unity.
            if (maxAd != null && maxAd.isReady()) {
                maxAd.showAd();
            } else if (admobAd != null) {
                SpecialsBridge.interstitialAdShow(admobAd,activity);
            } else if (fanAd != null && fanAd.isAdLoaded()) {
                fanAd.show();
            } else {
                UnityAds.show(activity, "HomeFullAds", unityShowListener);
            }
        }
        return true;
    }

    /**
     * Like showAd but never shows AdMob, and gives no result.
     */
    public void showReadyAd() {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }

        if (maxAd != null && maxAd.isReady()) {
            maxAd.showAd();
        } else if (fanAd != null && fanAd.isAdLoaded()) {
            fanAd.show();
        } else {
            UnityAds.show(activity, "HomeFullAds", unityShowListener);
        }
    }

    /**
     * MAX and FAN ads are destroyed, the AdMob reference is dropped, and the listener and Unity
     * are left as they are.
     */
    public void destroy() {
        if (maxAd != null) {
            maxAd.destroy();
        }
        maxAd = null;
        if (admobAd != null) {
            admobAd = null;
        }

        if (fanAd != null) {
            fanAd.destroy();
        }
        fanAd = null;
    }

    public void reloadAds() {


        // MAX is retried until it has failed 3 times, and only while no MAX ad is held.
        if (maxErrorCount < 3 && maxAd == null) {
            loadMaxInterstitial();
        }
        // Example: admobFirst false and maxErrorCount 3 means AdMob is now loaded here as long as
        // it is allowed, has failed fewer than 3 times and holds no ad.
        if (admobAllowed && (admobFirst || maxErrorCount >= 3) && admobErrorCount < 3 && admobAd == null) {
            loadAdmobInterstitial();
        }

        // FAN is reloaded only after MAX has failed 3 times, and stops after its own third error.
        if (maxErrorCount >= 3) {
            if (fanErrorCount < 3 && fanAd == null) {
                loadFanInterstitial();
            }
        }
    }
}
