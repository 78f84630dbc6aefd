/*
 * Checks a manually entered flight on AddFlightManuallyFragment, builds a PlaceBooking from its
 * views, saves it through the fragment's flight service, then either shows the saved flight in a
 * detail dialog or resets the host. canStart validates the inputs and the network, onPrepare
 * disables the airline and flight-number fields, load runs submitBooking, and isSuccessful handles
 * the ApiResponse and re-enables those fields. Every method reaches the views through the one
 * fragment reference.
 */
package com.velbevik.view.fragment.flight;

import android.support.design.widget.Snackbar;

import com.depaso.euskadiguide.R;
import com.velbevik.model.PlaceBooking;
import com.velbevik.request.ApiResponse;
import com.velbevik.util.AppUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.police.AsyncLoader;
import com.velbevik.view.fragment.FlightDetailDialog;

import java.util.Date;

/**
 * Async Loader 定義
 */
final class AClosure2 implements AsyncLoader<ApiResponse<PlaceBooking>> {
  /**
   * Keeps the fragment whose views every method reads and updates.
   */
  AClosure2(final AddFlightManuallyFragment fragment2) {
    this.fragment = fragment2;
  }

  @Override
  public boolean canStart() {
        boolean retval;
        // A detached or finishing fragment stops the load without showing any error.
        if (fragment.isDetachedOrFinishing()) retval = false;
        // 必須項目チェック 上
        else if (!fragment.airlineView.hasValidText()) {
            fragment.airlineView.showError(fragment.getString(R.string.Please_fill_every_fields));
            retval = false;
        }
        else if (!fragment.flightNumberView.hasValidText()) {
            fragment.flightNumberView.showError(fragment.getString(R.string.Please_fill_every_fields));
            retval = false;
        }
        else {
            // 必須項目チェック 下
            Object obj = fragment.dateDepView.getTag();
            Object obj2 = fragment.dateArrView.getTag();
            // The date views keep their values as Long tags; an unset tag becomes -1.
            long departureDateLong =  (obj != null) ? ((Long)obj).longValue() : -1L;
            long arrivalDateLong = (obj2 != null) ? ((Long)obj2).longValue() : -1L;
            // Any value below 2, including the -1 for an unset tag, counts as having no departure
            // date, so the load does not start.
            if (departureDateLong < 2L) {
                Snackbar.make(fragment.coordinatorLayout, fragment.getString(R.string.Please_select_your_trip_start_date_and_end_date), Snackbar.LENGTH_LONG).show();
                return false;
            }

            // The arrival date is optional and is compared only when its tag is above 2; for
            // example, departure 1000 and arrival 500 shows the snackbar and returns false.
            if (arrivalDateLong > 2L && new Date(departureDateLong).after(new Date(arrivalDateLong))) {
                final Snackbar snackbar = Snackbar.make(fragment.coordinatorLayout, fragment.getString(R.string.Your_departure_date_must_be_after_your_arrival_date), Snackbar.LENGTH_LONG);
                snackbar.setAction(fragment.getString(R.string.Cancel), new DismissSnackbarListener(this, snackbar));
                snackbar.show();
                return false;
            }

            if (fragment.hourArrView.getTag() != null) {
                long hourarrivalDateLong = (Long) fragment.hourArrView.getTag();
            }

            if (fragment.hourDepView.getTag() != null) {
              long hourDepartureDateLong = (Long)fragment.hourDepView.getTag();
            }
            // Once all fields pass, the network check alone decides whether loading starts.
            retval = ((AbstractMtripActivity)fragment.getActivity()).checkNetworkAvailable(R.string.You_are_not_connected_to_the_Internet);
        }
        return retval;
  }

  @Override
  public boolean isSuccessful(final ApiResponse<PlaceBooking> result) {
    boolean retval = false;
    if (!fragment.isDetachedOrFinishing()) {
      try {
        // Only status 200 is handled here; submitBooking gives -500 when the save or JSON step
        // throws, so that case only re-enables the fields.
        if (result.statusCode == 200) {
          // A body with non-empty JSON opens the detail dialog; otherwise the parent fragment is
          // reset if it is Resettable, and the activity is reset only when the parent is not.
          if (result.body != null && !AppUtils.isNullOrEmpty(result.body.json)) 
          FlightDetailDialog.newInstance(fragment.getActivity().getSupportFragmentManager(), result.body.json, true);
          else {
            if (fragment.getParentFragment() instanceof Resettable) ((Resettable) fragment.getParentFragment()).reset();
            else if (fragment.getActivity() instanceof Resettable) ((Resettable) fragment.getActivity()).reset();
          }
          AddFlightManuallyFragment.access$4800(fragment);
        }
      } catch (Exception e) {
        ((AbstractMtripActivity) fragment.getActivity()).sendErrorMessage(R.string.The_connection_to_the_authentication_server_failed);
        AppUtils.logException(e, false);
      } finally {
        // Runs even when handling throws, undoing the disabling done in onPrepare.
        if (fragment.airlineView != null) fragment.airlineView.setEnabled(true);
        if (fragment.flightNumberView != null) fragment.flightNumberView.setEnabled(true);
      }
    }
    return retval;
  }

  @Override
  public ApiResponse<PlaceBooking> load() {
    return submitBooking();
  }

  @Override
  public void onPrepare() {
    // Blocks editing of the two required fields while the booking is built from them.
    fragment.airlineView.setEnabled(false);
    fragment.flightNumberView.setEnabled(false);
    return;
  }

  private ApiResponse<PlaceBooking> submitBooking() {
    final ApiResponse<PlaceBooking> result = new ApiResponse<PlaceBooking>();
    try {
      final PlaceBooking placeBooking = new PlaceBooking();
      placeBooking.localId = fragment.getHostAirline();
      placeBooking.rank = this.fragment.getFlightService().getCurrentUser().rank;
      Object obj = fragment.dateDepView.getTag();
      // An unset date is stored as -1, the same fallback canStart uses.
      if (obj != null) placeBooking.departureTime = (Long) obj;
      else placeBooking.departureTime = -1L;

      Object obj2 = fragment.dateArrView.getTag();
      if (obj2 != null) placeBooking.arrivalTime = (Long)obj2;
      else placeBooking.arrivalTime = -1L;
      // A has-time flag is true only when the hour tag exists and is positive.
      placeBooking.arrivalHasTime = (fragment.hourArrView.getTag() != null) && ((Long)fragment.hourArrView.getTag() > 0L);
      placeBooking.departureHasTime = (fragment.hourDepView.getTag() != null) && ((Long)fragment.hourDepView.getTag() > 0L);
      placeBooking.transportType = "plane";
      // The same airport text fills both the city and airport fields on each side.
      placeBooking.departureCity = fragment.depAirportView.getText().toString();
      placeBooking.arrivalCity = fragment.arrAirportView.getText().toString();
      placeBooking.departureAirport = fragment.depAirportView.getText().toString();
      placeBooking.arrivalAirport = fragment.arrAirportView.getText().toString();
      placeBooking.comments = fragment.commentsView.getText().toString();

      placeBooking.transportCode = fragment.getFlightNumber();
      placeBooking.airlineName = fragment.getAirline();
      placeBooking.departureGate = fragment.gateDepAirportView.getText().toString();
      placeBooking.departureTerminal = fragment.departureTerminalView.getText().toString();
      placeBooking.arrivalTerminal = fragment.arrivalTerminalView.getText().toString();
      placeBooking.airlineIata = fragment.getIataCode();
      placeBooking.airlineIcao = fragment.getIcaoCode();

      // Status 200 is set only after the save returns; if it throws, the catch leaves status -500
      // with no body.
      fragment.getFlightService().saveFlight(placeBooking);
      result.statusCode = 200;
      result.body = placeBooking;
      // JSON is set on the object already in result.body; if toJson throws, the catch turns the
      // status from 200 to -500.
      placeBooking.json = placeBooking.toJson();

    } catch (Exception e) {
      result.statusCode = -500;
      AppUtils.logException(e, true);
    }
    return result;
  }

  final AddFlightManuallyFragment fragment;

}
