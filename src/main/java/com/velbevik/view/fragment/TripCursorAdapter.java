/*
 * Cursor-backed RecyclerView adapter for the trip list. It inflates TripViewHolder rows with the
 * fragment's inflater and passes each cursor row to the holder's bind method.
 */
package com.velbevik.view.fragment;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;
import com.velbevik.view.component.list.CursorRecyclerAdapter;

final class TripCursorAdapter extends CursorRecyclerAdapter {
    final TripListFragment fragment;
    private boolean hasData = false;
    private int loadCount = 0;
    /**
     * Fixed column positions 1 to 5 in the trips cursor. Column 0 is not read by the holder.
     */
    int titleColumnIndex = 1;
    int startDateColumnIndex = 2;
    int endDateColumnIndex = 3;
    int idColumnIndex = 4;
    int imageKeyColumnIndex = 5;

    TripCursorAdapter(TripListFragment fragment, Cursor cursor) {
        super(cursor);
        this.fragment = fragment;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new TripViewHolder(this, fragment.getInflater().inflate(R.layout.guide_load_trip_items_new, viewGroup, false));
    }

    @Override
    public final void bindView(RecyclerView.ViewHolder holder, Cursor cursor, int position) {
        ((TripViewHolder) holder).bind(cursor);
    }
}
