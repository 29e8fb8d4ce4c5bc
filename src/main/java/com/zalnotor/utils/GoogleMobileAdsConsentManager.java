package com.zalnotor.utils;

import android.app.Activity;
import android.content.Context;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Gathers the user's consent for ads through the User Messaging Platform before any ad is
 * requested, and shows the privacy options form when the user asks for it. One instance is shared
 * by the whole app, so the consent state is read from one place.
 */
public class GoogleMobileAdsConsentManager {
    private static GoogleMobileAdsConsentManager instance;
    public final ConsentInformation consentInformation;

    private GoogleMobileAdsConsentManager(Context context) {
        this.consentInformation = UserMessagingPlatform.getConsentInformation(context);
    }

    /**
     * Synchronized so that two threads cannot create two instances. Only the first caller's
     * context is used, and later calls ignore theirs.
     */
    public static synchronized GoogleMobileAdsConsentManager getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleMobileAdsConsentManager(context);
        }
        return instance;
    }

    public interface OnConsentGatheringCompleteListener {
        /**
         * Called once consent has been gathered, or gathering failed; the error is null when it
         * did not fail.
         */
        void consentGatheringComplete(FormError error);
    }

    /**
     * True once the consent state allows ads to be requested. It can already be true from an
     * earlier start, before gatherConsent completes.
     */
    public boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }

    /**
     * True when the user must be offered a way to change their consent (the privacy settings
     * menu item).
     */
    public boolean isPrivacyOptionsRequired() {
        // The status is UNKNOWN until requestConsentInfoUpdate has completed, so this is false
        // before then.
        return consentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    /**
     * Updates the consent state and, if consent is needed, shows the consent form. The listener is
     * called once at the end, with the error of whichever step failed, or with null.
     */
    public void gatherConsent(final Activity activity, final OnConsentGatheringCompleteListener listener) {
        try {
            // Default parameters, with no under-age tag and no debug settings.
            ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
            consentInformation.requestConsentInfoUpdate(activity, params,
                    new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                        @Override
                        public void onConsentInfoUpdateSuccess() {
                            try {
                                // The form is shown only when consent is required. Otherwise the
                                // dismissed listener is called straight away with a null error.
                                UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity,
                                        new ConsentForm.OnConsentFormDismissedListener() {
                                            @Override
                                            public void onConsentFormDismissed(FormError formError) {
                                                // Gathering ends here whether the form was shown,
                                                // skipped or failed. formError is null unless it
                                                // failed.
                                                listener.consentGatheringComplete(formError);
                                            }
                                        });
                            } catch (Exception e) {
                                // If this call throws, the error is only shown and the listener is
                                // not called.
                                Utils.show(e);
                            }
                        }
                    },
                    new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                        @Override
                        public void onConsentInfoUpdateFailure(FormError requestConsentError) {
                            // A failed update still ends gathering. canRequestAds may still be
                            // true from an earlier start.
                            listener.consentGatheringComplete(requestConsentError);
                        }
                    });
        } catch (Exception e) {
            // A throw here is only shown, and the listener is not called.
            Utils.show(e);
        }
    }

    public void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener onConsentFormDismissedListener) {
        try {
            // The listener gets a FormError when the form could not be shown, or null after the
            // user closes it.
            UserMessagingPlatform.showPrivacyOptionsForm(activity, onConsentFormDismissedListener);
        } catch (Exception e) {
            Utils.show(e);
        }
    }
}
