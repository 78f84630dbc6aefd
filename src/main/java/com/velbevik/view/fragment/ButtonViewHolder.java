package com.velbevik.view.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.velbevik.ActivityNavigator;
import com.velbevik.util.AppUtils;

/**
 * Holder to display a button item in the route (user selection)
 */
final class ButtonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
	final TravelActivityCursorAdapter adapter;
    /**
     * Constructor for the button view holder
     *
     * @param adapter Owning adapter
     * @param row Current row
     */
    public ButtonViewHolder(TravelActivityCursorAdapter adapter, View row)
    {
        super(row);
        this.adapter = adapter;
        // prepare user input
        row.setOnClickListener(this);
    }

    /**
     * Tap on button, display the trip dialog
     * @param v Current button
     */
    @Override
    public final void onClick(View v)
    {
        try
        {
            adapter.travel.saveSelectedTab();
            ActivityNavigator.getInstance();
            ActivityNavigator.showTripFragmentDialog(adapter.travel.getChildFragmentManager());
        }
        catch (Exception e)
        {
            AppUtils.logException(e, false);
        }
    }
}
