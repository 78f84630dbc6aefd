/*
 * Holds the child views of one POI search row, found by id once when the row is created, along
 * with the POI and trip ids of the row it currently shows. PoiCursorAdapter keeps one in each
 * row's tag and overwrites its ids and view contents on every bind, so the holder always reflects
 * the last row bound into that view.
 */
package com.velbevik.view.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.view.component.PositionImageView;
import com.velbevik.view.component.PriceIconTextView;
import com.velbevik.view.component.RatingTextView;

final class PoiRowHolder {
    public TextView cityAreaView;
    public final TextView distanceView;
    public View favoriteIcon;
    /**
     * Set from the _id column on each bind.
     */
    public int poiId;
    public final ViewGroup thumbContainer;
    public final TextView titleView;
    /**
     * Taken from the query's trip column and rewritten on each bind.
     */
    public int tripId;
    public RatingTextView ratingView;
    public PriceIconTextView priceView;
    public View useInTripIcon;
    public final TextView chevronView;
    public final TextView visitedIcon;
    public final TextView addressView;
    public final PositionImageView photoView;

    /**
     * Each view is looked up under the given row root, and the casts require the row layout to use
     * the matching view types for these ids.
     */
    public PoiRowHolder(View view) {
        this.cityAreaView = (TextView) view.findViewById(R.id.cityAreaTV);
        this.distanceView = (TextView) view.findViewById(R.id.poiDistanceTV);
        this.titleView = (TextView) view.findViewById(R.id.poiTitleTV);
        this.ratingView = (RatingTextView) view.findViewById(R.id.poiRatingBarRB);
        this.addressView = (TextView) view.findViewById(R.id.poiAdressTV);
        this.priceView = (PriceIconTextView) view.findViewById(R.id.priceRangeIV);
        this.thumbContainer = (ViewGroup) view.findViewById(R.id.poiThumbRL);
        this.favoriteIcon = view.findViewById(R.id.favoriteIV);
        this.useInTripIcon = view.findViewById(R.id.useInTripIV);
        this.photoView = (PositionImageView) view.findViewById(R.id.photoIV);
        this.visitedIcon = (TextView) view.findViewById(R.id.checkVisiteIV);
        this.chevronView = (TextView) view.findViewById(R.id.chevronTV);
    }
}
