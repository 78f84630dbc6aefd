/*
 * Extends the inherited POI row binding with two more cursor columns and, on action, opens a
 * transport and accommodation dialog for the row's visits; bindCursor must run before
 * performAction because its fields pick the query.
 */
package com.velbevik.view;

import android.database.Cursor;
import android.view.View;

import com.velbevik.util.AppUtils;
import com.velbevik.view.fragment.TransportAccoDialog;

final class AccommodationViewHolder extends
		PoiViewHolder2 {
	final GuideVoyageActivity activity5;
	public int position;
	private String secondaryText;

	public AccommodationViewHolder(GuideVoyageActivity guideVoyageActivity,
			View view) {
		super(guideVoyageActivity, view);
		activity5 = guideVoyageActivity;
	}

	@Override
	public final void bindCursor(Cursor cursor) {
		super.bindCursor(cursor);
		position = cursor.getInt(activity5.codeFour);
		secondaryText = cursor.getString(activity5.codeTwentySix);
	}

	@Override
	public final void performAction(View view) {
		String searchClause;
		// With secondaryText null or empty, the trip-id query uses position; otherwise the
		// local-id query uses secondaryText.
		if(AppUtils.isNullOrEmpty(secondaryText))
			searchClause = activity5.getMainDao().getVisitsByTripId(position);
		else
			searchClause = activity5.getMainDao().getVisitsByLocalId(secondaryText);
		TransportAccoDialog.newInstance(activity5.getSupportFragmentManager(), searchClause, false, false);
		view.getId();
	}
}
