/*
 * Shows one suggested itinerary card with its title, duration, topic, description and photo, the
 * photo sized to a third of the screen height. The adapter fills the views and sets position and
 * slug on each bind. A tap selects that trip, reports a screen name built from the slug, and opens
 * the trip.
 */
package com.velbevik.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.util.AppPreferences;
import com.velbevik.view.component.ImageCallback;
import com.velbevik.view.component.ImageViewWithCallBack;

final class SuggestedItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    final GuideSuggestedItineraryActivity activity;

    public final TextView titleView;

    public final TextView durationView;

    public final TextView themeView;

    public final TextView descriptionView;

    public final ImageViewWithCallBack photoView;
    /**
     * The rank of the bound result, passed to setTrip on tap.
     */
    public int position;

    /**
     * Taken from the result's phone field and appended to the reported screen name.
     */
    public String slug;

    
    public SuggestedItemViewHolder(GuideSuggestedItineraryActivity activity, View itemView) {
        super(itemView);
        this.activity = activity;

        itemView.setOnClickListener(this);

        titleView = (TextView) itemView.findViewById(R.id.titleNameTV);

        durationView = (TextView) itemView.findViewById(R.id.durationTV);

        themeView = (TextView) itemView.findViewById(R.id.themeTV);

        descriptionView = (TextView) itemView.findViewById(R.id.descriptionTV);

        photoView = (ImageViewWithCallBack) itemView.findViewById(R.id.photoIV);

        final int screenHeight = AppPreferences.getInstance(itemView.getContext()).screenHeight / 3;
        photoView.getLayoutParams().height = screenHeight;
        photoView.setCallback(new ImageCallback() {

            @Override
            public final void notifyShown() {
            }

            @Override
            public final boolean isPending() {
                photoView.setImageBitmap(null);
                photoView.setVisibility(View.VISIBLE);
                photoView.setBackgroundResource(R.drawable.default_destination_bkg);
                return false;
            }
        });
        itemView.findViewById(R.id.photoLL).setMinimumHeight(screenHeight);
    }

    @Override
    public final void onClick(View v) {
        // Taps are ignored while a pull-to-refresh is running; a missing refresh view does not
        // block them.
        if (activity.swipeRefresh == null || !activity.swipeRefresh.isRefreshing()) {
        	// Unlike the user itinerary card, this card passes true to setTrip.
        	activity.getGuideDao().setTrip(position, true);

            activity.sendScreenName("Itinerary/Suggested/" + slug);

            ActivityNavigator.getInstance().openTripByMode((Context) activity, false);
        }
    }

}
