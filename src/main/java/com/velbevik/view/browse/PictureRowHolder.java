/*
 * Adds picture loading to the no-picture row. It binds everything through the parent first, then
 * has an ImageLoadingHolder bind the image from the same cursor, and re-applies the visited mark
 * with the same rule the parent uses.
 */
package com.velbevik.view.browse;

import android.database.Cursor;
import android.view.View;

import com.velbevik.util.Tracker2;

final class PictureRowHolder extends NoPictureRowHolder {

	/**
	 * Another reference to the same adapter that is passed to both parent constructors.
	 */
	final FilteredListAdapter adapter;

	public final ImageLoadingHolder pictureBinder;

	public PictureRowHolder(FilteredListAdapter adapter, View parentView) {
		super(adapter, parentView);
		this.adapter = adapter;
		this.pictureBinder = new ImageLoadingHolder(adapter, parentView);
	}

	@Override
	public final void onCursorChanged(Cursor cursor) {
		super.onCursorChanged(cursor);
		this.pictureBinder.bindCursor(cursor);
		new StringBuilder().append(getClass().toString()).append(".ViewCacheAdapterPicture.bindDefaultView");
		new Tracker2();
		boolean showTripVisit = cursor.getInt(adapter.visitedIndex) == 1
				&& adapter.activity.visitMinute == cursor.getInt(adapter.visitTripIndex);
		if (showTripVisit) {
			this.visitedCheckView.setVisibility(View.VISIBLE);
		} else {
			this.visitedCheckView.setVisibility(View.GONE);
		}
	}
}
