/*
 * Click handler that opens the itinerary list dialog in the travel fragment's child fragment
 * manager, so the dialog belongs to that fragment rather than to the activity.
 */
package com.velbevik.view.fragment;

import android.view.View;

import com.velbevik.ActivityNavigator;

final class TripActivityFragmentTravelClosure4 implements View.OnClickListener {
    final TripActivityFragmentTravel fragment;

    TripActivityFragmentTravelClosure4(TripActivityFragmentTravel fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        ActivityNavigator.getInstance();
        ActivityNavigator.showItineraryListDialog(this.fragment.getChildFragmentManager());
    }
}
