package com.velbevik.inapp.billing;

/**
 * A failure of the in-app billing client.
 */
public class IabException extends Exception {

    public IabException(final String message) {
        super(message);
    }
}
