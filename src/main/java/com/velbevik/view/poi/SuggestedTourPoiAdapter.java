/*
 * Lists suggested-tour points, each with a title and a photo loaded from the item's map link. Row
 * views are recycled, and each gets a click listener that opens the suggested tour activity. The
 * row's holder lives in the view tag.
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

final class SuggestedTourPoiAdapter extends ArrayAdapter<PointOfInterest2> {
    final PoiDetailFragment owner;

    public SuggestedTourPoiAdapter(PoiDetailFragment detailFragment, List list, Context context) {
        // The resource ids are 0 because getView inflates its own row layout.
        super(context, 0, 0, list);
        owner = detailFragment;
    }

    @Override
    public final long getItemId(int position) {
        PointOfInterest2 item = getItem(position);
        long id;
        if (item != null)
            id = (long)item.poiId;
        else
            id = (long)-1;
        return id;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        SuggestedTourViewHolder viewHolder;
        if (view == null) {
            view = ((LayoutInflater)parent.getContext().getApplicationContext().getSystemService("layout_inflater")).inflate(R.layout.guide_html_poi_suggested_tour_row, parent, false);
            viewHolder = new SuggestedTourViewHolder(view);
            view.setOnClickListener(new SuggestedTourClickListener(this, viewHolder));
            view.setTag(viewHolder);
        } else {
            viewHolder = (SuggestedTourViewHolder)view.getTag();
        }
        PointOfInterest2 item = getItem(position);
        // The holder fields are rebound on every call, so the shared listener reads the current
        // position.
        viewHolder.itemId = item.poiId;
        viewHolder.position = position;
        viewHolder.titleView.setText(item.name);
        String mapLink = item.mapLink;
        // The photo is loaded through the fragment's image loader with the map link as source; the
        // boolean flags are passed as given.
        owner.getImageLoader().displayDefault(mapLink, viewHolder.photoView, owner.getAppContext(), false, false, false, true);
        return view;
    }
}
