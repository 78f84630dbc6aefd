package com.velbevik.view.fragment.map;

import android.location.Location;
import android.support.v4.app.FragmentActivity;

import com.velbevik.location.LocationCallback;
import com.velbevik.view.AbstractMtripActivity;

/**
 * The guide browser's map when Google Maps is not used: the offline (OpenStreetMap data) map of the
 * guide browser, which can follow the user's position.
 */
public class OsmMapFragment extends GuideBrowserMapViewSKFragment {

    /** Follows the user's position: the map centres on each new fix until the fragment is gone. */
    public final void startLocationTracking() {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof AbstractMtripActivity) || isFragmentGone()) {
            return;
        }
        ((AbstractMtripActivity) activity).getLocationTracker().startLocation(activity, new LocationCallback() {
            @Override
            public void onLocation(Location location) {
                if (location != null && !isFragmentGone()) {
                    moveToLocation(location);
                }
            }

            @Override
            public void onSearching() {
            }

            @Override
            public void onError() {
            }
        }, false, true);
    }
}
