/*
 * Stand-in for com.android.billingclient.api.BillingClientStateListener (Google Play Billing Library 7.x):
 * the listener told when the billing connection is set up or lost.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
