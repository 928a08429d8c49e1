// Stand-in for com.android.billingclient.api.Purchase (Google Play Billing): a purchase as the Play
// Store describes it, in JSON ("productIds" or "productId", "developerPayload").
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Purchase {

    private final JSONObject purchase;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        // The signature is dropped; Play Billing keeps it for getSignature.
        purchase = new JSONObject(jsonPurchaseInfo);
    }

    /** The ids of the products bought. */
    public List<String> getProducts() {
        List<String> products = new ArrayList<>();
        JSONArray ids = purchase.optJSONArray("productIds");
        if (ids != null) {
            for (int i = 0; i < ids.length(); i++) {
                products.add(ids.optString(i));
            }
        } else if (purchase.has("productId")) {
            products.add(purchase.optString("productId"));
        }
        return products;
    }

    public String getDeveloperPayload() {
        return purchase.optString("developerPayload");
    }
}
