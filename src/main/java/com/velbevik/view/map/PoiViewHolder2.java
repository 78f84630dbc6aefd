/*
 * Pairs a point-of-interest record with the child views of one row, so the row can be filled and
 * kept without repeated lookups. The constructor resolves every view once from the inflated row.
 * The inherited fields keep the item data that the views show.
 */
package com.velbevik.view.map;

import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.view.component.PositionImageView;
import com.velbevik.view.component.RatingTextView;

final class PoiViewHolder2 extends PoiItem
{
    public TextView addressView;
    public PositionImageView pictureView;
    public TextView positionView;
    public RatingTextView ratingView;
    public TextView timeView;
    public TextView titleView;
    public View walkView;
    
    /**
     * Each cast fails at construction if the layout's view under that id is of another type.
     */
    public PoiViewHolder2(final View view) {
        super();
        this.timeView = (TextView)view.findViewById(R.id.poiTimeTV);
        this.titleView = (TextView)view.findViewById(R.id.poiTitleTV);
        this.ratingView = (RatingTextView)view.findViewById(R.id.poiRatingBarRB);
        this.addressView = (TextView)view.findViewById(R.id.poiAdressTV);
        this.pictureView = (PositionImageView)view.findViewById(R.id.pictureThumbPIV);
        this.positionView = (TextView)view.findViewById(R.id.positionTV);
        this.walkView = view.findViewById(R.id.walkIV);
    }
    
    @Override
    public final String toString() {
        // findViewById returns null when the layout lacks the id, so fall back to the position and
        // id text.
        if (this.titleView != null) {
            return this.titleView.getText().toString();
        }
        return super.toString();
    }
}
