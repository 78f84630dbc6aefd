package com.velbevik.inapp.billing;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * The in-app billing client. There is no store here: this stand-in answers that nothing is purchased.
 * A purchase flow ends at once with the response 3 (billing unavailable), or 7 (already owned) for a
 * product recorded as owned; the query of the purchases lists the owned products. Only a test's own call
 * to {@link #addOwnedPurchase} records one.
 */
public class IabHelper {

    /** The response of a purchase the store cannot make. */
    public static final int BILLING_UNAVAILABLE = 3;

    /** The response of a purchase of a product that is already owned. */
    public static final int ITEM_ALREADY_OWNED = 7;

    private final List<PurchaseInfo> ownedPurchases = new ArrayList<PurchaseInfo>();

    private boolean disposed;

    public boolean isDisposed() {
        return disposed;
    }

    public void dispose() {
        disposed = true;
        ownedPurchases.clear();
    }

    /** Ends an asynchronous operation left running: none is, as the stand-in answers at once. */
    public void flagEndAsync() {
    }

    /** @return whether the result came from the purchase flow: it never does, as none opens a screen */
    public boolean handleActivityResult(final int requestCode, final int resultCode, final Intent data) {
        return false;
    }

    /** Ends the purchase flow of the product at once with the store's answer. */
    public void launchPurchaseFlow(final Activity activity, final String sku, final PurchaseListener listener) {
        PurchaseInfo owned = null;
        for (final PurchaseInfo info : ownedPurchases) {
            if (info.getSku().equals(sku)) {
                owned = info;
            }
        }
        if (listener != null) {
            if (owned != null) {
                listener.onPurchaseFinished(new PurchaseResult(ITEM_ALREADY_OWNED, "Item already owned"), owned);
            } else {
                listener.onPurchaseFinished(new PurchaseResult(BILLING_UNAVAILABLE, "No store: the product is not purchased"), null);
            }
        }
    }

    /**
     * @return the purchases of the user
     * @throws IabException when the helper was disposed
     */
    public PurchaseQuery queryPurchases() throws IabException {
        if (disposed) {
            throw new IabException("The billing helper is disposed");
        }
        return new PurchaseQuery(ownedPurchases);
    }

    /** Records a product as owned (for tests only). */
    public void addOwnedPurchase(final PurchaseInfo purchase) {
        ownedPurchases.add(purchase);
    }
}
