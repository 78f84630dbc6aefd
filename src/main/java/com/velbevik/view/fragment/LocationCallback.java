/*
 * Contract for receivers of location updates that also expose their locator and active state.
 */
package com.velbevik.view.fragment;

import android.location.Location;

import com.velbevik.location.LocationFinder;

public interface LocationCallback {
    void onLocationUpdate(Location location);

    LocationFinder getLocator();

    boolean isActive();

    void onLocationStop();
}
