/*
 * Turns a cursor of nearby accommodation rows into a sectioned RecyclerView list, with rows
 * grouped under headers named after either the city area or the municipality column. The
 * activity's subjectKey picks which column is used. The constructor and swapCursor cache column
 * indices in package-private fields, and NearAccomodationHolder.bindCursor reads those fields
 * directly, so the indices must be refreshed before rows bind. Each row's add button uses the
 * activity's guideDao to add the point to the trip or remove it. When the point looks closed, the
 * button leaves the holder's id and button on the activity and opens a choice dialog. Headers use
 * SeparatorHolder.
 */
package com.velbevik.view.browse;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.time.TimeUtils;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.util.Tracker2;
import com.velbevik.util.Utils;
import com.velbevik.view.component.AddRemoveButtonTextView;
import com.velbevik.view.component.adapter.SectionedCursorAdapter;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

final class NearAccomodationAdapter extends SectionedCursorAdapter<RecyclerView.ViewHolder> {
	final GuideBrowserNearAccomodationListActivity activity;
	/**
	 * Column positions from Cursor.getColumnIndex, which gives -1 for a missing column. They stay
	 * 0 until a non-null cursor is swapped in, because the constructor passes null to
	 * cacheColumnIndices.
	 */
	int idIndex;
	int pictureIndex;
	int nameIndex;
	int ratingIndex;
	int categoryNameIndex;
	int distanceIndex;
	int latitudeIndex;
	int longitudeIndex;
	int priceRangeIndex;
	int usedInTripIndex;
	int cityAreaNameIndex;
	private int tripIdIndex;
	private int poiTripIdIndex;
	int favoriteIndex;
	int visitedIndex;
	int poiVisitTripIndex;
	int municipalityIndex;
	int featuredIndex;
	int symbolIndex;
	private int showPictureIndex;
	int pictureTripIdIndex;
	int usedInCurrentDayPeriodIndex;
	private int hasYelpIndex;
	/**
	 * Read once from the useCityArea preference in the constructor and passed to
	 * ViewUtils.bindCityArea for every row.
	 */
	boolean settingEnabled;

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
		// This string equals Context.LAYOUT_INFLATER_SERVICE.
		final LayoutInflater inflater = (LayoutInflater) activity.getSystemService("layout_inflater");
		// Inflating against the parent with attachToRoot false gives the row the RecyclerView's
		// layout params without adding it yet.
		final NearAccomodationHolder holder = new NearAccomodationHolder(this, inflater.inflate(
				R.layout.guide_browser_list_activity_row, parent, false));

		// Each new row starts with a visible button in add mode; bindCursor sets the real mode
		// later.
		final AddRemoveButtonTextView addButtonView = holder.addButton;
		addButtonView.setVisibility(View.VISIBLE);
		addButtonView.setAddMode(true);
		// The listener captures this holder, so on a click it acts on the itemId and inTrip values
		// set by the holder's most recent bindCursor.
		holder.addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				// Clicks that arrive while the activity is finishing are ignored.
				if (!activity.isFinishing()) {
					// The button is reset to add mode first; only a successful append switches it
					// back to remove mode.
					addButtonView.setAddMode(true);
					// For a point already in the trip, nothing more happens unless both visitMonth
					// and visitHour are set (0 or more).
					if (holder.inTrip) {
						// The poi is already in the trip
						if ((activity.visitMonth >= 0) && (activity.visitHour >= 0)) {
							// check whether the poi is planned for this day period
							if (activity.guideDao.hasVisit(holder.itemId, activity.visitMonth, activity.visitHour,
									activity.visitMinute)) {
								// remove the poi from the trip
								if (activity.guideDao.removeFromItinerary(holder.itemId, activity.visitMonth,
										activity.visitHour, true, true, activity.visitMinute, true, activity)) {
									addButtonView.setAddMode(true);
									holder.inTrip = false;
								}
							} else {
								// Opening is tested at the current local time for the day period
								// that TimeUtils.fromId maps from visitHour.
								PointOfInterest2 poi = new PointOfInterest2(holder.itemId);
								Date date = Calendar.getInstance().getTime();
								activity.getApplicationContext();
								
								boolean isOpen = poi.isOpenAt(date, activity.guideDao, TimeUtils.fromId(activity.visitHour));
								
								if(isOpen) {
									// add the poi to the trip
									if (activity.guideDao.appendVisit(holder.itemId, activity.visitMonth,
											activity.visitHour, activity.visitMinute, activity)) {
										addButtonView.setAddMode(false);
										holder.inTrip = true;
									}
								}else{
									// Before the dialog opens, the item id is stored in visitDay
									// and the button in addRemoveButton. The dialog is tagged with
									// the message's resource id.
									activity.visitDay = holder.itemId;
									activity.addRemoveButton = addButtonView;
									
									
									// The poi seems to be closed for this day and this period: ask whether to
									// add it anyway
									ActivityNavigator.getInstance();
									ActivityNavigator.showChoiceDialog(
											activity,
											activity.getString(R.string.Cancel),
											activity.getString(R.string.Add_to_the_trip),
											activity.getString(R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__),
											R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__);
								}
							}
						}
					} else {
						// A point not yet in the trip is checked with isAvailableOn for the
						// current instant, not with the period-based opening check used above.
						PointOfInterest2 poi = new PointOfInterest2(holder.itemId);

						Date date = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTime();

						boolean isAvailable = poi.isAvailableOn(date, activity.guideDao);
						if (isAvailable) {
							// add the poi to the trip
							if (activity.guideDao.appendVisit(holder.itemId, activity.visitMonth,
									activity.visitHour, activity.visitMinute, activity)) {
								addButtonView.setAddMode(false);
								holder.inTrip = true;
							}
						} else {
							activity.visitDay = holder.itemId;
							activity.addRemoveButton = addButtonView;
							// The poi seems to be closed for this day and this period: ask whether to
							// add it anyway
							ActivityNavigator.getInstance();
							ActivityNavigator.showChoiceDialog(
									activity,
									activity.getString(R.string.Cancel),
									activity.getString(R.string.Add_to_the_trip),
									activity.getString(R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__),
									R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__);

						}
					}
					// Redraws the button after any mode change made in this click.
					addButtonView.invalidate();
				}
			}
		});

		return holder;
	}

	@Override
	public final void bindView(RecyclerView.ViewHolder viewHolder, Cursor cursor, int position) {
		new StringBuilder().append(getClass().toString()).append(".bindView");
		new Tracker2();
		// Only item rows are bound here; header holders go through bindHeaderViewHolder.
		if (viewHolder instanceof NearAccomodationHolder) {
			((NearAccomodationHolder) viewHolder).bindCursor(cursor);
		}
	}

	@Override
	protected final long getIdFromCursor(Cursor cursor) {
		// The section id is the hashCode of the grouping name, so rows whose name is equal fall
		// into one section. An empty name falls back to the Others string. When the chosen column
		// is missing (-1), every row hashes the Others string and the list has a single section.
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
		// Inflated with a null parent.
		final View v = activity.getInflater().inflate(R.layout.guide_browser_list_activity_row_header, null);
		return new SeparatorHolder(v);
	}

	@Override
	public final void bindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		// Builds the title the same way getIdFromCursor builds the section key, so each header
		// shows the name its section was keyed on. The row is read through getItem(position).
		String name = "";
		int columnIndex = ("cityArea.name".equalsIgnoreCase(activity.subjectKey) ? cityAreaNameIndex
				: municipalityIndex);
		if (columnIndex != -1) {
			final Cursor c = (Cursor) getItem(position);
			name = Utils.defaultIfEmpty(c.getString(columnIndex), activity.getString(R.string.Others));
		} else {
			name = Utils.defaultIfEmpty(activity.getString(R.string.Others), "");
		}
		((SeparatorHolder) viewHolder).titleView.setText(name);
	}

	public NearAccomodationAdapter(final GuideBrowserNearAccomodationListActivity activity) {
		this.activity = activity;
		// With a null cursor this call changes nothing; the indices are filled by the first
		// swapCursor.
		cacheColumnIndices(null);

		settingEnabled = PreferencesHelper.getInstance(activity.getApplicationContext()).useCityArea;
	}

	private void cacheColumnIndices(final Cursor c) {
		// A null cursor or a finishing activity leaves the previously cached indices in place.
		if (c != null && !activity.isFinishing()) {
			idIndex = c.getColumnIndex("_id");
			municipalityIndex = c.getColumnIndex("ZA_ZMUNICIPALITY");
			pictureIndex = c.getColumnIndex("ZA_ZPICTURE");
			nameIndex = c.getColumnIndex("ZA_ZNAME");
			ratingIndex = c.getColumnIndex("ZA_ZRATING");
			categoryNameIndex = c.getColumnIndex("ZCATEGORY_ZNAME");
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
			symbolIndex = c.getColumnIndex("ZSYMBOL");
			showPictureIndex = c.getColumnIndex("ZSHOW_PICTURE");
			featuredIndex = c.getColumnIndex("ZA_ZFEATURED");
			pictureTripIdIndex = c.getColumnIndex("ZA_ZPICTURE_IDMTRIP");
			usedInCurrentDayPeriodIndex = c.getColumnIndex("ZA_ZUSEDINTRIP_IN_CURRENT_DAY_PERIOD");
			hasYelpIndex = c.getColumnIndex("ZA_HAS_YELP");
		}
	}

	@Override
	public final Cursor swapCursor(final Cursor c) {
		// While the activity is finishing, the cursor is swapped without recomputing the indices.
		if (activity.isFinishing()) {
			return super.swapCursor(c);
		}

		cacheColumnIndices(c);
		return super.swapCursor(c);
	}
}
