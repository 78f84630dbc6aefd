/*
 * Builds a cursor on a background thread for the page after the fragment's pageNumber, then sets
 * it as the fragment's list adapter on the UI thread.
 */
package com.velbevik.view.trip;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.AsyncTask;

final class CursorLoadTask extends AsyncTask<Void, Void, Cursor> {

	CursorLoadTask(TripPagerFragment dialog) {
		this.fragment = dialog;
	}

	final TripPagerFragment fragment;

	@Override
	protected Cursor doInBackground(Void... params) {
		return loadCursor();
	}

	@Override
	protected void onPostExecute(Cursor result) {
		final Cursor cursor = result;
		super.onPostExecute(cursor);
		// Nothing is set on the fragment if its host activity is already finishing.
		if (!fragment.host.isFinishing()) {
			if (cursor == null) {
				fragment.setListAdapter(null);
			} else {
				fragment.setListAdapter(new TripSwitchCursorAdapter(fragment, cursor));
			}
		}
	}

	private Cursor loadCursor() {
		MatrixCursor cursor = null;
		try {
			// The page requested is one past pageNumber, so pageNumber 0 asks for page 1. An
			// exception leaves the cursor null, and that ends up as a null adapter.
			cursor = fragment.host.buildCursor(this.fragment.pageNumber + 1);
		} catch (Exception e) {}
		return cursor;
	}

}
