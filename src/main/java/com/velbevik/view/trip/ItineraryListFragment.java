/*
 * Cursor-backed dialog that lists trips. It supplies an ItineraryCursorAdapter, request code 1042,
 * and the trip list cursor from the guide DAO.
 */
package com.velbevik.view.trip;

import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;

import com.velbevik.view.CursorDialogFragment;

public class ItineraryListFragment extends CursorDialogFragment {

	@Override
	protected final ResourceCursorAdapter createAdapter() {
		return new ItineraryCursorAdapter(ItineraryListFragment.this, getActivity().getApplicationContext());
	}

	@Override
	protected final int getRequestCode() {
		return 1042;
	}

	@Override
	protected final Cursor loadCursor() {
		// Unlike the other loaders in this package, this one catches nothing, so DAO exceptions
		// reach the caller.
		return getGuideDao().getTripListCursor();
	}
}
