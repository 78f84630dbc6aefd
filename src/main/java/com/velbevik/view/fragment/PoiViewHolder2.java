/*
 * Binds one POI row of the trip itinerary from a cursor and opens trip dialogs when the row is
 * tapped. The constructor caches the child views and registers the holder as the whole row's click
 * listener. bind fills the visited mark, thumbnail, title, category, start time, comment and tags,
 * locality label and walking estimate. It also stores id, trip, day, period, marker state and
 * position in inherited fields. onClick reads those fields, so it acts on whichever row was bound
 * last. Column indexes, the fragment, image loader and trip manager are all reached through the
 * owning TravelActivityCursorAdapter.
 */
package com.velbevik.view.fragment;

import android.database.Cursor;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.storage.StoragePaths;
import com.velbevik.core.media.ImageNames;
import com.velbevik.util.AppUtils;
import com.velbevik.util.FontUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.RuleText;
import com.velbevik.util.Utils;
import com.velbevik.view.component.PositionImageView;

/**
 * Holder to display POI information's (the Route POI View Holder (display route itinerary line))
 *
 */
final class PoiViewHolder2 extends RouteRowHolder
{
    /**
     * Owning adapter
     */
    final TravelActivityCursorAdapter adapter;

    /**
     * Visited visit text view indicator
     */
    public View visitedIcon;

    /**
     * Content container for the Route POI View Holder
     */
    public ViewGroup thumbContainer;

    /**
     * Time text view
     */
    public TextView timeText;

    /**
     * Title text view
     */
    public TextView titleText;

    /**
     * Category text view
     */
    public TextView categoryText;

    /**
     * City text view
     */
    public TextView cityAreaText;

    /**
     * Start time text view
     */
    public TextView startTimeText;

    /**
     * Start time layout
     */
    public View startTimeLayout;

    /**
     * Thumb image view
     */
    public PositionImageView thumbImage;

    /**
     * Walk indicator view
     */
    public View walkIcon;

    /**
     * Comment text view
     */
    public TextView commentText;

    /**
     * Tag TextView
     */
    public TextView tagText;

    /**
     * Return the title text
     */
    @Override
    public final String toString()
    {
        // Returns the displayed title, or the inherited default text when titleText is null.
        return titleText != null ? titleText.getText().toString() : super.toString();
    }

    /**
     *
     * @param adapter Owning adapter
     * @param row Current row
     */
    public PoiViewHolder2(TravelActivityCursorAdapter adapter, View row)
    {
        super(row);
        this.adapter = adapter;

        this.visitedIcon = row.findViewById(R.id.visitedPoiTV);

        this.thumbContainer = (ViewGroup) row.findViewById(R.id.poiThumbRL);
        this.timeText = (TextView) row.findViewById(R.id.poiTimeTV);
        this.titleText = (TextView) row.findViewById(R.id.poiTitleTV);
        this.categoryText = (TextView) row.findViewById(R.id.poiCategoryTV);
        this.cityAreaText = (TextView) row.findViewById(R.id.cityAreaTV);
        this.startTimeText = (TextView) row.findViewById(R.id.startTimeTV);
        this.thumbImage = (PositionImageView) row.findViewById(R.id.pictureThumbPIV);
        this.walkIcon = row.findViewById(R.id.walkIV);
        this.commentText = (TextView) row.findViewById(R.id.commentTV);
        this.startTimeLayout = (View) row.findViewById(R.id.startTimeLL);
        // The holder itself handles taps anywhere on the row.
        row.setOnClickListener(this);
        // The comment starts empty and hidden. bind shows it only for unmarked rows that have
        // reservation, room or comment text.
        commentText.setText(null);
        commentText.setVisibility(View.GONE);
        tagText = (TextView) row.findViewById(R.id.tagTV);
    }

    /**
     * Handle internal taps for this item
     */
    @Override
    public final void onClick(View v)
    {
        // As in the activity row: -2 does nothing, and -8 saves the tab and opens the trip dialog.
        // Zero or more saves the state and opens the options dialog, and other negative ids do
        // nothing.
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
                adapter.travel.tripState.totalDays = dayPeriod;

                // dayPeriod goes into tripState.totalDays. The state is persisted together with
                // the current list mode and filter before the dialog opens.
                adapter.travel.getTripManager().saveTripState(adapter.travel.tripState.dayToShow, adapter.travel.tripState.totalDays, adapter.travel.tripState.listMode, adapter.travel.tripState.listFilter);

                // update view
                adapter.travel.routeFlag = !isMarked;
                // position holds the poiColumn value set in bind. An unmarked row at position 1
                // selects the last visit id, and every other tap selects the visit id before
                // position; routeFlag becomes the inverse of isMarked.
                if (!isMarked && position == 1)
                {
                	adapter.travel.selectedIndex = adapter.findLastVisitId();
                }
                else
                {
                    adapter.travel.selectedIndex = adapter.findVisitIdBefore(position);
                }
                ActivityNavigator.getInstance();
                ActivityNavigator.showTripOptionsDialog(adapter.travel.getChildFragmentManager(), tripId, id, "");
            }
        }
        catch (Exception e)
        {
            // Failures are logged here and do not propagate out of the click handler.
            AppUtils.logException(e, false);
        }
    }

    /**
     * Fill poi route line view holder
     * @param cursor Source data
     */
    public final void bind(Cursor cursor)
    {
        int visited = cursor.getInt(adapter.visitedColumn);

        // Only the value 1 counts as visited. INVISIBLE keeps the indicator's space in the layout,
        // whereas GONE would remove it.
        visitedIcon.setVisibility(visited == 1 ? View.VISIBLE : View.INVISIBLE);

        tripId = cursor.getInt(adapter.mtripIdColumn);
        double lati = cursor.getDouble(adapter.latitudeColumn);
        double longi = cursor.getDouble(adapter.longitudeColumn);
        // hasCoordinates later gates the walking estimate. The same coordinates are read again
        // from the cursor at that point.
        hasCoordinates = GeoUtils.isValidCoordinate(lati, longi);

        id = cursor.getInt(adapter.idColumn);
        dayNumber = cursor.getInt(adapter.dayNumberColumn);
        dayPeriod = cursor.getInt(adapter.periodTypeColumn);
        thumbContainer.setVisibility(View.VISIBLE);
        // A marker row (markerColumn equal to 1) shows the fixed text "J" in the marker font with
        // overlay alpha -1. Other rows show symbolColumn in the icon typeface, with poiColumn as
        // the overlay alpha.
        isMarked = cursor.getInt(adapter.markerColumn) == 1;
        thumbImage.clipToRound = false;
        int transparency = cursor.getInt(adapter.poiColumn);
        if (isMarked)
        {
            thumbImage.text = "J";
            thumbImage.setIconTypeface(FontUtils.getMarkerFont(adapter.travel.getAppContext()));
            thumbImage.setOverlayAlpha(-1);
        }
        else
        {
            thumbImage.text = cursor.getString(adapter.symbolColumn);
            thumbImage.setIconTypeface(FontUtils.getIconTypeface(adapter.travel.getAppContext()));
            thumbImage.setOverlayAlpha(transparency);
        }

        // load the thumbnail
        TripActivityFragmentTravel travel = adapter.travel;
        String image = cursor.getString(adapter.imageColumn);
        int imageSource = cursor.getInt(adapter.mtripColumn);
        // No thumbnail is requested once the fragment reports it is stopped. A positive
        // mtripColumn value loads the image through displayWithOptions, with a remote path built
        // from the picture's trip id and file name plus the current pictures directory. Any other
        // value uses displayDefault.
        if (!travel.isStopped())
        {
            if (imageSource > 0)
            {
                travel.getImageLoader()
                        .displayWithOptions(image, "http://cdn.guide-app.example/img/" + travel.getTripManager().getPictureMtripId(image) + "/original/" + ImageNames.fileName(image), thumbImage,
                        travel.getAppContext(), false, StoragePaths.getInstance(travel.getAppContext()).getCurrentPicturesDir(travel.getAppContext()), true);
            }
            else
            {
                travel.getImageLoader().displayDefault(image, thumbImage, travel.getAppContext(), false, false, false, true);
            }
        }
        titleText.setText(cursor.getString(adapter.nameColumn));
        categoryText.setText(cursor.getString(adapter.categoryNameColumn));
        String startTime = cursor.getString(adapter.startTimeColumn);
        // An empty or null start time removes the whole start-time layout.
        if (AppUtils.isNullOrEmpty(startTime)) {
            startTimeLayout.setVisibility(View.GONE);
        } else {
            startTimeLayout.setVisibility(View.VISIBLE);
            startTimeText.setText(startTime);            
        }

        // add the comment
        if (isMarked) {
            // Marker rows never show a comment or tags.
            commentText.setText(null);
            commentText.setVisibility(View.GONE);
            tagText.setVisibility(View.GONE);
        } else {
            // The comment is built as HTML: a colored reservation label with the code, a colored
            // room type label with the type, then the free comment, joined with <br>. With code
            // "AB12", room "Double" and comment "Late" it becomes label AB12<br>label
            // Double<br>Late. With only a code, the text ends in <br> and is still shown.
            String comment = "";

            // add reservation code
            String reservationCode = cursor.getString(adapter.reservationCodeColumn);
            if (!AppUtils.isNullOrEmpty(reservationCode))
            {
                comment = RuleText.applyColor(adapter.travel.getString(R.string.Reservation___tow_points_), adapter.travel.lightGrayColor) + " " + reservationCode;
            }

            // add room type
            String roomType = cursor.getString(adapter.roomTypeColumn);
            if (!AppUtils.isNullOrEmpty(roomType))
            {
                if (!AppUtils.isNullOrEmpty(comment))
                {
                    comment += "<br>";
                }

                comment += RuleText.applyColor(adapter.travel.getString(R.string.Room_type_tow_points_), adapter.travel.lightGrayColor) + " " + roomType;
            }

            // add current comment
            if (!AppUtils.isNullOrEmpty(comment))
            {
                comment += "<br>";
            }
            comment += Utils.defaultIfNull(cursor.getString(adapter.commentsColumn), "");
            // The comment view is hidden only when all three parts are empty.
            if (AppUtils.isNullOrEmpty(comment))
            {
                commentText.setText(null);
                commentText.setVisibility(View.GONE);
            }
            else
            {
                commentText.setVisibility(View.VISIBLE);
                commentText.setText(Html.fromHtml(comment));
            }
            
            /* Setup tags */
            String tags = cursor.getString(adapter.tagsColumn);
            if (!AppUtils.isNullOrEmpty(tags)) {
                tagText.setText(tags);
                tagText.setVisibility(View.VISIBLE);
            } else {
            	tagText.setVisibility(View.GONE);
            }
        }

        // The label is made visible first, because a reused holder may have hidden it for a
        // previous row.
        cityAreaText.setVisibility(View.VISIBLE);
        // Compact mode tries the municipality and then the city area; regular mode tries the city
        // area and then the municipality. Nulls become empty strings, and the label is hidden when
        // both are empty.
        if (adapter.compactMode)
        {
            // compact mode: try Municipality first
            String cityName = Utils.defaultIfNull(cursor.getString(adapter.municipalityColumn),"");
            cityAreaText.setText(cityName);
            if (AppUtils.isNullOrEmpty(cityName))
            {
            	// not available, try the city area
            	cityName = Utils.defaultIfNull(cursor.getString(adapter.cityAreaColumn),"");
                cityAreaText.setText(cityName);
                if (AppUtils.isNullOrEmpty(cityName))
                {
                	// none available, make the UI cleaner
                	cityAreaText.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            // regular mode: use the city name if available, Municipality otherwise
            String cityName = Utils.defaultIfNull(cursor.getString(adapter.cityAreaColumn),"");
            cityAreaText.setText(cityName);
            if (AppUtils.isNullOrEmpty(cityName))
            {
            	// not available, try the municipality
            	cityName = Utils.defaultIfNull(cursor.getString(adapter.municipalityColumn),"");
                cityAreaText.setText(cityName);
                if (AppUtils.isNullOrEmpty(cityName))
                {
                	// none available, make the UI cleaner
                	cityAreaText.setVisibility(View.GONE);
                }
            }
        }

        // walk indicator
        position = transparency;
        // position has just taken the poiColumn value, used both by getLocationOfVisit and by
        // onClick. The estimate is cleared before the check so a reused row never keeps a previous
        // row's time.
        timeText.setText("");
        walkIcon.setVisibility(View.INVISIBLE);

        org.mapsforge.a.a.a_2 current = adapter.getLocationOfVisit(transparency);
        // The estimate needs a location for this position, valid row coordinates, and a location
        // latitude and longitude that are both non-zero.
        if (current != null && hasCoordinates && current.getLatitude() != 0.0d && current.getLongitude() != 0.0d)
        {
            // The double returned by GeoUtils.distanceMeters for current.b with this row's
            // coordinates is truncated to whole meters before formatting.
            int meters = (int) GeoUtils.distanceMeters(current.b(cursor.getDouble(adapter.latitudeColumn), cursor.getDouble(adapter.longitudeColumn)));

            String inTime = AppUtils.formatWalkingTime(meters, adapter.travel.getAppContext());
            // An empty formatted time leaves the estimate hidden. Otherwise the label shows " ~"
            // followed by the time, and the walk icon becomes visible.
            if (!AppUtils.isNullOrEmpty(inTime))
            {
                timeText.setText(" ~" + inTime);
                walkIcon.setVisibility(View.VISIBLE);
            }
        }
    }
}
