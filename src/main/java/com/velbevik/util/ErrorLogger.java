package com.velbevik.util;

import android.util.Log;

/**
 * Logs a caught error to the Android log. Nothing is sent anywhere.
 */
public final class ErrorLogger {

    private static final String TAG = "ErrorLogger";

    private ErrorLogger() {
    }

    /**
     * @param error the error caught
     * @param report true when the error would deserve a crash report (logged as an error, else as a warning)
     */
    public static void log(Throwable error, boolean report) {
        if (report) {
            Log.e(TAG, String.valueOf(error), error);
        } else {
            Log.w(TAG, String.valueOf(error), error);
        }
    }
}
