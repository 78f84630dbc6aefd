/*
 * Adds the detail fragment's point of interest to the current trip plan on a background thread.
 * CheckDuplicateTripPoiTask starts it after finding no matching visit, and it reads that task's
 * poiId and dayIndex. It reaches the fragment and its DAO through owner.owner. A regular point is
 * appended as one visit on the chosen day. The accommodation attraction, or any point added on an
 * accommodation-type day, goes to every day instead. On success the UI thread shows a confirmation
 * toast and notifies the fragment.
 */
package com.velbevik.view.poi;

import android.os.AsyncTask;

import com.depaso.euskadiguide.R;
import com.velbevik.dao.AttractionDao;
import com.velbevik.model.ContentPeriod;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.view.ActionCallback;

final class AddPoiToTripTask extends AsyncTask {
    final CheckDuplicateTripPoiTask owner;
   
    AddPoiToTripTask(CheckDuplicateTripPoiTask checkTask) {
        super();
        owner = checkTask;
    }

    @Override
    protected final Object doInBackground(Object ... params) {
        return addPoiToTrip();
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The detached check comes first, so a task that finishes after the fragment has left its
        // activity touches no views. The Boolean cast holds because addPoiToTrip returns a
        // non-null Boolean on every path.
        if (!owner.owner.isDetachedFromActivity() && ((Boolean)result).booleanValue()) {
            GuideUtils.showShortToast(owner.owner.getActivity(), R.string.Added_to_your_itinerary);
            owner.owner.onItemUpdate(4223, "");
        }
    }
    
    private Boolean addPoiToTrip() {
        Object result = null;
        try {
            ContentPeriod tripPlan = owner.owner.getDao().getTripPlan();
            // The single-visit path needs both conditions: the point is not the accommodation
            // attraction, and the day index is not an accommodation period.
            if (owner.owner.poi.poiId != owner.owner.getDao().getAccommodationAttractionId() && !owner.owner.getDao().isAccommodationPeriodType(owner.dayIndex)) {
                // The activity is passed as the callback only when it implements ActionCallback;
                // otherwise null is passed.
                if (owner.owner.getDao().appendVisit(owner.owner.poi.poiId, owner.poiId, owner.dayIndex, 
                        tripPlan.id, owner.owner.getActivity() instanceof ActionCallback ? (ActionCallback)owner.owner.getActivity() : null)) {
                    owner.owner.poi.usedInTrip = true;
                    // After a successful append, the stored current period is cleared to null in
                    // preferences.
                    PreferencesHelper.getInstance(owner.owner.getAppContext()).setCurrentPeriod((ContentPeriod)null);
                    result = Boolean.TRUE;
                } else {
                    result = Boolean.FALSE;
                }
            } else {
                AttractionDao dao = owner.owner.getDao();
                int attractionId = owner.owner.poi.poiId;
                owner.owner.getDao().getTripPlan();
                // No callback is passed here, and usedInTrip is set only when addToAllDays reports
                // true.
                boolean added = dao.addToAllDays(attractionId, (ActionCallback)null);
                result = Boolean.valueOf(added);
                if (added) {
                    owner.owner.poi.usedInTrip = true;
                }
            }
        } catch (Exception ex) {
            // A failure in either path is logged and reported as false, so no toast appears.
            AppUtils.logException(ex, false);
            result = Boolean.FALSE;
        }
        return (Boolean)result;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
