/*
 * Fills one "on my way" list row from the cursor row that OnMyWayListAdapter.bindView passes in.
 * Column positions, the unit setting and the owning activity all come from the adapter. Display
 * choices come from the activity's filterSettings, colors and currentLocation. bindCursor also
 * sets itemId and inTrip, which the adapter's add button listener reads and updates when the user
 * adds or removes the point, so a bind must happen before that listener acts on the row.
 */
package com.velbevik.view.browse;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.ViewUtils;
import com.velbevik.view.component.AddRemoveButtonTextView;
import com.velbevik.view.component.PositionImageView;
import com.velbevik.view.component.PriceIconTextView;
import com.velbevik.view.component.RatingTextView;
import com.velbevik.view.component.RemoveButtonTextView;

final class PoiRowViewHolder extends RecyclerView.ViewHolder {
    public final TextView addressView;
    /**
     * Add or remove toggle; OnMyWayListAdapter installs its listener, and bindCursor sets its
     * mode.
     */
    public final AddRemoveButtonTextView addButton;
    public Button deleteButton;
    final OnMyWayListAdapter adapter;
    public TextView cityAreaView;
    public final TextView distanceView;
    public View favoriteView;
    public final View featuredView;
    /**
     * Whether the point is used in the trip, taken from the used-in-trip column; the adapter's
     * click listener flips it after a successful add or remove.
     */
    public boolean inTrip;
    /**
     * Id of the point bound last, used by the add button listener.
     */
    public int itemId;
    public final PositionImageView photoView;
    public RemoveButtonTextView removeButton;
    public ViewGroup removeContainer;
    public RatingTextView ratingView;
    private View rowView;
    public View useInTripView;
    public final TextView titleView;
    public final ViewGroup thumbContainer;
    public PriceIconTextView priceView;
    public final TextView visitedCheckView;

    public PoiRowViewHolder(OnMyWayListAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        this.rowView = view;
        this.featuredView = view.findViewById(R.id.featuredIV);
        this.cityAreaView = (TextView)view.findViewById(R.id.cityAreaTV);
        this.distanceView = (TextView)view.findViewById(R.id.poiDistanceTV);
        this.titleView = (TextView)view.findViewById(R.id.poiTitleTV);
        this.ratingView = (RatingTextView)view.findViewById(R.id.poiRatingBarRB);
        this.addressView = (TextView)view.findViewById(R.id.poiAdressTV);
        this.priceView = (PriceIconTextView)view.findViewById(R.id.priceRangeIV);
        this.thumbContainer = (ViewGroup)view.findViewById(R.id.poiThumbRL);
        this.addButton = (AddRemoveButtonTextView)view.findViewById(R.id.addToPoiListTB);
        this.favoriteView = view.findViewById(R.id.favoriteIV);
        this.useInTripView = view.findViewById(R.id.useInTripIV);
        this.removeButton = (RemoveButtonTextView)view.findViewById(R.id.removeIV_ref);
        this.removeContainer = (ViewGroup)view.findViewById(R.id.removeIVRL);
        this.photoView = (PositionImageView)view.findViewById(R.id.photoIV);
        this.visitedCheckView = (TextView)view.findViewById(R.id.checkVisiteIV);
        // Found through rowView, which is the same view passed to super.
        this.deleteButton = (Button)this.rowView.findViewById(R.id.deleteBtn);
    }

    public final void bindCursor(Cursor cursor) {
        boolean isAvailable = false;

        // A null cursor leaves every view as the previous bind left it.
        if (cursor != null) {
            this.featuredView.setVisibility(8);
            // The background changes only when the featured column sits above position 0; with a
            // missing column (-1), a recycled row keeps its previous background.
            if (this.adapter.featuredIndex > 0) {
                int featured = cursor.getInt(this.adapter.featuredIndex);
                if (featured == 1) {
                    this.featuredView.setVisibility(0);
                    int color = AppUtils.getColor(this.adapter.activity.getApplicationContext(), R.color.TGFeaturedColor);
                    this.itemView.setBackgroundColor(color);
                } else {
                    this.itemView.setBackgroundResource(R.drawable.guide_html_bkg_row_items_with_selection);
                }
            }
            int idmPoi = cursor.getInt(this.adapter.idIndex);
            // The title color follows the opening state only when the activity is sortable;
            // otherwise the previous color stays. Open points use mainColor and closed ones
            // lightGreyColor.
            if (this.adapter.activity.isSortable()) {
                boolean isOpen = this.adapter.activity.isOpenAt(idmPoi);
                if (isOpen) {
                    this.titleView.setTextColor(this.adapter.activity.mainColor);
                } else {
                    this.titleView.setTextColor(this.adapter.activity.lightGreyColor);
                }
            }

            this.itemId = idmPoi;
            // The remove and delete buttons are collapsed (8) on every bind, while the distance
            // text is made visible.
            this.removeButton.setVisibility(8);
            this.deleteButton.setVisibility(8);
            this.distanceView.setVisibility(0);

            String name = cursor.getString(this.adapter.nameIndex);
            int visitedCheck = cursor.getInt(this.adapter.visitedIndex);
            // The visited mark shows when the visited flag is 1 and the trip column equals
            // activity.visitMinute; for example, visited 1, trip 2 and visitMinute 2 gives 1,
            // while visitMinute 3 gives 0.
            if (visitedCheck == 1 && this.adapter.activity.visitMinute == cursor.getInt(this.adapter.tripIndex)) {
                visitedCheck = 1;
            } else {
                visitedCheck = 0;
            }
            boolean showPicture = false;
            // Thumbnails depend on filterSettings.showPicture; with null settings the container is
            // collapsed.
            if (this.adapter.activity.filterSettings != null && this.adapter.activity.filterSettings.showPicture) {
                showPicture = true;
            }

            if (showPicture) {
                this.thumbContainer.setVisibility(0);
                this.photoView.text = cursor.getString(this.adapter.symbolIndex);
                Object object = cursor.getString(this.adapter.pictureIndex);
                int idmTrip = cursor.getInt(this.adapter.pictureIdmTripIndex);
                this.adapter.activity.loadImage(this.photoView, (String) object, idmTrip);
            } else {
                this.thumbContainer.setVisibility(8);
            }
            if (visitedCheck != 0) {
                this.visitedCheckView.setVisibility(View.VISIBLE);
            } else {
                this.visitedCheckView.setVisibility(View.INVISIBLE);
            }
            this.titleView.setText(name);
            // Ratings need non-null filterSettings with showRating; otherwise the view is
            // INVISIBLE, keeping its space.
            if (this.adapter.activity.filterSettings == null || !this.adapter.activity.filterSettings.showRating) {
                this.ratingView.setVisibility(View.INVISIBLE);
            } else {
                this.ratingView.setVisibility(View.VISIBLE);
                float rating = cursor.getFloat(this.adapter.ratingIndex);
                this.ratingView.setRating(rating, true);
            }
            float favorite = cursor.getFloat(this.adapter.favoriteIndex);
            if (favorite == 1f) {
                this.favoriteView.setVisibility(0);
            } else {
                this.favoriteView.setVisibility(View.INVISIBLE);
            }

            int isUseInTrip = cursor.getInt(this.adapter.useInTripIndex);
            this.useInTripView.setVisibility(isUseInTrip == 1 ? 0 : View.INVISIBLE);

            Object object = cursor.getString(this.adapter.categoryNameIndex);
            this.addressView.setText((CharSequence) object);

            ViewUtils.bindCityArea(this.cityAreaView, this.adapter.metricUnits, cursor, this.adapter.municipalityIndex, this.adapter.cityAreaIndex);

            // A MatrixCursor supplies the distance as ready text. With a current location and a
            // distance column, the stored value goes through GeoUtils.convertDistance before
            // formatting. With a location but no such column, the distance is computed from
            // latitude and longitude. With no location the text is cleared.
            if (cursor instanceof MatrixCursor) {
                object = cursor.getString(this.adapter.distanceIndex);
                this.distanceView.setText((CharSequence) object);
            } else if (this.adapter.activity.currentLocation != null && this.adapter.distanceIndex != -1) {
                double kmsDistance = cursor.getDouble(this.adapter.distanceIndex);
                double miDist = GeoUtils.convertDistance(kmsDistance);
                object = GeoUtils.formatDistance(this.adapter.activity.getApplicationContext(), miDist, this.adapter.activity.isCompactLayout);
                this.distanceView.setText((CharSequence) object);
            } else if (this.adapter.activity.currentLocation != null) {
                double lon = cursor.getDouble(this.adapter.longitudeIndex);
                double lat = cursor.getDouble(this.adapter.latitudeIndex);
                double dist = GeoUtils.distanceBetween(this.adapter.activity.currentLocation.getLatitude(), this.adapter.activity.currentLocation.getLongitude(), lat, lon);
                String distStr = GeoUtils.formatDistance(this.adapter.activity.getApplicationContext(), dist, this.adapter.activity.isCompactLayout);
                this.distanceView.setText(distStr);
            } else {
                this.distanceView.setText("");
            }

            int priceRange = cursor.getInt(this.adapter.priceRangeIndex);
            // A range of 0 or less hides the price view as INVISIBLE (4).
            if (priceRange > 0) {
                boolean showLevel = false;
                this.priceView.setPriceLevel(priceRange, showLevel);
                this.priceView.setVisibility(0);
            } else {
                this.priceView.setVisibility(4);
            }
            this.addButton.setVisibility(0);
            int useInTripResult = cursor.getInt(this.adapter.useInTripIndex);
            // With inTrip false the button always offers adding; with inTrip true it offers adding
            // only while the current-period column is not 1. For example, used 1 and current 1
            // gives remove mode, while used 1 and current 0 gives add mode.
            this.inTrip = (useInTripResult == 1);
            // Offer adding unless the POI is already used in the current day period
            if (!this.inTrip || cursor.getInt(this.adapter.useInCurrentStatusIndex) != 1) {
                isAvailable = true;
            }
            this.addButton.setAddMode(isAvailable);
        }
    }
}
