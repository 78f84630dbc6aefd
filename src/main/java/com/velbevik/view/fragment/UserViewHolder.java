package com.velbevik.view.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppPreferences;
import com.velbevik.view.component.PositionImageView;

/**
 * Holder to display a user picture
 *
 */
final class UserViewHolder extends RecyclerView.ViewHolder
{
    /**
     * User picture
     */
    final PositionImageView userPic;
        /**
         * Linked fragment
         */
        final TripActivityFragmentTravel fragment;
        /**
     * Constructor for the user picture view holder
     * @param f Linked fragment
     * @param row Current row
     */
    public UserViewHolder(TripActivityFragmentTravel f, View row)
    {
        super(row);
        fragment = f;
        
        userPic = (PositionImageView) row.findViewById(R.id.userPic);

        // apply correct size
        AppPreferences prefs = AppPreferences.getInstance(row.getContext());
        ViewGroup.LayoutParams lay = userPic.getLayoutParams();
        lay.height = prefs.screenHeight / 3;
        lay.width = prefs.screenWidth - f.getResources().getDimensionPixelSize(R.dimen.dip_margin_left_nav) * 2;
    }    
    
    public int count;

    public int startPosition;

    public int endPosition;
}
