/*
 * Click listener that asks the flight detail dialog to request the device location.
 */
package com.velbevik.view.fragment;

import android.view.View;

final class EqClosure7
	implements android.view.View.OnClickListener
{

	final FlightDetailDialog dialog;

	EqClosure7(FlightDetailDialog flightdetaildialog)
	{
		super();
		dialog = flightdetaildialog;
	}

	@Override
	public final void onClick(View view)
	{
		dialog.requestLocation();
	}
}
