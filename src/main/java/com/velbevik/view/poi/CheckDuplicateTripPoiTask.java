/*
 * Decides on a background thread whether the detail fragment's point already has a visit on the
 * given day of the current trip plan. If it does, the UI thread shows an OK dialog. Otherwise it
 * starts AddPoiToTripTask, which reads this task's owner, poiId and dayIndex.
 */
package com.velbevik.view.poi;

import android.os.AsyncTask;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;

final class CheckDuplicateTripPoiTask extends AsyncTask {
    final PoiDetailFragment owner;
    final int poiId;
    final int dayIndex;

    CheckDuplicateTripPoiTask(PoiDetailFragment detailsFragment, int poiId, int dayIndex) {
        super();
        owner = detailsFragment;
        this.poiId = poiId;
        this.dayIndex = dayIndex;
    }

    @Override
    protected final Object doInBackground(Object ... params) {
        return checkAlreadyInTrip();
    }

    @Override
    protected final void onPostExecute(Object result) {
        super.onPostExecute(result);
        // When the fragment is detached, neither the dialog nor the add task runs.
        if (!owner.isDetachedFromActivity())
            if (((Boolean)result).booleanValue()) {
                ActivityNavigator.showOkDialog(owner.getActivity(), owner.getString(R.string.This_point_of_interest_is_already_in_the_trip_for_this_day_and_this_period));
            } else {
                (new AddPoiToTripTask(this)).execute(new Void[0]);
            }
    }
    
    private Boolean checkAlreadyInTrip() {
        Boolean result;
        try {
            // usedInTrip short-circuits the check: a point never marked as used skips the DAO
            // query and counts as no duplicate.
            result = Boolean.valueOf(owner.poi.usedInTrip 
                    && owner.getDao().hasVisit(owner.poi.poiId, poiId, dayIndex, 
                             owner.getDao().getTripPlan().id));
        } catch (Exception e) {
            // A failed lookup counts as no duplicate, so the add is still attempted.
            result = Boolean.valueOf(false);
        }
        return result;
    }
}
