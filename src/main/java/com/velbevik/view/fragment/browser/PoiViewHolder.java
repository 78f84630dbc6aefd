/*
 * Binds one row of the browser list to the current cursor row and turns taps on that row into
 * trip, favorite and selection actions on the owning fragment. The constructor looks up the child
 * views once and wires their click listeners. onCursorChanged then runs for each bind, reading
 * columns through the adapter's column indices and setting visibility, rating, background and
 * add-button mode. The holder keeps itemId, position and addedToTrip from the last bind, so
 * onClick acts on whatever row was bound most recently. State shared with the fragment
 * (positionIndex, pendingItemId, addRemoveButton) is read and written through adapter.fragment.
 */
package com.velbevik.view.fragment.browser;

import android.database.Cursor;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.time.TimeUtils;
import com.velbevik.util.DebugFlags;
import com.velbevik.util.Tracker2;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.ActionCallback;
import com.velbevik.view.component.AddRemoveButtonTextView;
import com.velbevik.view.component.RatingTextView;
import com.velbevik.view.component.RemoveButtonTextView;
import com.velbevik.view.component.list.OnCursorChangedListener;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Base view holder of a point of interest row of the browser list.
 */
abstract class PoiViewHolder extends RecyclerView.ViewHolder implements android.view.View.OnClickListener, OnCursorChangedListener {
	public final View yelpView;
	public final View featuredIcon;
	public final TextView titleText;
	public final TextView reviewText;
	public TextView useInTripIcon;
	public TextView favoriteIcon;
	/**
	 * Both are set in onCursorChanged, from the cursor position and the id column, and the click
	 * handlers read them afterwards.
	 */
	public int position, itemId;
	public RatingTextView ratingView;
	public RemoveButtonTextView removeButton;
	public ViewGroup removeContainer;
	/**
	 * Set from the used-in-trip column only for the ADD_TO_MY_TRIP subject types, and changed by
	 * onClick after a successful add or remove; onClick uses it to choose between the remove path
	 * and the add path.
	 */
	public boolean addedToTrip;
	public Button deleteButton;
	public AddRemoveButtonTextView addButton;
	/**
	 * Supplies the column indices and the fragment whose state every handler here reads or
	 * changes.
	 */
	final PoiCursorAdapter adapter;
	private ImageView yelpStar1, yelpStar2, yelpStar3, yelpStar4, yelpStar5;

	public PoiViewHolder(final PoiCursorAdapter adapter, final View view) {
		super(view);
		this.adapter = adapter;
		// A tap on the whole row reaches onClick, whose else branch forwards it to onItemSelected.
		itemView.setOnClickListener(this);
		removeButton = (RemoveButtonTextView) view.findViewById(R.id.removeIV_ref);
		removeContainer = (ViewGroup) view.findViewById(R.id.removeIVRL);
		deleteButton = (Button) view.findViewById(R.id.deleteBtn);
		addButton = (AddRemoveButtonTextView) view.findViewById(R.id.addToPoiListTB);
		featuredIcon = view.findViewById(R.id.featuredIV);
		titleText = (TextView) view.findViewById(R.id.poiTitleTV);
		ratingView = (RatingTextView) view.findViewById(R.id.poiRatingBarRB);
		favoriteIcon = (TextView) view.findViewById(R.id.favoriteIV);
		useInTripIcon = (TextView) view.findViewById(R.id.useInTripIV);
		// The delete listener is attached only for this subject id. It clears the favorite for
		// positionIndex and resets the selection to -1 only when setFavorite returns true;
		// reloadData runs in either case.
		if (adapter.fragment.subjectId == 900001) {
			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (adapter.fragment.getAttractionDao().setFavorite(false, adapter.fragment.positionIndex)) {
						adapter.fragment.positionIndex = -1;
					}
					adapter.fragment.reloadData();
				}
			});
		}
		// This is only the starting state; onCursorChanged sets visibility and mode again for each
		// subject type.
		addButton.setVisibility(View.VISIBLE);
		addButton.setAddMode(true);
		addButton.setOnClickListener(this);

		// Toggles the fragment's selected row, and only when hasCustomPosition is set. For
		// example, with positionIndex 12, tapping row 12 sets it to -1, while tapping row 7 sets
		// it to 7. notifyDataSetChanged rebinds every row, so the remove and delete buttons follow
		// the new selection.
		final View.OnClickListener rListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (adapter.fragment.hasCustomPosition) {
					if (adapter.fragment.positionIndex == itemId) {
						adapter.fragment.positionIndex = -1;
					} else {
						adapter.fragment.positionIndex = itemId;
					}
					adapter.notifyDataSetChanged();
					if (removeButton.getId() != view.getId()) {
						removeButton.setActive(removeButton.isActive());
					}
				}
			}
		};
		removeContainer.setOnClickListener(rListener);
		removeButton.setOnClickListener(rListener);

		yelpView = view.findViewById(R.id.yelpInc);
		reviewText = (TextView) view.findViewById(R.id.reviewTV);

		// The Yelp section may be absent from the layout, hence the null check; it is hidden here
		// and again on every bind.
		if (yelpView != null) {
			yelpView.setVisibility(View.GONE);
		}

		yelpStar1 = (ImageView) view.findViewById(R.id.startYelp1IV);
		yelpStar2 = (ImageView) view.findViewById(R.id.startYelp2IV);
		yelpStar3 = (ImageView) view.findViewById(R.id.startYelp3IV);
		yelpStar4 = (ImageView) view.findViewById(R.id.startYelp4IV);
		yelpStar5 = (ImageView) view.findViewById(R.id.startYelp5IV);

	}

	@Override
	public void onCursorChanged(Cursor results) {
		new StringBuilder().append(this.getClass().toString()).append(".AbstractViewCacheAdapterNoPicture.bindDefaultView");
		new Tracker2();
		if (yelpView != null) {
			yelpView.setVisibility(View.GONE);
		}
		// The cursor must already sit on the row being bound; this id is compared against the
		// fragment's positionIndex below.
		int temIDposition = results.getInt(adapter.idColumn5);
		// The remove button shows only in favorites subjects that use custom positions.
		if (adapter.fragment.hasCustomPosition && adapter.fragment.isFavoriteSubject) {
			removeButton.setVisibility(View.VISIBLE);
		} else {
			removeButton.setVisibility(View.GONE);
		}

		// Only the row whose id equals positionIndex shows an active remove button and a visible
		// delete button.
		removeButton.setActive(adapter.fragment.hasCustomPosition && adapter.fragment.positionIndex == temIDposition);

		if (adapter.fragment.hasCustomPosition && adapter.fragment.positionIndex == temIDposition) {
			deleteButton.setVisibility(View.VISIBLE);
		} else {
			deleteButton.setVisibility(View.GONE);
		}

		position = results.getPosition();
		featuredIcon.setVisibility(View.GONE);
		// A featured column index of 0 or less counts as no column, and the background is then
		// left as it was. A value of 1 switches to the featured background and icon, and any other
		// value uses the plain one.
		if (adapter.featuredColumn > 0) {
			if (results.getInt(adapter.featuredColumn) == 1) {
				featuredIcon.setVisibility(View.VISIBLE);
				itemView.setBackgroundResource(R.drawable.guide_html_bkg_row_items_with_selection_featured);
			}else{
				itemView.setBackgroundResource(R.drawable.guide_html_bkg_row_items_with_selection);
			}
		}

		itemId = temIDposition;
		String title = results.getString(adapter.nameColumn);
		new StringBuilder().append(this.getClass().toString()).append(".AbstractViewCacheAdapterNoPicture.bindDefaultView.subjectBrowseRating");
		titleText.setText(title);
		if (adapter.fragment.subjectInfo != null && adapter.fragment.subjectInfo.showRating) {
			ratingView.setVisibility(View.VISIBLE);
			ratingView.setRating(results.getFloat(adapter.ratingColumn), true);
		} else {
			ratingView.setVisibility(View.GONE);
		}

		// The star shows only outside the favorites subject; the column is read as a float and
		// compared with 1.
		if ((!adapter.fragment.isFavoriteSubject) && results.getFloat(adapter.favoriteColumn) == 1) {
			favoriteIcon.setVisibility(View.VISIBLE);

		} else {
			favoriteIcon.setVisibility(View.GONE);
		}

		if (results.getInt(adapter.usedInTripColumn) == 1) {
			useInTripIcon.setVisibility(View.VISIBLE);
		} else {
			useInTripIcon.setVisibility(View.GONE);
		}

		// The accommodation types always show the button in add mode. The trip types show remove
		// mode only when the row is both in the trip and in the current day: usedInTrip 1 with
		// usedInCurrentDay 0 gives add mode, and 1 with 1 gives remove mode. Other types hide the
		// button.
		switch (adapter.fragment.subjectType) {
		case ACCOMODATION_GENIUS:
			addButton.setVisibility(View.VISIBLE);
			addButton.setAddMode(true);
			break;
		case ACCOMODATION:
			addButton.setVisibility(View.VISIBLE);
			addButton.setAddMode(true);
			break;
		case ADD_TO_MY_TRIP_FROM_FAVORITE:
		case ADD_TO_MY_TRIP:
			addButton.setVisibility(View.VISIBLE);
			addedToTrip = (results.getInt(adapter.usedInTripColumn) == 1);
			addButton.setAddMode(!addedToTrip || results.getInt(adapter.usedInCurrentDayColumn) != 1);
			break;
		default:
			addButton.setVisibility(View.GONE);
		}
		// The debug colors are applied after the featured background and replace it;
		// customRowColor runs last, so it wins over the red and green stripes.
		if (DebugFlags.debugRows) {
			if (results.getPosition() % 2 == 0) {
				itemView.setBackgroundColor(Color.RED);
			} else {
				itemView.setBackgroundColor(Color.GREEN);
			}
		}
		if (DebugFlags.customRowColorOn) {
			itemView.setBackgroundColor(DebugFlags.customRowColor);
		}
	}

	/**
	 * Saves the index of the first visible item under the fragment's selection key, then reloads
	 * the data.
	 */
	private void persistTrip() {
		adapter.fragment.settings.setIntPref(adapter.fragment.getSelectionKey(), adapter.fragment.recyclerView.getFirstVisibleItem());
		adapter.fragment.reloadData();
	}

	@Override
	public void onClick(final View view) {
		// Only the add button carries this id, and nothing happens once the fragment is finishing.
		if (view.getId() == R.id.addToPoiListTB) {
			if (adapter.fragment.isFinishing()) {
				return;
			}
			AddRemoveButtonTextView tB = null;
			tB = (AddRemoveButtonTextView) view;
			switch (adapter.fragment.subjectType) {
			case ACCOMODATION_GENIUS:
				tB.setAddMode(true);
				// Adds the item to all days through the DAO and then opens the trip genius screen.
				// The button stays in add mode.
				adapter.fragment.getAttractionDao().addToAllDays(itemId, (ActionCallback) (AbstractMtripActivity) adapter.fragment.getActivity());
				ActivityNavigator.getInstance().openTripGenius(adapter.fragment.getActivity(), true, -1);
				break;

			case ACCOMODATION:
				tB.setAddMode(true);
				adapter.fragment.getAttractionDao().addToAllDays(itemId, (ActionCallback) (AbstractMtripActivity) adapter.fragment.getActivity());
				ActivityNavigator.getInstance().openTripByMode(adapter.fragment.getActivity(), true);
				break;
			case ADD_TO_MY_TRIP_FROM_FAVORITE:

			case ADD_TO_MY_TRIP:
				tB.setAddMode(true);
				// The remove path runs only when dayToShow and totalDays are both non-negative;
				// otherwise only the invalidate below runs.
				if (addedToTrip) {
					// REMOVE
					if (adapter.fragment.appSettings.dayToShow >= 0 && adapter.fragment.appSettings.totalDays >= 0) {
						// If the item has a visit on the shown day, that visit is removed and the
						// list reloads. Otherwise the item is in the trip but not on this day, so
						// it is added to this day if it is open on that day's date.
						if (adapter.fragment.getAttractionDao().hasVisit(itemId, adapter.fragment.appSettings.dayToShow, adapter.fragment.appSettings.totalDays, adapter.fragment.appSettings.id)) {
							if (adapter.fragment.getAttractionDao().removeFromItinerary(itemId, adapter.fragment.appSettings.dayToShow, adapter.fragment.appSettings.totalDays, true, true, adapter.fragment.appSettings.id, true, (AbstractMtripActivity) adapter.fragment.getActivity())) {
								addedToTrip = false;
								tB.setAddMode(true);
								persistTrip();
							}
						} else {
							PointOfInterest2 poi = new PointOfInterest2(itemId);
							Date currentDate = adapter.fragment.appSettings.getDateOfDay();
							adapter.fragment.getActivityContext();
							if (poi.isOpenAt(currentDate, adapter.fragment.getAttractionDao(), TimeUtils.fromId(adapter.fragment.appSettings.totalDays))) {
								if (adapter.fragment.getAttractionDao().reorderVisits(itemId, adapter.fragment.appSettings.dayToShow, adapter.fragment.appSettings.totalDays, adapter.fragment.appSettings.id, (AbstractMtripActivity) adapter.fragment.getActivity())) {
									tB.setAddMode(false);
									addedToTrip = true;

								}
								// Opens the trip view instead of staying in the list; the break
								// leaves the switch, so tB.invalidate below is skipped.
								if (adapter.fragment.getAttractionDao().isCloseAddAfterSelection(adapter.fragment.appSettings.totalDays)) {
									ActivityNavigator.getInstance().openTripByMode(adapter.fragment.getActivity(), true);
									break;
								}
							} else {
								// Records the item and its button on the fragment before showing
								// the closed-item choice dialog. The message resource id is passed
								// again as the last argument.
								adapter.fragment.pendingItemId = itemId;
								adapter.fragment.addRemoveButton = tB;
								ActivityNavigator.getInstance().showChoiceDialog(adapter.fragment.getActivity(), adapter.fragment.getString(R.string.Cancel), adapter.fragment.getString(R.string.Add_to_the_trip), adapter.fragment.getString(R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__), R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__);
							}
						}
					}
				} else {
					// ADD
					if (new PointOfInterest2(itemId).isAvailableOn(Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTime(), adapter.fragment.getAttractionDao())) {
						// Reached when the availability check passes. That check uses the current
						// instant, because getTime on the GMT calendar returns the present moment
						// whatever the time zone; the remove path uses the shown day's date
						// instead.
						if (adapter.fragment.getAttractionDao().reorderVisits(itemId, adapter.fragment.appSettings.dayToShow, adapter.fragment.appSettings.totalDays, adapter.fragment.appSettings.id, (AbstractMtripActivity) adapter.fragment.getActivity())) {
							tB.setAddMode(false);
							addedToTrip = true;
							// After a successful add, either opens the trip view (skipping the
							// invalidate) or saves the scroll position and reloads.
							if (adapter.fragment.getAttractionDao().isCloseAddAfterSelection(adapter.fragment.appSettings.totalDays)) {
								ActivityNavigator.getInstance().openTripByMode(adapter.fragment.getActivity(), true);
								break;
							} else {
								persistTrip();
							}
						}
					} else {
						// Same pending-item flow as the closed case in the remove path.
						adapter.fragment.pendingItemId = itemId;
						adapter.fragment.addRemoveButton = tB;
						ActivityNavigator.getInstance().showChoiceDialog(adapter.fragment.getActivity(), adapter.fragment.getString(R.string.Cancel), adapter.fragment.getString(R.string.Add_to_the_trip), adapter.fragment.getString(R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__), R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__);
					}
				}
				// Redraws the button after a mode change; the breaks above leave the switch before
				// reaching this line.
				tB.invalidate();
				break;

			}
		} else {
			// Any other view, in practice the row itself, hands the bound item id and cursor
			// position to the fragment.
			adapter.fragment.onItemSelected(itemId, position);
		}
	}
}
