package com.velbevik.util;

import android.util.Log;

/**
 * Marks that a method was entered: logs the caller at verbose level, sends nothing.
 */
public final class Tracker2 {

    private static final String TAG = "Tracker2";

    public Tracker2() {
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, caller(new Throwable()));
        }
    }

    /** The class and method that created the given throwable's caller, as "Class.method:line". */
    static String caller(Throwable here) {
        StackTraceElement[] trace = here.getStackTrace();
        if (trace.length > 1) {
            StackTraceElement e = trace[1];
            return e.getClassName() + "." + e.getMethodName() + ":" + e.getLineNumber();
        }
        return "";
    }
}
