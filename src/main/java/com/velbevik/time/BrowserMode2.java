package com.velbevik.time;

/**
 * Where a POI page was opened from: the browser list it returns to, or the
 * picture screens. The name travels in the "MODE_KEY" extra.
 */
public enum BrowserMode2 {
    GUIDE_BROWSER,
    GUIDE_BROWSER_ACCO,
    GUIDE_BROWSER_FAVORITE,
    GUIDE_BROWSER_ADD_TO_MY_TRIP,
    GUIDE_BROWSER_ADD_TO_MY_TRIP_FROM_FAVORITE,
    /** Opened from a full screen picture */
    MORE_PICTURE
}
