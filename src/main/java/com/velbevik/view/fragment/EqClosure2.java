/*
 * Location callback that passes each found location, with the dialog's departure location and
 * airport, to FlightDetailDialog.access$3000; searching and error events are ignored.
 */
package com.velbevik.view.fragment;

import android.location.Location;

import com.velbevik.location.LocationCallback;

final class EqClosure2
	extends LocationCallback
{

    @Override
    public void onLocation(Location loc)
    {
        FlightDetailDialog.access$3000(dialog, loc, dialog.departureLocation, dialog.departureAirport);
    }

    @Override
    public void onSearching()
    {
    }

    @Override
    public void onError()
    {
    }

    final FlightDetailDialog dialog;

    EqClosure2(FlightDetailDialog flightdetaildialog)
    {
        super();
        dialog = flightdetaildialog;
    }
}
