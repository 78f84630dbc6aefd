/*
 * Touch listener that returns true for every touch, so the flight dialog's view consumes all
 * touches.
 */
package com.velbevik.view.fragment;

import android.view.MotionEvent;
import android.view.View;

final class EqClosure3
	implements android.view.View.OnTouchListener
{

	final FlightDetailDialog dialog;

	EqClosure3(FlightDetailDialog flightdetaildialog)
	{
		super();
		dialog = flightdetaildialog;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent motionevent)
	{
		return true;
	}
}
