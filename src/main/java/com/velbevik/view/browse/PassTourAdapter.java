/*
 * Turns a cursor of pass tour rows into a sectioned RecyclerView list, with section ids and header
 * titles taken from the city area or municipality column chosen by the activity's subjectKey.
 * Column indices are cached on each swapCursor, and PassTourItemHolder reads them through
 * package-private fields while binding and pricing rows. Item clicks are handled by the holder,
 * and headers are shown with SeparatorViewHolder.
 */
package com.velbevik.view.browse;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;
import com.velbevik.util.Tracker2;
import com.velbevik.util.Utils;
import com.velbevik.view.component.adapter.SectionedCursorAdapter;

final class PassTourAdapter extends SectionedCursorAdapter<RecyclerView.ViewHolder> {
	final GuideBrowserListPassTourActivity activity;
	/**
	 * Column positions from Cursor.getColumnIndex, which gives -1 for a missing column. They stay
	 * 0 until a non-null cursor is swapped in.
	 */
	int idIndex;
	int priceCategoryIndex;
	int bookingIdIndex;
	int pictureIndex;
	int nameIndex;
	int ratingIndex;
	private int distanceIndex;
	private int latitudeIndex;
	private int longitudeIndex;
	private int priceRangeIndex;
	int usedInTripIndex;
	private int cityAreaNameIndex;
	private int tripIdIndex;
	private int poiTripIdIndex;
	int favoriteIndex;
	private int visitedIndex;
	private int poiVisitTripIndex;
	private int municipalityIndex;
	int featuredIndex;
	int symbolIndex;
	private int showPictureIndex;
	int pictureTripIdIndex;
	private int hasYelpIndex;

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
		// With a null root, the row's own layout_ attributes are not applied when it is inflated.
		final View v = activity.getInflater().inflate(R.layout.guide_browser_list_activity_tour_item_row_new, null, false);
		return new PassTourItemHolder(this, v);
	}

	@Override
	public final void bindView(RecyclerView.ViewHolder viewHolder, Cursor cursor, int position) {
		new StringBuilder().append(getClass().toString()).append(".bindView");
		new Tracker2();
		// Only tour item holders are bound here; headers are bound separately.
		if (viewHolder instanceof PassTourItemHolder) {
			((PassTourItemHolder) viewHolder).bindCursor(cursor);
		}
	}

	@Override
	protected final long getIdFromCursor(Cursor cursor) {
		// The section id is the hashCode of the grouping name, and an empty name falls back to the
		// Others string. A missing column (-1) puts every row under Others.
		long result;
		int columnIndex = ("cityArea.name".equalsIgnoreCase(activity.subjectKey) ? cityAreaNameIndex
				: municipalityIndex);
		if (columnIndex != -1) {
			String name = Utils.defaultIfEmpty(cursor.getString(columnIndex), activity.getString(R.string.Others));
			result = name.hashCode();
		} else {
			String name = Utils.defaultIfEmpty(activity.getString(R.string.Others), "");
			result = name.hashCode();
		}
		return result;
	}

	@Override
	public final RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
		final View v = activity.getInflater().inflate(R.layout.trip_activity_header_row, null);
		return new SeparatorViewHolder(v);
	}

	@Override
	public final void bindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		// Uses the same name rule as getIdFromCursor, so each header title matches its section
		// key.
		String name = "";
		int columnIndex = ("cityArea.name".equalsIgnoreCase(activity.subjectKey) ? cityAreaNameIndex
				: municipalityIndex);
		if (columnIndex != -1) {
			final Cursor c = (Cursor) getItem(position);
			name = Utils.defaultIfEmpty(c.getString(columnIndex), activity.getString(R.string.Others));
		} else {
			name = Utils.defaultIfEmpty(activity.getString(R.string.Others), "");
		}
		((SeparatorViewHolder) viewHolder).separatorView.setText(name);
	}

	public PassTourAdapter(final GuideBrowserListPassTourActivity activity) {
		this.activity = activity;
		// A null cursor leaves all indices at 0 until swapCursor runs.
		cacheColumnIndices(null);
	}

	private void cacheColumnIndices(final Cursor c) {
		// Skipped for a null cursor or a finishing activity, which keeps the earlier indices.
		if (c != null && !activity.isFinishing()) {
			idIndex = c.getColumnIndex("_id");
			municipalityIndex = c.getColumnIndex("ZA_ZMUNICIPALITY");
			pictureIndex = c.getColumnIndex("ZA_ZPICTURE");
			nameIndex = c.getColumnIndex("ZA_ZNAME");
			ratingIndex = c.getColumnIndex("ZA_ZRATING");
			distanceIndex = c.getColumnIndex("ZA_ZDISTANCE");
			latitudeIndex = c.getColumnIndex("ZA_ZLATITUDE");
			longitudeIndex = c.getColumnIndex("ZA_ZLONGITUDE");
			priceRangeIndex = c.getColumnIndex("ZA_ZPRICERANGE");
			usedInTripIndex = c.getColumnIndex("ZA_ZUSEDINTRIP");
			cityAreaNameIndex = c.getColumnIndex("ZCITYAREA_ZNAME");
			tripIdIndex = c.getColumnIndex("ZIDMTRIP");
			poiTripIdIndex = c.getColumnIndex("ZA_ZIDMTRIP");
			favoriteIndex = c.getColumnIndex("ZA_ZFAVORITE");
			visitedIndex = c.getColumnIndex("ZPOIVISIT_ZVISITED");
			poiVisitTripIndex = c.getColumnIndex("ZPOIVISIT_ZTRIP");
			showPictureIndex = c.getColumnIndex("ZSHOW_PICTURE");
			featuredIndex = c.getColumnIndex("ZA_ZFEATURED");
			symbolIndex = c.getColumnIndex("ZSYMBOL");
			pictureTripIdIndex = c.getColumnIndex("ZA_ZPICTURE_IDMTRIP");
			priceCategoryIndex = c.getColumnIndex("ZA_ZPRICECAT");
			bookingIdIndex = c.getColumnIndex("ZA_ZBOOKINGID");
			hasYelpIndex = c.getColumnIndex("ZA_HAS_YELP");
		}
	}

	@Override
	public final Cursor swapCursor(final Cursor c) {
		// Unlike the accommodation adapter, this always calls cacheColumnIndices, which itself
		// skips a finishing activity.
		cacheColumnIndices(c);
		return super.swapCursor(c);
	}
}
