package com.velbevik.inapp.billing;

/**
 * The result of a billing operation: the store's response code (0 is a success) and its message.
 */
public class PurchaseResult {

    private final int response;

    private final String message;

    public PurchaseResult(final int response, final String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isFailure() {
        return response != 0;
    }

    @Override
    public String toString() {
        return message + " (response " + response + ")";
    }
}
