/*
 * Queries the journal entries cursor for host.journalDate on a background thread, then swaps it
 * into the host's adapter on the UI thread if the fragment is not gone and the adapter exists; a
 * failed query yields a null cursor.
 */
package com.velbevik.view.fragment;

import android.database.Cursor;
import android.os.AsyncTask;

final class LoadCursorTask extends AsyncTask {
	final TripJournalMainFragment host;

	LoadCursorTask(TripJournalMainFragment host) {
		this.host = host;
	}

	LoadCursorTask(TripJournalMainFragment host, byte unused) {
		this(host);
	}

	protected final Object doInBackground(Object[] params) {
		return loadCursor();
	}

	protected final void onPostExecute(Object result) {
		Cursor cursor = (Cursor) result;
		super.onPostExecute(cursor);
		if (!host.isFragmentGone() && host.adapter != null) {
			try {
				host.adapter.swapCursor(cursor);
			} catch (Exception e) {
			}
		}
	}

	private Cursor loadCursor() {
		Cursor cursor = null;
		try {
			cursor = host.getJournalDao().getEntriesCursorForDay(host.journalDate);
		} catch (Exception e) {
		}
		return cursor;
	}
}
