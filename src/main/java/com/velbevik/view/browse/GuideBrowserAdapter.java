/*
 * Backs the place and tour browser list: a sectioned RecyclerView adapter over a cursor, with
 * section separator rows, an ad row and a preview footer. Column indices are looked up by name
 * each time a cursor is swapped in, and the row holders read them from the adapter when they bind.
 * getItemViewType refines the base plain-row type into picture or non-picture, tour or place
 * variants, and onCreateViewHolder picks a layout and holder for each type. Section labels and
 * item ids both come from the municipality or city-area column, chosen by the activity's subject
 * key.
 */
package com.velbevik.view.browse;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;
import com.velbevik.model.Currency2;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DebugFlags;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.util.Tracker;
import com.velbevik.util.Utils;
import com.velbevik.view.component.adapter.SectionedCursorAdapter;
import com.velbevik.view.component.list.OnCursorChangedListener;

import java.text.NumberFormat;

final class GuideBrowserAdapter extends
		SectionedCursorAdapter<RecyclerView.ViewHolder> {


	/**
	 * Supplies the inflater, DAO, filter settings and premium and special-category flags that
	 * layout and view-type choices depend on.
	 */
	final GuideBrowserListActivity activity;


	private int lastPosition = 0;

	/**
	 * Column indices come from Cursor.getColumnIndex, so each is -1 when the current cursor lacks
	 * that column; before the first non-null cursor they keep Java's default of 0.
	 */
	int idColumn3;

	int ratingColumn;
	int nameColumn;

	int distanceColumn;

	int municipalityColumn;
	int cityAreaColumn;
	int categoryNameColumn;

	int latitudeColumn;
	int longitudeColumn;
	int priceRangeColumn;
	int pictureColumn;

	private int tripIdColumn;
	private int placeTripIdColumn;
	int pictureTripIdColumn;

	private int typeColumn;
	int usedInTripColumn;
	int favoriteColumn;
	int visitedColumn;
	int visitTripColumn;

	private int showPictureColumn;
	int featuredColumn;
	int symbolColumn;
	int priceCategoryColumn;
	int bookingIdColumn;
	int usedInCurrentDayColumn;

	private int votesColumn;
	private int yelpColumn;

	boolean preferenceEnabled;
	final NumberFormat distanceFormat;
	final Currency2 trip;
	final Currency2 currentTrip;
	final boolean tripChanged;

	/**
	 * The adapter starts with no cursor; data arrives later through swapCursor.
	 */
	public GuideBrowserAdapter(GuideBrowserListActivity activity,int pictureSpanCount) {
		super(null, pictureSpanCount);
		this.activity = activity;
		bindColumns(null);
		markSectionsChanged();

		this.trip = AppPreferences.getCurrency(activity.guideDao);
		if (trip != null) {
			this.distanceFormat = GuideUtils.getCurrencyFormat(
					trip.code,
					activity.guideDao.context);
		} else {
			this.distanceFormat = null;
		}
		preferenceEnabled = PreferencesHelper.getInstance(
				activity.getApplicationContext()).enabled;
		currentTrip = activity.guideDao.getCurrency();
		// True only when a stored currency exists and differs from the one the DAO reports; a null
		// stored currency always gives false.
		tripChanged = trip != null && !trip.equals(currentTrip);
	}

	private void bindColumns(Cursor cursor) {
		// While the activity is finishing, the previous indices are kept instead of being read
		// from the new cursor.
		if (cursor == null || activity.isFinishing()) {
			return;
		}
		this.idColumn3 = cursor.getColumnIndex("_id");
		this.municipalityColumn = cursor.getColumnIndex("ZA_ZMUNICIPALITY");
		this.pictureColumn = cursor.getColumnIndex("ZA_ZPICTURE");
		this.nameColumn = cursor.getColumnIndex("ZA_ZNAME");
		this.ratingColumn = cursor.getColumnIndex("ZA_ZRATING");
		this.categoryNameColumn = cursor
				.getColumnIndex("ZCATEGORY_ZNAME");
		this.distanceColumn = cursor.getColumnIndex("ZA_ZDISTANCE");
		this.latitudeColumn = cursor.getColumnIndex("ZA_ZLATITUDE");
		this.longitudeColumn = cursor.getColumnIndex("ZA_ZLONGITUDE");
		this.priceRangeColumn = cursor
				.getColumnIndex("ZA_ZPRICERANGE");
		this.usedInTripColumn = cursor.getColumnIndex("ZA_ZUSEDINTRIP");
		this.cityAreaColumn = cursor.getColumnIndex("ZCITYAREA_ZNAME");
		this.tripIdColumn = cursor.getColumnIndex("ZIDMTRIP");
		this.typeColumn = cursor.getColumnIndex("ZTYPE");

		this.placeTripIdColumn = cursor.getColumnIndex("ZA_ZIDMTRIP");
		this.favoriteColumn = cursor.getColumnIndex("ZA_ZFAVORITE");
		this.visitedColumn = cursor.getColumnIndex("ZPOIVISIT_ZVISITED");
		this.visitTripColumn = cursor.getColumnIndex("ZPOIVISIT_ZTRIP");

		this.showPictureColumn = cursor.getColumnIndex("ZSHOW_PICTURE");
		this.featuredColumn = cursor.getColumnIndex("ZA_ZFEATURED");
		this.symbolColumn = cursor.getColumnIndex("ZSYMBOL");
		this.priceCategoryColumn = cursor
				.getColumnIndex("ZA_ZPRICECAT");
		this.bookingIdColumn = cursor.getColumnIndex("ZA_ZBOOKINGID");
		this.pictureTripIdColumn = cursor
				.getColumnIndex("ZA_ZPICTURE_IDMTRIP");

		this.usedInCurrentDayColumn = cursor
				.getColumnIndex("ZA_ZUSEDINTRIP_IN_CURRENT_DAY_PERIOD");
		this.votesColumn = cursor
				.getColumnIndex("ZA_ZNUMBEROFVOTES");

		this.yelpColumn = cursor.getColumnIndex("ZA_HAS_YELP");
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder = null;
		// Each special type is matched first; every other type is a content row whose layout
		// depends on the browser mode and premium status.
		if (viewType == 10012) {
			// ad row
			View adView = activity.getInflater().inflate(R.layout.guide_browser_list_activity_ad_view, null, false);
			viewHolder = new AdViewHolder(this, adView);
		} else if (viewType == -1003) {
			// preview mode footer
			viewHolder = activity.createPreviewFooter();
		}else if (viewType == 0) {
			// section separator
			viewHolder = createHeaderViewHolder(parent);
		} else {
			View view = null;
			final int layoutId;
			if (viewType == 1009) {
				// Tour types 1009 and 1011 inflate the same layout and differ only in the holder
				// class that binds it.
				layoutId = GuideBrowserListActivity.isGuideBrowser ? R.layout.guide_browser_list_activity_tour_row_new : R.layout.guide_browser_list_activity_tour_row;
				view = activity.getInflater().inflate(layoutId, null, false);
				viewHolder = new TourPictureViewHolder(this, view);
			} else if (viewType == 1011) {
				layoutId = GuideBrowserListActivity.isGuideBrowser ? R.layout.guide_browser_list_activity_tour_row_new : R.layout.guide_browser_list_activity_tour_row;
				view = activity.getInflater().inflate(layoutId, null, false);
				viewHolder = new TourViewHolder(this, view);
			} else if (viewType == 1010) {
				 layoutId = GuideBrowserListActivity.isGuideBrowser ?
						 activity.isPremium() ? R.layout.guide_browser_list_activity_row_minimal
								 : R.layout.guide_browser_list_activity_row_new : R.layout.guide_browser_list_activity_row;
				view = activity.getInflater().inflate(layoutId, null, false);
				viewHolder = new PoiPictureViewHolder(this, view);
			} else if (GuideBrowserListActivity.isGuideBrowser) {
				 layoutId = activity.isPremium() ?
				 		R.layout.guide_browser_list_activity_row_minimal :
						 R.layout.guide_browser_list_activity_row_new_no_picture;
				view = activity.getInflater().inflate(layoutId, null, false);
				viewHolder = new PoiViewHolder(this, view);
			} else {
				view = activity.getInflater().inflate(R.layout.guide_browser_list_activity_row, null, false);
				viewHolder = new PoiThumbnailViewHolder(this, view);
			}
		}
		return viewHolder;
	}

	@Override
	public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
		super.onViewDetachedFromWindow(holder);
		// The ad is released here and in onViewRecycled, and resumed when the row is attached
		// again.
		if (holder.getItemViewType() == 10012) {
			AdViewHolder.releaseAd();
		}
	}

	@Override
	public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {

		super.onViewAttachedToWindow(holder);

		if (holder.getItemViewType() == 10012) {

			AdViewHolder.resumeAd();

		}
	}

	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		if (holder.getItemViewType() == 10012) {
			AdViewHolder.releaseAd();
		}

		super.onViewRecycled(holder);
	}

	@Override
	public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
		RecyclerView.ViewHolder viewHolder;
		final View view = activity.getInflater().inflate(R.layout.trip_activity_header_row, null);
		viewHolder = new SeparatorViewHolder(view);

		return viewHolder;
	}

	@Override
	public void bindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

		// Section labels come from the city-area column when the subject key is "cityArea.name"
		// (any case), otherwise from the municipality column.
		int resultsColumn = municipalityColumn;
		if ("cityArea.name"
				.equalsIgnoreCase(activity.subjectKey)) {
			resultsColumn = cityAreaColumn;
		}
		// When that column is missing (-1), every separator shows the "Others" text.
		if (resultsColumn != -1) {
			final Cursor cursor = (Cursor) getItem(position);
			String municipality = cursor.getString(resultsColumn);
			((SeparatorViewHolder) holder).separatorView.setText(Utils
					.defaultIfEmpty(municipality,
							activity.getString(R.string.Others)));
		} else {
			((SeparatorViewHolder) holder).separatorView.setText(Utils
					.defaultIfEmpty(
							activity.getString(R.string.Others), ""));
		}

	}

	@Override
	public void bindView(RecyclerView.ViewHolder viewHolder, Cursor cursor,
			int position) {
		// Any exception while binding is logged and swallowed, so one bad row leaves its holder
		// unchanged instead of crashing the list.
		try {
			if (DebugFlags.enabled) {
				new StringBuilder(
						"onBindViewHolder.position").append(position)
						.append(" results.position: ")
						.append(cursor.getPosition());
			}
			new StringBuilder().append(getClass().toString())
					.append(".onBindViewHolder");
			new Tracker();

			final int viewType = getItemViewType(position);
			if (viewType == -1003) {
				// preview mode footer has nothing to bind
			} else if (viewType == 10012) {
				AdViewHolder adHolder = (AdViewHolder) viewHolder;
				// The ad view is hidden rather than removed, so the row keeps its position when
				// ads are off.
				if (AppUtils.isAdEnabled(adHolder.adapter.activity
						.getApplicationContext())) {
					adHolder.adView.setVisibility(View.VISIBLE);
				} else {
					adHolder.adView.setVisibility(View.GONE);
				}
			} else {
				// Adapter positions include separator rows, so they are mapped to cursor positions
				// before the cursor is read.
				int resultsPosition = getCursorPosition(position);
				if (viewType == 0) {
					bindHeaderViewHolder(viewHolder, resultsPosition);
				} else {
					// Row holders that implement the listener receive the cursor moved to their
					// row and read the adapter's column indices themselves.
					if (viewHolder instanceof OnCursorChangedListener) {
						((OnCursorChangedListener) viewHolder)
								.onCursorChanged((Cursor) getItem(resultsPosition));
					}
				}
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}

	@Override
	public int getItemViewType(int position) {
		int viewType = super.getItemViewType(position);
		// Only the base plain-row type 1001 is refined; separators, ads and the footer pass
		// through unchanged.
		if (viewType == 1001) {
			final Cursor cursor = (Cursor) getItem(getCursorPosition(position));
			try {
				final boolean hasPicture = !AppUtils.isNullOrEmpty(cursor.getString(pictureColumn));
				// A picture is shown only when the row has a non-empty picture value and, in
				// addition, browser mode is on, the filter asks for pictures, or the row sits in a
				// special category with its show-picture flag set to 1.
				final boolean showPicture = hasPicture && (GuideBrowserListActivity.isGuideBrowser ||
						(activity.filterSettings != null &&
						 		activity.filterSettings.showPicture)
				|| (activity.isSpecialCategory && cursor
						.getInt(showPictureColumn) == 1));
				// Example: a tour filter with a picture present in browser mode gives 1009, no
				// picture gives 1011, and a non-tour row with a picture gives 1010.
				boolean isTour = (activity.filterSettings != null &&
								activity.filterSettings.isTour())
						|| (activity.isSpecialCategory && "tour".equalsIgnoreCase(cursor
						.getString(typeColumn)));
				if (isTour) {
					viewType = showPicture ?
							1009
							: 1011;
				} else {
					viewType = showPicture ?
							1010
							: 1001;
				}
			} catch (Exception e) {
				// keep the plain row type
			}
		}
		return viewType;
	}

	@Override
	protected long getIdFromCursor(Cursor cursor) {

		// The id is the hash of the section label, so all rows sharing a municipality or city area
		// get the same id, and an empty label hashes as "Others".
		int resultsColumn = municipalityColumn;
		if ("cityArea.name"
				.equalsIgnoreCase(activity.subjectKey)) {
			resultsColumn = cityAreaColumn;
		}
		if (resultsColumn != -1) {
			return (Utils.defaultIfEmpty(
					cursor.getString(resultsColumn),
					activity.getString(R.string.Others))).hashCode();
		} else {
			return (Utils.defaultIfEmpty(
					activity.getString(R.string.Others), "")).hashCode();
		}
	}

	@Override
	public Cursor swapCursor(Cursor cursor) {
		// Indices are refreshed before the superclass takes the new cursor, so rows bound from it
		// use that cursor's own column positions.
		bindColumns(cursor);
		return super.swapCursor(cursor);
	}
}
