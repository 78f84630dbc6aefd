/*
 * Adapts a picture cursor to rows of trip_activity_fragment_picture_travel_row. newView inflates a
 * row and attaches a UserViewHolder as its tag, plus a TravelPictureClickListener. bindView fills
 * that holder from fixed column indexes and loads the row's image through the travel fragment's
 * image loader.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.ResourceCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;
import com.velbevik.view.component.PositionImageView;

final class TravelPictureCursorAdapter extends ResourceCursorAdapter
{
    final TripActivityFragmentTravel travel;
    /**
     * Column indexes are fixed. The cursor must hold an integer at 0, the image path at 1, the
     * album value at 2 and a string at 3.
     */
    private int pathColumn = 1;
    private int albumColumn = 2;
    private int extraColumn = 3;

    TravelPictureCursorAdapter(TripActivityFragmentTravel tripactivityfragmenttravel, Cursor cursor)
    {
        super(tripactivityfragmenttravel.getAppContext(), R.layout.trip_activity_fragment_picture_travel_row, cursor, 0);
        travel = tripactivityfragmenttravel;
    }

    TravelPictureCursorAdapter(TripActivityFragmentTravel tripactivityfragmenttravel, Cursor cursor, byte byte0)
    {
        this(tripactivityfragmenttravel, cursor);
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor)
    {
        UserViewHolder holder = (UserViewHolder)view.getTag();
        holder.startPosition = cursor.getInt(0);
        holder.count = cursor.getInt(albumColumn);
        // The holder keeps this row's cursor position so the click listener can open the album at
        // it.
        holder.endPosition = cursor.getPosition();
        TripActivityFragmentTravel tripactivityfragmenttravel = travel;
        PositionImageView imageview = holder.userPic;
        String path = cursor.getString(pathColumn);
        cursor.getString(extraColumn);
        // No image request is made while the travel fragment is detached.
        if (!tripactivityfragmenttravel.isNotAttached())
        {
            tripactivityfragmenttravel.getImageLoader().displayDefault(path, imageview, tripactivityfragmenttravel.getAppContext(), false, false, false, true);
        }
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup viewgroup)
    {
        View view = ((LayoutInflater)context.getSystemService("layout_inflater")).inflate(R.layout.trip_activity_fragment_picture_travel_row, viewgroup, false);
        // The holder is created once per inflated view and is reused through the view tag when
        // bindView rebinds a recycled row.
        UserViewHolder holder = new UserViewHolder(travel, view);
        view.setTag(holder);
        view.setOnClickListener(new TravelPictureClickListener(this, holder));
        return view;
    }
}
