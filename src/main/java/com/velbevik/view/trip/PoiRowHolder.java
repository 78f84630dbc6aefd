/*
 * Caches the views of one point-of-interest row in the trip day list and fills them from the
 * adapter's cursor, using the column indices the adapter holds. bindCursor also copies the row's
 * ids, day, period and order into the inherited VisitTag fields, so RowTouchListener can read the
 * id when a drag starts.
 */
package com.velbevik.view.trip;

import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.util.FontUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.view.component.PositionImageView;
import com.velbevik.view.component.RatingTextView;

/**
 * Holds info to be represented by the views
 */
final class PoiRowHolder extends VisitTag {

    final TripSwitchCursorAdapter adapter;

    // TagView elements
    public View visitedIcon;
    public PositionImageView pictureView;
    public TextView titleView, categoryView, cityAreaView;
    public RatingTextView ratingView;

    /**
     * Each child view is looked up once, so rebinding a recycled row needs no further findViewById
     * calls.
     */
    public PoiRowHolder(TripSwitchCursorAdapter adapter, View v){
        this.adapter = adapter;
        visitedIcon = v.findViewById(R.id.visitedPoiTV);
        titleView = (TextView) v.findViewById(R.id.poiTitleTV);
        ratingView = (RatingTextView) v.findViewById(R.id.poiRatingBarRB);
        categoryView = (TextView) v.findViewById(R.id.poiCategoryTV);
        cityAreaView = (TextView) v.findViewById(R.id.cityAreaTV);
        pictureView = (PositionImageView) v.findViewById(R.id.pictureThumbPIV);
    }

    @Override
    public String toString() {
        return (titleView != null) ? titleView.getText().toString() : super.toString();
    }

    public void bindCursor(Cursor cursor) {
        // A visited value of exactly 1 shows the icon. Any other value hides it but keeps its
        // space, since the code uses INVISIBLE rather than GONE.
        visitedIcon.setVisibility((cursor.getInt(adapter.visitedColumn) == 1) ? View.VISIBLE : View.INVISIBLE);

        this.subjectKey = cursor.getInt(adapter.tripIdColumn);
        // flagged is true only when the latitude and longitude form a valid coordinate.
        this.flagged = GeoUtils.isValidCoordinate(cursor.getDouble(adapter.latitudeColumn),
                cursor.getDouble(adapter.longitudeColumn));
        this.id = cursor.getInt(adapter.idColumn);
        this.dayNumber = cursor.getInt(adapter.dayNumberColumn);
        this.dayPeriod = cursor.getInt(adapter.periodTypeColumn);
        boolean starting = (cursor.getInt(adapter.itineraryColumn) == 1);

        // Rows with an id of zero or less only get the tag fields and icon set, so their other
        // views keep whatever an earlier bind left.
        if (id > 0) {
            PositionImageView pictureView = this.pictureView;
            // A row is current only if the host has a current item, the row's itinerary value is
            // 1, and its id equals that item's poiId.
            boolean current = adapter.dayFragment.host.currentItem != null && starting &&
                    id == adapter.dayFragment.host.currentItem.poiId;

            pictureView.clipToRound = false;
            int order = cursor.getInt(adapter.dayDateColumn);

            if (current) {
                pictureView.text = "J";
                pictureView.setIconTypeface(FontUtils
                        .getIconTypeface(adapter.dayFragment.host.getApplicationContext()));
                pictureView.setOverlayAlpha(-1);
            } else {
                pictureView.text = cursor.getString(adapter.symbolColumn);
                pictureView.setIconTypeface(FontUtils
                        .getIconTypeface(adapter.dayFragment.host.getApplicationContext()));
                // The order column sets both the overlay alpha and the stored position. The
                // current row instead gets alpha -1 and the fixed text "J".
                pictureView.setOverlayAlpha(order);
            }

            adapter.dayFragment.host.loadPicture(pictureView, cursor.getString(adapter.pictureColumn));

            titleView.setText(cursor.getString(adapter.nameColumn));
            ratingView.setVisibility(View.VISIBLE);
            ratingView.setRating(cursor.getFloat(adapter.ratingColumn), true);
            String category = cursor.getString(adapter.categoryNameColumn);

            categoryView.setText(category);
            cityAreaView.setText(cursor.getString(adapter.cityAreaColumn));
            this.position = order;
        }
    }
}
