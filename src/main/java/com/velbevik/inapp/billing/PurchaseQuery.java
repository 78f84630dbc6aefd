package com.velbevik.inapp.billing;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of a query of the user's purchases.
 */
public class PurchaseQuery {

    private final List<PurchaseInfo> purchases;

    public PurchaseQuery(final List<PurchaseInfo> purchases) {
        this.purchases = new ArrayList<PurchaseInfo>(purchases);
    }

    /** @return the purchase of the product, null when it is not purchased */
    public PurchaseInfo query(final String sku) {
        for (final PurchaseInfo purchase : purchases) {
            if (purchase.getSku().equals(sku)) {
                return purchase;
            }
        }
        return null;
    }
}
