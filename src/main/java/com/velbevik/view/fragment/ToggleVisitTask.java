/*
 * Flips the visited flag of the attraction at a given position for the fragment's active trip on a
 * background thread. Back on the main thread, it shows the visited dialog only when the attraction
 * has just become visited, and reloads the fragment's adapter either way.
 */
package com.velbevik.view.fragment;

import android.os.AsyncTask;

import com.velbevik.ActivityNavigator;
import com.velbevik.view.trip.PoiVisitedDialog;

final class ToggleVisitTask extends AsyncTask<Void, Boolean, Boolean> {

	final int position;
	final TripActivityFragmentTravel travel;
	
	ToggleVisitTask(TripActivityFragmentTravel travel, int position) {
		super();
		this.travel = travel;
		this.position = position;
	}

	@Override
	protected final Boolean doInBackground(Void... params) {
		return toggleVisit();
	}

	@Override
	protected final void onPostExecute(Boolean visited) {
		super.onPostExecute(visited);

		if (visited) {
			ActivityNavigator.getInstance();
			PoiVisitedDialog.newInstance(travel.getChildFragmentManager(), position);
		}
		travel.reloadAdapter();
	}

	/**
	 * Any exception from the database calls is swallowed and reported as false, so no dialog
	 * appears but the adapter still reloads.
	 */
	private Boolean toggleVisit() {
		try {
			if (!travel.getDb().isVisitedOnActiveTrip(position)) {
				travel.getDb().setAttractionVisited(true, position, travel.tripState.id);
				return true;
			}
			travel.getDb().setAttractionVisited(false, position, travel.tripState.id);
		}
		catch (Exception e) {
		}
		return false;
	}
}
