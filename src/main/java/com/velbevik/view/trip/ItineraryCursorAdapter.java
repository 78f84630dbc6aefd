/*
 * Cursor adapter for itinerary rows that starts without a cursor. newView inflates the row layout
 * and tags it with an ItemHolder. bindView writes the string in column `column` of the current
 * cursor row into that holder's text view.
 */
package com.velbevik.view.trip;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;

final class ItineraryCursorAdapter extends ResourceCursorAdapter {

	final ItineraryListFragment fragment;

	/**
	 * Zero-based column index, so 1 reads the cursor's second column.
	 */
	private int column = 1;

	ItineraryCursorAdapter(ItineraryListFragment itineraryListFragment, Context context) {
		// Passing a null cursor and flags 0 means there is no data until a cursor is supplied, and
		// no automatic requery.
		super(context, R.layout.list_view_v3_item_navigation_no_icon, null, 0);
		this.fragment = itineraryListFragment;
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.list_view_v3_item_navigation_no_icon, parent, false);
		// bindView casts this tag to ItemHolder, so every view it binds must come from here.
		view.setTag(new ItemHolder(view));
		return view;
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		((ItemHolder)view.getTag()).textView.setText(cursor.getString(column));
	}
}
