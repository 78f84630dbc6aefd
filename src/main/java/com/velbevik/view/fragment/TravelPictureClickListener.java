/*
 * Opens the full-screen album for a tapped picture row, using values that
 * TravelPictureCursorAdapter.bindView stored in the row's UserViewHolder.
 */
package com.velbevik.view.fragment;

import android.view.View;

import com.velbevik.ActivityNavigator;
import com.velbevik.view.trip.GuideTripActivityAlbumActivity;

final class TravelPictureClickListener
    implements android.view.View.OnClickListener
{
    final TravelPictureCursorAdapter adapter;
    final UserViewHolder holder;

    TravelPictureClickListener(TravelPictureCursorAdapter travelpicturecursoradapter, UserViewHolder userviewholder)
    {
        adapter = travelpicturecursoradapter;
        holder = userviewholder;
    }

    @Override
    public final void onClick(View view)
    {
        // holder.endPosition is the row's cursor position, and holder.count is that row's album
        // column value.
        ActivityNavigator.getInstance().openAlbumFullScreen(adapter.travel.getActivity(), holder.endPosition, null, holder.count, GuideTripActivityAlbumActivity.class);
    }
}
