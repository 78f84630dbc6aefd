package com.velbevik.util;

import android.util.Log;

/**
 * Marks that a POI is being bound to its detail views: logs the caller at verbose level.
 */
public final class PoiFormatter {

    private static final String TAG = "PoiFormatter";

    public PoiFormatter() {
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, Tracker2.caller(new Throwable()));
        }
    }
}
