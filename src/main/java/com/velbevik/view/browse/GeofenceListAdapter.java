/*
 * Sectioned RecyclerView adapter over a POI cursor for the geofence list activity. Column indices
 * are resolved by name each time swapCursor receives a cursor. They are stored in package-visible
 * fields that the row holders read while binding. getItemViewType refines the base row type by
 * whether a picture path exists. onCreateViewHolder then picks a holder class and layout from that
 * type and the activity's static pendingReload flag. bindView sends headers to
 * bindHeaderViewHolder and all other rows to the holder's onCursorChanged. Currency settings are
 * read once, at construction.
 */
package com.velbevik.view.browse;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;
import com.velbevik.model.Currency2;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.util.Tracker2;
import com.velbevik.util.Utils;
import com.velbevik.view.component.adapter.SectionedCursorAdapter;
import com.velbevik.view.component.list.OnCursorChangedListener;

import java.text.NumberFormat;

final class GeofenceListAdapter extends SectionedCursorAdapter<RecyclerView.ViewHolder> {
	final GuideBrowserGeofenceListActivity	activity;

	boolean									showPictures;

	/**
	 * Formatter for the user's preferred currency; null when no preference is set. Price holders
	 * use it only for converted amounts.
	 */
	final NumberFormat						distanceFormat;
	/**
	 * currentUnit is the user's preferred currency and may be null; defaultUnit is the guide's own
	 * currency.
	 */
	final Currency2							currentUnit, defaultUnit;
	/**
	 * True only when a preferred currency exists and is not equal to the guide's currency.
	 */
	final boolean							unitsDiffer;

	/**
	 * Column indices for the current cursor. getColumnIndex gives -1 for a column the cursor
	 * lacks, and every index stays 0 until the first non-null cursor is swapped in.
	 */
	int										usedInTripColumn,
			featuredColumn, distanceColumn, latitudeColumn, longitudeColumn, symbolColumn,
			pictureColumn, nameColumn, ratingColumn, categoryNameColumn, municipalityColumn, cityAreaNameColumn,
			priceRangeColumn, idColumn2, visitedColumn, visitTripColumn, priceCategoryColumn,
			bookingIdColumn, pictureTripIdColumn, favoriteColumn;
	private int								tripIdColumn, typeColumn, poiTripIdColumn, showPictureColumn, hasYelpColumn;

	public GeofenceListAdapter(GuideBrowserGeofenceListActivity activityContext, int columnCount) {
		// The adapter starts with no cursor, so loadColumnIndices(null) leaves every index at its
		// default of 0.
		super(null, columnCount);
		this.activity = activityContext;
		loadColumnIndices(null);

		currentUnit = AppPreferences.getCurrency(activity.getGuideDao());
		if (currentUnit != null) {
			distanceFormat = GuideUtils.getCurrencyFormat(currentUnit.code, activity.guideDao.context);
		} else
			distanceFormat = null;

		showPictures = PreferencesHelper.getInstance(activity.getApplicationContext()).showPictures;

		defaultUnit = activity.guideDao.getCurrency();

		unitsDiffer = currentUnit != null && !currentUnit.equals(defaultUnit);
	}

	private void loadColumnIndices(Cursor cursor) {
		// Indices are left unchanged when the cursor is null or the activity is finishing, so
		// swapping in null keeps the previous indices.
		if (cursor != null && !activity.isFinishing()) {
			idColumn2 = cursor.getColumnIndex("_id");
			municipalityColumn = cursor.getColumnIndex("ZA_ZMUNICIPALITY");
			pictureColumn = cursor.getColumnIndex("ZA_ZPICTURE");
			nameColumn = cursor.getColumnIndex("ZA_ZNAME");

			ratingColumn = cursor.getColumnIndex("ZA_ZRATING");
			categoryNameColumn = cursor.getColumnIndex("ZCATEGORY_ZNAME");
			distanceColumn = cursor.getColumnIndex("ZA_ZDISTANCE");

			latitudeColumn = cursor.getColumnIndex("ZA_ZLATITUDE");
			longitudeColumn = cursor.getColumnIndex("ZA_ZLONGITUDE");

			priceRangeColumn = cursor.getColumnIndex("ZA_ZPRICERANGE");

			usedInTripColumn = cursor.getColumnIndex("ZA_ZUSEDINTRIP");

			cityAreaNameColumn = cursor.getColumnIndex("ZCITYAREA_ZNAME");
			tripIdColumn = cursor.getColumnIndex("ZIDMTRIP");
			typeColumn = cursor.getColumnIndex("ZTYPE");
			poiTripIdColumn = cursor.getColumnIndex("ZA_ZIDMTRIP");

			favoriteColumn = cursor.getColumnIndex("ZA_ZFAVORITE");
			visitedColumn = cursor.getColumnIndex("ZPOIVISIT_ZVISITED");
			visitTripColumn = cursor.getColumnIndex("ZPOIVISIT_ZTRIP");
			showPictureColumn = cursor.getColumnIndex("ZSHOW_PICTURE");
			featuredColumn = cursor.getColumnIndex("ZA_ZFEATURED");

			symbolColumn = cursor.getColumnIndex("ZSYMBOL");

			priceCategoryColumn = cursor.getColumnIndex("ZA_ZPRICECAT");
			bookingIdColumn = cursor.getColumnIndex("ZA_ZBOOKINGID");

			pictureTripIdColumn = cursor.getColumnIndex("ZA_ZPICTURE_IDMTRIP");

			hasYelpColumn = cursor.getColumnIndex("ZA_HAS_YELP");
		}

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		// Tour rows use this layout unless pendingReload selects the newer one. POI rows choose
		// among the new, minimal and classic layouts by pendingReload and getDateFormat. Any
		// unlisted type falls through to the no-picture holder or the symbol holder.
		int layoutId = R.layout.guide_browser_list_activity_tour_row;
		// -1003: preview footer, 0: section header, 1009/1011: tour rows with/without picture, 1010: row with picture
		if (viewType == -1003)
			return activity.createPreviewFooter();
		else if (viewType == 0)
			return createHeaderViewHolder(viewGroup);
		else if (viewType == 1009)
			return new GeofenceTourPictureHolder(this, activity.getInflater().inflate(
					GuideBrowserGeofenceListActivity.pendingReload ? R.layout.guide_browser_list_activity_tour_row_new : layoutId, null, false));
		else if (viewType == 1011)
			return new GeofenceTourPriceHolder(this, activity.getInflater().inflate(
					GuideBrowserGeofenceListActivity.pendingReload ? R.layout.guide_browser_list_activity_tour_row_new : layoutId, null, false));
		else if (viewType == 1010)
			return new PoiPictureRowHolder(this, activity.getInflater().inflate(
					GuideBrowserGeofenceListActivity.pendingReload
							? activity.getDateFormat() == false ? R.layout.guide_browser_list_activity_row_new
									: R.layout.guide_browser_list_activity_row_minimal
							: R.layout.guide_browser_list_activity_row,
					null, false));
		else
			return GuideBrowserGeofenceListActivity.pendingReload ? new PoiNoPictureHolder(this,
					activity.getInflater().inflate(
							activity.getDateFormat() == false ? R.layout.guide_browser_list_activity_row_new_no_picture
									: R.layout.guide_browser_list_activity_row_minimal,
							null, false))
					: new PoiSymbolRowHolder(this, activity.getInflater().inflate(R.layout.guide_browser_list_activity_row, null, false));
	}

	@Override
	public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup viewGroup) {
		return new SeparatorViewHolder2(activity.getInflater().inflate(R.layout.trip_activity_header_row, null));

	}

	@Override
	public void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

		// Headers group by city area when subjectKey equals cityArea.name, ignoring case, and by
		// municipality otherwise. When that column is -1, every header reads Others.
		int column = "cityArea.name".equalsIgnoreCase(activity.subjectKey) == true ? cityAreaNameColumn : municipalityColumn;
		if (column != -1) {
			// position is already a cursor position here, because bindView converts it before
			// calling.
			Cursor cursor = (Cursor) getItem(position);
			((SeparatorViewHolder2) holder).label
					.setText(Utils.defaultIfEmpty(cursor.getString(column), activity.getString(R.string.Others)));
		} else {
			((SeparatorViewHolder2) holder).label
					.setText(Utils.defaultIfEmpty(activity.getString(R.string.Others), ""));
		}
	}

	@Override
	public void bindView(RecyclerView.ViewHolder holder, Cursor cursor, int position) {
		try {
			new Tracker2();

			// The view type is looked up again from the list position to choose which binding
			// applies.
			int viewType = getItemViewType(position);

			// The preview footer (-1003) gets no cursor binding here.
			if (viewType != -1003) {
				if (viewType == 0) {
					bindHeaderViewHolder(holder, getCursorPosition(position));
				} else {
					// Only holders implementing OnCursorChangedListener receive row data; any
					// other holder is left as it is.
					if (holder instanceof OnCursorChangedListener)
						((OnCursorChangedListener) holder).onCursorChanged((Cursor) getItem(getCursorPosition(position)));

				}
			}
		} catch (Exception e) {
			// A binding exception is logged and swallowed, so the list keeps going and that row's
			// view stays as far as binding got.
			AppUtils.logException(e, false);

		}

	}

	@Override
	public int getItemViewType(int position) {
		int viewType = super.getItemViewType(position);
		// Only base type 1001 is refined. A non-blank picture path gives 1010; a blank path, or a
		// read that throws, keeps 1001.
		if (viewType == 1001) {
			Cursor cursor = (Cursor) getItem(position);
			try {
				if (AppUtils.isBlank(cursor.getString(pictureColumn)) == false)
					viewType = 1010;
				else
					viewType = 1001;
			} catch (Exception e) {

			}
		}
		return viewType;
	}

	@Override
	protected long getIdFromCursor(Cursor cursor) {
		// The section id is the hash of the same label the header shows, so rows with equal labels
		// share an id. For example, with subjectKey cityArea.name and an empty city area, the id
		// is the hash of the Others string.
		int column = "cityArea.name".equalsIgnoreCase(activity.subjectKey) == true ? cityAreaNameColumn : municipalityColumn;
		return column != -1
				? Utils.defaultIfEmpty(cursor.getString(column), activity.getString(R.string.Others)).hashCode()
				: Utils.defaultIfEmpty(activity.getString(R.string.Others), "").hashCode();
	}

	@Override
	public Cursor swapCursor(Cursor cursor) {
		// Indices are refreshed before the base class takes the new cursor, so they match it from
		// the moment it becomes the adapter's data.
		loadColumnIndices(cursor);
		return super.swapCursor(cursor);
	}

}
