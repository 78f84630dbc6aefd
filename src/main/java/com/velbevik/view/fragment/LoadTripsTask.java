/*
 * Loads the trip list cursor off the main thread and feeds it to the fragment's list.
 * doInBackground asks the fragment's DAO for trips using its upcoming flag. onPostExecute runs on
 * the UI thread: on the first load it creates the adapter, on later loads it swaps the cursor into
 * the existing adapter, and then it stops the refresh spinner.
 */
package com.velbevik.view.fragment;

import android.database.Cursor;
import android.os.AsyncTask;

final class LoadTripsTask extends AsyncTask {
    final TripListFragment fragment;

    LoadTripsTask(TripListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected final Object doInBackground(Object[] objArr) {
        return loadCursor();
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Cursor cursor = (Cursor) obj;
        super.onPostExecute(cursor);
        // Nothing is touched if the fragment is gone or has no refresh layout, so the spinner is
        // left as it is in that case.
        if (!fragment.isFragmentGone() && fragment.refreshLayout != null) {
            try {
                if (fragment.actionHandler == null) {
                    fragment.actionHandler = new TripCursorAdapter(fragment, cursor);
                    fragment.listView.setAdapter(fragment.actionHandler);
                } else {
                    fragment.actionHandler.swapCursor(cursor);
                }
            } catch (Exception e) {
            }
            fragment.refreshLayout.setRefreshing(false);
        }
    }

    private Cursor loadCursor() {
        try {
            return fragment.getDao().getTripsCursor(fragment.upcoming);
        } catch (Exception e) {
            // Any exception from the DAO becomes a null cursor, and onPostExecute passes that on
            // like any other result.
            return null;
        }
    }
}
