package com.velbevik.util;

import android.util.Log;

/**
 * Marks the start of a timed map operation: logs the caller at verbose level, sends nothing.
 */
public final class Stopwatch {

    private static final String TAG = "Stopwatch";

    public Stopwatch() {
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, Tracker2.caller(new Throwable()) + " at " + android.os.SystemClock.elapsedRealtime());
        }
    }
}
