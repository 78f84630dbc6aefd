/*
 * Filtered-list thumbnail holder. After the base class sets the symbol text, it asks the activity
 * to load the row's picture path into the photo view, passing the picture trip id from the cursor.
 */
package com.velbevik.view.browse;

import android.database.Cursor;
import android.view.View;

import com.velbevik.util.Tracker2;

final class ImageLoadingHolder extends PoiThumbnailHolder {

	final FilteredListAdapter context3;

	public ImageLoadingHolder(FilteredListAdapter activityContext, View view) {
		super(activityContext, view);
		context3 = activityContext;

	}

	@Override
	public final void bindCursor(Cursor cursor) {
		super.bindCursor(cursor);

		new Tracker2();

		String path = cursor.getString(context3.pictureIndex);

		context3.activity.loadImage(photo, path, cursor.getInt(context3.pictureIdmTripIndex));

	}
}
