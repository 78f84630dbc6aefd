/*
 * Adapts a POI cursor to rows of trip_activity_fragment_travel_row. newView creates a PoiRowHolder
 * and a TravelPoiClickListener for each row. bindView copies the id, position, share id and texts
 * into the holder. The share column index is read again whenever a cursor is set.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;
import com.velbevik.view.poi.PoiRowHolder;

final class TravelPoiCursorAdapter extends ResourceCursorAdapter
{
    /**
     * Index of ZA_ZIDSHARE, looked up by name. It is 0 before any non-null cursor is seen and
     * stays unchanged when a null cursor is set.
     */
    private int shareColumn;
    final TripActivityFragmentTravel travel;
    private int titleColumn = 2;
    private int subtitleColumn = 1;

    TravelPoiCursorAdapter(TripActivityFragmentTravel tripactivityfragmenttravel, Cursor cursor, Context context)
    {
        super(context, R.layout.trip_activity_fragment_travel_row, cursor, 0);
        travel = tripactivityfragmenttravel;
        readShareColumn(cursor);
    }

    TravelPoiCursorAdapter(TripActivityFragmentTravel tripactivityfragmenttravel, Cursor cursor, Context context, byte byte0)
    {
        this(tripactivityfragmenttravel, cursor, context);
    }

    private void readShareColumn(Cursor cursor)
    {
        if (cursor != null)
        {
            shareColumn = cursor.getColumnIndex("ZA_ZIDSHARE");
        }
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor)
    {
        PoiRowHolder holder = (PoiRowHolder)view.getTag();
        // Column 0 is read as the POI id; the title comes from column 2 and the subtitle from
        // column 1.
        holder.poiId = cursor.getInt(0);
        holder.position = cursor.getPosition();
        holder.extraId = cursor.getInt(shareColumn);
        holder.titleText.setText(cursor.getString(titleColumn));
        holder.subjectText.setText(cursor.getString(subtitleColumn));
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup viewgroup)
    {
        View view = ((LayoutInflater)context.getSystemService("layout_inflater")).inflate(R.layout.trip_activity_fragment_travel_row, viewgroup, false);
        PoiRowHolder holder = new PoiRowHolder(view);
        view.setTag(holder);
        view.setOnClickListener(new TravelPoiClickListener(this, holder));
        return view;
    }

    @Override
    public final Cursor swapCursor(Cursor cursor)
    {
        // The index is read before the superclass swap, so bindView calls on the new cursor use
        // that cursor's own share column index.
        readShareColumn(cursor);
        return super.swapCursor(cursor);
    }
}
