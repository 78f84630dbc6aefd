/*
 * Shows one check-in list row for CheckInListAdapter and opens a journal note for it on tap. The
 * adapter calls onCursorChanged with the cursor moved to the row. The holder reads each column
 * through the adapter's index fields, taking display settings, colors and the current location
 * from the adapter's activity. The bound point's id is kept in itemId, so onClick, which the
 * constructor registers on the whole row, knows which point to open.
 */
package com.velbevik.view.browse;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.ViewUtils;
import com.velbevik.view.component.PositionImageView;
import com.velbevik.view.component.PriceIconTextView;
import com.velbevik.view.component.RatingTextView;
import com.velbevik.view.component.list.OnCursorChangedListener;

final class CheckInRowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, OnCursorChangedListener {
    /**
     * Source of the column indices, unit setting and owning activity used on every bind.
     */
    final CheckInListAdapter adapter;
    public View addButton;
    public final TextView addressView;
    public TextView cityAreaView;
    public final TextView distanceView;
    public View favoriteView;
    public final View featuredView;
    /**
     * Id of the point bound last; onClick reads it, so a bind must happen before the row is
     * tapped.
     */
    public int itemId;
    public final PositionImageView photoView;
    public RatingTextView ratingView;
    public View useInTripView;
    public final TextView titleView;
    public final ViewGroup thumbContainer;
    public PriceIconTextView priceView;
    public final TextView visitedCheckView;

    public CheckInRowViewHolder(CheckInListAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        // The whole row is the click target; see onClick.
        view.setOnClickListener(this);
        this.featuredView = view.findViewById(R.id.featuredIV);
        this.cityAreaView = (TextView)view.findViewById(R.id.cityAreaTV);
        this.distanceView = (TextView)view.findViewById(R.id.poiDistanceTV);
        this.titleView = (TextView)view.findViewById(R.id.poiTitleTV);
        this.ratingView = (RatingTextView)view.findViewById(R.id.poiRatingBarRB);
        this.addressView = (TextView)view.findViewById(R.id.poiAdressTV);
        this.priceView = (PriceIconTextView)view.findViewById(R.id.priceRangeIV);
        this.thumbContainer = (ViewGroup)view.findViewById(R.id.poiThumbRL);
        this.addButton = view.findViewById(R.id.addToPoiListTB);
        // The add button and distance text are forced visible (0) once here, and onCursorChanged
        // never hides them.
        this.addButton.setVisibility(0);
        this.favoriteView = view.findViewById(R.id.favoriteIV);
        this.useInTripView = view.findViewById(R.id.useInTripIV);
        this.photoView = (PositionImageView)view.findViewById(R.id.photoIV);
        this.visitedCheckView = (TextView)view.findViewById(R.id.checkVisiteIV);
        this.distanceView.setVisibility(0);
    }

    @Override
    public final void onCursorChanged(Cursor cursor) {
        // The featured marker starts hidden (8, GONE) on every bind. The background is changed
        // only when the featured column sits at a position above 0, so with no such column (index
        // -1) a recycled row keeps the background it had.
        this.featuredView.setVisibility(8);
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
        // Open points get the light grey title color and all others the main color.
        boolean isOpen = this.adapter.activity.isPoiOpen(idmPoi);
        if (isOpen) {
            this.titleView.setTextColor(this.adapter.activity.lightGreyColor);
        } else {
            this.titleView.setTextColor(this.adapter.activity.mainColor);
        }
        this.itemId = idmPoi;
        String name = cursor.getString(this.adapter.nameIndex);
        int visitedCheck = 0;
        // The visited mark needs both a visited flag of 1 and a trip column equal to
        // activity.poiType; for example, visited 1 with trip 3 shows it only while poiType is 3.
        int visited = cursor.getInt(this.adapter.visitedIndex);
        if (visited == 1) {
            int minute = cursor.getInt(this.adapter.tripIndex);
            if (this.adapter.activity.poiType == minute) {
                visitedCheck = 1;
            }
        }

        boolean showPicture = false;
        // Thumbnails appear only when the activity has a subject with showPicture set; with a null
        // subject the container is collapsed (8).
        if (this.adapter.activity.subject != null && this.adapter.activity.subject.showPicture) {
            showPicture = true;
        }
        if (showPicture) {
            this.thumbContainer.setVisibility(0);
            this.photoView.text = cursor.getString(this.adapter.symbolIndex);
            Object object = cursor.getString(this.adapter.pictureIndex);
            int idmTrip = cursor.getInt(this.adapter.pictureIdmTripIndex);
            // The picture name and its idmTrip value from the cursor are handed to the activity,
            // which loads the image into photoView.
            this.adapter.activity.loadImage(this.photoView, (String) object, idmTrip);
        } else {
            this.thumbContainer.setVisibility(8);
        }
        if (visitedCheck != 0) {
            this.visitedCheckView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the row layout the same with or without the mark.
            this.visitedCheckView.setVisibility(View.INVISIBLE);
        }

        this.titleView.setText(name);
        // Rating follows the same subject rule as pictures, but uses showRating.
        if (this.adapter.activity.subject == null || !this.adapter.activity.subject.showRating) {
            this.ratingView.setVisibility(View.INVISIBLE);
        } else {
            this.ratingView.setVisibility(View.VISIBLE);
            float rating = cursor.getFloat(this.adapter.ratingIndex);
            this.ratingView.setRating(rating, true);
        }
        float favorite = cursor.getFloat(this.adapter.favoriteIndex);
        // Only an exact value of 1 counts as a favourite.
        if (favorite == 1f) {
            this.favoriteView.setVisibility(0);
        } else {
            this.favoriteView.setVisibility(View.INVISIBLE);
        }

        int isUseInTrip = cursor.getInt(this.adapter.useInTripIndex);
        this.useInTripView.setVisibility(isUseInTrip == 1 ? 0 : View.INVISIBLE);

        // The address view shows the category name column.
        Object categoryLabel = cursor.getString(this.adapter.categoryNameIndex);
        this.addressView.setText((CharSequence) categoryLabel);

        ViewUtils.bindCityArea(this.cityAreaView, this.adapter.metricUnits, cursor, this.adapter.municipalityIndex, this.adapter.cityAreaIndex);

        // A MatrixCursor already carries the distance as text, so it is shown verbatim. Otherwise,
        // with a known location, the stored distance column is passed through
        // GeoUtils.convertDistance and formatted. Without that column, the distance is computed
        // from the row's latitude and longitude to the activity's location. With no location the
        // text is cleared.
        if (cursor instanceof MatrixCursor) {
            categoryLabel = cursor.getString(this.adapter.distanceIndex);
            this.distanceView.setText((CharSequence) categoryLabel);
        } else if (this.adapter.activity.location != null && this.adapter.distanceIndex != -1) {
            double kmsDistance = cursor.getDouble(this.adapter.distanceIndex);
            double miDist = GeoUtils.convertDistance(kmsDistance);
            categoryLabel = GeoUtils.formatDistance(this.adapter.activity.getApplicationContext(), miDist, this.adapter.activity.showImages);
            this.distanceView.setText((CharSequence) categoryLabel);
        } else if (this.adapter.activity.location != null) {
            double lon = cursor.getDouble(this.adapter.longitudeIndex);
            double lat = cursor.getDouble(this.adapter.latitudeIndex);
            double dist = GeoUtils.distanceBetween(this.adapter.activity.location.getLatitude(), this.adapter.activity.location.getLongitude(), lat, lon);
            String distStr = GeoUtils.formatDistance(this.adapter.activity.getApplicationContext(), dist, this.adapter.activity.showImages);
            this.distanceView.setText(distStr);
        } else {
            this.distanceView.setText("");
        }
        int priceRange = cursor.getInt(this.adapter.priceRangeIndex);
        // A price range of 0 or less hides the price view as INVISIBLE (4), keeping its space in
        // the row.
        if (priceRange > 0) {
            this.priceView.setPriceLevel(priceRange, false);
            this.priceView.setVisibility(0);
        } else {
            this.priceView.setText("jjj");
            this.priceView.setVisibility(4);
        }
    }

    @Override
    public final void onClick(View view) {
        ActivityNavigator.getInstance();
        // Opens the journal note editor for the bound point through ActivityNavigator, passing
        // itemId with the fixed arguments false, true and -1.
        ActivityNavigator.openJournalEditNoteWithFlags(this.adapter.activity, false, this.itemId, true, -1);
    }
}
