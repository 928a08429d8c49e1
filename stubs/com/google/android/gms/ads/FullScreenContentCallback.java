// Stand-in for com.google.android.gms.ads.FullScreenContentCallback (Google Mobile Ads): told when a
// full-screen ad is shown, dismissed or could not be shown. Each method does nothing unless overridden.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
