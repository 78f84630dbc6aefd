/*
 * Touch listener that returns true for every touch, so the event is consumed and never reaches the
 * views beneath it.
 */
package com.velbevik.view.fragment;

import android.view.MotionEvent;
import android.view.View;

final class EpClosure
	implements android.view.View.OnTouchListener
{

	final TransportAccoDialog dialog;

	EpClosure(TransportAccoDialog transportaccodialog)
	{
		super();
		dialog = transportaccodialog;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent motionevent)
	{
		return true;
	}
}
