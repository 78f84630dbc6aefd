/*
 * Binds one row of the filtered POI list in a RecyclerView. The constructor looks up the child
 * views once and wires click handling. onCursorChanged fills the views from the adapter's column
 * indexes at the cursor's current row, and onClick either acts on the add button or opens the POI.
 * The holder keeps the row's id, cursor position and trip flag between binding and clicking, so
 * onClick relies on onCursorChanged having run for the current row. What the add button does
 * depends on the activity's subject: trip modes add or remove a visit for the selected month and
 * hour, and accommodation modes select the POI and move to a trip screen.
 */
package com.velbevik.view.browse;

import android.database.Cursor;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.time.TimeUtils;
import com.velbevik.util.DebugFlags;
import com.velbevik.util.Tracker2;
import com.velbevik.view.ActionCallback;
import com.velbevik.view.component.AddRemoveButtonTextView;
import com.velbevik.view.component.RatingTextView;
import com.velbevik.view.component.RemoveButtonTextView;
import com.velbevik.view.component.list.OnCursorChangedListener;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Base view holder of a POI row in the filtered list.
 */
abstract class BaseRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener, OnCursorChangedListener {

	/**
	 * Row id read from the adapter's id column at bind time; onClick uses it for every DAO call
	 * and to open the POI.
	 */
	public int itemId;
	public RatingTextView ratingView;
	public RemoveButtonTextView removeButton;

	public AddRemoveButtonTextView addButton;
	public final View featuredView;

	/**
	 * Cursor position recorded at bind time; onClick derives its position from getLayoutPosition()
	 * instead.
	 */
	public int cursorPosition;
	public final TextView titleView;
	/**
	 * Whether the row's POI is already in the trip. It is set at bind time only in the trip
	 * subjects, is flipped by onClick when a visit is added or removed, and picks which branch
	 * onClick takes.
	 */
	public boolean inTrip;
	public Button deleteButton;
	public ViewGroup removeContainer;
	public TextView useInTripView;
	public TextView favoriteView;
	/**
	 * Shared adapter that gives access to the hosting activity, its DAO and the cursor column
	 * indexes.
	 */
	final FilteredListAdapter adapter;

	public BaseRowHolder(FilteredListAdapter adapter, View parentView) {
		super(parentView);
		this.adapter = adapter;

		// A click on the whole row falls into onClick's else branch and opens the POI; only the
		// add button is told apart by its id.
		parentView.setOnClickListener(this);

		this.removeButton = (RemoveButtonTextView) parentView.findViewById(R.id.removeIV_ref);
		this.removeContainer = (ViewGroup) parentView.findViewById(R.id.removeIVRL);
		this.deleteButton = (Button) parentView.findViewById(R.id.deleteBtn);

		this.addButton = (AddRemoveButtonTextView) parentView.findViewById(R.id.addToPoiListTB);
		this.featuredView = parentView.findViewById(R.id.featuredIV);
		this.titleView = (TextView) parentView.findViewById(R.id.poiTitleTV);
		this.ratingView = (RatingTextView) parentView.findViewById(R.id.poiRatingBarRB);
		this.favoriteView = (TextView) parentView.findViewById(R.id.favoriteIV);
		this.useInTripView = (TextView) parentView.findViewById(R.id.useInTripIV);

		// The delete button gets a listener only for subject type 900001. It removes the cart
		// entry at the activity's saved position, clears that position to -1 when removal
		// succeeds, and refreshes either way.
		if (adapter.activity.subjectType == 900001) {

			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					if (adapter.activity.guideDao.removeFromCart(false, adapter.activity.savedPosition)) {
						adapter.activity.savedPosition = -1;
					}
					adapter.activity.onRefresh();
				}
			});
		}
		// Defaults for a fresh holder; onCursorChanged hides or re-enables the add button per
		// subject on each bind.
		this.addButton.setVisibility(View.VISIBLE);
		this.addButton.setAddMode(true);
		this.addButton.setOnClickListener(this);
	}

	/**
	 * Binds the row to the POI at the cursor's current position.
	 */
	@Override
	public void onCursorChanged(Cursor cursor) {

		new StringBuilder().append(getClass().toString()).append(".AbstractViewCacheAdapterNoPicture.bindDefaultView");
		new Tracker2();
		int id = cursor.getInt(adapter.idIndex);
		// Removal controls are hidden on each bind because recycled holders can carry state from a
		// previous row; nothing in this method shows them again.
		this.removeButton.setVisibility(View.GONE);
		this.deleteButton.setVisibility(View.GONE);
		this.cursorPosition = cursor.getPosition();

		featuredView.setVisibility(View.GONE);
		// An index of 0 or less skips the featured column entirely, so the badge stays hidden and
		// the background is not reset.
		if (adapter.featuredIndex > 0) {
			final int featured = cursor.getInt(adapter.featuredIndex);
			if (featured == 1) {
				featuredView.setVisibility(View.VISIBLE);
				itemView.setBackgroundResource(R.drawable.guide_html_bkg_row_items_with_selection_featured);
			} else {
				itemView.setBackgroundResource(R.drawable.guide_html_bkg_row_items_with_selection);
			}
		}
		this.itemId = id;
		String title = cursor.getString(adapter.nameIndex);

		float rating;
		new StringBuilder().append(getClass().toString()).append(
				".AbstractViewCacheAdapterNoPicture.bindDefaultView.subjectBrowseRating");
		this.titleView.setText(title);
		// Ratings show only when filter settings exist and ask for them; with no settings the
		// rating view is hidden.
		if (adapter.activity.filterSettings != null && adapter.activity.filterSettings.showRating) {
			this.ratingView.setVisibility(View.VISIBLE);
			rating = cursor.getFloat(adapter.ratingIndex);
			this.ratingView.setRating(rating, true);
		} else {
			this.ratingView.setVisibility(View.GONE);
		}

		// Favorite is read as a float and compared with 1.0, so only a stored value of exactly 1
		// shows the icon.
		final float favorite = cursor.getFloat(adapter.favoriteIndex);
		if (favorite == 1.0) {
			favoriteView.setVisibility(View.VISIBLE);
		} else {
			favoriteView.setVisibility(View.GONE);
		}

		boolean visible = cursor.getInt(adapter.usedInTripIndex) == 1;
		useInTripView.setVisibility(visible ? View.VISIBLE : View.GONE);

		switch (adapter.activity.subject) {
		case ACCOMODATION:
		case ACCOMODATION_GENIUS:
			this.addButton.setVisibility(View.VISIBLE);
			this.addButton.setAddMode(true);
			break;
		case ADD_TO_MY_TRIP_FROM_FAVORITE:
		case ADD_TO_MY_TRIP:
			this.addButton.setVisibility(View.VISIBLE);
			this.inTrip = cursor.getInt(adapter.usedInTripIndex) == 1;
			// The button stays in add mode unless the POI is both in the trip and used on the
			// current day. For example, inTrip true with a current-day flag of 1 gives remove
			// mode, while inTrip true with a flag of 0 still gives add mode.
			boolean enabled = !this.inTrip || cursor.getInt(adapter.usedInCurrentDayIndex) != 1;
			this.addButton.setAddMode(enabled);
			break;
		default:
			this.addButton.setVisibility(View.GONE);
			break;
		}
		// Debug colours are applied after the normal background, so they override it;
		// highlightRows wins over the alternating red/green when both flags are set.
		if (DebugFlags.debug) {
			if (cursor.getPosition() % 2 == 0) {
				itemView.setBackgroundColor(Color.RED);
			} else {
				itemView.setBackgroundColor(Color.GREEN);
			}
		}
		if (DebugFlags.highlightRows) {
			itemView.setBackgroundColor(DebugFlags.highlightColor);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the add button is told apart by id; any other click, including one on the row
		// itself, opens the POI.
		if (v.getId() == R.id.addToPoiListTB) {
			// Skips every action once the activity is finishing.
			if (!adapter.activity.isFinishing()) {
				AddRemoveButtonTextView b = (AddRemoveButtonTextView) v;
				switch (adapter.activity.subject) {
				case ADD_TO_MY_TRIP_FROM_FAVORITE:
				case ADD_TO_MY_TRIP:
					// The button starts in add mode; the branches below switch it to remove mode
					// only when a visit is actually appended.
					b.setAddMode(true);
					// we are on the "Add in my trip" mode
					if (this.inTrip) {
						// For an in-trip POI nothing happens unless both a visit month and a visit
						// hour are selected (values of 0 or more).
						if (adapter.activity.visitMonth >= 0 && adapter.activity.visitHour >= 0) {
							// toggling from add to remove
							boolean toDelete = adapter.activity.guideDao.hasVisit(this.itemId,
									adapter.activity.visitMonth, adapter.activity.visitHour, adapter.activity.visitMinute);
							if (toDelete) {
								// remove
								if (adapter.activity.guideDao.removeFromItinerary(itemId, adapter.activity.visitMonth,
										adapter.activity.visitHour, true, true, adapter.activity.visitMinute, true, adapter.activity)) {
									this.inTrip = false;
									b.setAddMode(true);
									// After a successful removal the row returns to add mode and
									// the loaders restart, so the list reflects the change.
									adapter.activity.restartLoaders();
								}
							} else {
								// add to trip
								PointOfInterest2 poi = new PointOfInterest2(itemId);
								// Opening hours are checked against the device's current time in
								// the default time zone and against the selected hour converted by
								// TimeUtils.fromId.
								Date localDate = Calendar.getInstance().getTime();
								adapter.activity.getApplicationContext();
								boolean visitable = poi.isOpenAt(localDate, adapter.activity.guideDao,
										TimeUtils.fromId(adapter.activity.visitHour));
								if (visitable) {
									boolean added = adapter.activity.guideDao.appendVisit(this.itemId,
											adapter.activity.visitMonth, adapter.activity.visitHour,
											adapter.activity.visitMinute, adapter.activity);
									if (added) {
										b.setAddMode(false);
										this.inTrip = true;
									}
									// This runs even when appendVisit fails. If the DAO says
									// adding should close for this hour, the trip is opened and
									// the break leaves the switch without calling b.invalidate().
									boolean openTrip = adapter.activity.guideDao.isCloseAddAfterSelection(adapter.activity.visitHour);
									if (openTrip) {
										ActivityNavigator.getInstance().downloadAndOpenTrip(adapter.activity,
												adapter.activity.guideDao);
										break;
									}
								} else {
									// A closed POI is stored on the activity (its id in visitDay,
									// the button in addRemoveButton) so the choice dialog's answer
									// can add it later. The last argument identifies the dialog by
									// its message string id.
									adapter.activity.visitDay = this.itemId;
									adapter.activity.addRemoveButton = b;

									ActivityNavigator.getInstance().showChoiceDialog(
											adapter.activity,
											adapter.activity.getString(R.string.Cancel),
											adapter.activity.getString(R.string.Add_to_the_trip),
											adapter.activity
													.getString(R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__),
											R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__);

								}
							}
						}
					} else {
						// toggling from remove to add
						PointOfInterest2 poi = new PointOfInterest2(itemId);
						// This branch takes the current time in GMT and checks isAvailableOn,
						// whereas the in-trip branch uses local time and isOpenAt.
						Date localDate = java.util.Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTime();
						boolean visitable = false;
						visitable = poi.isAvailableOn(localDate, adapter.activity.guideDao);
						if (visitable) {
							// Adds the visit without checking that a month or hour is selected,
							// unlike the in-trip branch.
							boolean added = adapter.activity.guideDao.appendVisit(itemId, adapter.activity.visitMonth,
									adapter.activity.visitHour, adapter.activity.visitMinute, adapter.activity);
							if (added) {
								b.setAddMode(false);
								this.inTrip = true;
								// Here the close-after-selection check runs only after a
								// successful add; otherwise the loaders restart to refresh the
								// list.
								boolean openTrip = adapter.activity.guideDao.isCloseAddAfterSelection(adapter.activity.visitHour);
								if (openTrip) {
									ActivityNavigator.getInstance().downloadAndOpenTrip(adapter.activity,
											adapter.activity.guideDao);
									break;
								} else {
									adapter.activity.restartLoaders();
								}
							}
						} else {
							adapter.activity.visitDay = this.itemId;
							adapter.activity.addRemoveButton = b;

							ActivityNavigator.getInstance().showChoiceDialog(adapter.activity,
									adapter.activity.getString(R.string.Cancel),
									adapter.activity.getString(R.string.Add_to_the_trip),
									adapter.activity.getString(R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__),
									R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__);
						}
					}
					// Reached unless a trip was opened above; redraws the button after its mode
					// changed.
					b.invalidate();

					break;
				case ACCOMODATION_GENIUS:
					b.setAddMode(true);
					// Selects the POI as accommodation with the activity as callback, then opens
					// the trip genius screen; the cast requires the activity to implement
					// ActionCallback.
					adapter.activity.guideDao.selectAccommodation(this.itemId, (ActionCallback) adapter.activity);
					ActivityNavigator.getInstance().openTripGenius(adapter.activity, true, -1);
					break;
				case ACCOMODATION:
					b.setAddMode(true);

					adapter.activity.guideDao.selectAccommodation(this.itemId, (ActionCallback) adapter.activity);
					// Plain accommodation mode selects the POI and then opens the trip instead of
					// the genius screen.
					ActivityNavigator.getInstance().downloadAndOpenTrip(adapter.activity, adapter.activity.guideDao);
					break;
				default:
					break;
				}
			}
		} else {
			// Converts the holder's layout position into the adapter's cursor position before
			// opening the POI.
			adapter.activity.openPoi(itemId, this.adapter.getCursorPosition(getLayoutPosition()));
		}

	}

}
