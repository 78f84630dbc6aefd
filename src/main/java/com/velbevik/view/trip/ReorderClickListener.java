/*
 * Handles the reorder button. It shows a progress dialog, then starts dialog.reorderTask on a new
 * thread, either at once or after a starting location is set. With the starting point checked, it
 * tries the dialog's location, then the last-location cache, and finally asks the location
 * tracker, whose ReorderLocationCallback starts the task later.
 */
package com.velbevik.view.trip;

import android.view.View;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.location.LastLocationCache;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.DualToggle;

/**
 * Listener for click
 */
final class ReorderClickListener implements View.OnClickListener {
    final SwitchOrderDialog dialog;
    final DualToggle toggles;

    ReorderClickListener(SwitchOrderDialog dialog, DualToggle toggles) {
        this.dialog = dialog;
        this.toggles = toggles;
    }

    @Override
    public final void onClick(View v) {
        ActivityNavigator.getInstance();
        ActivityNavigator.showInfoDialog(dialog.getActivity().getSupportFragmentManager(),
                dialog.getString(R.string.Cancel),
                dialog.getString(R.string.Please_wait_while_we_re_order_your_trip_itinerary),
                R.string.Please_wait_while_we_re_order_your_trip_itinerary);
        if (toggles.isStartingPointChecked()) {
            // A location fetched from the cache is kept in the dialog, so later clicks and
            // OrderTripRunnable reuse it.
            if (dialog.lastLocation == null) {
                dialog.lastLocation = LastLocationCache.getInstance().getLastLocation();
            }
            // Short-circuiting means setLocationForTrip is only called with a non-null location,
            // and a false result falls through to a fresh location request.
            if (dialog.lastLocation != null &&
                    ((AbstractMtripActivity) dialog.getActivity()).setLocationForTrip(dialog.lastLocation, dialog.getTripActivity(), false)) {
                new Thread(dialog.reorderTask).start();
            } else {
                ((AbstractMtripActivity) dialog.getActivity()).getLocationTracker().
                        requestLocation((AbstractMtripActivity) dialog.getActivity(), new ReorderLocationCallback(this));
            }
        } else {
            new Thread(dialog.reorderTask).start();
        }
    }
}
