package com.velbevik.util;

import android.util.Log;

/**
 * Marks that a map life-cycle step was entered: logs the caller at verbose level, sends nothing.
 */
public final class AndroidMonitorTracker2 {

    private static final String TAG = "AndroidMonitor";

    public AndroidMonitorTracker2() {
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, Tracker2.caller(new Throwable()));
        }
    }
}
