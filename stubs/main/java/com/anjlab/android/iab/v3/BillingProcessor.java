// Stand-in for anjlab's in-app billing library and the store behind it: only the members this app
// calls. It answers unpaid: nothing is owned until a test completes a purchase with
// completePurchase, and reset clears that record again.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Billing client for one app. Its handler hears onBillingInitialized once the main looper runs
 * after construction.
 */
public class BillingProcessor {

    /**
     * Callbacks of the billing client, delivered on the main thread.
     */
    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    /**
     * The store's own record of owned product ids, shared by every processor.
     */
    private static final Set<String> ownedProducts = new HashSet<String>();
    /**
     * Processors made since the last reset; each hears of completed purchases.
     */
    private static final List<BillingProcessor> liveProcessors = new ArrayList<BillingProcessor>();
    /**
     * The store's record of the purchase flows asked for, by product id, since the last reset.
     */
    private static final List<String> purchaseRequests = new ArrayList<String>();

    private final IBillingHandler handler;

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.handler = handler;
        liveProcessors.add(this);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BillingProcessor.this.handler.onBillingInitialized();
            }
        });
    }

    /**
     * Returns null: the store has no listing to offer.
     */
    public SkuDetails getPurchaseListingDetails(String productId) {
        return null;
    }

    /**
     * Records the request but opens no purchase flow; only completePurchase finishes a purchase.
     */
    public boolean purchase(Activity activity, String productId) {
        purchaseRequests.add(productId);
        return false;
    }

    public boolean isPurchased(String productId) {
        return ownedProducts.contains(productId);
    }

    /**
     * Completes a purchase as the store would: the product becomes owned and every live
     * processor's handler hears onProductPurchased.
     */
    public static void completePurchase(String productId) {
        ownedProducts.add(productId);
        for (BillingProcessor processor : new ArrayList<BillingProcessor>(liveProcessors)) {
            processor.handler.onProductPurchased(productId, new TransactionDetails());
        }
    }

    public static List<String> getPurchaseRequests() {
        return new ArrayList<String>(purchaseRequests);
    }

    /**
     * Forgets owned products, live processors and purchase requests, e.g. between tests.
     */
    public static void reset() {
        ownedProducts.clear();
        liveProcessors.clear();
        purchaseRequests.clear();
    }
}
