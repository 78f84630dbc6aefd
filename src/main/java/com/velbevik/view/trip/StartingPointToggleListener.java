/*
 * Touch handler for the second toggle button. It takes a starting location from the dialog or the
 * last-location cache, and if setLocationForTrip accepts it, it unchecks the toggle and stores
 * preference 1 at once. Otherwise it asks the location tracker, and StartingPointLocationCallback
 * applies the result later.
 */
package com.velbevik.view.trip;

import android.view.MotionEvent;
import android.view.View;

import com.velbevik.location.LastLocationCache;
import com.velbevik.util.AppPreferences;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.DualToggle;

/**
 * For toggle touch
 */
final class StartingPointToggleListener implements View.OnTouchListener {
    final SwitchOrderDialog dialog;
    final DualToggle toggles;

    StartingPointToggleListener(SwitchOrderDialog dialog, DualToggle toggles) {
        this.dialog = dialog;
        this.toggles = toggles;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // A location found here stays in the dialog for the next reorder click.
        if (dialog.lastLocation == null) {
            dialog.lastLocation = LastLocationCache.getInstance().getLastLocation();
        }
        // May just flip the toggle if valid
        if (dialog.lastLocation != null &&
                ((AbstractMtripActivity) dialog.getActivity()).setLocationForTrip(dialog.lastLocation, dialog.getTripActivity(), false)) {
            toggles.setChecked(false);
            AppPreferences.writeIntPref(dialog.getActivity().getApplicationContext(),
                    "U_ORDER_STARTING_POINT", 1);
        } else {
            ((AbstractMtripActivity) dialog.getActivity()).getLocationTracker().
                    requestLocation((AbstractMtripActivity) dialog.getActivity(),
                            new StartingPointLocationCallback(this));
        }
        // Returning true consumes the touch, so the toggle's state changes only through the code
        // here and in the callback.
        return true;
    }
}
