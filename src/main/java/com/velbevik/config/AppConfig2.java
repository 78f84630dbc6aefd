package com.velbevik.config;

import com.velbevik.view.poi.AbstractGuideHtmlPoiActivity;

/**
 * The POI page classes to go back to.
 */
public final class AppConfig2 {
    private static AppConfig2 instance = null;

    /** The POI page that opened a map or post card screen */
    public Class<? extends AbstractGuideHtmlPoiActivity> poiActivity;
    /** The POI page on screen, reopened from the guide home; null when closed */
    public Class<? extends AbstractGuideHtmlPoiActivity> pendingActivityClass;

    private AppConfig2() {
    }

    public static AppConfig2 getInstance() {
        if (instance == null) {
            instance = new AppConfig2();
        }
        return instance;
    }
}
