/*
 * Receives the location requested when the second starting-point toggle was touched and, unless
 * the dialog is stale, records the result. A location accepted by setLocationForTrip stores
 * preference 1 and unchecks the toggle, while a null location stores 0 and checks it. Errors only
 * hide the progress dialog on the UI thread.
 */
package com.velbevik.view.trip;

import android.location.Location;

import com.velbevik.location.LocationCallback;
import com.velbevik.util.AppPreferences;
import com.velbevik.view.AbstractMtripActivity;

/**
 * Location callback for the starting point toggle
 */
final class StartingPointLocationCallback extends LocationCallback {
    final StartingPointToggleListener touchListener;

    StartingPointLocationCallback(StartingPointToggleListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public void onSearching() {
    }

    @Override
    public void onError() {
        touchListener.dialog.getActivity().runOnUiThread(touchListener.dialog.hideProgressTask);
    }

    @Override
    public void onLocation(Location location) {
        try {
            if (!touchListener.dialog.isStale()) {
                if (((AbstractMtripActivity) touchListener.dialog.getActivity()).setLocationForTrip(location, touchListener.dialog.getTripActivity(), true)) {
                    AppPreferences.writeIntPref(touchListener.dialog.getActivity().getApplicationContext(),
                            "U_ORDER_STARTING_POINT", 1);
                    // Preference and toggle move together, 1 with unchecked and 0 with checked,
                    // matching how SwitchOrderDialog restores the toggle.
                    touchListener.toggles.setChecked(false);
                } else if (location == null) {
                    AppPreferences.writeIntPref(touchListener.dialog.getActivity().getApplicationContext(),
                            "U_ORDER_STARTING_POINT", 0);
                    touchListener.toggles.setChecked(true);
                }
            }
        }catch(Exception e){}
    }
}
