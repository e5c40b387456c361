/*
 * Describes one in-app purchase: its price text, whether it is owned, starting the purchase, and
 * callbacks for billing events.
 */
package com.beldelix;

public interface Billing {

    interface BillingCallback {
        void onBillingInitialized();

        void onProductPurchased();
    }

    String getPriceText();

    boolean isPurchased();

    void purchase();
}
