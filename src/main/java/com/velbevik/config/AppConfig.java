package com.velbevik.config;

import com.velbevik.time.BrowserMode;

/**
 * Shared navigation state: the mode the guide browser list was last opened
 * in, and the id of the trip last downloaded and opened.
 */
public final class AppConfig {
    private static AppConfig instance = null;

    /** Mode of the guide browser list, null until a list is opened */
    public BrowserMode browserMode;
    /** Id of the downloaded trip being opened */
    public String session;
    /** The same id followed by '@', the start of the trip's keys */
    public StringBuilder sessionBuilder;

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }
}
