/*
 * Binds a cursor of journal summaries to RecyclerView rows, giving every row a
 * TripJournalRowHolder with a single row layout. The column indexes are fixed positions, set
 * whenever swapCursor receives a non-null cursor.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;
import com.velbevik.view.component.list.CursorRecyclerAdapter;

final class TripJournalMainAdapter extends CursorRecyclerAdapter {
    final GuideTripJournalMainFragment fragment;
    int idColumn6;
    int titleColumn;
    int noteCountColumn;
    int pictureCountColumn;
    int startDateColumn;
    int endDateColumn;
    int photoPathColumn;
    int placeCountColumn;

    public TripJournalMainAdapter(GuideTripJournalMainFragment fragment) {
        super(null);
        this.fragment = fragment;

        bindColumns((Cursor) null);
        fragment.getSelectionHelper().clearCache();
    }

    private void bindColumns(Cursor c) {
        if(c != null) {
            // Columns are read by position, so the cursor must hold id, title, note count, picture
            // count, start date, end date, photo path and place count in that order.
            idColumn6 = 0;
            titleColumn = 1;
            noteCountColumn = 2;
            pictureCountColumn = 3;
            startDateColumn = 4;
            endDateColumn = 5;
            photoPathColumn = 6;
            placeCountColumn = 7;
        }
    }

    @Override
    public final void bindView(RecyclerView.ViewHolder holder, Cursor cursor, int position) {
        // A recycled holder keeps the visibility it last had, so every bind makes the row visible
        // again.
        holder.itemView.setVisibility(View.VISIBLE);
        ((TripJournalRowHolder) holder).bind(cursor);
    }

    @Override
    public final Cursor swapCursor(Cursor cursor) {
        bindColumns(cursor);
        return super.swapCursor(cursor);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same row layout, inflated through the fragment's context.
        LayoutInflater inflater = (LayoutInflater) fragment.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        return new TripJournalRowHolder(this, inflater.inflate(
                R.layout.guide_trip_journal_main_activity_row_2, parent, false));
    }
}
