/*
 * Caches a suggested-tour row's title and photo views, plus the point id and position last bound
 * to it, which the adapter fills and the click listener reads.
 */
package com.velbevik.view.poi;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.depaso.euskadiguide.R;

final class SuggestedTourViewHolder {
    public int itemId;
    public int position;
    public ImageView photoView;
    public final TextView titleView;

    public SuggestedTourViewHolder(View view) {
        titleView = (TextView)view.findViewById(R.id.titlePoiTv);
        photoView = (ImageView)view.findViewById(R.id.photoSuggestedTourIV);
    }
}
