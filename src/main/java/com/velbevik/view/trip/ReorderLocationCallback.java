/*
 * Receives the location that ReorderClickListener requested. It starts the reorder task on a new
 * thread when setLocationForTrip accepts it; when the location is null, it has the activity check
 * location availability and hides the progress dialog on the UI thread.
 */
package com.velbevik.view.trip;

import android.location.Location;

import com.velbevik.location.LocationCallback;
import com.velbevik.view.AbstractMtripActivity;

/**
 * Location callback for the reorder button
 */
final class ReorderLocationCallback extends LocationCallback {
    final ReorderClickListener clickListener;
    
    ReorderLocationCallback(ReorderClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public final void onLocation(Location location) {
        try {
            if (((AbstractMtripActivity) clickListener.dialog.getActivity()).setLocationForTrip(location, clickListener.dialog.getTripActivity(), true)) {
                new Thread(clickListener.dialog.reorderTask).start();
            } else if (location == null) {
                ((AbstractMtripActivity) clickListener.dialog.getActivity()).checkLocationAvailable();
                clickListener.dialog.getActivity().runOnUiThread(clickListener.dialog.hideProgressTask);
            }
        }catch(Exception e){}
    }

    @Override
    public void onSearching() {
    }

    @Override
    public void onError() {
        // An error only hides the progress dialog, and no reorder runs.
        clickListener.dialog.getActivity().runOnUiThread(clickListener.dialog.hideProgressTask);
    }
}
