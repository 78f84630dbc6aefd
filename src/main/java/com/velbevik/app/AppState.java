package com.velbevik.app;

import com.velbevik.time.BrowserMode2;

/**
 * Where the POI page on screen was opened from.
 */
public final class AppState {
    private static AppState instance = null;

    /** Set before a POI page is opened, read by the page; a page opened before any list set it is the guide's */
    public BrowserMode2 poiBrowserMode = BrowserMode2.GUIDE_BROWSER;

    private AppState() {
    }

    public static AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }
}
