// Stand-in for com.android.billingclient.api.BillingResult (Google Play Billing): the response code
// of a billing call (0 = OK).
package com.android.billingclient.api;

public class BillingResult {

    static final int OK = 0;
    static final int SERVICE_DISCONNECTED = -1;

    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
