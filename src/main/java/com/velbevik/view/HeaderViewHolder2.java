/*
 * Wraps a header row whose root view is itself the TextView, so the inflated layout's root must be
 * a TextView or the cast fails.
 */
package com.velbevik.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

/**
 * Simple Header TextView holder
 *
 */
public final class HeaderViewHolder2 extends RecyclerView.ViewHolder {
	final GuideSuggestedItineraryActivity activity;
    public final TextView titleView;

    public HeaderViewHolder2(GuideSuggestedItineraryActivity activity, View itemView) {
        super(itemView);
        this.activity = activity;
        titleView = (TextView) itemView;
    }
}
