/*
 * Stand-in for com.google.android.gms.ads.nativead.NativeAd (Google Mobile Ads SDK): a loaded
 * native ad, with no assets (a TemplateView shows it as the word "Ad").
 */
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {

    protected NativeAd() {
    }

    /** Nothing is held by this stand-in, so there is nothing to free. */
    public void destroy() {
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
