/*
 * Stand-in for com.android.billingclient.api.BillingClient (Google Play Billing Library 7.x).
 * There is no Play Store here, so this is a plain billing service that answers unpaid: it
 * connects, its catalogue holds the one in-app product "remove_ads", a purchase flow ends with
 * the user cancelling and no purchase, and a purchase query returns none. Only a test's own call
 * to recordPurchaseForTest puts a purchase into the store. Every listener is called on the main
 * thread.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class BillingClient {

    /** The store's catalogue: product id and product type of each product on sale. */
    private static final String[][] CATALOGUE = {{"remove_ads", ProductType.INAPP}};

    /** Purchases the store holds, per application (each test under Robolectric gets its own). */
    private static final Map<Context, List<Purchase.Record>> PURCHASES = new WeakHashMap<>();

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int DEVELOPER_ERROR = 5;
    }

    public interface ProductType {
        String INAPP = "inapp";
    }

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * TEST ONLY: records that the account bought productId, so that later purchase queries of any
     * BillingClient of the same application return it as PURCHASED (unacknowledged until
     * acknowledgePurchase is called with its token). App code must never call this.
     */
    public static void recordPurchaseForTest(Context context, String productId) {
        String productType = null;
        for (String[] product : CATALOGUE) {
            if (product[0].equals(productId)) {
                productType = product[1];
            }
        }
        if (productType == null) {
            throw new IllegalArgumentException("Not in the store's catalogue: " + productId);
        }
        synchronized (PURCHASES) {
            purchasesOf(context.getApplicationContext() != null ? context.getApplicationContext() : context)
                    .add(new Purchase.Record(productId, productType, context.getPackageName(),
                            UUID.randomUUID().toString(), System.currentTimeMillis()));
        }
    }

    private static List<Purchase.Record> purchasesOf(Context appContext) {
        List<Purchase.Record> list = PURCHASES.get(appContext);
        if (list == null) {
            list = new ArrayList<>();
            PURCHASES.put(appContext, list);
        }
        return list;
    }

    /**
     * Always reports OK and never calls onBillingServiceDisconnected. No method here checks that
     * setup has finished, whereas the real client answers SERVICE_DISCONNECTED before it has.
     */
    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final List<Purchase> owned = new ArrayList<>();
        synchronized (PURCHASES) {
            for (Purchase.Record record : purchasesOf(context)) {
                if (record.productType.equals(params.productType)) {
                    owned.add(new Purchase(record));
                }
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), owned);
            }
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        final List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product wanted : params.productList) {
            for (String[] product : CATALOGUE) {
                if (product[0].equals(wanted.productId) && product[1].equals(wanted.productType)) {
                    found.add(new ProductDetails(product[0]));
                }
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
            }
        });
    }

    /**
     * The flow launches (OK is returned) and then ends as if the user closed it: the purchases
     * listener gets USER_CANCELED and no purchases.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (params.productDetailsParamsList == null || params.productDetailsParamsList.isEmpty()) {
            return new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "No product details given.");
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(
                        new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled the purchase."), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        boolean found = false;
        synchronized (PURCHASES) {
            for (Purchase.Record record : purchasesOf(context)) {
                if (record.purchaseToken.equals(params.purchaseToken)) {
                    record.acknowledged = true;
                    found = true;
                }
            }
        }
        final BillingResult result = found ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "Unknown purchase token.");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(result);
            }
        });
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private PendingPurchasesParams pendingPurchasesParams;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            this.pendingPurchasesParams = params;
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (pendingPurchasesParams == null || !pendingPurchasesParams.oneTimeProducts) {
                throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
            }
            return new BillingClient(context, listener);
        }
    }
}
