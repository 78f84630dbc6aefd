/*
 * Supplies the rows of the browser's RecyclerView from one database cursor, with section headers,
 * an ad row and a footer managed through SectionedCursorAdapter. swapCursor first records the
 * column index of every field the row holders read, and those holders read the indices through the
 * package-visible fields here. getItemViewType refines the base row type from the cursor row into
 * picture, tour or plain types, and onCreateViewHolder turns each type into a holder and layout.
 * bindView then routes each position to header binding, ad visibility or the holder's
 * onCursorChanged. Area, currency format and unit preferences are read once in the constructor.
 */
package com.velbevik.view.fragment.browser;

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
import com.velbevik.util.Tracker2;
import com.velbevik.util.Utils;
import com.velbevik.view.component.adapter.SectionedCursorAdapter;
import com.velbevik.view.HeaderViewHolder;
import com.velbevik.view.component.list.OnCursorChangedListener;

import java.text.NumberFormat;

/**
 * <b>A cursor adapter that enables section headers in the list of results and creates the viewHolder of each result.</b>
 */
final class PoiCursorAdapter extends SectionedCursorAdapter<RecyclerView.ViewHolder> {
	final GuideBrowserFragment2 fragment;
	/**
	 * Taken from PreferencesHelper in the constructor and handed to the distance and city-area
	 * formatting in PriceViewHolder.
	 */
	boolean metricUnits = false;
	/**
	 * Cursor column indices read by the row holders; they stay 0 until a non-null cursor is
	 * swapped in, and a column missing from that cursor gets -1 from getColumnIndex.
	 */
	int idColumn5, nameColumn, municipalityColumn, pictureColumn, ratingColumn, categoryNameColumn, distanceColumn, latitudeColumn, longitudeColumn, priceRangeColumn,
			symbolColumn, usedInTripColumn, cityAreaNameColumn, priceCategoryColumn, bookingIdColumn, favoriteColumn, visitedColumn, poiVisitTripColumn,
			usedInCurrentDayColumn, featuredColumn, pictureTripIdColumn;
	private int showPictureColumn, tripIdColumn, typeColumn, poiTripIdColumn, numberOfVotesColumn, hasYelpColumn;
	/**
	 * Currency read from AppPreferences; when it is null, distanceFormat is null too.
	 */
	final Currency2 cityArea;
	final Currency2 currentArea;
	/**
	 * True if a stored currency exists and it is different from the current one
	 */
	final boolean sameArea;
	private int mode = 0;
	/**
	 * Number format built by GuideUtils.getCurrencyFormat from cityArea's code, or null when no
	 * cityArea is stored.
	 */
	final NumberFormat distanceFormat;

	/**
	 * The base adapter starts without a cursor, so cacheColumnIndices(null) leaves every column
	 * index at its default 0 until swapCursor supplies one.
	 */
	public PoiCursorAdapter(GuideBrowserFragment2 fragment, int layoutResource) {
		super(null, layoutResource);
		this.fragment = fragment;

		cacheColumnIndices(null);
		markSectionsChanged();

		cityArea = AppPreferences.getCurrency(fragment.getAttractionDao());
		if (cityArea != null) {
			distanceFormat = GuideUtils.getCurrencyFormat(cityArea.code, fragment.getActivityContext());
		} else {
			distanceFormat = null;
		}
		metricUnits = PreferencesHelper.getInstance(fragment.getActivityContext()).metricUnits;
		currentArea = fragment.getAttractionDao().getCurrency();
		// Example: a stored currency A with the DAO's current currency B gives true; equal
		// currencies, or no stored currency, give false.
		sameArea = cityArea != null && !cityArea.equals(currentArea);
	}

	/**
	 * Does nothing for a null cursor or a finishing fragment, so the indices keep their previous
	 * values; otherwise each index is looked up by column name.
	 */
	private void cacheColumnIndices(Cursor cursor) {
		if (cursor != null && !fragment.isFinishing()) {
			idColumn5 = cursor.getColumnIndex("_id");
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
			poiVisitTripColumn = cursor.getColumnIndex("ZPOIVISIT_ZTRIP");
			showPictureColumn = cursor.getColumnIndex("ZSHOW_PICTURE");
			featuredColumn = cursor.getColumnIndex("ZA_ZFEATURED");
			symbolColumn = cursor.getColumnIndex("ZSYMBOL");
			priceCategoryColumn = cursor.getColumnIndex("ZA_ZPRICECAT");
			bookingIdColumn = cursor.getColumnIndex("ZA_ZBOOKINGID");
			pictureTripIdColumn = cursor.getColumnIndex("ZA_ZPICTURE_IDMTRIP");
			usedInCurrentDayColumn = cursor.getColumnIndex("ZA_ZUSEDINTRIP_IN_CURRENT_DAY_PERIOD");
			numberOfVotesColumn = cursor.getColumnIndex("ZA_ZNUMBEROFVOTES");
			hasYelpColumn = cursor.getColumnIndex("ZA_HAS_YELP");
		}
	}

	/**
	 * Maps each view type to a holder and layout: 10012 ad row, -1003 the fragment's footer, 0
	 * section header, 1009 tour, 1011 selected tour, 1010 row with picture, anything else a plain
	 * row. Guide mode and premium status choose between layout variants, and every row is inflated
	 * without a parent.
	 */
	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder;
		if (viewType == 10012) {
			// advertisement row
			final View view = fragment.getInflater().inflate(R.layout.guide_browser_list_activity_ad_view, null, false);
			viewHolder = new AdViewHolder(this, view);
		} else if (viewType == -1003) {
			// footer
			viewHolder = fragment.createFooter();
		} else if (viewType == 0) {
			// section header
			viewHolder = createHeaderViewHolder(parent);
		} else if (viewType == 1009) {
			// tour
			final View view = fragment.getInflater().inflate((GuideBrowserFragment2.isGuideMode) ? R.layout.guide_browser_list_activity_tour_row_new
							: R.layout.guide_browser_list_activity_tour_row, null, false);
			viewHolder = new TourViewHolder(this, view);
		} else if (viewType == 1011) {
			// selected tour
			final View view = fragment.getInflater().inflate((GuideBrowserFragment2.isGuideMode) ? R.layout.guide_browser_list_activity_tour_row_new
							: R.layout.guide_browser_list_activity_tour_row, null, false);
			// Tour and selected tour rows share one layout and differ only in their holder class.
			viewHolder = new TourSelectedViewHolder(this, view);
		} else if (viewType == 1010) {
			// point of interest with picture
			final View view = fragment.getInflater().inflate(
							(GuideBrowserFragment2.isGuideMode) ? ((fragment.isPremium) ? R.layout.guide_browser_list_activity_row_minimal
											: R.layout.guide_browser_list_activity_row_new) : R.layout.guide_browser_list_activity_row, null, false);
			viewHolder = new PicturePoiViewHolder(this, view);
		} else {
			// Plain rows: in guide mode a PriceViewHolder on the minimal or no-picture layout,
			// otherwise a RowViewHolder on the standard row layout.
			if (GuideBrowserFragment2.isGuideMode) {
				final View view = fragment.getInflater().inflate((fragment.isPremium) ? R.layout.guide_browser_list_activity_row_minimal
								: R.layout.guide_browser_list_activity_row_new_no_picture, null, false);
				viewHolder = new PriceViewHolder(this, view);
			} else {
				final View view = fragment.getInflater().inflate(R.layout.guide_browser_list_activity_row, null, false);
				viewHolder = new RowViewHolder(this, view);
			}
		}
		return viewHolder;
	}

	@Override
	public final void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
		super.onViewAttachedToWindow(holder);
		// Ad rows call AdViewHolder.resume when attached and pause when detached; other types get
		// only the base behaviour.
		if (holder.getItemViewType() == 10012) {
			AdViewHolder.resume();
		}
	}

	@Override
	public final void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
		super.onViewDetachedFromWindow(holder);
		if (holder.getItemViewType() == 10012) {
			AdViewHolder.pause();
		}
	}

	@Override
	public final void onViewRecycled(RecyclerView.ViewHolder holder) {
		// Ad rows call AdViewHolder.resume before the base recycling runs.
		if (holder.getItemViewType() == 10012) {
			AdViewHolder.resume();
		}
		super.onViewRecycled(holder);
	}

	@Override
	public final RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
		final View head = fragment.getInflater().inflate(R.layout.trip_activity_header_row, null);
		HeaderViewHolder viewHolder;

		viewHolder = new HeaderViewHolder(head);
		return viewHolder;
	}

	/**
	 * The title comes from the same column as getIdFromCursor: the city-area name when the
	 * fragment's category equals "cityArea.name" in any case, otherwise the municipality. If that
	 * column is -1, the Others string is shown.
	 */
	@Override
	public final void bindHeaderViewHolder(RecyclerView.ViewHolder headerViewHolder, final int cursorPosition) {
		HeaderViewHolder holder = (HeaderViewHolder) headerViewHolder;
		int desiredColumnIndex;
		if ("cityArea.name".equalsIgnoreCase(fragment.category)) {
			desiredColumnIndex = cityAreaNameColumn;
		} else {
			desiredColumnIndex = municipalityColumn;
		}
		if (desiredColumnIndex != -1) {
			Cursor results = (Cursor) getItem(cursorPosition);
			holder.titleView.setText(Utils.defaultIfEmpty(results.getString(desiredColumnIndex), fragment.getString(R.string.Others)));
		} else {
			holder.titleView.setText(Utils.defaultIfEmpty(fragment.getString(R.string.Others), ""));
		}
	}

	/**
	 * Any exception while binding is logged through AppUtils.logException instead of being passed
	 * on to the RecyclerView, so the failing row is simply left unbound.
	 */
	@Override
	public final void bindView(RecyclerView.ViewHolder holder, Cursor results, int cursorPosition) {
		try {
			if (DebugFlags.debugRows) {
				new StringBuilder("onBindViewHolder.position").append(cursorPosition).append(" results.position: ").append(results.getPosition());
			}
			new StringBuilder().append(getClass().toString()).append(".onBindViewHolder");
			new Tracker2();
			int itemViewType = getItemViewType(cursorPosition);

			if (itemViewType == -1003) {
				// the footer needs no binding
			} else if (itemViewType == 10012) {
				AdViewHolder adHolder = (AdViewHolder) holder;
				if (AppUtils.isAdEnabled(adHolder.adapter.fragment.getActivityContext())) {
					adHolder.adView.setVisibility(View.VISIBLE);
				} else {
					adHolder.adView.setVisibility(View.GONE);
				}
			} else {
				// Headers and rows are read from the cursor row behind the adapter position, found
				// through getCursorPosition.
				final int currentPosition = getCursorPosition(cursorPosition);
				if (itemViewType == 0) {
					bindHeaderViewHolder(holder, currentPosition);
				} else {
					// PoiViewHolder and its subclasses bind themselves from the row's cursor here;
					// a holder without OnCursorChangedListener is skipped.
					if (holder instanceof OnCursorChangedListener) {
						((OnCursorChangedListener) holder).onCursorChanged((Cursor) getItem(currentPosition));
					}
				}
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}

	/**
	 * Only the base type 1001 is refined from the cursor row. A picture counts when the picture
	 * column is non-empty and either guide mode is on, the subject shows pictures, or a favorites
	 * subject has ZSHOW_PICTURE set to 1. Tours become 1010 with a picture and 1011 without; other
	 * rows become 1010 or stay 1001. Example: a favorites row of type "tour" with no picture gets
	 * 1011 and so a TourSelectedViewHolder. If reading the cursor throws before a type is
	 * assigned, the row keeps 1001.
	 */
	@Override
	public final int getItemViewType(int cursorPosition) {
		int viewType = super.getItemViewType(cursorPosition);
		if (viewType == 1001) {
			Cursor cursor = (Cursor) getItem(getCursorPosition(cursorPosition));
			try {
				boolean hasPicture = !AppUtils.isNullOrEmpty(cursor.getString(pictureColumn)) && (GuideBrowserFragment2.isGuideMode || (fragment.subjectInfo != null && fragment.subjectInfo.showPicture) || (fragment.isFavoriteSubject && cursor.getInt(showPictureColumn) == 1));
				if (fragment.subjectInfo != null && fragment.subjectInfo.isTour() || (fragment.isFavoriteSubject && "tour".equalsIgnoreCase(cursor.getString(typeColumn)))) {
					if (hasPicture) {
						viewType = 1010;
					} else {
						viewType = 1011;
					}
				} else {
					if (hasPicture) {
						viewType = 1010;
					} else {
						viewType = 1001;
					}
				}
			} catch (Exception e) {
			}
		}
		return viewType;
	}

	/**
	 * Returns the hash of the section label, chosen as in bindHeaderViewHolder, so every row of
	 * one municipality or city area yields the same id, and empty labels all yield the hash of the
	 * Others string.
	 */
	@Override
	protected final long getIdFromCursor(Cursor results) {
		int desiredColumnIndex;
		if ("cityArea.name".equalsIgnoreCase(fragment.category)) {
			desiredColumnIndex = cityAreaNameColumn;
		} else {
			desiredColumnIndex = municipalityColumn;
		}
		if (desiredColumnIndex != -1) {
			return Utils.defaultIfEmpty(results.getString(desiredColumnIndex), fragment.getString(R.string.Others)).hashCode();
		} else {
			return Utils.defaultIfEmpty(fragment.getString(R.string.Others), "").hashCode();
		}
	}

	@Override
	public final Cursor swapCursor(Cursor results) {
		// Indices are cached before the base swap so that any binding which follows reads the new
		// cursor's columns.
		cacheColumnIndices(results);
		return super.swapCursor(results);
	}
}
