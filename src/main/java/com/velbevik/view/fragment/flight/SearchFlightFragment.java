/*
 * Builds the search form in code and keeps the host's submit button enabled only while the
 * airline, the flight number and a departure day are all set. The search runs through the
 * AsyncLoader from getSuggestionCallback: canStart checks the fields and the network, onPrepare
 * locks the fields, load runs searchFlights in the background, and isSuccessful unlocks the fields
 * and shows either the list or the not-found dialog. The day comes back from the day dialog
 * through onDateSelected, and setFlight fills the form from a known flight.
 */
package com.velbevik.view.fragment.flight;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Utils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.component.police.AsyncLoader;
import com.velbevik.view.component.police.EditTextMtrip;
import com.velbevik.view.fragment.BaseFragment;
import com.velbevik.view.fragment.DateSelectionListener;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The search page of "add a flight": the airline code, the flight number and the departure day are
 * looked up on the flight schedules server; the flights found are listed ({@link FlightListFragment})
 * for the user to pick one, else the user is offered to add the flight by hand.
 * <p>
 * The server's base address is the preference {@link #SCHEDULES_URL_KEY}; the request is
 * {@code <base><airline>/<number>/departing/<year>/<month>/<day>} and the answer a JSON object whose
 * "scheduledFlights" array lists the flights.
 */
public class SearchFlightFragment extends BaseFragment implements FlightForm, DateSelectionListener,
		FlightSelectionListener {

	/** Preference holding the base address of the flight schedules server */
	public static final String SCHEDULES_URL_KEY = "KY_FLIGHT_SCHEDULES_URL";
	/**
	 * Used when the preference is not set; the request path is appended to it directly, so the
	 * base ends with a slash.
	 */
	private static final String DEFAULT_SCHEDULES_URL = "https://schedules.flights.example/flex/schedules/rest/v1/json/flight/";

	/**
	 * These views are set in onCreateView and nulled in onDestroyView; the getters then return an
	 * empty string.
	 */
	EditTextMtrip airlineView;
	EditTextMtrip flightNumberView;
	TextView dateView;
	/** Departure day picked, -1 until then */
	long departureMillis = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout form = new LinearLayout(getActivity());
		form.setOrientation(LinearLayout.VERTICAL);
		airlineView = new EditTextMtrip(getActivity());
		airlineView.setHint(R.string.Airline_code);
		// The keyboard offers capitals, but typed text can still be lowercase, so the code is
		// uppercased again where it is used.
		airlineView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		flightNumberView = new EditTextMtrip(getActivity());
		flightNumberView.setHint(R.string.Flight_number);
		// Digits only, so the flight number needs no letters.
		flightNumberView.setInputType(InputType.TYPE_CLASS_NUMBER);
		dateView = new TextView(getActivity());
		dateView.setText(R.string.Please_select_your_trip_start_date_and_end_date);
		dateView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The day dialog opens on the chosen day, or today if none was picked; its result
				// comes back through onDateSelected.
				ActivityNavigator.showDayDialog(getChildFragmentManager(), true,
						departureMillis > 0 ? departureMillis : System.currentTimeMillis(), true);
			}
		});
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit of either field re-evaluates whether the search can be submitted.
				updateSubmitState();
			}
		};
		airlineView.addTextWatcher(watcher);
		flightNumberView.addTextWatcher(watcher);
		form.addView(airlineView);
		form.addView(flightNumberView);
		form.addView(dateView);
		return form;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The views are dropped with the view hierarchy; the getters, onDateSelected and setFlight
		// all check for null.
		airlineView = null;
		flightNumberView = null;
		dateView = null;
	}

	@Override
	public final void onDateSelected(long date, boolean firstDay) {
		departureMillis = date;
		if (dateView != null) {
			// The date is shown in the device locale's medium format.
			dateView.setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(date));
		}
		updateSubmitState();
	}

	@Override
	public final void updateSubmitState() {
		// The getters trim, so whitespace-only fields count as empty, and the initial
		// departureMillis of -1 keeps the button disabled until a day is chosen.
		boolean enabled = !AppUtils.isBlank(getAirline()) && !AppUtils.isBlank(getFlightNumber()) && departureMillis > 0;
		// The parent fragment is asked first, then the activity; with neither, nothing is enabled
		// or disabled.
		if (getParentFragment() instanceof FlightHostListener) {
			((FlightHostListener) getParentFragment()).setSubmitEnabled(enabled);
		} else if (getActivity() instanceof FlightHostListener) {
			((FlightHostListener) getActivity()).setSubmitEnabled(enabled);
		}
	}

	@Override
	public final String getAirline() {
		return airlineView != null ? airlineView.getText().toString().trim() : "";
	}

	@Override
	public final String getFlightNumber() {
		return flightNumberView != null ? flightNumberView.getText().toString().trim() : "";
	}

	/**
	 * @return the airline code typed, when it has the form of an IATA code (2 characters)
	 */
	@Override
	public final String getIataCode() {
		String code = getAirline();
		// The length is checked after trimming: "af" gives "AF", while "AFR" gives null here and
		// is returned by getIcaoCode instead. Locale.US keeps the uppercasing free of
		// locale-specific letter rules.
		return code.length() == 2 ? code.toUpperCase(Locale.US) : null;
	}

	/**
	 * @return the airline code typed, when it has the form of an ICAO code (3 letters)
	 */
	@Override
	public final String getIcaoCode() {
		String code = getAirline();
		return code.length() == 3 ? code.toUpperCase(Locale.US) : null;
	}

	@Override
	public final long getDepartureMillis() {
		return departureMillis;
	}

	@Override
	public final void setFlight(String airlineName, String iata, String icao, String flightNumber, long departure) {
		if (airlineView != null) {
			// The field is filled with the IATA code if there is one, else the ICAO code, else the
			// airline name.
			airlineView.setText(!AppUtils.isBlank(iata) ? iata : !AppUtils.isBlank(icao) ? icao : airlineName);
		}
		if (flightNumberView != null) {
			flightNumberView.setText(flightNumber);
		}
		// A departure of zero or less keeps the day already chosen.
		if (departure > 0) {
			onDateSelected(departure, true);
		}
	}

	@Override
	public final AsyncLoader getSuggestionCallback() {
		return new AsyncLoader<String>() {
			@Override
			public boolean canStart() {
				if (isDetachedOrFinishing()) {
					return false;
				}
				// Any missing value shows the error on the airline field only, whichever field is
				// empty.
				if (AppUtils.isBlank(getAirline()) || AppUtils.isBlank(getFlightNumber()) || departureMillis <= 0) {
					if (airlineView != null) {
						airlineView.showError(getString(R.string.Please_fill_every_fields));
					}
					return false;
				}
				// Here the host activity must be an AbstractMtripActivity; the search starts only
				// if the network is available.
				return ((AbstractMtripActivity) getActivity()).checkNetworkAvailable(R.string.You_are_not_connected_to_the_Internet);
			}

			@Override
			public void onPrepare() {
				// The fields stay locked while the request runs, so the values used by
				// searchFlights cannot change midway; isSuccessful unlocks them.
				airlineView.setEnabled(false);
				flightNumberView.setEnabled(false);
			}

			@Override
			public String load() {
				return searchFlights();
			}

			@Override
			public boolean isSuccessful(String json) {
				if (isDetachedOrFinishing()) {
					return false;
				}
				airlineView.setEnabled(true);
				flightNumberView.setEnabled(true);
				if (hasFlights(json)) {
					// The raw JSON is handed to the list, which reads the flights from it.
					FlightListFragment.newInstance(json).show(getChildFragmentManager(), FlightListFragment.class.toString());
					return true;
				}
				// A failed request (null answer) and an answer with no flights both end up here.
				FlightNotFoundDialogFragment.newInstance(getString(R.string.Flight_not_found),
						getString(R.string.No_flight_matches_your_search)).show(getChildFragmentManager(),
						FlightNotFoundDialogFragment.class.toString());
				return false;
			}
		};
	}

	/**
	 * Asks the schedules server for the flight; runs in the background
	 * 
	 * @return the server's answer, null on failure
	 */
	final String searchFlights() {
		HttpURLConnection connection = null;
		try {
			Calendar day = Calendar.getInstance();
			// Calendar uses the device time zone, so the year, month and day below are the local
			// day of the chosen time.
			day.setTimeInMillis(departureMillis);
			String base = AppPreferences.getInstance(getAppContext()).getStringPrefOr(SCHEDULES_URL_KEY, DEFAULT_SCHEDULES_URL);
			// Calendar.MONTH counts from 0, hence the +1, and no zero padding is added: airline
			// "af", number "1234", leaving on the 5th of March gives base +
			// "AF/1234/departing/<year>/3/5".
			String address = base + URLEncoder.encode(getAirline().toUpperCase(Locale.US), "UTF-8") + "/" + URLEncoder.encode(getFlightNumber(), "UTF-8")
					+ "/departing/" + day.get(Calendar.YEAR) + "/" + (day.get(Calendar.MONTH) + 1) + "/"
					+ day.get(Calendar.DAY_OF_MONTH);
			connection = (HttpURLConnection) new URL(address).openConnection();
			// A connect or read that takes longer than 15 seconds throws, and the catch below
			// turns that into null.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			// Any status other than 200 gives null without reading the body.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream stream = connection.getInputStream();
			return Utils.readStreamToString(stream, "UTF-8", true);
		} catch (Exception e) {
			AppUtils.logException(e, false);
			return null;
		} finally {
			if (connection != null) {
				// The connection is released on every path, including early returns and
				// exceptions.
				connection.disconnect();
			}
		}
	}

	static boolean hasFlights(String json) {
		if (AppUtils.isBlank(json)) {
			return false;
		}
		try {
			// optJSONArray gives null when the key is missing or not an array; malformed JSON
			// throws and also counts as no flights.
			JSONArray flights = new JSONObject(json).optJSONArray("scheduledFlights");
			return flights != null && flights.length() > 0;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The flight picked in the list is saved: the host closes
	 */
	@Override
	public final void onFlightSelected(int flightNum) {
		// The flight is already saved by this point, so the host only has to close; the parent
		// fragment is preferred over the activity.
		if (getParentFragment() instanceof FlightHostListener) {
			((FlightHostListener) getParentFragment()).onFlightChosen();
		} else if (getActivity() instanceof FlightHostListener) {
			((FlightHostListener) getActivity()).onFlightChosen();
		}
	}
}
