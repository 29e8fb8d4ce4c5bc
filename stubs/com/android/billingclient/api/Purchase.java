/*
 * Stand-in for com.android.billingclient.api.Purchase (Google Play Billing Library 7.x): a
 * snapshot of one purchase the billing stand-in holds (see BillingClient.recordPurchaseForTest).
 */
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public class Purchase {

    public interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    /** The store's own record of a purchase; acknowledging changes it. */
    static final class Record {
        final String productId;
        final String productType;
        final String packageName;
        final String purchaseToken;
        final long purchaseTime;
        boolean acknowledged;

        Record(String productId, String productType, String packageName, String purchaseToken, long purchaseTime) {
            this.productId = productId;
            this.productType = productType;
            this.packageName = packageName;
            this.purchaseToken = purchaseToken;
            this.purchaseTime = purchaseTime;
        }
    }

    private final String productId;
    private final String purchaseToken;
    private final long purchaseTime;
    private final boolean acknowledged;
    private final String originalJson;

    /**
     * Built from the stub store's own record, whereas the library's Purchase is parsed from the
     * purchase JSON plus a signature, which this stub never holds.
     */
    Purchase(Record record) {
        this.productId = record.productId;
        this.purchaseToken = record.purchaseToken;
        this.purchaseTime = record.purchaseTime;
        this.acknowledged = record.acknowledged;
        try {
            this.originalJson = new JSONObject()
                    .put("packageName", record.packageName)
                    .put("productId", record.productId)
                    .put("productIds", new JSONArray().put(record.productId))
                    .put("purchaseTime", record.purchaseTime)
                    .put("purchaseState", 0)
                    .put("purchaseToken", record.purchaseToken)
                    .put("acknowledged", record.acknowledged)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getPurchaseState() {
        // Always PURCHASED in this stub; the library reads the state from the purchase JSON and
        // can return PENDING.
        return PurchaseState.PURCHASED;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}
