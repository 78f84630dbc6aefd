/*
 * Caches one suggestion row's views together with the airline name and codes last bound to it.
 * Both bindView and the row's click listener read from it.
 */
package com.velbevik.view.fragment.flight;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.depaso.euskadiguide.R;

final class FlightViewHolder {

    public String airlineName;
    public String iataCode;
    public String icaoCode;
    final ImageView transportLogoView;
    public TextView airlineNameView;
    public TextView refIdView;

    public FlightViewHolder(View view) {
        airlineNameView = (TextView) view.findViewById(R.id.airLineNameTV);
        refIdView = (TextView) view.findViewById(R.id.refIdTV);
        transportLogoView = (ImageView) view.findViewById(R.id.hearderTransportLogoIV);
    }

}
