/*
 * Binds the rows of a point-of-interest query cursor to list rows, showing name, category, rating,
 * price level, favourite, trip and visited markers, a thumbnail and a distance. Column positions
 * are looked up by name once per cursor in bindColumns. changeCursor and swapCursor call
 * bindColumns before handing the cursor to the superclass, and bindView reads every row through
 * those cached indices. Each row view carries a PoiRowHolder in its tag, created in newView.
 * Column binding, image loading and cursor changes are skipped while the owning fragment is
 * detached from its activity.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;
import com.velbevik.storage.StoragePaths;
import com.velbevik.license.Synchronisation;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.util.ViewUtils;
import com.velbevik.view.component.PositionImageView;

final class PoiCursorAdapter extends ResourceCursorAdapter {
    final PoiSearchFragment fragment;
    /**
     * Column indices cached by bindColumns; they stay 0 until a non-null cursor is bound, and
     * getColumnIndex yields -1 for a column the query does not return.
     */
    private int idColumn;
    private int latitudeColumn;
    private int longitudeColumn;
    private int yelpColumn;
    private int cityAreaColumn;
    private int visitTripColumn;
    private int symbolColumn;
    private int usedInTripColumn;
    private int tripIdColumn;
    private int visitedColumn;
    private int poiTripIdColumn;
    private int ratingColumn;
    private int pictureColumn;
    private int nameColumn;
    private int categoryColumn;
    private int distanceColumn;
    private int priceColumn;
    /**
     * Read once from preferences in the constructor and passed to ViewUtils.bindCityArea for every
     * row.
     */
    private boolean showMunicipality;
    private int favoriteColumn;
    private int municipalityColumn;

    /**
     * Resolves each column name to its index in the given cursor. A null cursor or a detached
     * fragment changes nothing and keeps the previous indices, so the indices must match the
     * cursor before bindView reads it.
     */
    private void bindColumns(Cursor cursor) {
        if (cursor != null && !this.fragment.isDetachedFromActivity()) {
            this.idColumn = cursor.getColumnIndex("_id");
            this.municipalityColumn = cursor.getColumnIndex("ZA_ZMUNICIPALITY");
            this.pictureColumn = cursor.getColumnIndex("ZA_ZPICTURE");
            this.nameColumn = cursor.getColumnIndex("ZA_ZNAME");
            this.ratingColumn = cursor.getColumnIndex("ZA_ZRATING");
            this.categoryColumn = cursor.getColumnIndex("ZCATEGORY_ZNAME");
            this.distanceColumn = cursor.getColumnIndex("ZA_ZDISTANCE");
            this.latitudeColumn = cursor.getColumnIndex("ZA_ZLATITUDE");
            this.longitudeColumn = cursor.getColumnIndex("ZA_ZLONGITUDE");
            this.priceColumn = cursor.getColumnIndex("ZA_ZPRICERANGE");
            this.usedInTripColumn = cursor.getColumnIndex("ZA_ZUSEDINTRIP");
            this.cityAreaColumn = cursor.getColumnIndex("ZCITYAREA_ZNAME");
            this.tripIdColumn = cursor.getColumnIndex("ZIDMTRIP");
            this.poiTripIdColumn = cursor.getColumnIndex("ZA_ZIDMTRIP");
            this.favoriteColumn = cursor.getColumnIndex("ZA_ZFAVORITE");
            this.visitedColumn = cursor.getColumnIndex("ZPOIVISIT_ZVISITED");
            this.visitTripColumn = cursor.getColumnIndex("ZPOIVISIT_ZTRIP");
            this.symbolColumn = cursor.getColumnIndex("ZSYMBOL");
            this.yelpColumn = cursor.getColumnIndex("ZA_HAS_YELP");
        }
    }

    public PoiCursorAdapter(PoiSearchFragment poiSearchFragment) {
        super(poiSearchFragment.getActivity().getApplicationContext(), R.layout.more_search_poi_list_activity_row, null, 0);
        this.fragment = poiSearchFragment;
        // A null argument leaves every index at 0; real positions are set once a cursor arrives
        // through changeCursor or swapCursor.
        bindColumns(null);
        this.showMunicipality = PreferencesHelper.getInstance(poiSearchFragment.getSafeContext()).showMunicipality;
    }

    public final View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View inflate = this.fragment.getInflater().inflate(R.layout.more_search_poi_list_activity_row, null, false);
        inflate.setTag(new PoiRowHolder(inflate));
        return inflate;
    }

    public final void bindView(View view, Context context, Cursor cursor) {
        PoiRowHolder poiRowHolder = (PoiRowHolder) view.getTag();
        poiRowHolder.poiId = cursor.getInt(this.idColumn);
        poiRowHolder.distanceView.setVisibility(0);
        String string = cursor.getString(this.nameColumn);
        ViewGroup thumbContainer = poiRowHolder.thumbContainer;
        // A row counts as visited only when its visit flag is 1 and that visit belongs to the
        // fragment's current trip; a visit recorded under another trip keeps the marker hidden.
        boolean visited = cursor.getInt(this.visitedColumn) == 1 && this.fragment.tripModel.id == cursor.getInt(this.visitTripColumn);
        thumbContainer.setVisibility(0);
        poiRowHolder.tripId = cursor.getInt(this.tripIdColumn);
        poiRowHolder.photoView.text = cursor.getString(this.symbolColumn);
        PositionImageView positionImageView = poiRowHolder.photoView;
        String picture = cursor.getString(this.pictureColumn);
        // A positive trip id for this POI selects the remote loader, which builds the image
        // address from the picture's trip id and its encoded file name and stores into the current
        // pictures directory; zero or negative uses the default loader.
        int i2 = cursor.getInt(this.poiTripIdColumn);
        if (!this.fragment.isDetachedFromActivity()) {
            if (i2 > 0) {
                this.fragment.getImageLoader().displayWithOptions(picture, "http://cdn.travelguide.example/img/" + this.fragment.getDatabase().getPictureMtripId(picture) + "/original/" + Synchronisation.encodeUrl(picture), positionImageView, this.fragment.getSafeContext(), false, StoragePaths.getInstance(this.fragment.getSafeContext()).getCurrentPicturesDir(this.fragment.getSafeContext()), true);
            } else {
                this.fragment.getImageLoader().displayDefault(picture, positionImageView, this.fragment.getSafeContext(), false, false, false, true);
            }
        }
        // Visibility 4 is INVISIBLE, so the icon keeps its space and row text lines up whether or
        // not the marker shows.
        if (visited) {
            poiRowHolder.visitedIcon.setVisibility(0);
        } else {
            poiRowHolder.visitedIcon.setVisibility(4);
        }
        poiRowHolder.titleView.setText(string);
        poiRowHolder.ratingView.setVisibility(0);
        poiRowHolder.ratingView.setRating(cursor.getFloat(this.ratingColumn), true);
        // The favourite flag is read as a float and matches only when it equals exactly 1.0.
        if (cursor.getFloat(this.favoriteColumn) == 1.0f) {
            poiRowHolder.favoriteIcon.setVisibility(0);
        } else {
            poiRowHolder.favoriteIcon.setVisibility(4);
        }
        poiRowHolder.useInTripIcon.setVisibility(cursor.getInt(this.usedInTripColumn) == 1 ? 0 : 4);
        poiRowHolder.addressView.setText(cursor.getString(this.categoryColumn));
        ViewUtils.bindCityArea(poiRowHolder.cityAreaView, this.showMunicipality, cursor, this.municipalityColumn, this.cityAreaColumn);
        // The distance source is chosen in order. A precomputed distance column, when present
        // (index not -1), is converted by GeoUtils.convertDistance. Otherwise the distance is
        // computed from the fragment's location to the row's coordinates. With no location, the
        // label is left empty.
        if (this.fragment.location != null && this.distanceColumn != -1) {
            poiRowHolder.distanceView.setText(GeoUtils.formatDistance(context, GeoUtils.convertDistance(cursor.getDouble(this.distanceColumn)), this.fragment.unitsMetric));
        } else if (this.fragment.location != null) {
            double d = cursor.getDouble(this.longitudeColumn);
            // Both points are passed latitude first, then longitude, so the local names are read
            // in swapped order here.
            double d2 = cursor.getDouble(this.latitudeColumn);
            poiRowHolder.distanceView.setText(GeoUtils.formatDistance(context, GeoUtils.distanceBetween(this.fragment.location.getLatitude(), this.fragment.location.getLongitude(), d2, d), this.fragment.unitsMetric));
        } else {
            poiRowHolder.distanceView.setText("");
        }
        // A price level of 0 or less hides the price view; any positive level is drawn by
        // setPriceLevel and shown.
        int i3 = cursor.getInt(this.priceColumn);
        if (i3 > 0) {
            poiRowHolder.priceView.setPriceLevel(i3, false);
            poiRowHolder.priceView.setVisibility(0);
        } else {
            poiRowHolder.priceView.setVisibility(4);
        }
    }

    /**
     * While the fragment is detached, the call is ignored and the old cursor and indices remain.
     * Otherwise the indices are rebound before the superclass replaces the cursor, closing the old
     * one as CursorAdapter.changeCursor does.
     */
    public final void changeCursor(Cursor cursor) {
        if (!this.fragment.isDetachedFromActivity()) {
            bindColumns(cursor);
            super.changeCursor(cursor);
        }
    }

    /**
     * Unlike changeCursor, this always passes the cursor on and returns the previous cursor
     * without closing it; bindColumns itself still skips a detached fragment.
     */
    public final Cursor swapCursor(Cursor cursor) {
        bindColumns(cursor);
        return super.swapCursor(cursor);
    }
}
