/*
 * Loads the trip in the background and sets up the trip screen's pager on the UI thread.
 * doInBackground stores the session's plan in fragment.tripState and publishes its day count.
 * onProgressUpdate builds a pager adapter with that many pages, and onPostExecute either opens the
 * guide when there is no trip or selects the day to show and starts
 * TripActivityFragmentClosure2x1. The fragment's tripState, adapter and viewPager fields are
 * shared by these steps.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.os.AsyncTask;

import com.velbevik.ActivityNavigator;
import com.velbevik.util.AppUtils;

/**
 * Loads the trip of the trip screen, then gives its pager one page per day of the trip, follows the
 * pages with the date banner, shows the current day and preloads the map.
 */
final class TripActivityFragmentClosure2 extends AsyncTask<Void, Integer, Integer> {
    final TripActivityFragment fragment;

    TripActivityFragmentClosure2(TripActivityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected final Integer doInBackground(Void... params) {
        return this.loadTrip();
    }

    @Override
    protected final void onProgressUpdate(Integer... values) {
        // A fragment that is no longer active, or a missing value, leaves the pager untouched.
        if (this.fragment.isInactive() || values == null || values.length == 0) {
            return;
        }
        try {
            // The adapter is built here because views may only be touched on the UI thread;
            // publishProgress is how doInBackground reaches it.
            this.fragment.adapter = new TripPagerAdapter(this.fragment, this.fragment.getChildFragmentManager(),
                    values[0].intValue());
            this.fragment.viewPager.setAdapter(this.fragment.adapter);
            this.fragment.viewPager.setOnPageChangeListener(new TripActivityFragmentClosure2x2(this));
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
    }

    @Override
    protected final void onPostExecute(Integer result) {
        if (this.fragment.isInactive()) {
            return;
        }
        // -1 comes from a missing plan or a failed load; in both cases the user is sent to the
        // guide.
        if (result.intValue() == -1) {
            ActivityNavigator.getInstance().openGuide((Context) this.fragment.getActivity());
        } else {
            // dayToShow counts from 1 while pages count from 0, and values below 1 are clamped:
            // day 3 gives page 2, day 0 gives page 0.
            this.fragment.viewPager.setCurrentItem(Math.max(this.fragment.tripState.dayToShow, 1) - 1);
            new TripActivityFragmentClosure2x1(this).execute();
        }
    }

    private Integer loadTrip() {
        try {
            this.fragment.tripState = this.fragment.getSession().getTripPlan();
            if (this.fragment.tripState == null) {
                // With no plan, progress is never published, so no pager adapter is built before
                // the guide opens.
                return Integer.valueOf(-1);
            }
            this.publishProgress(Integer.valueOf(this.fragment.tripState.getDayCount()));
            return Integer.valueOf(0);
        } catch (Exception e) {
            AppUtils.logException(e, false);
            return Integer.valueOf(-1);
        }
    }
}
