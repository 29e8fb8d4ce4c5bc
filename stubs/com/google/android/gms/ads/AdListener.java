/*
 * Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads SDK): the events of a
 * banner or native ad load. Every method does nothing unless overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
