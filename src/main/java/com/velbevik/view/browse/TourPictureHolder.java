/*
 * Filtered-list tour row holder with a picture. It binds the row and price through
 * TourPriceHolder, then loads the image through an ImageLoadingHolder on the same view.
 */
package com.velbevik.view.browse;

import android.database.Cursor;
import android.view.View;

final class TourPictureHolder extends TourPriceHolder {

	final FilteredListAdapter context2;

	private final ImageLoadingHolder imageHolder;

	public TourPictureHolder(FilteredListAdapter activityContext, View view) {
		super(activityContext, view);
		context2 = activityContext;

		imageHolder = new ImageLoadingHolder(activityContext, view);
	}

	@Override
	public final void onCursorChanged(Cursor cursor) {
		super.onCursorChanged(cursor);
		// Image binding runs after the price binding, on the same cursor row.
		imageHolder.bindCursor(cursor);

	}
}
