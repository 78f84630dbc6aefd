package com.velbevik;

import android.app.Activity;

/**
 * Opens a URL outside the app (the browser, or the Maps app for map links).
 */
public final class UrlLauncher {

    private static UrlLauncher instance;

    private UrlLauncher() {
    }

    public static synchronized UrlLauncher getInstance() {
        if (instance == null) {
            instance = new UrlLauncher();
        }
        return instance;
    }

    public static void openUrl(String url, Activity activity) {
        LinkOpener.ensureInstance().openExternalUrl(url, activity);
    }
}
