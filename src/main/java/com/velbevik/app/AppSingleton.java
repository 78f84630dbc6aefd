package com.velbevik.app;

import com.velbevik.model.PointOfInterest2;

/**
 * Hands the place being located on the map to the locate on map screen.
 */
public final class AppSingleton {
    private static AppSingleton instance = null;

    /** The place to locate, null when there is none */
    public PointOfInterest2 currentPoi;

    private AppSingleton() {
    }

    public static AppSingleton getInstance() {
        if (instance == null) {
            instance = new AppSingleton();
        }
        return instance;
    }
}
