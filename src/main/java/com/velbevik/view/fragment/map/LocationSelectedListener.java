package com.velbevik.view.fragment.map;

/**
 * Host of a map on which the user picks a location.
 */
public interface LocationSelectedListener {
    void onLocationSelected(double latitude, double longitude);

    /** A point of the map was picked (micro-degrees). */
    default void onMapPointSelected(int latE6, int lonE6) {
        onLocationSelected(latE6 / 1E6, lonE6 / 1E6);
    }
}
