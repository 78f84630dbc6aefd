/*
 * Shows a cursor of points of interest as a sectioned RecyclerView list. swapCursor resolves
 * column indexes first, getItemViewType picks a row kind from picture presence, tour filter and
 * guide mode, onCreateViewHolder inflates the matching holder, and bindView routes each position
 * to header binding or to the holder's cursor callback. Sections are keyed by the city area or
 * municipality name, with the Others string as the fallback label. The holders receive this
 * adapter and read its package-visible column indexes, while the currency fields are fixed at
 * construction.
 */
package com.velbevik.view.browse;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;
import com.velbevik.model.Currency2;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DebugFlags;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.util.Tracker2;
import com.velbevik.util.Utils;
import com.velbevik.view.component.adapter.SectionedCursorAdapter;
import com.velbevik.view.component.list.OnCursorChangedListener;

import java.text.NumberFormat;

/**
 * Adapter of the filtered POI list, with one section per municipality or city area.
 */
final class FilteredListAdapter extends SectionedCursorAdapter<RecyclerView.ViewHolder> {
	final GuideBrowserFilteredListActivity activity;
	/**
	 * Column positions in the current cursor, set by bindColumns on each swapCursor;
	 * getColumnIndex gives -1 for a column the query lacks, and until a cursor is bound they keep
	 * the int default 0.
	 */
	int idIndex;
	int municipalityIndex;
	int pictureIndex;
	int nameIndex;
	int ratingIndex;
	int categoryNameIndex;
	int distanceIndex;
	int latitudeIndex;
	int longitudeIndex;
	int priceRangeIndex;
	int usedInTripIndex;
	int cityAreaIndex;
	private int idmTripIndex;
	private int typeIndex;
	private int aIdmTripIndex;
	int favoriteIndex;
	int visitedIndex;
	int visitTripIndex;
	private int showPictureIndex;
	int featuredIndex;
	int symbolIndex;

	int priceCatIndex;
	int bookingIdIndex;
	int pictureIdmTripIndex;
	int usedInCurrentDayIndex;
	private int hasYelpIndex;

	private int lastPosition = 0;
	/**
	 * Currency taken from the stored preferences; may be null.
	 */
	final Currency2 filter;
	/**
	 * Currency the guide currently uses, compared against filter.
	 */
	final Currency2 currentFilter;

	boolean metricUnits;

	/**
	 * True only when a preferred currency exists and differs from the guide's; a null preference
	 * always gives false.
	 */
	final boolean filterChanged;

	/**
	 * Constructor creates a new adapter
	 */
	public FilteredListAdapter(GuideBrowserFilteredListActivity activity, int largePictureNumber) {
		// The adapter starts without a cursor; rows appear only after swapCursor supplies one.
		super(null, largePictureNumber);

		this.activity = activity;
		// With a null cursor this does nothing, so the indexes stay 0 here.
		this.bindColumns(null);
		this.filter = AppPreferences.getCurrency(activity.guideDao);
		// Number format built from the preferred currency's code, or null when there is no
		// preferred currency.
		this.distanceFormat = this.filter != null ? GuideUtils.getCurrencyFormat(this.filter.code,
				this.activity.guideDao.context) : null;
		this.metricUnits = PreferencesHelper.getInstance(activity.getApplicationContext()).metricUnits;
		// currency currently selected in the guide
		this.currentFilter = activity.guideDao.getCurrency();
		this.filterChanged = this.filter != null && !this.filter.equals(this.currentFilter);
	}

	final NumberFormat distanceFormat;

	private void bindColumns(Cursor cursor) {
		// Skipped while the activity is finishing, which leaves the previous cursor's indexes in
		// place.
		if (cursor != null && !activity.isFinishing()) {
			this.idIndex = cursor.getColumnIndex("_id");
			this.municipalityIndex = cursor.getColumnIndex("ZA_ZMUNICIPALITY");
			this.pictureIndex = cursor.getColumnIndex("ZA_ZPICTURE");
			this.nameIndex = cursor.getColumnIndex("ZA_ZNAME");
			this.ratingIndex = cursor.getColumnIndex("ZA_ZRATING");
			this.categoryNameIndex = cursor.getColumnIndex("ZCATEGORY_ZNAME");
			this.distanceIndex = cursor.getColumnIndex("ZA_ZDISTANCE");
			this.latitudeIndex = cursor.getColumnIndex("ZA_ZLATITUDE");
			this.longitudeIndex = cursor.getColumnIndex("ZA_ZLONGITUDE");
			this.priceRangeIndex = cursor.getColumnIndex("ZA_ZPRICERANGE");
			this.usedInTripIndex = cursor.getColumnIndex("ZA_ZUSEDINTRIP");
			this.cityAreaIndex = cursor.getColumnIndex("ZCITYAREA_ZNAME");
			this.idmTripIndex = cursor.getColumnIndex("ZIDMTRIP");
			this.typeIndex = cursor.getColumnIndex("ZTYPE");
			this.aIdmTripIndex = cursor.getColumnIndex("ZA_ZIDMTRIP");
			this.favoriteIndex = cursor.getColumnIndex("ZA_ZFAVORITE");
			this.visitedIndex = cursor.getColumnIndex("ZPOIVISIT_ZVISITED");
			this.visitTripIndex = cursor.getColumnIndex("ZPOIVISIT_ZTRIP");
			this.showPictureIndex = cursor.getColumnIndex("ZSHOW_PICTURE");
			this.featuredIndex = cursor.getColumnIndex("ZA_ZFEATURED");
			this.symbolIndex = cursor.getColumnIndex("ZSYMBOL");

			this.priceCatIndex = cursor.getColumnIndex("ZA_ZPRICECAT");
			this.bookingIdIndex = cursor.getColumnIndex("ZA_ZBOOKINGID");
			this.pictureIdmTripIndex = cursor.getColumnIndex("ZA_ZPICTURE_IDMTRIP");
			this.usedInCurrentDayIndex = cursor.getColumnIndex("ZA_ZUSEDINTRIP_IN_CURRENT_DAY_PERIOD");
			this.hasYelpIndex = cursor.getColumnIndex("ZA_HAS_YELP");
		}
	}

	/** Create new views for list items using the pre-inflated layout in XML */
	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder;
		int layout = R.layout.guide_browser_list_activity_tour_row;
		// -1003 is the preview footer, 0 a section header, 1009 and 1011 tour rows with and
		// without a picture, 1010 a picture row, and any other type a row without a picture.
		if (viewType == -1003) {
			holder = activity.createPreviewFooter();
		} else if (viewType == 0) {
			// separator view
			holder = createHeaderViewHolder(parent);
		} else if (viewType == 1009) {
			holder = new TourPictureHolder(this, activity.getInflater().inflate(
					(GuideBrowserFilteredListActivity.guideMode ? R.layout.guide_browser_list_activity_tour_row_new : layout), null,
					false));
		} else if (viewType == 1011) {
			holder = new TourPriceHolder(this, activity.getInflater().inflate(
					(GuideBrowserFilteredListActivity.guideMode ? R.layout.guide_browser_list_activity_tour_row_new : layout), null,
					false));
		} else if (viewType == 1010) {
			holder = new PictureRowHolder(this, activity.getInflater().inflate(
					(GuideBrowserFilteredListActivity.guideMode ? activity.getDateFormat() ? R.layout.guide_browser_list_activity_row_minimal
							: R.layout.guide_browser_list_activity_row_new : R.layout.guide_browser_list_activity_row),
					null, false));
		} else {
			// Outside guide mode, rows without a picture still use VisitedPictureHolder and the
			// classic row layout.
			if (GuideBrowserFilteredListActivity.guideMode) {
				holder = new NoPictureRowHolder(this, activity.getInflater().inflate(
						activity.getDateFormat() ? R.layout.guide_browser_list_activity_row_minimal
								: R.layout.guide_browser_list_activity_row_new_no_picture, null, false));
			} else {
				holder = new VisitedPictureHolder(this, activity.getInflater().inflate(
						R.layout.guide_browser_list_activity_row, null, false));
			}

		}
		return holder;
	}

	@Override
	public final RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
		final RecyclerView.ViewHolder holder = new SeparatorHolder2(activity.getInflater().inflate(
				R.layout.trip_activity_header_row, null));

		return holder;
	}

	@Override
	public final void bindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int headerPos) {
		// A subjectKey of "cityArea.name", in any letter case, groups by city area; any other key
		// groups by municipality.
		int cityNameIndex = "cityArea.name".equalsIgnoreCase(activity.subjectKey) ? cityAreaIndex : municipalityIndex;
		// City / area text
		if (cityNameIndex != -1) {
			// headerPos is already a cursor position, converted by the caller through
			// getCursorPosition.
			Cursor result = (Cursor) getItem(headerPos);
			final String text = result.getString(cityNameIndex);
			((SeparatorHolder2) viewHolder).separatorLabel.setText(Utils.defaultIfEmpty(text,
					activity.getString(R.string.Others)));
		} else {
			((SeparatorHolder2) viewHolder).separatorLabel.setText(Utils.defaultIfEmpty(
					activity.getString(R.string.Others), ""));
		}
	}

	/** Binds a header or item row to the cursor. */
	@Override
	public final void bindView(RecyclerView.ViewHolder holder, Cursor cursor, int position) {
		try {
			boolean d = DebugFlags.debug;
			if (d) {
				new StringBuilder("onBindViewHolder.position").append(position).append(" results.position: ").append(
						cursor.getPosition());
			}
			new StringBuilder().append(getClass().toString()).append(".onBindViewHolder");
			new Tracker2();
			// Adapter positions include header rows, so each branch converts them to cursor
			// positions before reading data.
			int viewType = getItemViewType(position);
			if (viewType == -1003) {
			} else if (viewType == 0) { // is headerview
				d = DebugFlags.debug;
				// Headers are bound with the cursor row that opens their section.
				bindHeaderViewHolder(holder, getCursorPosition(position));
			} else {
				d = DebugFlags.debug;
				// Only holders that implement OnCursorChangedListener get data; they receive the
				// cursor moved to their row.
				if (holder instanceof OnCursorChangedListener) {
					((OnCursorChangedListener) holder).onCursorChanged((Cursor) getItem(getCursorPosition(position)));
				}
			}

		} catch (Exception e) {
			// Any failure during binding is logged and not rethrown, so that row keeps whatever it
			// showed before.
			AppUtils.logException(e, false);
		}
	}

	@Override
	public final int getItemViewType(int position) {
		// Only the generic item type 1001 is refined; headers, the footer and other types pass
		// through unchanged.
		int type = super.getItemViewType(position);
		if (type == 1001) {
			Cursor results = (Cursor) this.getItem(position);
			type = 1001;
			// If reading the cursor throws, the exception is swallowed and the row stays type
			// 1001, the no-picture layout.
			try {
				// A picture counts only when its column is non-empty and either guide mode is on
				// or the filter settings ask to show pictures.
				boolean hasPicture = !AppUtils.isNullOrEmpty(results.getString(pictureIndex))
						&& (GuideBrowserFilteredListActivity.guideMode || activity.filterSettings != null
						&& activity.filterSettings.showPicture);
				// Example: with a tour filter, a row with a picture gets 1009 and one without gets
				// 1011; without a tour filter they get 1010 and 1001.
				if (activity.filterSettings != null && activity.filterSettings.isTour()) {
					if (hasPicture) {
						type = 1009;
					} else {
						type = 1011;
					}
				} else {
					if (hasPicture) {
						type = 1010;
					} else {
						type = 1001;
					}
				}
			} catch (Exception e) {
			}
		}
		return type;
	}

	@Override
	protected final long getIdFromCursor(Cursor cursor) {
		// The section id is the hash code of the section label, so rows with the same name share a
		// header. Rows with an empty name and cursors lacking the column both hash the Others
		// label and fall into that one section.
		int cityNameIndex = "cityArea.name".equalsIgnoreCase(activity.subjectKey) ? cityAreaIndex : municipalityIndex;
		long headerId = cityNameIndex != -1 ? Utils.defaultIfEmpty(cursor.getString(cityNameIndex),
				activity.getString(R.string.Others)).hashCode() : Utils.defaultIfEmpty(
				activity.getString(R.string.Others), "").hashCode();
		return headerId;
	}

	@Override
	public final Cursor swapCursor(Cursor newCursor) {
		// Columns are resolved before the superclass swaps, so the indexes already match the new
		// cursor when rows are bound from it.
		this.bindColumns(newCursor);
		return super.swapCursor(newCursor);
	}

}
