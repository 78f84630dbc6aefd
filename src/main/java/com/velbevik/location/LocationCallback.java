package com.velbevik.location;

import android.location.Location;

/**
 * Receives the outcome of a {@link LocationFinder} request, on the main
 * thread.
 */
public abstract class LocationCallback {

    /**
     * A fix was found.
     *
     * @param location the fix; null when none came in time and no earlier
     *                 fix is known
     */
    public abstract void onLocation(Location location);

    /**
     * The search has started.
     */
    public abstract void onSearching();

    /**
     * No location provider is enabled or allowed.
     */
    public abstract void onError();
}
