package com.velbevik.view.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;

/**
 * Holder to display a separator item in the route
 */
final class SeparatorViewHolder2 extends RecyclerView.ViewHolder
{
    /**
     * Description for the separator
     */
    public TextView separatorText;
    final TravelActivityCursorAdapter adapter;

    /**
     *
     * @param adapter Owning adapter
     * @param row Current row
     */
    public SeparatorViewHolder2(TravelActivityCursorAdapter adapter, View row)
    {
        super(row);
        
        this.adapter = adapter;
        separatorText = (TextView) row.findViewById(R.id.separatorLL);
    }
}
