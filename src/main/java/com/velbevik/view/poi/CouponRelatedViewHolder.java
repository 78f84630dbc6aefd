/*
 * Caches a related-point row's title view, plus the point id and list position last bound to it,
 * which the click listener reads.
 */
package com.velbevik.view.poi;

import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;

public final class CouponRelatedViewHolder {
    public int itemId;
    public int position;
    public final TextView titleView;

    public CouponRelatedViewHolder(View view) {
        titleView = (TextView)view.findViewById(R.id.titlePoiTv);
    }
}
