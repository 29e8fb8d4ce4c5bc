/*
 * Stand-in for com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd (Google
 * Mobile Ads SDK). There is no ad network here: a load always succeeds, and showing the ad shows
 * nothing; on the main thread the FullScreenContentCallback is told that the ad was shown, the
 * reward listener that the user earned the reward, and the callback that the ad was dismissed.
 * An ad can be shown once; a second show fails to show and earns nothing (see FullScreenAd).
 */
package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

public abstract class RewardedInterstitialAd extends FullScreenAd {

    RewardedInterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, final RewardedInterstitialAdLoadCallback loadCallback) {
        postLoaded(context, adUnitId, adRequest, loadCallback, new Runnable() {
            @Override
            public void run() {
                loadCallback.onAdLoaded(new RewardedInterstitialAd() {
                });
            }
        });
    }

    public void show(Activity activity, final OnUserEarnedRewardListener rewardListener) {
        showOnce(new Runnable() {
            @Override
            public void run() {
                if (rewardListener != null) {
                    rewardListener.onUserEarnedReward(new RewardItem() {
                    });
                }
            }
        });
    }
}
