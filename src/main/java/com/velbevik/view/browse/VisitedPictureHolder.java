/*
 * Filtered-list row holder that adds a thumbnail to the no-picture row. After the parent binds, it
 * sets the thumbnail's symbol and recomputes the visited check.
 */
package com.velbevik.view.browse;

import android.database.Cursor;
import android.view.View;

import com.velbevik.util.Tracker2;

final class VisitedPictureHolder extends NoPictureRowHolder {

	public final PoiThumbnailHolder thumbnailHolder;
	final FilteredListAdapter context;

	public VisitedPictureHolder(FilteredListAdapter activityContext, View view) {
		super(activityContext, view);
		context = activityContext;
		thumbnailHolder = new PoiThumbnailHolder(activityContext, view);
	}

	@Override
	public final void onCursorChanged(Cursor cursor) {
		super.onCursorChanged(cursor);
		thumbnailHolder.bindCursor(cursor);

		new Tracker2();
		// Visited only when the flag is 1 and the visit trip equals the activity's visitMinute;
		// otherwise the check is hidden.
		boolean visited = cursor.getInt(context.visitedIndex) == 1
				&& context.activity.visitMinute == cursor.getInt(context.visitTripIndex);

		if (visited) {
			visitedCheckView.setVisibility(View.VISIBLE);
		} else {
			visitedCheckView.setVisibility(View.GONE);
		}

	}

}
