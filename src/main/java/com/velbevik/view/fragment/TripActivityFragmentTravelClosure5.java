/*
 * Click handler that calls ActivityNavigator.openTripGeniusForResult with the travel fragment as
 * the caller, so the result comes back to that fragment.
 */
package com.velbevik.view.fragment;

import android.view.View;

import com.velbevik.ActivityNavigator;

final class TripActivityFragmentTravelClosure5 implements View.OnClickListener {
    final TripActivityFragmentTravel fragment;

    TripActivityFragmentTravelClosure5(TripActivityFragmentTravel fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        ActivityNavigator.getInstance();
        ActivityNavigator.openTripGeniusForResult(this.fragment);
    }
}
