package com.velbevik.view.fragment;

import android.view.View;

import com.velbevik.ActivityNavigator;

/**
 * The "genius" button of the trip: opens the trip genius, whose result refreshes the days.
 */
final class TripActivityFragmentClosure4 implements View.OnClickListener {
    final TripActivityFragment fragment;

    TripActivityFragmentClosure4(TripActivityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        ActivityNavigator.getInstance();
        ActivityNavigator.openTripGeniusForResult(this.fragment);
    }
}
