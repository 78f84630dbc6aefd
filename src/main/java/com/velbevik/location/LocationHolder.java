package com.velbevik.location;

import android.location.Location;

/**
 * The location the around me and nearby lists were built for, read back by
 * the POI pages opened from them.
 */
public final class LocationHolder {
    private static LocationHolder instance = null;

    public Location location;

    private LocationHolder() {
    }

    public static LocationHolder getInstance() {
        if (instance == null) {
            instance = new LocationHolder();
        }
        return instance;
    }
}
