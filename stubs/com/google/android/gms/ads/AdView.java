/*
 * Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads SDK). There is no ad network
 * here: a load always succeeds, on the main thread, with a plain placeholder that shows the word
 * "Ad" at the banner's size, and then tells the AdListener. As a request over the network would,
 * the answer comes LOAD_TIME_MS later on the main looper's clock, not at once.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    /** How long a load takes, in milliseconds of the main looper's clock. */
    static final long LOAD_TIME_MS = 1000;

    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (adUnitId == null || adSize == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                float density = getResources().getDisplayMetrics().density;
                TextView placeholder = new TextView(getContext());
                placeholder.setText("Ad");
                placeholder.setGravity(Gravity.CENTER);
                placeholder.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                removeAllViews();
                addView(placeholder, new FrameLayout.LayoutParams(
                        adSize.width > 0 ? Math.round(adSize.width * density) : ViewGroup.LayoutParams.MATCH_PARENT,
                        Math.round(adSize.height * density), Gravity.CENTER));
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        }, LOAD_TIME_MS);
    }
}
