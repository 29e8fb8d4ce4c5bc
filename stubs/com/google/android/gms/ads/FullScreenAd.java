/*
 * Part of the Google Mobile Ads SDK stand-ins, with no class of its own in the SDK: what the
 * stand-ins for InterstitialAd and RewardedInterstitialAd share. There is no ad network here: a
 * load always succeeds, and showing the ad shows nothing; on the main thread the
 * FullScreenContentCallback is told that the ad was shown, the ad's own step (the reward) runs, and
 * the callback is told that the ad was dismissed. An ad can be shown once; a second show fails to
 * show and runs nothing else.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class FullScreenAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    protected FullScreenAd() {
    }

    /** Checks the arguments of a load and posts the delivery of the loaded ad to the main thread. */
    protected static void postLoaded(Context context, String adUnitId, AdRequest adRequest, Object loadCallback, Runnable delivery) {
        if (context == null || adUnitId == null || adRequest == null || loadCallback == null) {
            throw new IllegalArgumentException("Context, ad unit id, request and callback cannot be null.");
        }
        new Handler(Looper.getMainLooper()).post(delivery);
    }

    public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
        this.fullScreenContentCallback = fullScreenContentCallback;
    }

    /** Shows the ad as told above; whileShown (null for none) runs between shown and dismissed. */
    protected void showOnce(final Runnable whileShown) {
        final boolean reused = shown;
        shown = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                FullScreenContentCallback callback = fullScreenContentCallback;
                if (reused) {
                    if (callback != null) {
                        callback.onAdFailedToShowFullScreenContent(
                                new AdError(1, "The ad has already been shown.", "com.google.android.gms.ads"));
                    }
                    return;
                }
                if (callback != null) {
                    callback.onAdShowedFullScreenContent();
                }
                if (whileShown != null) {
                    whileShown.run();
                }
                if (callback != null) {
                    callback.onAdDismissedFullScreenContent();
                }
            }
        });
    }
}
