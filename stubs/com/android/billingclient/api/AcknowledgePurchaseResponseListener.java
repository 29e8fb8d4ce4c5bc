/*
 * Stand-in for com.android.billingclient.api.AcknowledgePurchaseResponseListener (Google Play Billing Library 7.x):
 * the listener told the result of acknowledging a purchase.
 */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
