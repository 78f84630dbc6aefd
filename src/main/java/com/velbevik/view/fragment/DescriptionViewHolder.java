package com.velbevik.view.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;

/**
 * Holder to display a description
 *
 */
final class DescriptionViewHolder extends RecyclerView.ViewHolder
{
    /**
     * Description
     */
    public TextView descriptionText;

    /**
     * Tag TextView
     */
    public TextView tagText;

	final TravelActivityCursorAdapter adapter;
    /**
     * Constructor for the description view holder
     *
     * @param adapter Owning adapter
     * @param row Current row
     */
    public DescriptionViewHolder(TravelActivityCursorAdapter adapter, View row)
    {
        super(row);
        
        this.adapter = adapter;
        descriptionText = (TextView) row.findViewById(R.id.descriptionTV);
        tagText = (TextView) row.findViewById(R.id.tagTV);
    }
}
