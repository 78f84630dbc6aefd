/*
 * Builds an itinerary from the trip plan and the activity's current location off the UI thread,
 * then calls validate and closes the progress dialog the activity showed before execute.
 */
package com.velbevik.view.trip;

import android.os.AsyncTask;

import com.velbevik.metro.ItineraryBuilder;
import com.velbevik.view.fragment.BaseAlertDialogFragment;

final class ItineraryOrderTask extends AsyncTask {
  final TripActivitySwitchActivity activity;
  
  ItineraryOrderTask(TripActivitySwitchActivity activity) {
    this.activity = activity;
  }

  protected final Object doInBackground(Object params[]) {
    // Use the current location for sorting
    if(activity.currentLocation != null) {
      // Runs only when a location is known; with none, nothing is built and the task still returns
      // true.
      new ItineraryBuilder(activity.getApplicationContext(), activity.getGuideDao().getTripPlan(), activity.guideDao, new org.mapsforge.a.a.a_2(activity.currentLocation));
    }
    return true;
  }

  protected final void onPostExecute(Object result) {
    super.onPostExecute((Boolean)result);
    // Skipped once the activity is finishing, so validate and the dismissal run only on a live
    // activity.
    if(!activity.isFinishing()) {      
      activity.validate("Itinerary", "Order", "", true);
      
      // Hide dialog
      BaseAlertDialogFragment.dismissProgress(activity.getSupportFragmentManager());
    }
  }
}
