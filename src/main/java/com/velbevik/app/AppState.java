package com.velbevik.app;

import com.velbevik.time.BrowserMode2;

/**
 * Where the POI page on screen was opened from.
 */
public final class AppState {
    private static AppState instance = null;

    /** Set before a POI page is opened, read by the page */
    public BrowserMode2 poiBrowserMode;

    private AppState() {
    }

    public static AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }
}
