package com.velbevik.util;

import android.util.Log;

/**
 * Marks that a code path was reached: logs the caller at verbose level, sends nothing.
 */
public final class Tracker {

    private static final String TAG = "Tracker";

    public Tracker() {
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, Tracker2.caller(new Throwable()));
        }
    }
}
