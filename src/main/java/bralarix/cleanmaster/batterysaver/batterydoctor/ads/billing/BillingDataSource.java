package bralarix.cleanmaster.batterysaver.batterydoctor.ads.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;

/**
 * Purchase state from Play Billing, and the one gate that decides whether ads may be shown: they
 * may while nothing was bought.
 */
public class BillingDataSource {
    private static final String TAG = "BD_Billing";

    public static class PremiumChecker {
        /**
         * Ads may show unless a purchase is found.
         */
        public static boolean shouldShowAds(Context context) {
            return !isPurchased(context);
        }
    }

    private static boolean isPurchased(Context context) {
        BillingClient client = BillingClient.newBuilder(context).build();
        // Any in-app purchase counts, whatever product it is.
        return !client.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().isEmpty();
    }

    /**
     * Starts the purchase flow; the purchase state is read again from Play Billing by the gate.
     */
    public static void launchPurchaseFlow(Activity activity) {
        BillingClient client = BillingClient.newBuilder(activity)
                .setListener((result, purchases) -> Log.i(TAG, "purchase flow ended: " + result.getResponseCode()))
                .build();
        client.launchBillingFlow(activity, BillingFlowParams.newBuilder().build());
    }
}
