/*
 * Stand-in for com.applovin.sdk.AppLovinPrivacySettings (AppLovin SDK, used by the AppLovin
 * mediation adapter). There is no AppLovin SDK here; the do-not-sell flag is only kept.
 */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    private static volatile boolean doNotSell;

    private AppLovinPrivacySettings() {
    }

    /**
     * The context is ignored and the flag is only stored, whereas the real SDK applies it to its
     * ad requests.
     */
    public static void setDoNotSell(boolean isDoNotSell, Context context) {
        doNotSell = isDoNotSell;
    }
}
