/*
 * Binds one activity row of a trip route list from a cursor and handles taps on it. The
 * constructor looks up the child views once and attaches the click listener to the selectionHackLL
 * layout. bind copies the row's id, trip, day and period into inherited fields, then sets the time
 * banner, the nested POI and picture lists and the tag label. onClick later reads those same
 * fields to choose which dialog to open, so a tap acts on the row bound last. Column indexes, the
 * fragment reached through adapter.travel and the visit lookups all come from the owning
 * TravelActivityCursorAdapter.
 */
package com.velbevik.view.fragment;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.util.AppUtils;
import com.velbevik.util.FontUtils;
import com.velbevik.util.Utils;
import com.velbevik.view.component.list.LinearListView;

/**
 * Holder to display a activity in the route
 *
 */
final class ActivityViewHolder extends RouteRowHolder
{
    /**
     * Owning adapter
     */
    final TravelActivityCursorAdapter adapter;

    /**
     * Current icon for the activity
     */
    public TextView activityIcon;
    
    /**
	 * Start time text view
	 */
	public TextView startTimeText;
	
	/**
	 * End time text view
	 */
	public TextView endTimeText;
	
	/**
	 * Title text view
	 */
	public TextView titleText;

    /**
     * Description text view
     */
    public TextView descriptionText;

    /**
     * POI list
     */
    public LinearListView poiList;

    /**
     * Picture list
     */
    public LinearListView pictureList;

    /**
     * Banner time layout
     */
    public View bannerLayout;

    /**
     * Main separator for the time ___/11:00
     */
    public View timeSeparator;

    /**
     * Start separator for the time __7:25___
     */
    public View timeStartSeparator;

    /**
     * Tag TextView
     */
    public TextView tagText;

    /**
     * Constructor for the activity view holder (display activity line)
     *
     * @param adapter Owning adapter
     * @param row activity item
     */
    public ActivityViewHolder(TravelActivityCursorAdapter adapter, View row)
    {
        super(row);
        this.adapter = adapter;

        activityIcon = (TextView) row.findViewById(R.id.iconActivity);
        // The typeface is set once, using the application context; bind only changes the icon's
        // text.
        activityIcon.setTypeface(FontUtils.getIconTypeface(row.getContext().getApplicationContext()));
        startTimeText = (TextView) row.findViewById(R.id.startTimeTV);
		endTimeText = (TextView) row.findViewById(R.id.endTimeTV);
		titleText = (TextView) row.findViewById(R.id.poiTitleTV);
        descriptionText = (TextView) row.findViewById(R.id.descriptionTV);
        poiList = (LinearListView) row.findViewById(R.id.poiLV);
        pictureList = (LinearListView) row.findViewById(R.id.pictureLV);
        bannerLayout = (View) row.findViewById(R.id.bannerTimeLL);

        timeStartSeparator = row.findViewById(R.id.timeStartSepartorTV);
        timeSeparator = row.findViewById(R.id.timeSepartorTV);

        tagText = (TextView) row.findViewById(R.id.tagTV);

        // prepare user input
        View layout = row.findViewById(R.id.selectionHackLL);
        // Taps are taken on the selectionHackLL layout rather than on the whole row, and the
        // holder itself is the listener, so onClick below receives them.
        layout.setOnClickListener(this);
    }

	/**
	 * Fill activity route line view holder
	 * @param cursor Source data
	 */
	public final void bind(Cursor cursor)
	{
        // These go into inherited fields because onClick reads them later, after the cursor has
        // moved on to other rows.
        id = cursor.getInt(adapter.idColumn);
        tripId = cursor.getInt(adapter.mtripIdColumn);
        dayNumber = cursor.getInt(adapter.dayNumberColumn);
        dayPeriod = cursor.getInt(adapter.periodTypeColumn);

        titleText.setText(cursor.getString(adapter.nameColumn));
        // A null description is shown as empty text.
        descriptionText.setText(Utils.defaultIfNull(cursor.getString(adapter.descriptionColumn), ""));

        String startTime = cursor.getString(adapter.startTimeColumn);
        // The end label is filled from durationColumn; no other column feeds it.
        String endTime = cursor.getString(adapter.durationColumn);
        String tourID = cursor.getString (adapter.categorySymbolColumn);
        boolean hasTourIcon = !AppUtils.isNullOrEmpty(tourID); 
        boolean hasEndTime = !AppUtils.isNullOrEmpty(endTime);
        boolean hasStartTime = !AppUtils.isNullOrEmpty(startTime);
        // The banner is hidden only when icon, start and end are all empty. For example, start
        // "7:25" with no end and an icon gives a visible banner: the start label and its separator
        // are shown, and the end label and main separator are gone.
        if (!hasTourIcon && !hasEndTime && !hasStartTime) {
        	// Hide banner time
        	bannerLayout.setVisibility(View.GONE);
        } else {
            // show banner time
        	bannerLayout.setVisibility(View.VISIBLE);
        	
        	// Start time
        	if (hasStartTime) {
		        startTimeText.setVisibility(View.VISIBLE);
		        timeStartSeparator.setVisibility(View.VISIBLE);
                startTimeText.setText(startTime);
        	} else {
        		// Each branch sets both the label and its separator, because a reused holder must
        		// undo the previous row's visibility.
        		timeStartSeparator.setVisibility(View.GONE);
	        	startTimeText.setVisibility(View.GONE);
        	}
			// End time
			if (hasEndTime) {
				endTimeText.setText(endTime);
		        timeSeparator.setVisibility(View.VISIBLE);
				endTimeText.setVisibility(View.VISIBLE);
	        } else {
		        timeSeparator.setVisibility(View.GONE);
		        endTimeText.setVisibility(View.GONE);
	        }
            if (hasEndTime) {
                endTimeText.setText(endTime);
            }
            // Icon
            activityIcon.setText(tourID);
        }

        // The nested POI list is hidden first and shown only when shareColumn is positive; that
        // same value is the key passed to getActivityPois. An existing adapter is reused by
        // swapping its cursor, otherwise one is created on first use.
        TravelPoiCursorAdapter poiAdapter = (TravelPoiCursorAdapter)poiList.getAdapter();
        this.poiList.setVisibility(View.GONE);
        if (cursor.getInt(adapter.shareColumn) > 0) {
            // update visibility (hidden initially)
            poiList.setVisibility(View.VISIBLE);
            if (poiAdapter != null) {
                poiAdapter.changeCursor(adapter.travel.getTripManager().getActivityPois(cursor.getInt(adapter.shareColumn)));
                poiAdapter.notifyDataSetChanged();
            }
            else
            {
                // initialize adapter
                poiList.setAdapter(new TravelPoiCursorAdapter(adapter.travel, adapter.travel.getTripManager().getActivityPois(
                        cursor.getInt(adapter.shareColumn)), adapter.travel.getAppContext()));
            }
        } else if (poiAdapter != null) {
            // With no POIs to show, an existing adapter's cursor is set to null so it stops
            // showing the previous row's data.
            poiAdapter.changeCursor(null);
            poiAdapter.notifyDataSetChanged();
        }

        // Pictures are gated on the same positive shareColumn as the POI list, but they are
        // queried by this activity's id.
        TravelPictureCursorAdapter pictureAdapter = (TravelPictureCursorAdapter)pictureList.getAdapter();
        this.pictureList.setVisibility(View.GONE);
        if (cursor.getInt(adapter.shareColumn) > 0) {
            // update visibility (hidden initially)
            pictureList.setVisibility(View.VISIBLE);
            if (pictureAdapter != null) {
                pictureAdapter.changeCursor(adapter.travel.getTripManager().getPictures(id));
                pictureAdapter.notifyDataSetChanged();
            }
            else
            {
                // initialize adapter
                pictureList.setAdapter(new TravelPictureCursorAdapter(adapter.travel, adapter.travel.getTripManager().getPictures(id)));
            }
        } else if (pictureAdapter != null) {
            pictureAdapter.changeCursor(null);
            pictureAdapter.notifyDataSetChanged();
        }

		/* Setup tags */
        String tags = cursor.getString(adapter.tagsColumn);
        // Tags are shown only when non-empty; otherwise the label is removed from the layout.
        if (!AppUtils.isNullOrEmpty(tags)) {
            tagText.setText(tags);
            tagText.setVisibility(View.VISIBLE);
        } else {
        	tagText.setVisibility(View.GONE);
        }
    }

	/**
	 * The action depends on the id stored by bind. An id of -2 does nothing, and -8 saves the
	 * selected tab and opens the trip dialog. Any id of zero or more saves the trip state and
	 * opens the options dialog for this trip and activity. Other negative ids do nothing. Any
	 * exception is logged through AppUtils.logException and does not propagate out of the click
	 * handler.
	 */
	@Override
	public final void onClick(View v) {
        try
        {
            // special handling
            if (id == -2)
            {
                // nothing to open for this entry
            }
            else if (id == -8)
            {
                adapter.travel.saveSelectedTab();
                ActivityNavigator.getInstance();
                ActivityNavigator.showTripFragmentDialog(adapter.travel.getChildFragmentManager());
            }
            else if (id >= 0)
            {
                // update service
                adapter.travel.tripState.dayToShow = dayNumber;
                // dayPeriod is stored as tripState.totalDays. The state is then persisted together
                // with the current list mode and filter, before the dialog opens.
                adapter.travel.tripState.totalDays = dayPeriod;

                adapter.travel.getTripManager().saveTripState(adapter.travel.tripState.dayToShow, adapter.travel.tripState.totalDays, adapter.travel.tripState.listMode, adapter.travel.tripState.listFilter);

                // update view
                adapter.travel.routeFlag = !isMarked;
                // routeFlag becomes the inverse of isMarked. An unmarked row at position 1 selects
                // the last visit id, and every other case selects the visit id before position.
                if (!isMarked && position == 1)
                {
                	adapter.travel.selectedIndex = adapter.findLastVisitId();
                }
                else
                {
                    adapter.travel.selectedIndex = adapter.findVisitIdBefore(position);
                }
                // The getInstance result is discarded; the dialog is opened through the static
                // method.
                ActivityNavigator.getInstance();
                ActivityNavigator.showTripOptionsDialog(adapter.travel.getChildFragmentManager(), tripId, id, "");
            }
        }
        catch (Exception e)
        {
            AppUtils.logException(e, false);
        }
    }
}
