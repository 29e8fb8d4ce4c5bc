/*
 * Stand-in for com.android.billingclient.api.ProductDetails (Google Play Billing Library 7.x):
 * a product of the billing stand-in's catalogue.
 */
package com.android.billingclient.api;

public final class ProductDetails {
    private final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
