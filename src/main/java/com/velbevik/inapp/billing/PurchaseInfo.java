package com.velbevik.inapp.billing;

/**
 * A purchase of a product: its identifier (sku) and its state (0 purchased, 1 cancelled, 2 refunded).
 */
public class PurchaseInfo {

    private final String sku;

    private final int status;

    public PurchaseInfo(final String sku, final int status) {
        this.sku = sku;
        this.status = status;
    }

    public String getSku() {
        return sku;
    }

    public int getStatus() {
        return status;
    }
}
