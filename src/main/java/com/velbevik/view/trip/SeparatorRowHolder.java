/*
 * Caches the title and empty-state views of a separator row in the trip day list, keeping a
 * reference to the adapter that built it.
 */
package com.velbevik.view.trip;

import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;

/**
 * Holds info to be represented by the views
 */
final class SeparatorRowHolder {

    final TripSwitchCursorAdapter adapter;

    // Views
    public TextView titleView;
    public View emptyView;

    public SeparatorRowHolder(TripSwitchCursorAdapter adapter, View v){
        this.adapter = adapter;
        titleView = (TextView)v.findViewById(R.id.separatorLL);
        emptyView = v.findViewById(R.id.emptyView);
    }
}
