// Stand-in for Google Play Billing's BillingFlowParams: what to buy.
package com.android.billingclient.api;

public class BillingFlowParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }
}
