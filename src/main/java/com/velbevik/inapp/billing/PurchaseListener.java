package com.velbevik.inapp.billing;

/**
 * Hears the end of a purchase flow.
 */
public interface PurchaseListener {

    /**
     * @param result the store's response
     * @param info the purchase, null when there is none
     */
    void onPurchaseFinished(PurchaseResult result, PurchaseInfo info);
}
