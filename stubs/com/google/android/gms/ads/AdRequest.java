// Stand-in for com.google.android.gms.ads.AdRequest (Google Mobile Ads): a request for an ad.
// The stand-in serves no ads, so a request carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
