package com.velbevik.inapp.billing;

/**
 * The screen's listener of the billing client's errors; the screens define no answer to them.
 */
public interface PurchaseErrorListener {
}
