/*
 * Fetches one flight booking in the background, using the first string argument as the lookup key.
 * Back on the UI thread it fills the manual flight form from the result: airline, flight number,
 * dates and times, airports, gate, terminals and comments. It also stores the booking as the
 * fragment's presenter, so everything depends on the fragment's views still being attached.
 */
package com.velbevik.view.fragment.flight;

import android.os.AsyncTask;

import com.velbevik.model.PlaceBooking;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Utils;

import java.util.Calendar;

final class AClosure3 extends AsyncTask {
  AClosure3(final AddFlightManuallyFragment aThis) {
    super();
    this.fragment = aThis;
  }

  /**
   * Any exception from the flight service is logged and turned into null, so onPostExecute skips
   * the form update entirely.
   */
  private PlaceBooking loadFlight(final String... strings) {
    PlaceBooking bookingObject;
    try {
      bookingObject = this.fragment.getFlightService().getFlight(strings[0]);
    } catch (Exception e) {
      final Exception exception = e;
      bookingObject = null;
      AppUtils.logException(exception, false);
    }
    return bookingObject;
  }

  @Override
  protected Object doInBackground(final Object[] objectParams) {
    // The cast succeeds only when the task was executed with String arguments.
    return this.loadFlight((String[]) objectParams);
  }

  @Override
  protected void onPostExecute(final Object object) {
    final PlaceBooking booking = (PlaceBooking) object;
    super.onPostExecute(booking);
    // Nothing is written if the lookup failed or the fragment is detached or finishing.
    if (!this.fragment.isDetachedOrFinishing() && booking != null) {
      try {
        AddFlightManuallyFragment.access$3000(this.fragment, booking.airlineName, booking.airlineIata, booking.airlineIcao);
        this.fragment.flightNumberView.setText(booking.transportCode);
        this.fragment.presenter = booking;
        final Calendar calendarInstance = Calendar.getInstance();
        // A time of zero or less counts as unset and leaves that side's fields untouched. The same
        // Calendar is reused for arrival, because setTimeInMillis replaces its whole value.
        if (booking.departureTime > 0L) {
          calendarInstance.setTimeInMillis(Utils.convertTimezone(booking.departureTime, true));
          // These converted millis become tags on the date view and, if the booking has a time, on
          // the hour view. The date and time picker listeners read those tags as their starting
          // value.
          final long long1 = calendarInstance.getTime().getTime();
          this.fragment.dateDepView.setText(this.fragment.dateFormat.format(calendarInstance.getTime()));
          this.fragment.dateDepView.setTag(Long.valueOf(long1));
          // Without a departure time, only the date is filled. The hour and AM/PM views keep
          // whatever text they already had.
          if (booking.departureHasTime) {
            this.fragment.hourDepView.setTag(Long.valueOf(long1));
            this.fragment.hourDepView.setText(this.fragment.timeFormat.format(calendarInstance.getTime()));
            this.fragment.datePeriodDepView.setText(this.fragment.amPmFormat.format(calendarInstance.getTime()));
          }
        }
        if (booking.arrivalTime > 0L) {
          calendarInstance.setTimeInMillis(Utils.convertTimezone(booking.arrivalTime, true));
          this.fragment.dateArrView.setText(this.fragment.dateFormat.format(calendarInstance.getTime()));
          final long long2 = calendarInstance.getTime().getTime();
          this.fragment.dateArrView.setTag(Long.valueOf(long2));
          if (booking.arrivalHasTime) {
            this.fragment.hourArrView.setTag(Long.valueOf(long2));
            this.fragment.hourArrView.setText(this.fragment.timeFormat.format(calendarInstance.getTime()));
            this.fragment.datePeriodArrView.setText(this.fragment.amPmFormat.format(calendarInstance.getTime()));
          }
        }
        this.fragment.depAirportView.setText(booking.departureCity);
        this.fragment.arrAirportView.setText(booking.arrivalCity);
        this.fragment.commentsView.setText(booking.comments);
        this.fragment.gateDepAirportView.setText(booking.departureGate);
        this.fragment.departureTerminalView.setText(booking.departureTerminal);
        this.fragment.arrivalTerminalView.setText(booking.arrivalTerminal);
        AddFlightManuallyFragment.access$5400(this.fragment);
      } catch (Exception e) {
        AppUtils.logException(e, false);
      }
    }
    return;
  }

  final AddFlightManuallyFragment fragment;
}
