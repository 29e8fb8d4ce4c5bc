/*
 * Stand-in for com.google.android.gms.ads.FullScreenContentCallback (Google Mobile Ads SDK): the
 * events of showing an interstitial or rewarded ad. Every method does nothing unless overridden.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
