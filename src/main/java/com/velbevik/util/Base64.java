package com.velbevik.util;

/**
 * Base64 for the request headers and parameters sent to the servers.
 */
public final class Base64 {

    private Base64() {
    }

    /** The standard Base64 text of the bytes, on one line, or "" for null. */
    public static String encode(byte[] data) {
        if (data == null) {
            return "";
        }
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
