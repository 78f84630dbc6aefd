/*
 * Imports one booked trip in the background, reusing the stored trip with the same share sequence
 * or replacing it. It overwrites the trip's fields, saves it, then rebuilds its visits from the
 * trip's JSON attachments. Before the work, the trips list is disabled and a progress dialog is
 * shown. Afterwards both are undone, and the activity logs the load and opens the trip only when
 * the import succeeded. The task result is a Boolean that is false whenever any step throws.
 */
package com.velbevik.view;

import android.content.Context;
import android.os.AsyncTask;

import com.velbevik.ActivityNavigator;
import com.velbevik.model.BookingInfo;
import com.velbevik.model.ContentPeriod;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Utils;

import org.json.JSONObject;

final class LoadTripTask extends AsyncTask {
	
	/** Base of a shared trip's web page (its reference follows); a run or a test may point it elsewhere with the system property {@code velbevik.trip.url}. */
	static String tripPageUrl = System.getProperty("velbevik.trip.url", "http://trips.example/trip/");
	
	final GuideLoadTripActivity activity;
	
	LoadTripTask(GuideLoadTripActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		// The caller passes a BookingInfo[] to execute, and that array becomes the varargs array
		// itself, so the cast holds; only its first element is used.
		return importTrip((BookingInfo[]) params);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		final Boolean success = (Boolean) result;
		// A finishing activity gets no UI updates, so the dialog and the list are left as they
		// are.
		if(activity.isFinishing()) {
			return;
		}
		activity.dismissProgressDialog(95);
		activity.tripsList.setEnabled(true);
		if(success) {
			activity.validate("Itinerary", "Load", "", true);
			ActivityNavigator.getInstance().openTripByMode((Context) activity, true);
		}
	}
	
	private Boolean importTrip(final BookingInfo... params) {
		Boolean ok = false;
		try {
        	final BookingInfo currentTrip = params[0];
        	ContentPeriod guidePeriod = activity.guideDao.loadTripByShareId(currentTrip.sequence);
        	// maxDay holds the share sequence (set below), so a mismatch means the loaded record
        	// is another trip; the main trip is then cleared and a fresh period is built.
        	if(guidePeriod.maxDay != currentTrip.sequence) {
        		activity.guideDao.clearMainTrip();
            	guidePeriod = new ContentPeriod();
        	}
        	guidePeriod.dayToShow = 1;
        	guidePeriod.totalDays = 1;
        	guidePeriod.title = currentTrip.title;
            guidePeriod.setStartMillis(Utils.convertTimezone(currentTrip.startDate.getTime(), false));
            guidePeriod.setEndMillis(Utils.convertTimezone(currentTrip.endDate.getTime(), false));
            guidePeriod.isMain = true;
            guidePeriod.isActive = true;
            guidePeriod.maxDay = currentTrip.sequence;
            guidePeriod.userId = currentTrip.status;
            if(currentTrip.reference != null && currentTrip.reference.length() > 0) {
            	guidePeriod.webPage = new StringBuilder().append(tripPageUrl).append(currentTrip.reference).toString();
            }
            activity.guideDao.saveTrip(guidePeriod, false);
            // Old visits are deleted by the trip's local key before any are inserted, so importing
            // the same trip twice does not duplicate its visits.
            final int z = activity.guideDao.getLocalPkByShareId(guidePeriod.maxDay, "ztrip");
            activity.guideDao.deleteVisitsForTrip(z);
            activity.guideDao.setTrip(z, guidePeriod.isTemplate);
            final int size = currentTrip.attachments.length();
            for(int i = 0; i < size; i++) {
            	final JSONObject jsonObject = currentTrip.attachments.optJSONObject(i);
            	// optInt yields 0 for a missing or non-numeric key.
            	final int poiSequence = jsonObject.optInt("poi_id");
            	int poiId = activity.guideDao.getPrimaryKey(poiSequence, "zattraction");
            	// No guide POI matched: fall back to the user's own POI
            	if (poiId <= 0) {
            		poiId = activity.guideDao.findUserPoiRowId(jsonObject.optInt("user_poi_id"), "zattraction");
            	}
                activity.guideDao.insertVisit(
                		poiId, 
                		jsonObject.optInt("day_number"), 
                		jsonObject.optInt("period_type_id"), 
                		jsonObject.optInt("order_in_period"), 
                		z, 
                		null);
            }
            ok = true;
        } catch(Exception e) {
        	// Any failure, including an empty parameter array, is only logged, and the result
        	// stays false.
        	AppUtils.logException(e, false);
        }
		return ok;
	}
	
	@Override
	protected void onPreExecute() {
		activity.tripsList.setEnabled(false);
		activity.showProgressDialog(95);
	}
	
}
