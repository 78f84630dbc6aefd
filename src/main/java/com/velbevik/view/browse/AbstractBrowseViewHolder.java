/*
 * Binds one browse row to the row the cursor points at and handles taps on it. The constructor
 * looks up the child views once and wires the click listeners. onCursorChanged then reads id,
 * name, rating, favorite and trip flags through column indexes held by the owning
 * GuideBrowserAdapter, and sets visibility and button modes from them. State is shared through
 * adapter.activity: savedPosition marks the single row whose remove and delete controls are
 * active, and the visit month, hour and minute pick the slot that add and remove act on. onClick
 * uses the itemId, position and addedToTrip written by the last onCursorChanged call, so a row
 * must be bound before its taps mean anything.
 */
package com.velbevik.view.browse;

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
import com.velbevik.view.ActionCallback;
import com.velbevik.view.component.AddRemoveButtonTextView;
import com.velbevik.view.component.RatingTextView;
import com.velbevik.view.component.RemoveButtonTextView;
import com.velbevik.view.component.list.OnCursorChangedListener;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Abstract base for browse row holders; it serves as the click listener for the whole row and for
 * the add button, and OnCursorChangedListener tells it when to bind a new cursor row.
 */
abstract class AbstractBrowseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, OnCursorChangedListener {
    public final TextView reviewView;
    public final View yelpView;
    private ImageView yelpStar3View;
    private ImageView yelpStar1View;
    private ImageView yelpStar2View;
    private ImageView yelpStar4View;
    private ImageView yelpStar5View;

    public RemoveButtonTextView removeButton;
    public AddRemoveButtonTextView addButton;
    public final TextView titleView;
    public TextView favoriteView;
    public TextView useInTripView;
    public final View featuredView;
    public Button deleteButton;
    /**
     * True when the bound row's used-in-trip column was 1. onCursorChanged sets it only in the two
     * add-to-trip modes, and onClick updates it after a successful append or removal.
     */
    public boolean addedToTrip;
    /**
     * Id of the bound item, copied from the adapter's id column; it is compared with
     * activity.savedPosition and passed to the dao calls and openPoi in onClick.
     */
    public int itemId;
    /**
     * Cursor position of the bound row, passed to openPoi when the row itself is tapped.
     */
    public int position;
    public ViewGroup removeContainer;
    public RatingTextView ratingView;
    final GuideBrowserAdapter adapter;

    public AbstractBrowseViewHolder(GuideBrowserAdapter parentAdapter, View itemView) {
        super(itemView);

        adapter = parentAdapter;

        // A tap on the whole row opens the item; onClick tells it apart from the add button by
        // view id.
        itemView.setOnClickListener (this);
        removeButton = (RemoveButtonTextView) itemView.findViewById (R.id.removeIV_ref);
        removeContainer = (ViewGroup) itemView.findViewById (R.id.removeIVRL);
        deleteButton = (Button) itemView.findViewById(R.id.deleteBtn);
        addButton = (AddRemoveButtonTextView) itemView.findViewById(R.id.addToPoiListTB);
        featuredView = itemView.findViewById(R.id.featuredIV);
        titleView = (TextView) itemView.findViewById(R.id.poiTitleTV);
        ratingView = (RatingTextView) itemView.findViewById(R.id.poiRatingBarRB);
        favoriteView = (TextView) itemView.findViewById(R.id.favoriteIV);
        useInTripView = (TextView) itemView.findViewById(R.id.useInTripIV);

        // The delete button gets a listener from this class only when subjectType equals 900001.
        if (adapter.activity.subjectType == 900001) {
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Clears the favorite flag for the item held in savedPosition. savedPosition
                    // is reset to -1 only if the dao reports success, and the activity refreshes
                    // either way.
                    if (adapter.activity.guideDao.setFavorite(false, adapter.activity.savedPosition)) {
                        adapter.activity.savedPosition = -1;
                    }
                    adapter.activity.onRefresh();
                }
            });
        }

        // Default state before any bind; onCursorChanged overrides visibility and mode according
        // to browserMode.
        addButton.setVisibility(View.VISIBLE);
        addButton.setAddMode(true);
        addButton.setOnClickListener(this);

        // The remove button and its container share this listener, so a tap on either toggles the
        // same selection.
        final View.OnClickListener RemoveClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Does nothing unless nearby mode is on.
                if (adapter.activity.nearbyEnabled) {
                    // Toggles the selection. Tapping the selected row clears it to -1, and tapping
                    // any other row moves the selection there. For example, with savedPosition 7,
                    // tapping row 7 gives -1 and tapping row 9 gives 9.
                    if (adapter.activity.savedPosition == itemId) {
                        adapter.activity.savedPosition = -1;
                    }
                    else {
                        adapter.activity.savedPosition = itemId;
                    }

                    // A full refresh is needed because the previously selected row must also
                    // redraw its remove and delete controls.
                    adapter.notifyDataSetChanged();

                    // The button's state is advanced here via nextState only when the tap came
                    // from a view whose id differs from the button's, that is, from the container.
                    if (removeButton.getId() != v.getId() ) {
                        removeButton.setActive(removeButton.nextState() );

                    }
                }
            }
        };
        removeContainer.setOnClickListener(RemoveClickListener);
        removeButton.setOnClickListener(RemoveClickListener);

        yelpView = itemView.findViewById (R.id.yelpInc);
        reviewView = (TextView) itemView.findViewById (R.id.reviewTV);
        // findViewById can return null for this id, so the view is null-checked here and on every
        // bind.
        if (yelpView != null) {
            yelpView.setVisibility(View.GONE);
        }
        yelpStar1View = (ImageView) itemView.findViewById(R.id.startYelp1IV);
        yelpStar2View = (ImageView) itemView.findViewById(R.id.startYelp2IV);
        yelpStar3View = (ImageView) itemView.findViewById(R.id.startYelp3IV);
        yelpStar4View = (ImageView) itemView.findViewById(R.id.startYelp4IV);
        yelpStar5View = (ImageView) itemView.findViewById(R.id.startYelp5IV);
    }

    /**
     * Binds the row the cursor currently points at. The cursor must already be positioned, because
     * every read uses the adapter's column indexes without moving it.
     */
    @Override
    public void onCursorChanged(Cursor cursor) {
        new StringBuilder().append(getClass().toString()).append(".AbstractViewCacheAdapterNoPicture.bindDefaultView");
        new Tracker2();

        if (yelpView != null) {
            yelpView.setVisibility(View.GONE);
        }
        // Read first because the remove and delete checks below need it before itemId is updated.
        int currentItemId = cursor.getInt(adapter.idColumn3);

        // The remove toggle is shown only for special categories while nearby mode is on.
        if (adapter.activity.nearbyEnabled && adapter.activity.isSpecialCategory) {
            removeButton.setVisibility(View.VISIBLE);
        } else {
            removeButton.setVisibility(View.GONE);
        }

        // Active only on the one row whose id matches savedPosition while nearby mode is on; the
        // delete button below follows the same test.
        removeButton.setActive((adapter.activity.nearbyEnabled) && (adapter.activity.savedPosition == currentItemId));

        if (adapter.activity.nearbyEnabled && adapter.activity.savedPosition == currentItemId) {
            deleteButton.setVisibility(View.VISIBLE);
        }else{
            deleteButton.setVisibility(View.GONE);
        }

        position = cursor.getPosition();
        // Reset first because holders are recycled, and a previous row may have been featured.
        featuredView.setVisibility(View.GONE); // default

        // The column is read only when its index is greater than 0; otherwise neither the featured
        // mark nor the background is changed.
        if ( adapter.featuredColumn>0 ) {
            if ( cursor.getInt( adapter.featuredColumn ) == 1 ) {
                featuredView.setVisibility(View.VISIBLE);
                itemView.setBackgroundResource (R.drawable.guide_html_bkg_row_items_with_selection_featured);
            }
            else {
                itemView.setBackgroundResource (R.drawable.guide_html_bkg_row_items_with_selection);
            }
        }

        itemId = currentItemId;
        final String name = cursor.getString(adapter.nameColumn);

        new StringBuilder().append(getClass().toString()).append(".AbstractViewCacheAdapterNoPicture.bindDefaultView.subjectBrowseRating");

        titleView.setText(name);

        // Rating is shown only when filter settings exist and ask for it.
        if (adapter.activity.filterSettings != null && adapter.activity.filterSettings.showRating) {
            ratingView.setVisibility(View.VISIBLE);
            ratingView.setRating(cursor.getFloat(adapter.ratingColumn),true);
        } else {
            ratingView.setVisibility(View.GONE);
        }

        // The favorite mark stays hidden in special categories even when the favorite column holds
        // 1.0.
        if (!adapter.activity.isSpecialCategory && cursor.getFloat(adapter.favoriteColumn) == 1.0f) {
            favoriteView.setVisibility(View.VISIBLE);
        } else {
            favoriteView.setVisibility(View.GONE);
        }

        if (cursor.getInt(adapter.usedInTripColumn) == 1) useInTripView.setVisibility(View.VISIBLE);
        else useInTripView.setVisibility(View.GONE);

        // Add button visibility and mode depend on the browser mode. Both accommodation modes show
        // it in add mode, the two add-to-trip modes derive its mode from trip state, and any other
        // mode hides it.
        switch (adapter.activity.browserMode)   {
            case ACCOMODATION_GENIUS:
            case ACCOMODATION:
                addButton.setVisibility(View.VISIBLE);
                addButton.setAddMode(true);

                break;

            case ADD_TO_MY_TRIP:
            case ADD_TO_MY_TRIP_FROM_FAVORITE:
                addButton.setVisibility(View.VISIBLE);
                addedToTrip = (cursor.getInt (adapter.usedInTripColumn) == 1);
                boolean addButtonState;

                // Add mode is on unless the item is already in the trip and also used on the
                // current day. For example, an item in the trip with current-day column 0 still
                // gets add mode, while current-day 1 turns add mode off.
                if (!addedToTrip) {
                    addButtonState = true;
                } else {
                    addButtonState = cursor.getInt(adapter.usedInCurrentDayColumn) != 1;
                }
                addButton.setAddMode(addButtonState);
                break;

            default:
                addButton.setVisibility(View.GONE);
                break;
        }

        // debug row highlighting
        if (DebugFlags.alternateRowColors) {
            // Debug option: rows alternate between red and green by cursor position, overriding
            // the featured backgrounds set above.
            if (cursor.getPosition() % 2 == 0) {
                itemView.setBackgroundColor(Color.RED);
            } else {
                itemView.setBackgroundColor(Color.GREEN);
            }
        }
        // Applied after the alternating colors, so the fixed row color wins when both flags are
        // on.
        if (DebugFlags.fixedRowColor) {
            itemView.setBackgroundColor(DebugFlags.rowColor);
        }
    }

    /**
     * Pushes the activity's guide list snapshot into trip state under the selection key, then
     * reloads the trip. It runs after successful appends and removals, except for an
     * accommodation-period append in the not-yet-in-trip branch, which opens the trip view
     * instead.
     */
    private void refreshTripState() {
        adapter.activity.tripState.update(adapter.activity.getSelectionKey(), adapter.activity.guideList.snapshot());
        adapter.activity.reloadTrip();
    }

    /**
     * Handles taps on the add button and on the row. Any other view with this listener counts as a
     * row tap and opens the item using the last bound itemId and position.
     */
    @Override
    public void onClick(View v) {
        // Did we click the Add/Remove To My Trip button?
        if (v.getId() == R.id.addToPoiListTB ) {
            // Taps are ignored while the activity is finishing, so no dao work or navigation
            // starts.
            if (adapter.activity.isFinishing()) {
                return;
            }
            AddRemoveButtonTextView thisButton = (AddRemoveButtonTextView) v;

            switch(adapter.activity.browserMode)  {

                // Accommodation modes add the item to every day and then open either the genius
                // screen or the plain trip view.
                case ACCOMODATION_GENIUS:
                    thisButton.setAddMode(true);
                    adapter.activity.guideDao.addToAllDays(itemId, (ActionCallback) adapter.activity);
                    ActivityNavigator.getInstance().openTripGenius(adapter.activity, true, -1);
                    break;

                case ACCOMODATION:
                    thisButton.setAddMode(true);
                    adapter.activity.guideDao.addToAllDays(itemId, (ActionCallback) adapter.activity);
                    ActivityNavigator.getInstance().openTripByMode(adapter.activity, true);
                    break;

                case ADD_TO_MY_TRIP:
                case ADD_TO_MY_TRIP_FROM_FAVORITE:
                    // Reset to add mode first; it is turned off again only after a successful
                    // append.
                    thisButton.setAddMode(true);


                    // The in-trip branch acts only when a visit month and hour are chosen (both 0
                    // or more). If either is negative, the tap changes nothing except the button
                    // mode.
                    if (addedToTrip) {
                        if ((adapter.activity.visitMonth >= 0) && (adapter.activity.visitHour >=0)) {
                            // If the chosen slot already holds this item it is removed; otherwise
                            // it is appended to that slot.
                            if (adapter.activity.guideDao.hasVisit( itemId, adapter.activity.visitMonth,  adapter.activity.visitHour,  adapter.activity.visitMinute)) {
                                if (adapter.activity.guideDao.removeFromItinerary( itemId,  adapter.activity.visitMonth, adapter.activity.visitHour,  true,  true,  adapter.activity.visitMinute,  true,  adapter.activity)) {
                                    addedToTrip = false;
                                    thisButton.setAddMode(true);
                                    refreshTripState();
                                }
                            }

                            else {
                                PointOfInterest2 poi = new PointOfInterest2(itemId);
                                Date dateNow = Calendar.getInstance().getTime();
                                adapter.activity.getApplicationContext();
                                // The item is appended directly only when it is open now at the
                                // chosen period's time. Otherwise a choice dialog is shown, with
                                // the item id left in visitDay and the button in addRemoveButton
                                // on the activity.
                                if (poi.isOpenAt( dateNow, adapter.activity.guideDao, TimeUtils.fromId( adapter.activity.visitHour))) {
                                    if (adapter.activity.guideDao.appendVisit( itemId,  adapter.activity.visitMonth,  adapter.activity.visitHour,  adapter.activity.visitMinute,  adapter.activity)) {
                                        thisButton.setAddMode(false);
                                        addedToTrip = true;
                                        refreshTripState();
                                    }
                                    // Checked even when the append failed. For accommodation
                                    // periods the trip view opens, and the break skips the
                                    // invalidate below.
                                    if (adapter.activity.guideDao.isAccommodationPeriodType( adapter.activity.visitHour)) {
                                        ActivityNavigator.getInstance().openTripByMode(adapter.activity, true);
                                        break;
                                    }
                                } else {
                                    adapter.activity.visitDay = itemId;
                                    adapter.activity.addRemoveButton = thisButton;
                                    ActivityNavigator.getInstance().showChoiceDialog( adapter.activity,  adapter.activity.getString(R.string.Cancel),  adapter.activity.getString(R.string.Add_to_the_trip), adapter.activity.getString(R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__), R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__ );
                                }
                            }
                        }
                    }
                    else {
                        // Not yet in the trip: availability today decides between appending
                        // directly and asking through the same dialog.
                        PointOfInterest2 poi = new PointOfInterest2(itemId);
                        Date dateNow = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTime();  //current system time

                        if (poi.isAvailableOn(dateNow, adapter.activity.guideDao)) {
                            if (adapter.activity.guideDao.appendVisit( itemId,  adapter.activity.visitMonth,  adapter.activity.visitHour,  adapter.activity.visitMinute,  adapter.activity)) {
                                thisButton.setAddMode(false);
                                addedToTrip = true;
                                // An accommodation-period append opens the trip view and breaks
                                // before invalidate; any other successful append refreshes trip
                                // state.
                                if (adapter.activity.guideDao.isAccommodationPeriodType( adapter.activity.visitHour)) {
                                    ActivityNavigator.getInstance().openTripByMode(adapter.activity, true);
                                    break;
                                }
                                else {
                                    refreshTripState();
                                }
                            }
                        } else {
                            adapter.activity.visitDay = itemId;
                            adapter.activity.addRemoveButton = thisButton;
                            ActivityNavigator.getInstance().showChoiceDialog(adapter.activity, adapter.activity.getString(R.string.Cancel), adapter.activity.getString(R.string.Add_to_the_trip), adapter.activity.getString(R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__), R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__);
                        }
                    }
                    // Redraws the button after the mode changes made on the paths that reach here.
                    thisButton.invalidate();
                    break;

                default:
                    break;
            }
        }
        else {
            // We clicked the POI
            adapter.activity.openPoi( itemId,  position);
        }
    }
}
