/*
 * Loads and shows Google Mobile Ads for one activity: an inline slot filled by either a native
 * template or an adaptive banner, an interstitial, and a rewarded interstitial offered through a
 * confirmation dialog. The constructor reads SharedPreferences to decide which inline format to
 * try first and how many interstitial units to try, and then loadAds starts the load chains. Each
 * failure callback moves to the next unit ID in the Constants arrays. Loaded ads land in public
 * fields and flags, the OnAdLoadListener is told, and the show methods later read those fields.
 * Preferences carry state across launches: the inline format that loaded last, the start count
 * when the last interstitial showed, and the ad-free end time.
 */
package com.zalnotor.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.eltefen.it.DictionaryActivity;
import com.eltefen.it.R;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Most methods and all callback bodies wrap their work in try/catch and pass exceptions to
 * Utils.show, so a failure ends that step quietly instead of crashing the activity.
 */
public class AdManager {

    /**
     * Decides which inline format is tried first. It is restored from the format that loaded last
     * time, or chosen at random when nothing is stored.
     */
    public boolean isNativeFirst;
    public Activity activity;
    public OnAdLoadListener onAdLoadListener;
    public SharedPreferences sharedPreferences;
    /**
     * Number of app starts since the last interstitial showed, computed as appStartCount minus the
     * start count stored at that show. It decides whether an interstitial loads at all and how
     * many units the chain may try.
     */
    public int interstitialLastShown;
    /**
     * How many interstitial unit IDs the fallback chain may try, counting from index 0; it never
     * exceeds the ID array length.
     */
    public int interstitialAdUnitsLength;
    public boolean isDictionaryActivity;
    public int appStartCount;
    /**
     * Set when an interstitial loads and cleared when it shows or a reward is earned;
     * showInterstitalAd needs this flag and a non-null interstitialAd.
     */
    public boolean hasLoadedInterstitialAd;

    public boolean hasLoadedBannerAd;
    public boolean hasLoadedNativeAd;

    public NativeAd nativeAd;
    /**
     * A new AdView is built on every loadBannerAd call, so this always holds the latest banner
     * attempt.
     */
    public AdView admobAdView;
    public InterstitialAd interstitialAd;

    public AdManager(Activity mActivity, OnAdLoadListener listener, SharedPreferences sp, int appStartCount) {
        try {
            this.activity = mActivity;
            this.onAdLoadListener = listener;
            this.sharedPreferences = sp;
            this.isDictionaryActivity = activity instanceof DictionaryActivity;
            this.appStartCount = appStartCount;
            hasLoadedInterstitialAd = false;
            hasLoadedNativeAd = false;
            hasLoadedBannerAd = false;

            isLoadingRewardedInterstitialAd = false;

            // The random default applies only when no inline ad has loaded before; otherwise the
            // format that loaded last time goes first.
            isNativeFirst = sp.getBoolean("KEY_WAS_LAST_SHOWN_AD_NATIVE", Math.random() > 0.5);
            // With no stored value the whole start count becomes the gap, e.g. appStartCount 20
            // gives 20.
            interstitialLastShown = appStartCount - sharedPreferences.getInt("KEY_LAST_INTERSTITIAL_SHOWN", 0);

            int max = Constants.INTERSTITIAL_AD_UNIT_IDS.length;
            // Longer gaps allow more interstitial units. Example: a gap of 9 passes the >8 test,
            // allowing 4 units, and with only 3 IDs defined Math.min caps it at 3. A gap of 5 or
            // less gives 1, and an empty ID array gives 0.
            interstitialAdUnitsLength = interstitialLastShown > 15 ? Math.min(max, 7) :
                    interstitialLastShown > 12 ? Math.min(max, 6) :
                            interstitialLastShown > 10 ? Math.min(max, 5) :
                                    interstitialLastShown > 8 ? Math.min(max, 4) :
                                            interstitialLastShown > 7 ? Math.min(max, 3) :
                                                    interstitialLastShown > 5 ? Math.min(max, 2) :
                                                            Math.min(max, 1);

            AppLovinPrivacySettings.setDoNotSell(true, this.activity);
            // The completion callback is empty, and loads started later are not chained to it.
            MobileAds.initialize(this.activity, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {

                }
            });

        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Entry point for starting loads after construction; interstitial and rewarded loads only
     * happen when the activity is a DictionaryActivity.
     */
    public void loadAds() {
        try {
            // While ad-free, the inline slot and the interstitial are skipped, but the rewarded
            // offer can still load, and its dialog then offers to add more ad-free time.
            if (!isAdFreeNow()) {
                loadNativeOrBannerAd();

                if (isDictionaryActivity) {
                    // A gap of 4 or more starts loads an interstitial; a smaller gap goes to the
                    // rewarded path instead.
                    if (interstitialLastShown > 3) {
                        loadInterstitialAd();
                    } else {
                        loadRewardedVideoCheckingCondition();
                    }
                }
            } else {
                if (isDictionaryActivity) {
                    loadRewardedVideoCheckingCondition();
                }
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    /**
     * Starts at index 0 of the preferred format. If that array is empty the other format starts
     * instead, and if both are empty nothing loads.
     */
    public final void loadNativeOrBannerAd() {
        try {
            if (isNativeFirst) {
                if (Constants.NATIVE_EXPANDABLE_AD_UNIT_IDS.length > 0) {
                    loadNativeAd(0);
                } else if (Constants.BANNER_AD_UNIT_IDS.length > 0) {
                    loadBannerAd(0);
                }
            } else {
                if (Constants.BANNER_AD_UNIT_IDS.length > 0) {
                    loadBannerAd(0);
                } else if (Constants.NATIVE_EXPANDABLE_AD_UNIT_IDS.length > 0) {
                    loadNativeAd(0);
                }
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    //load
    public final void loadNativeAd(final int index) {
        try {
            // The fallback callers check the index against the array length first; an index out of
            // range would throw into the catch below.
            String unitId = Constants.NATIVE_EXPANDABLE_AD_UNIT_IDS[index];
            AdLoader adLoader = new AdLoader.Builder(activity, unitId).forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(NativeAd nativeAdRes) {
                    try {
                        nativeAd = nativeAdRes;
                        hasLoadedNativeAd = true;
                        onAdLoadListener.onAdLoaded();

                        // Persisting true makes the next AdManager try native first; commit writes
                        // synchronously.
                        sharedPreferences.edit().putBoolean("KEY_WAS_LAST_SHOWN_AD_NATIVE", true).commit();
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            }).withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    try {
                        // Fall back to the next banner or native ad unit.
                        if (!activity.isFinishing()) {
                            // Formats alternate by index. Native-first order is native 0, banner
                            // 0, native 1, banner 1, and so on; once banners run out, only native
                            // units continue. Banner-first order is banner 0, native 0, banner 1,
                            // and so on.
                            if (isNativeFirst) {
                                if (index < Constants.BANNER_AD_UNIT_IDS.length) {
                                    // In native-first order, banner i comes right after native i,
                                    // so the same index is reused.
                                    loadBannerAd(index);
                                } else if (index + 1 < Constants.NATIVE_EXPANDABLE_AD_UNIT_IDS.length) {
                                    loadNativeAd(index + 1);
                                }
                            } else {
                                // In banner-first order, native i came after banner i, so the next
                                // step is banner i+1.
                                if (index + 1 < Constants.BANNER_AD_UNIT_IDS.length) {
                                    loadBannerAd(index + 1);
                                } else if (index + 1 < Constants.NATIVE_EXPANDABLE_AD_UNIT_IDS.length) {
                                    loadNativeAd(index + 1);
                                }
                            }
                        }
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }

            }).build();

            AdRequest request = new AdRequest.Builder().build();
            adLoader.loadAd(request);
        } catch (Exception e) {
            Utils.show(e);
        }
    } //loadNativeAd end

    public final void loadBannerAd(final int index) {
        try {
            String unitId = Constants.BANNER_AD_UNIT_IDS[index];
            // The listener below captures this index, and showAds attaches whichever AdView is
            // current once hasLoadedBannerAd is set.
            admobAdView = new AdView(activity);
            admobAdView.setAdUnitId(unitId);
            admobAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    try {
                        // Code to be executed when an ad finishes loading.
                        hasLoadedBannerAd = true;
                        onAdLoadListener.onAdLoaded();

                        // Persisting false makes the next AdManager try banners first.
                        sharedPreferences.edit().putBoolean("KEY_WAS_LAST_SHOWN_AD_NATIVE", false).commit();
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    try {
                        // Stops the chain once the activity is finishing, so no more requests go
                        // out for a screen that is closing.
                        if (!activity.isFinishing()) {
                            if (isNativeFirst) {
                                // In native-first order, banner i is followed by native i+1.
                                // Example with 2 native IDs and 1 banner ID: native 0, banner 0,
                                // native 1, then stop.
                                if (index + 1 < Constants.NATIVE_EXPANDABLE_AD_UNIT_IDS.length) {
                                    loadNativeAd(index + 1);
                                } else if (index + 1 < Constants.BANNER_AD_UNIT_IDS.length) {
                                    loadBannerAd(index + 1);
                                }
                            } else {
                                // In banner-first order, banner i is followed by native i at the
                                // same index.
                                if (index < Constants.NATIVE_EXPANDABLE_AD_UNIT_IDS.length) {
                                    loadNativeAd(index);
                                } else if (index + 1 < Constants.BANNER_AD_UNIT_IDS.length) {
                                    loadBannerAd(index + 1);
                                }
                            }
                        }

                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            });

            AdRequest request = new AdRequest.Builder().build();
            // getAdSize returns null if reading the display metrics throws.
            admobAdView.setAdSize(getAdSize());
            admobAdView.loadAd(request);
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    public final void loadInterstitialAd() {
        // Skips the chain when the allowed length is 0, which happens only when no interstitial
        // IDs exist.
        if (interstitialAdUnitsLength > 0) {
            loadInterstitialAd(0);
        }
    }

    public final void loadInterstitialAd(final int index) {
        try {
            // The index stays within the array because the chain only advances while it is below
            // interstitialAdUnitsLength, which is capped at the array length.
            String unitId = Constants.INTERSTITIAL_AD_UNIT_IDS[index];
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(activity, unitId, adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interAd) {
                    try {
                        // The interstitialAd reference will be null until
                        // an ad is loaded.
                        interstitialAd = interAd;
                        hasLoadedInterstitialAd = true;
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    // Handle the error
                    try {
                        // Example: with interstitialAdUnitsLength 2, a failure of unit 0 tries
                        // unit 1, and a failure of unit 1 turns to the rewarded path.
                        int loadIndex = index + 1;
                        // The chain is bounded by interstitialAdUnitsLength, not the full ID array.
                        // When every allowed unit fails, the rewarded path becomes the fallback,
                        // subject to its start-count gate.
                        if (loadIndex < interstitialAdUnitsLength) {
                            loadInterstitialAd(loadIndex);
                        } else {
                            loadRewardedVideoCheckingCondition();
                        }
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            });
        } catch (Exception e) {
            Utils.show(e);
        }
    }


    public final void loadRewardedVideoCheckingCondition() {
        // Rewarded interstitials are offered only after more than 100 app starts; at 100 or fewer
        // this does nothing.
        if (appStartCount > 100) {
            loadRewardedInterstitialAd();
        }
    }

    //is ad loaded
    public boolean isBannerAdLoaded() {
        // True when either inline format has loaded, native as well as banner.
        return hasLoadedNativeAd || hasLoadedBannerAd;
    }

    //show

    public final void showNativeAd(LinearLayout ll, NativeAd ad) {
        // A null ad leaves the container untouched, keeping its current visibility.
        if (ad != null) {
            try {
                // Matches the template's background to the current theme.
                int bgRes = ThemeUtils.getBackgroundRes(activity, sharedPreferences);
                int backgroundColor = activity.getResources().getColor(bgRes);
                NativeTemplateStyle styles = new NativeTemplateStyle.Builder()
                        .withMainBackgroundColor(backgroundColor).build();
                // The container must hold a TemplateView with id my_template; if it does not, the
                // null template throws and the catch reports it.
                TemplateView template = ll.findViewById(R.id.my_template);
                template.setStyles(styles);
                template.setNativeAd(ad);
                ll.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                Utils.show(e);
            }
        }
    }

    public final void showNativeAd(LinearLayout ll) {
        showNativeAd(ll, nativeAd);
    }

    public final void addAdView(LinearLayout ll, View adView) {
        try {
            // Android lets a view have only one parent, so the ad view is detached from any
            // earlier container first. This lets the same banner move between layouts.
            ViewParent parent = adView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(adView);
            }
            ll.removeAllViews();
            ll.addView(adView);
            ll.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Utils.show(e);
            // On failure the container is emptied and hidden so no blank slot stays visible.
            try {
                ll.removeAllViews();
                ll.setVisibility(View.GONE);
            } catch (Exception eee) {
            }
        }
    }

    public void showAds(LinearLayout ll) {
        try {
            // Native wins when both formats have loaded.
            if (hasLoadedNativeAd) {
                showNativeAd(ll);
            } else if (hasLoadedBannerAd) {
                addAdView(ll, admobAdView);
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    public void showInterstitalAd() {
        try {
            // Purchased users never see an interstitial, even if one loaded.
            if (!Utils.isPurchased(sharedPreferences)) {
                if (hasLoadedInterstitialAd && interstitialAd != null) {
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when fullscreen content is dismissed.
                            Utils.show("The ad was dismissed.");
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when fullscreen content failed to show.
                            Utils.show("The ad failed to show.");
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when fullscreen content is shown.
                            try {
                                hasLoadedInterstitialAd = false;

                                // The offset ranges from 0 to 3. Examples: a gap of 4 gives min(3,
                                // 3-3) = 0, a gap of 6 gives min(3, 5-3) = 2, and a gap of 10
                                // gives min(3, 9-3) = 3.
                                int startCountOffset = Math.min(3, Math.max(3, interstitialLastShown - 1) - 3);
                                // Storing appStartCount minus the offset makes the next gap start
                                // from the offset instead of 0. Example: with offset 3, a start
                                // count one higher than now gives a gap of 4, which passes the >3
                                // check in loadAds.
                                sharedPreferences.edit().putInt("KEY_LAST_INTERSTITIAL_SHOWN", appStartCount - startCountOffset).commit();
                                Utils.removeAdsFor(sharedPreferences, 0L);
                            } catch (Exception e) {
                                Utils.show(e);
                            }
                        }
                    });
                    // The flag and the stored start count change only in
                    // onAdShowedFullScreenContent, so a show that fails leaves them as they were.
                    interstitialAd.show(activity);
                }
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    public void destroy() {
        // Only the native ad is released here; the banner and full-screen ad fields are left as
        // they are.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

    //helper
    public final AdSize getAdSize() {
        AdSize adSize = null;
        try {
            // Determine the screen width (less decorations) to use for the ad width.
            Display display = activity.getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float density = outMetrics.density;
            // Converts pixels to dp for the adaptive size. Example: 1080 px at density 2.75 gives
            // 392.7, which the cast truncates to 392 dp.
            int adWidth = (int) (outMetrics.widthPixels / density);

            adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);

        } catch (Exception e) {
            Utils.show(e);
        }
        // Null when any step above throws.
        return adSize;
    }

    /**
     * Held from load until it is declined, dismissed or fails to show; while it is non-null, no
     * new rewarded load starts.
     */
    public RewardedInterstitialAd rewardedInterstitialAd;
    /**
     * True while a rewarded request is in flight; it is set before the request and cleared in both
     * load callbacks.
     */
    public boolean isLoadingRewardedInterstitialAd;

    public void loadRewardedInterstitialAd() {
        try {
            // Prevents duplicate requests: nothing loads while an ad is held or a request is
            // pending. Clearing the ad reference on decline, dismiss or failed show allows loading
            // again.
            if (rewardedInterstitialAd == null && !isLoadingRewardedInterstitialAd) {
                isLoadingRewardedInterstitialAd = true;
                AdRequest adRequest = new AdRequest.Builder().build();
                RewardedInterstitialAd.load(activity, "ca-app-pub-0000000000000000/0000000000",
                        adRequest, new RewardedInterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(RewardedInterstitialAd ad) {
                                try {
                                    // The rewardedInterstitialAd reference will be null until
                                    // an ad is loaded.
                                    Utils.show("onAdLoaded rewardedInterstitialAd");
                                    rewardedInterstitialAd = ad;
                                    isLoadingRewardedInterstitialAd = false;
                                    // The listener hears about the load before the dialog opens.
                                    onAdLoadListener.onRewardedInterstialAdLoaded();

                                    // The offer dialog opens as soon as the ad loads, so no
                                    // separate show call is needed to present it.
                                    showRewardedInterstitialOption();
                                } catch (Exception e) {
                                    Utils.show(e);
                                }

                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                try {
                                    // Handle the error.
                                    Utils.show("loadAdError" + loadAdError.getMessage());
                                    // Clearing both the reference and the flag lets a later call
                                    // start a fresh request.
                                    rewardedInterstitialAd = null;
                                    isLoadingRewardedInterstitialAd = false;
                                    onAdLoadListener.onRewardedInterstialAdFailed();
                                } catch (Exception e) {
                                    Utils.show(e);
                                }
                            }
                        });
            }
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    public final void showRewardedInterstitialOption() {
        try {
            View v = Utils.getView(activity, R.layout.layout_rewarded_ad_message);

            boolean isLightTheme = ThemeUtils.isLightTheme(activity, sharedPreferences);

            //color
            int bgColor = Utils.getCColor(activity, isLightTheme ? R.color.alert_background_light : R.color.alert_background_dark);
            View mainView = v.findViewById(R.id.layout_main);
            mainView.setBackgroundColor(bgColor);
            int textColor = Utils.getCColor(activity, isLightTheme ? R.color.edit_text_color_light_bg : R.color.edit_text_color_dark_bg);

            final Dialog d = Utils.getTransparentDialog(activity, v);
            Button posBtn = v.findViewById(R.id.button_positive);
            Button negBtn = v.findViewById(R.id.button_negative);
            TextView textView = v.findViewById(R.id.tv_message_1);
            textView.setTextColor(textColor);

            String video_starting_in = activity.getString(R.string.video_starting_in);
            // Records that the message has been shown at least once; the dialog below is shown
            // whatever this flag says.
            if (!sharedPreferences.getBoolean("KEY_REWARDED_AD_MESSAGE_SHOWN", false)) {
                sharedPreferences.edit().putBoolean("KEY_REWARDED_AD_MESSAGE_SHOWN", true).commit();
            }
            posBtn.setText(activity.getString(R.string.start_video));

            long ad_free_time = 7200000L; //2hours

            long timeNow = System.currentTimeMillis();
            long ad_free_time_previous = sharedPreferences.getLong("KEY_AD_FREE_TIME", 0);
            // This end time is computed only for the displayed date; this method stores nothing
            // under KEY_AD_FREE_TIME.
            long ad_free_time_update = 7200000L;

            // If the stored end time has passed, two hours count from now; otherwise they stack
            // onto the existing end. Example: at 14:00 with ad-free set until 15:00, the displayed
            // end is 17:00, not 16:00.
            if (ad_free_time_previous < timeNow) {
                ad_free_time_update += timeNow;
            } else {
                ad_free_time_update += ad_free_time_previous;
            }
            // 7200000 / 60000 = 120, so the message shows 120 minutes, with " more" added when an
            // ad-free period is still running.
            String time = Long.toString(ad_free_time / (1000l * 60l));
            if (ad_free_time_previous >= timeNow) {
                time = time.concat(" more");
            }

            // "hh" with "a" gives a 12-hour clock with an AM/PM marker, in the default locale and
            // time zone.
            String date = new SimpleDateFormat("dd.MM.yyyy hh:mm a").format(new Date(ad_free_time_update));

            String msg = String.format(activity.getString(R.string.ad_removed_details), time, date);
            // The single-argument Html.fromHtml is deprecated from API 24, so the overload with
            // flags is used there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // for 24 api and more
                textView.setText(Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY));
            } else {
                // or for older api
                textView.setText(Html.fromHtml(msg));
            }

            View imageView = v.findViewById(R.id.view_image);
            imageView.setVisibility(View.VISIBLE);
            imageView.setBackground(ImageUtils.getCirBgDrawableColor(activity, R.drawable.ic_toolbar_rewarded_ads,
                    Color.BLACK, 0xFFDDDDDD));

            negBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        d.dismiss();
                        // Dropping the declined ad lets loadRewardedInterstitialAd start a new
                        // request later.
                        rewardedInterstitialAd = null;
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            });
            posBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        d.dismiss();
                        // The dialog is dismissed before the full-screen ad opens over the
                        // activity.
                        showRewardedInterstialAd();
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            });
            d.show();
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    public final void showRewardedInterstialAd() {
        try {
            // Guards against a show after the reference was cleared by a decline, a dismiss or a
            // failed show.
            if (rewardedInterstitialAd == null) {
                Utils.show("The rewarded interstitial ad wasn't ready yet.");
                return;
            }

            rewardedInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when ad is shown.
                    Utils.show("onAdShowedFullScreenContent");
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    try {
                        // Called when ad fails to show.
                        Utils.show("onAdFailedToShowFullScreenContent: " + adError.getMessage());
                        // Clearing on a failed show lets a later load replace this ad.
                        rewardedInterstitialAd = null;
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    try {
                        // Called when ad is dismissed.
                        // Set the ad reference to null so you don't show the ad a second time.
                        rewardedInterstitialAd = null;
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            });

            rewardedInterstitialAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    try {
                        // Clearing the loaded interstitial keeps it from showing after the user
                        // has earned the reward.
                        hasLoadedInterstitialAd = false;
                        interstitialAd = null;

                        Utils.removeAdsFor(sharedPreferences, 7200000L); //2 hours
                    } catch (Exception e) {
                        Utils.show(e);
                    }
                }
            });
        } catch (Exception e) {
            Utils.show(e);
        }
    }

    public boolean isAdFreeNow() {
        boolean isAdFree = false;
        try {
            // The stored value is an end time in epoch milliseconds. With nothing stored, the
            // default 0 is in the past, so the result is false; an exception also returns false.
            long freeTill = sharedPreferences.getLong("KEY_AD_FREE_TIME", 0);
            if (System.currentTimeMillis() < freeTill) {
                isAdFree = true;
            }
        } catch (Exception e) {
            Utils.show(e);
        }
        return isAdFree;
    }

    /**
     * onAdLoaded fires after either inline format loads. The two rewarded callbacks fire when the
     * rewarded request succeeds or fails.
     */
    public interface OnAdLoadListener {
        void onAdLoaded();

        void onRewardedInterstialAdLoaded();

        void onRewardedInterstialAdFailed();

    }

}
