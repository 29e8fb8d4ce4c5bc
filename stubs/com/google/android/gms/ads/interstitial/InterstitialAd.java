/*
 * Stand-in for com.google.android.gms.ads.interstitial.InterstitialAd (Google Mobile Ads SDK).
 * There is no ad network here: a load always succeeds, and showing the ad shows nothing; the
 * FullScreenContentCallback is told, on the main thread, that the ad was shown and then
 * dismissed. An ad can be shown once; a second show fails to show (see FullScreenAd).
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

public abstract class InterstitialAd extends FullScreenAd {

    InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, final InterstitialAdLoadCallback loadCallback) {
        postLoaded(context, adUnitId, adRequest, loadCallback, new Runnable() {
            @Override
            public void run() {
                loadCallback.onAdLoaded(new InterstitialAd() {
                });
            }
        });
    }

    public void show(Activity activity) {
        showOnce(null);
    }
}
