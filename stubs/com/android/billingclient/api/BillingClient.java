// Stand-in for com.android.billingclient.api.BillingClient (Google Play Billing). No Play Store:
// startConnection connects at once, and queryPurchasesAsync answers with the purchases the account
// owns of that product type, which is none (unpaid) unless a test says otherwise through
// setOwnedPurchases. Nothing can be bought here (no launchBillingFlow).
package com.android.billingclient.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    /** Purchases the account owns, by product type ("subs", "inapp"). */
    private static final Map<String, List<Purchase>> ownedPurchases = new HashMap<>();

    private boolean connected;

    private BillingClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Stand-in only, for tests: says which purchases of the product type the account owns (an
     * empty list or null: none). The app never calls it.
     */
    public static synchronized void setOwnedPurchases(String productType, List<Purchase> purchases) {
        if (purchases == null || purchases.isEmpty()) {
            ownedPurchases.remove(productType);
        } else {
            ownedPurchases.put(productType, new ArrayList<>(purchases));
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        connected = true;
        // Reports OK before startConnection returns; Play Billing answers later, once bound to the
        // Play Store.
        listener.onBillingSetupFinished(new BillingResult(BillingResult.OK));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        if (!connected) {
            listener.onQueryPurchasesResponse(new BillingResult(BillingResult.SERVICE_DISCONNECTED), Collections.emptyList());
            return;
        }
        List<Purchase> owned;
        synchronized (BillingClient.class) {
            owned = new ArrayList<>(ownedPurchases.getOrDefault(params.productType, Collections.emptyList()));
        }
        listener.onQueryPurchasesResponse(new BillingResult(BillingResult.OK), owned);
    }

    public static class Builder {

        private Builder() {
        }

        /** The listener is told of purchases made in a billing flow, which the stand-in has none of. */
        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds with no checks; Play Billing throws here when no purchases listener was set or
         * pending purchases were not enabled.
         */
        public BillingClient build() {
            return new BillingClient();
        }
    }
}
