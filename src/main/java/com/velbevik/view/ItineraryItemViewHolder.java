/*
 * Shows the user's own itinerary card and opens that trip when tapped. The constructor reads the
 * current trip plan once to show its date range and sizes the photo to a third of the screen
 * height. The adapter later sets the title, photo and position on each bind. A tap selects the
 * trip by that position, then either opens it or asks the user for dates.
 */
package com.velbevik.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.model.ContentPeriod;
import com.velbevik.util.AppPreferences;
import com.velbevik.view.component.ImageCallback;
import com.velbevik.view.component.ImageViewWithCallBack;

final class ItineraryItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	final GuideSuggestedItineraryActivity activity;
    public final TextView titleView;
    public final TextView visitView;
    public final ImageViewWithCallBack photoView;
    /**
     * Set by the adapter from the result's rank; it stays 0 until the first bind.
     */
    public int position;

    public ItineraryItemViewHolder(GuideSuggestedItineraryActivity activity, View itemView) {
        super(itemView);
        this.activity = activity;

        itemView.setOnClickListener(this);

        titleView = (TextView) itemView.findViewById(R.id.titleNameTV);
        visitView = (TextView) itemView.findViewById(R.id.visitTV);

        final ContentPeriod period = activity.guideDao.getTripPlan();
        final long departureTime = period.getEndDay();
        final long arrivalTime = period.getStartDay();
        // The range text, formatted as "start - end", appears only when both ends are positive;
        // otherwise the layout's own text stays.
        if (departureTime > 0 && arrivalTime > 0) {
            visitView.setText(activity.dateFormat.format(arrivalTime) + " - " +
                    activity.dateFormat.format(departureTime));
        }

        photoView = (ImageViewWithCallBack) itemView.findViewById(R.id.photoIV);

        // For example, a stored screen height of 1920 gives 640 pixels for both the photo and its
        // container.
        final int screenHeight = AppPreferences.getInstance(itemView.getContext()).screenHeight / 3;
        photoView.getLayoutParams().height = screenHeight;
        photoView.setCallback(new ImageCallback() {

            @Override
            public final void notifyShown() {
            }

            @Override
            public final boolean isPending() {
                // When the image component asks, the card shows the default background with no
                // bitmap and reports false.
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
        activity.guideDao.setTrip(position, false);

        final ContentPeriod period = activity.getGuideDao().getTripPlan();
        // With a valid range, the trip opens in edit mode unless it has expired. Without one, the
        // day dialog asks for dates first.
        if (period.hasValidRange()) {
            final boolean expired = period.isExpired();
            ActivityNavigator.getInstance().setEditModeAndOpenTrip(
                    activity, !expired);
        } else {
            ActivityNavigator.getInstance().showDayDialog(activity.getSupportFragmentManager(),
                    false, -1, false);
        }
    }
}
