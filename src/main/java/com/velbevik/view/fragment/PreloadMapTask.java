/*
 * Background task that runs one call off the main thread, keeping the travel fragment it was built
 * for, and returns no result.
 */
package com.velbevik.view.fragment;

import android.os.AsyncTask;

final class PreloadMapTask extends AsyncTask<Void, Void, Void> {

	final TripActivityFragmentTravel travel;
	
	PreloadMapTask(TripActivityFragmentTravel travel) {
		this.travel = travel;
	}

	@Override
	protected final Void doInBackground(Void[] params) {
		org.mapsforge.b.a.a_2.b().a(true);
		return null;
	}
}
