// Stand-in for Google Play Billing's Purchase and its PurchasesResult.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    /**
     * Both arguments ignored; the library parses originalJson.
     */
    public Purchase(String originalJson, String signature) {
    }

    public static class PurchasesResult {
        private final List<Purchase> purchases;

        PurchasesResult(BillingResult result, List<Purchase> purchases) {
            this.purchases = purchases;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
