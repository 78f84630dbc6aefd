/*
 * Lists related points of interest by name for the detail fragment, recycling row views. Each row
 * gets a click listener that opens the related browser. A row's holder lives in the view tag and
 * is refreshed with the item id and position on every bind.
 */
package com.velbevik.view.poi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.depaso.euskadiguide.R;
import com.velbevik.model.PointOfInterest2;

import java.util.List;

final class CouponRelatedPoiAdapter extends ArrayAdapter<PointOfInterest2> {
    final PoiDetailFragment owner;

    public CouponRelatedPoiAdapter(PoiDetailFragment detailFragment, List list, Context context) {
        // The resource ids are 0 because getView inflates its own layout and never uses
        // ArrayAdapter's default row.
        super(context, 0, 0, list);
        owner = detailFragment;
    }

    @Override
    public final long getItemId(int position) {
        // The row id is the point's poiId.
        return (long)((PointOfInterest2)getItem(position)).poiId;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        CouponRelatedViewHolder viewHolder;
        if (view == null) {
            // The holder and listener are created only when a row is inflated; recycled rows reuse
            // both, and only the holder's fields change.
            view = ((LayoutInflater)parent.getContext().getApplicationContext().getSystemService("layout_inflater")).inflate(R.layout.guide_html_poi_coupon_related_poi, parent, false);
            viewHolder = new CouponRelatedViewHolder(view);
            view.setOnClickListener(new CouponRelatedClickListener(this, viewHolder));
            view.setTag(viewHolder);
        } else {
            viewHolder = (CouponRelatedViewHolder)view.getTag();
        }
        PointOfInterest2 item = getItem(position);
        viewHolder.itemId = item.poiId;
        viewHolder.position = position;
        viewHolder.titleView.setText(item.name);
        return view;
    }
}
