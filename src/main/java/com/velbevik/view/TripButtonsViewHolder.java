/*
 * Holds the trip header buttons of the voyage list, each dispatched by view id in onClick. Their
 * visibility depends on the activity's logoPending and cacheExists flags and on the adapter's
 * hasDescriptionHeader.
 */
package com.velbevik.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;

final class TripButtonsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    private final TextView aboutTripButton;
    final VoyageCursorAdapter adapter;
    private final TextView documentsButton;

    public TripButtonsViewHolder(final VoyageCursorAdapter voyageAdapter, View vItemView)
    {
        super(vItemView);
        adapter = voyageAdapter;
        TextView textView = (TextView)vItemView.findViewById(R.id.logoMtripLL);
        // The logo is gone (8 is View.GONE) unless logoPending is set, and only then does it get
        // the click listener.
        if (!voyageAdapter.activity.logoPending){
            textView.setVisibility(8);
        } else {
            textView.setOnClickListener(this);
        }
        aboutTripButton = ((TextView)vItemView.findViewById(R.id.aboutYourTripBtn));
        aboutTripButton.setOnClickListener(this);
        documentsButton = ((TextView)vItemView.findViewById(R.id.tripDocumentsTV));
        // The documents button gets a listener only when cacheExists holds at construction.
        if (voyageAdapter.activity.cacheExists){
            documentsButton.setVisibility(0);
            documentsButton.setOnClickListener(this);
        } else {
            documentsButton.setVisibility(8);
        }
    }

    /**
     * Recomputes visibility after construction: the about button is shown only with a description
     * header, and the logo is left as it was set.
     */
    public final void updateVisibility()
    {
        aboutTripButton.setVisibility(adapter.hasDescriptionHeader ? 0 : 8);
        documentsButton.setVisibility(!adapter.activity.cacheExists ? 8 : 0);
    }

    @Override
    public final void onClick(View vClicked)
    {
        if (vClicked.getId() == R.id.tripDocumentsTV)
        {
            GuideVoyageActivity.access$7800(adapter.activity);
        }
        else if (vClicked.getId() == R.id.logoMtripLL)
        {
            ActivityNavigator.getInstance().openYourAgency(adapter.activity);
        }
        else if (vClicked.getId() == R.id.aboutYourTripBtn)
        {
            // The about page receives the city filter built by the main DAO and the localized
            // title.
            ActivityNavigator.getInstance().openAboutVoyage((Context) adapter.activity, adapter.activity.getMainDao().buildCityFilter(), adapter.activity.getString(R.string.About_your_trip));
        }
    }
}
