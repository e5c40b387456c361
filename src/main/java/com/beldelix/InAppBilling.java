/*
 * Implements Billing on top of the anjlab BillingProcessor library for a single product,
 * "ads.removed", which the price, purchase and ownership calls all name. The constructor builds
 * the processor around a BillingHandlerImpl, so the library's initialization and purchase events
 * reach the caller's BillingCallback without their arguments.
 */
package com.beldelix;

import android.app.Activity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;

public class InAppBilling implements Billing {
    private final BillingProcessor billingProcessor;
    private final Activity activity;

    public InAppBilling(Activity activity, final BillingCallback billingHandler) {
        this.activity = activity;
        String LICENSE_KEY = "YOUR_LICENSE_KEY";
        billingProcessor = new BillingProcessor(activity, LICENSE_KEY, new BillingHandlerImpl(billingHandler));
    }


    @Override
    public String getPriceText() {
        SkuDetails purchaseListingDetails = billingProcessor.getPurchaseListingDetails("ads.removed");
        String priceText = "";
        // When listing details aren't available, the price text stays empty rather than null, so
        // callers can show it directly.
        if (purchaseListingDetails != null) {
            priceText = purchaseListingDetails.priceText;
        }
        return priceText;
    }

    @Override
    public void purchase() {
        billingProcessor.purchase(activity, "ads.removed");
    }

    @Override
    public boolean isPurchased() {
        return billingProcessor.isPurchased("ads.removed");
    }


    private static class BillingHandlerImpl implements BillingProcessor.IBillingHandler {
        private final BillingCallback billingHandler;

        private BillingHandlerImpl(BillingCallback billingHandler) {

            this.billingHandler = billingHandler;
        }

        @Override
        public void onProductPurchased(String productId, TransactionDetails details) {
            billingHandler.onProductPurchased();
        }

        /**
         * Restored history and billing errors produce no callback, so callers hear only of
         * initialization and new purchases.
         */
        @Override
        public void onPurchaseHistoryRestored() {
        }

        @Override
        public void onBillingError(int errorCode, Throwable error) {
        }

        @Override
        public void onBillingInitialized() {

            billingHandler.onBillingInitialized();
        }
    }
}
