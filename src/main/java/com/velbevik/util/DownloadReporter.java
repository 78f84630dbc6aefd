package com.velbevik.util;

import android.content.Context;
import android.util.Log;

/**
 * Reports the outcome of a download or a purchase step to the Android log. Nothing is sent anywhere.
 */
public final class DownloadReporter {

    private static final String TAG = "DownloadReporter";

    private DownloadReporter() {
    }

    /**
     * @param item what was downloaded (e.g. "map_" + guide key) or bought (the product id)
     * @param success whether it worked
     */
    public static void report(String item, boolean success) {
        Log.i(TAG, item + (success ? " succeeded" : " failed"));
    }

    /**
     * @param item what was downloaded
     * @param success whether it worked
     * @param serviceState the state the download service reported beside it (its running flag or listener)
     * @param context the application context
     */
    public static void report(String item, boolean success, Object serviceState, Context context) {
        Log.i(TAG, item + (success ? " succeeded" : " failed") + " (state: " + serviceState + ")"
                + (context != null ? " in " + context.getPackageName() : ""));
    }
}
