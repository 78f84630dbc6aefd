/*
 * Click handler for the booking date screen's next button: it checks the two dates picked in the
 * TowDateFragment and opens the booking page with them appended to the link.
 */
package com.velbevik.view;

import android.view.View;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.util.GuideUtils;
import com.velbevik.view.component.calendar.TowDateFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

final class GuideBookingDateActivity$1 implements View.OnClickListener {

	final GuideBookingDateActivity activity;
	final TowDateFragment fragment;
	final String link;

	GuideBookingDateActivity$1(GuideBookingDateActivity paramGuideBookingDateActivity, TowDateFragment paramTowDateFragment, String paramString) {
		activity = paramGuideBookingDateActivity;
		fragment = paramTowDateFragment;
		link = paramString;
	}

	@Override
	public final void onClick(View arg1) {
		SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		long arrivalMillis = fragment.getArrivalMillis();
		long departureMillis = fragment.getDepartureMillis();
		Calendar arrivalDate = Calendar.getInstance();
		arrivalDate.setTimeInMillis(arrivalMillis);
		// Fields 11, 12 and 13 are Calendar.HOUR_OF_DAY, MINUTE and SECOND. Pinning both dates to
		// 01:01:01 means the check below no longer depends on the hours, minutes or seconds
		// picked, so a same-day stay passes.
		arrivalDate.set(11, 1);
		arrivalDate.set(12, 1);
		arrivalDate.set(13, 1);
		Calendar departureDate = Calendar.getInstance();
		departureDate.setTimeInMillis(departureMillis);
		departureDate.set(11, 1);
		departureDate.set(12, 1);
		departureDate.set(13, 1);
		if (arrivalDate.after(departureDate)) {
			GuideUtils.showShortToast(activity, R.string.Your_departure_date_must_be_after_your_arrival_date);
		} else if (this.activity.checkNetworkAvailable(R.string.No_network_is_detected)) {
			// The query values format the raw picked millis as yyyy-MM-dd, giving "&checkin=" plus
			// the arrival day and "&checkout=" plus the departure day after the link.
			String url = String.valueOf(link) + "&checkin=" + localSimpleDateFormat.format(Long.valueOf(arrivalMillis)) + "&checkout="
					+ localSimpleDateFormat.format(Long.valueOf(departureMillis));
			ActivityNavigator.getInstance().openBookingWebView(-1, activity, "", url);
		}
	}

}
