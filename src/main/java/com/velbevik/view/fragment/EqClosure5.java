/*
 * Click listener that uses the departure time to choose between the check-in page and a wait
 * notice.
 */
package com.velbevik.view.fragment;

import android.view.View;

import com.velbevik.ActivityNavigator;
import com.velbevik.dao.services.FlightCheckingIntentService;
import com.velbevik.view.AbstractMtripActivity;

/**
 * Opens the flight check-in, or a wait notice when more than 24 hours remain
 */
final class EqClosure5 implements View.OnClickListener {
    final long departureTime;
    final String message;

    final FlightDetailDialog dialog;

    EqClosure5(FlightDetailDialog flightdetaildialog, long time, String text) {
        super();
        dialog = flightdetaildialog;
        departureTime = time;
        message = text;
    }

    @Override
    public final void onClick(View view) {
    	
		// The remaining time is divided by 3600, so it is treated as seconds and truncated to
		// whole hours. For example, 90000 gives 25 hours and shows the wait notice, while 86400
		// gives exactly 24 and opens check-in.
		final long hours = FlightCheckingIntentService.getRemainingTime(departureTime) / 60 / 60;

		if (hours > 24) {
			// Show waiting message
			WaitOnlineCheckingFragment.show(dialog.getActivity().getSupportFragmentManager());
		} else {
			ActivityNavigator.getInstance().openBookingWebView(-1, (AbstractMtripActivity) dialog.getActivity(), "", message);
		}
    }
}
