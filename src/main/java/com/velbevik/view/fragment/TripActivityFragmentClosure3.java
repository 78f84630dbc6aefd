package com.velbevik.view.fragment;

import android.view.View;

import com.velbevik.ActivityNavigator;

/**
 * The "set period" button of the trip: asks for the trip's dates.
 */
final class TripActivityFragmentClosure3 implements View.OnClickListener {
    final TripActivityFragment fragment;

    TripActivityFragmentClosure3(TripActivityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        ActivityNavigator.getInstance();
        ActivityNavigator.showItineraryListDialog(this.fragment.getChildFragmentManager());
    }
}
