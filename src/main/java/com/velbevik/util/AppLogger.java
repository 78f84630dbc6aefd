/*
 * Singleton that writes each message at info level to the Android log, prefixed with the package
 * name once setContext has supplied one.
 */
package com.velbevik.util;

import android.content.Context;
import android.util.Log;

/**
 * Log of the download service: writes each line to the Android log, nothing else.
 */
public final class AppLogger {

    private static final String TAG = "AppLogger";

    private static AppLogger instance;

    private String packageName = "";

    private AppLogger() {
    }

    public static synchronized AppLogger getInstance() {
        if (instance == null) {
            instance = new AppLogger();
        }
        return instance;
    }

    public final void setContext(Context context) {
        if (context != null) {
            this.packageName = context.getPackageName();
        }
    }

    /**
     * Without a package name the message is written alone, with String.valueOf turning a null
     * message into "null".
     */
    public final void log(String message) {
        Log.i(TAG, packageName.length() > 0 ? packageName + ": " + message : String.valueOf(message));
    }
}
