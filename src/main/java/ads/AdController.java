/*
 * Runs two app-open ad sources side by side, Pangle and AppLovin MAX, and reports both through one
 * AdEventListener. The constructor starts Pangle SDK init, whose success callback requests the
 * Pangle ad, and at once requests the MAX ad. The first source to load flips the shared adLoaded
 * flag and fires onAdLoaded, while onAdFinished fires only after both sources have failed. showAd
 * prefers a loaded Pangle ad over a ready MAX ad. Dismissals and MAX display failures become
 * onAdDismissed, and events that arrive while no listener is set are dropped, not queued.
 */
package ads;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.bytedance.sdk.openadsdk.api.init.PAGConfig;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAd;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdInteractionListener;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdLoadListener;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenRequest;

import bralarix.cleanmaster.batterysaver.batterydoctor.R;

public class AdController {
    private final String TAG = "BD_OpenAds";
    private final Activity activity;
    private PAGAppOpenAd pangleAd;
    private MaxAppOpenAd maxAd;
    /**
     * Shared by the Pangle and MAX load callbacks, and never reset, so onAdLoaded is sent at most
     * once per controller whichever source wins.
     */
    private boolean adLoaded = false;
    /**
     * Set only by failure callbacks; notifyAdLoadFailed needs this and pangleFailed both true
     * before it reports anything.
     */
    private boolean maxFailed = false;
    private boolean pangleFailed = false;
    /**
     * Set in initPangle before the MAX request starts, so every elapsed-time log, MAX ones
     * included, counts from Pangle init.
     */
    private long startTime = 0;
    private AdEventListener listener;

    /**
     * Attached to each loaded Pangle ad in its load callback; only the dismissal is passed on to
     * the caller.
     */
    PAGAppOpenAdInteractionListener pangleListener = new PAGAppOpenAdInteractionListener() {
        @Override
        public void onAdClicked() {
            Log.i(TAG, "Pangle onAdClicked");
        }

        @Override
        public void onAdDismissed() {
            Log.i(TAG, "Pangle onAdDismissed");
            notifyAdDismissed();
        }

        @Override
        public void onAdShowed() {
            Log.i(TAG, "Pangle onAdShowed");
        }
    };


    MaxAdListener maxListener = new MaxAdListener() {
        @Override
        public void onAdLoaded(MaxAd maxAd) {
            // The winning network name and the elapsed milliseconds since startTime are logged
            // even when Pangle has already loaded.
            Log.i(TAG, "Max onAdLoaded(): " + maxAd.getNetworkName() + " ~ " + (System.currentTimeMillis() - startTime));
            if (!adLoaded) {
                adLoaded = true;
                notifyAdLoaded();
            }
        }

        @Override
        public void onAdLoadFailed(String s, MaxError maxError) {
            Log.i(TAG, "MAXSdk onAdLoadFailed(): " + maxError.getMessage());
            // Clearing maxAd keeps showAd from trying the failed MAX ad; the failure is reported
            // only if Pangle has failed as well.
            maxFailed = true;
            maxAd = null;
            notifyAdLoadFailed();
        }

        @Override
        public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
            Log.i(TAG, "MAXSdk onAdDisplayFailed(): " + maxError.getMessage());
            // A failed display is reported as a dismissal, so the caller continues as if the ad
            // had closed.
            AdController.this.maxAd = null;
            notifyAdDismissed();
        }

        @Override
        public void onAdClicked(MaxAd maxAd) {
            Log.i(TAG, "MAXSdk onAdClicked()");
        }

        @Override
        public void onAdHidden(MaxAd maxAd) {
            Log.i(TAG, "MAXSdk onAdHidden()");
            // Once hidden, the same MAX ad cannot be shown again; a new one needs loadMaxOpenAd.
            AdController.this.maxAd = null;
            notifyAdDismissed();
        }

        @Override
        public void onAdDisplayed(MaxAd maxAd) {
            Log.i(TAG, "MAXSdk onAdDisplayed()");
        }
    };

    public AdController(Activity activity) {
        this.activity = activity;
        // Pangle and Max start loading as soon as the controller exists.
        initPangle();
        // The MAX request does not wait for the Pangle init callback, so both sources load at the
        // same time.
        loadMaxOpenAd();
    }

    private void notifyAdDismissed() {
        if (listener != null) {
            listener.onAdDismissed();
        }
    }

    // Reports a failure only once both Max and Pangle have failed to load.
    private void notifyAdLoadFailed() {
        // Example: MAX fails first, maxFailed is true and pangleFailed false, so nothing is sent;
        // when Pangle fails later both are true and onAdFinished fires.
        if (listener != null && maxFailed && pangleFailed) {
            listener.onAdFinished();
        }
    }

    private void notifyAdLoaded() {
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    private void initPangle() {
        startTime = System.currentTimeMillis();
        Log.i(TAG, "Pangle init start");
        PAGConfig config = buildPangleConfig();
        // Success chains into loadPangleOpenAd; failure counts as a Pangle load failure for
        // notifyAdLoadFailed.
        PAGSdk.init(activity, config, new PAGSdk.PAGInitCallback() {
            @Override
            public void success() {
                Log.i(TAG, "Pangle init success: " + (System.currentTimeMillis() - startTime));
                loadPangleOpenAd();
            }

            @Override
            public void fail(int code, String msg) {
                Log.i(TAG, "Pangle init fail: " + code);
                pangleFailed = true;
                notifyAdLoadFailed();
            }
        });
    }

    private void loadPangleOpenAd() {
        Log.i(TAG, "loadPangleOpenAds Start");
        PAGAppOpenRequest request = new PAGAppOpenRequest();
        // Caps the Pangle load wait at 4000 milliseconds.
        request.setTimeout(4000);
        PAGAppOpenAd.loadAd("YOUR_PANGLE_OPEN_AD_ID", request, new PAGAppOpenAdLoadListener() {
            @Override
            public void onAdLoaded(PAGAppOpenAd pagAppOpenAd) {
                Log.i(TAG, "Pangle loadOpenAds onAdLoaded: " + (System.currentTimeMillis() - startTime));
                // Stored even when MAX won the race, so showAd still picks Pangle while this ad is
                // held.
                pangleAd = pagAppOpenAd;
                if (!adLoaded) {
                    adLoaded = true;
                    notifyAdLoaded();
                }
                pagAppOpenAd.setAdInteractionListener(pangleListener);
            }

            @Override
            public void onError(int code, String message) {
                Log.i(TAG, "Pangle loadOpenAds onError: code = " + code + " /message = " + message);
                pangleFailed = true;
                notifyAdLoadFailed();
            }
        });
    }

    private static PAGConfig buildPangleConfig() {
        // Consent and child-directed flags are passed as fixed values, with SDK debug logging and
        // multi-process support turned on.
        return new PAGConfig.Builder().appId("YOUR_PANGLE_APP_ID").setChildDirected(0).setGDPRConsent(1).setDoNotSell(1).appIcon(R.drawable.ic_launcher).debugLog(true).supportMultiProcess(true).build();
    }

    public void loadMaxOpenAd() {
        Log.i(TAG, "loadMaxOpenAds Start: " + (System.currentTimeMillis() - startTime));
        // Each call swaps in a new MaxAppOpenAd wired to the shared maxListener.
        maxAd = new MaxAppOpenAd("YOUR_MAX_OPEN_AD_UNIT_ID", activity);
        maxAd.setListener(maxListener);
        maxAd.loadAd();
    }

    public void pause() {
        // Only logs how long the splash ran; no ad state changes.
        Log.i(TAG, "TimeExitSplash: " + (System.currentTimeMillis() - startTime));
    }

    public void setAdListener(@Nullable AdEventListener adEventListener) {
        // Passing null makes every notify method a no-op.
        listener = adEventListener;
    }

    // Later events are dropped and the ads are released.
    public void destroy() {
        listener = null;
        pangleAd = null;
        maxAd = null;
    }

    public boolean showAd() {
        Log.i(TAG, "showOpenAds: " + (System.currentTimeMillis() - startTime));
        // Returns false for a closing activity so the caller does not wait for a dismissal that
        // will not come.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }
        // pangleAd is assigned only in the load callback, so non-null means loaded; MAX also has
        // to report isReady.
        if (pangleAd != null) {
            Log.i(TAG, "Pangle showOpenAds");
            pangleAd.show(activity);
            // true means a show was started; completion arrives later as onAdDismissed.
            return true;
        } else if (maxAd != null && maxAd.isReady()) {
            Log.i(TAG, "Max showOpenAds()");
            maxAd.showAd("YOUR_MAX_OPEN_AD_UNIT_ID");
            return true;
        }
        // Neither source has an ad to show.
        return false;
    }
}
