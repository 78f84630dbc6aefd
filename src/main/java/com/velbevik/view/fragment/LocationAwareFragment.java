/*
 * Base fragment that reports it uses location and receives location updates through an empty
 * onLocationUpdate, which subclasses override.
 */
package com.velbevik.view.fragment;

import android.location.Location;

import com.velbevik.storage.ProgressListener;

public abstract class LocationAwareFragment extends BaseFragment implements ProgressListener {
    public LocationAwareFragment() {
    }

    public void onLocationUpdate(Location location) {

    }

    public boolean usesLocation() {
        return true;
    }
}
