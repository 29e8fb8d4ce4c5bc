/*
 * Stand-in for com.google.android.ump.ConsentInformation (Google User Messaging Platform SDK): the
 * user's consent state (see UserMessagingPlatform.getConsentInformation).
 */
package com.google.android.ump;

import android.app.Activity;

/**
 * Declares only the consent update, ad permission and privacy status; the SDK enum also has
 * UNKNOWN.
 */
public interface ConsentInformation {

    void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                  OnConsentInfoUpdateSuccessListener onConsentInfoUpdateSuccessListener,
                                  OnConsentInfoUpdateFailureListener onConsentInfoUpdateFailureListener);

    boolean canRequestAds();

    PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus();

    enum PrivacyOptionsRequirementStatus {
        NOT_REQUIRED,
        REQUIRED
    }

    interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }
}
