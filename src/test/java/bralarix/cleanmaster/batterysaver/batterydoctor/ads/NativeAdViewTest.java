/*
 * Covers the failure path of the native ad card and the premium check that decides whether ads
 * show at all. Purchase state is set through a static test hook on BillingClient, so a test that
 * sets it must empty it again.
 */
package bralarix.cleanmaster.batterysaver.batterydoctor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

import ads.NativeAdCallback;
import bralarix.cleanmaster.batterysaver.batterydoctor.R;
import bralarix.cleanmaster.batterysaver.batterydoctor.ads.billing.BillingDataSource;

@RunWith(RobolectricTestRunner.class)
public class NativeAdViewTest {

    @Test
    public void aLoadWithNoAdTellsTheCallbackAndKeepsTheCardHidden() {
        Context context = RuntimeEnvironment.getApplication();
        NativeAdView view = new NativeAdView(context);
        // A one-element array lets the anonymous callback record the failure, because a captured
        // local cannot be reassigned.
        boolean[] failed = {false};
        view.setNativeAdViewCallback(new NativeAdCallback() {
            @Override public void onAdFailed() { failed[0] = true; }
            @Override public void onAdClicked() { }
            @Override public void onAdLoaded() { }
        });
        view.loadAd("test", new AdConfig(context), false, true);
        // Idling runs the failure callback that the load posts; without it the flag would still be
        // false.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(failed[0]);
        assertEquals(View.GONE, view.findViewById(R.id.card_view_ads).getVisibility());
    }

    @Test
    public void adsAreAllowedUntilSomethingIsBought() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(BillingDataSource.PremiumChecker.shouldShowAds(context));
        // One owned purchase turns ads off; the finally block empties the list so that later tests
        // start with nothing bought.
        BillingClient.setOwnedPurchasesForTest(Collections.singletonList(new Purchase("{}", "")));
        try {
            assertFalse(BillingDataSource.PremiumChecker.shouldShowAds(context));
        } finally {
            BillingClient.setOwnedPurchasesForTest(new ArrayList<>());
        }
    }

    @Test
    public void thePurchaseFlowEndsUnpaid() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Starting the purchase flow from a bare activity and letting it run must leave nothing
        // bought, so ads stay allowed.
        BillingDataSource.launchPurchaseFlow(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BillingDataSource.PremiumChecker.shouldShowAds(activity));
    }
}
