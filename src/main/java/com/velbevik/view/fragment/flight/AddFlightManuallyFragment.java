/*
 * Runs the manual flight-entry form, where the user picks an airline, types a flight number and
 * sets departure and arrival dates and times. A cursor loader started in onActivityCreated feeds
 * the suggestion list through FlightListAdapter. A tapped row reaches setAirlineFields, which
 * writes the airline name, stores its IATA and ICAO codes as tags on the airline view and loads
 * its logo. Chosen dates and times are held as epoch millis in the date views' tags, which
 * getDepartureMillis reads back. Results go to whichever of the parent fragment or the activity
 * implements FlightHostListener, with the parent fragment checked first.
 */
package com.velbevik.view.fragment.flight;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.model.PlaceBooking;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppUtils;
import com.velbevik.util.ViewUtils;
import com.velbevik.view.fragment.DateSelectionListener;
import com.velbevik.view.TimeSetListener;
import com.velbevik.view.component.police.EditTextMtrip;
import com.velbevik.view.component.ImageViewWithCallBack;
import com.velbevik.view.component.police.AsyncLoader;
import com.velbevik.view.fragment.BaseFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * LoaderCallbacks is implemented without a type argument, so onLoadFinished receives an Object and
 * must cast it to Cursor itself.
 */
public class AddFlightManuallyFragment extends BaseFragment implements LoaderManager.LoaderCallbacks, TimeSetListener, FlightForm, DateSelectionListener {
    public PlaceBooking presenter;
    protected FlightListAdapter adapter;
    ImageViewWithCallBack airlineLogoView;
    private View flightNumberLayout;
    View airlineIconPlaceholder;
    View coordinatorLayout;
    TextView dateDepView;
    TextView dateArrView;
    TextView hourDepView;
    TextView hourArrView;
    TextView datePeriodDepView;
    TextView datePeriodArrView;
    TextView commentsView;
    EditTextMtrip gateDepAirportView;
    EditTextMtrip depAirportView;
    EditTextMtrip departureTerminalView;
    EditTextMtrip arrAirportView;
    EditTextMtrip arrivalTerminalView;
    EditTextMtrip airlineView;
    EditTextMtrip flightNumberView;
    /**
     * The three formatters are created in onCreate and set to null in onDestroy, so they exist
     * only between those two calls.
     */
    DateFormat dateFormat;
    SimpleDateFormat timeFormat;
    SimpleDateFormat amPmFormat;
    private ListView searchListView;
    /**
     * This watcher is kept in a field so setAirlineFields can detach it while it fills the airline
     * text, then attach it again.
     */
    private TextWatcher airlineWatcher = new AClosure(this);

    /**
     * FlightListAdapter row clicks call this to fill the airline name, codes and logo from the
     * tapped row.
     */
    static void access$3000(AddFlightManuallyFragment fragment, String airlineName, String iata, String icao) {
        fragment.setAirlineFields(airlineName, iata, icao);
    }

    static void access$3300(AddFlightManuallyFragment fragment) {
        ViewUtils.hideKeyboard(fragment.airlineView.getEditText());
    }

    /**
     * The adapter's row click calls this after filling the airline, so the keyboard opened for the
     * flight number field closes.
     */
    static void access$3500(AddFlightManuallyFragment fragment) {
        ViewUtils.hideKeyboard(fragment.flightNumberView.getEditText());
    }

    /**
     * Tells the host that the flight was cleared; if neither the parent fragment nor the activity
     * implements FlightHostListener, nothing happens.
     */
    static void access$4800(AddFlightManuallyFragment fragment) {
        if (fragment.getParentFragment() instanceof FlightHostListener) {
            ((FlightHostListener) fragment.getParentFragment()).onFlightCleared();
        } else if (fragment.getActivity() instanceof FlightHostListener) {
            ((FlightHostListener) fragment.getActivity()).onFlightCleared();
        }
    }

    /**
     * Same host lookup as access$4800, but it reports that a flight was chosen.
     */
    static void access$5400(AddFlightManuallyFragment fragment) {
        if (fragment.getParentFragment() instanceof FlightHostListener) {
            ((FlightHostListener) fragment.getParentFragment()).onFlightChosen();
        } else if (fragment.getActivity() instanceof FlightHostListener) {
            ((FlightHostListener) fragment.getActivity()).onFlightChosen();
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object d) {
        Cursor data = (Cursor) d;
        // Skips all list updates while the fragment is finishing, so views that are being torn
        // down are not touched.
        if (!isFinishing()) {
            // The suggestion list is shown only when the cursor has at least one row; a null or
            // empty result hides it.
            if (data != null && data.getCount() > 0) {
                searchListView.setVisibility(View.VISIBLE);
            } else {
                searchListView.setVisibility(View.GONE);
            }
            // The first result creates the adapter; later results swap in the new cursor and
            // scroll to the top. swapCursor does not close the old cursor, so closing it is left
            // to the loader.
            if (adapter == null) {
                adapter = new FlightListAdapter(this, data);
                searchListView.setAdapter(adapter);
            } else {
                adapter.swapCursor(data);
                searchListView.setSelection(0);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        // Gives a 12-hour time with no marker, e.g. 14:05 becomes "2:05"; amPmFormat supplies "PM"
        // for a separate view. Both use the default locale.
        timeFormat = new SimpleDateFormat("h':'mm");
        amPmFormat = new SimpleDateFormat("a");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        adapter = null;
        dateFormat = null;
        timeFormat = null;
        amPmFormat = null;
        dateDepView = null;
        dateArrView = null;
        hourDepView = null;
        hourArrView = null;
        datePeriodDepView = null;
        datePeriodArrView = null;
        commentsView = null;
        arrAirportView = null;
        depAirportView = null;
        gateDepAirportView = null;
        departureTerminalView = null;
        arrivalTerminalView = null;
        searchListView = null;
        presenter = null;
        airlineView = null;
        adapter = null;
        airlineWatcher = null;
        flightNumberLayout = null;
        flightNumberView = null;
        airlineLogoView = null;
        airlineIconPlaceholder = null;
        coordinatorLayout = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_a_flight_manually_fragment, container, false);
    }

    /**
     * Binds the form views and their listeners. The logo image stays hidden behind its placeholder
     * until a logo is loaded, and the suggestion list stays hidden until the loader returns rows.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        coordinatorLayout = view.findViewById(R.id.myCoordinatorLayout);
        airlineIconPlaceholder = view.findViewById(R.id.airlineIconITV);
        airlineIconPlaceholder.setVisibility(View.VISIBLE);
        airlineLogoView = (ImageViewWithCallBack) view.findViewById(R.id.airlineIconIV);
        airlineLogoView.setVisibility(View.GONE);
        airlineLogoView.setCallback(new AClosure5(this));
        airlineView = (EditTextMtrip) view.findViewById(R.id.airlineET);
        flightNumberView = (EditTextMtrip) view.findViewById(R.id.flightNumberET);
        depAirportView = (EditTextMtrip) view.findViewById(R.id.depAirportET);
        arrAirportView = (EditTextMtrip) view.findViewById(R.id.arrAirportET);
        commentsView = (EditText) view.findViewById(R.id.commentsET);
        gateDepAirportView = (EditTextMtrip) view.findViewById(R.id.gateDepAirportET);
        departureTerminalView = (EditTextMtrip) view.findViewById(R.id.departureTerminalNumberET);
        arrivalTerminalView = (EditTextMtrip) view.findViewById(R.id.arrivalTerminalNumberET);
        // The watcher is attached only after airlineView is found, and it is the same instance
        // that setAirlineFields removes and re-adds.
        airlineView.addTextWatcher(airlineWatcher);
        airlineView.setClearClickListener(new AClosure6(this));
        flightNumberView.setClearClickListener(new AClosure7(this));
        flightNumberLayout = view.findViewById(R.id.flightNumberLL);
        flightNumberView.addTextWatcher(new AClosure8(this));
        searchListView = (ListView) view.findViewById(R.id.searchLV);
        searchListView.setVisibility(View.GONE);
        dateDepView = (TextView) view.findViewById(R.id.dateDepET);
        hourDepView = (TextView) view.findViewById(R.id.hourDepTV);
        hourArrView = (TextView) view.findViewById(R.id.hourArrTV);
        datePeriodDepView = (TextView) view.findViewById(R.id.datePeriodDepTV);
        datePeriodArrView = (TextView) view.findViewById(R.id.datePeriodArrTV);
        view.findViewById(R.id.changeDepDate).setOnClickListener(new AClosure9(this));
        view.findViewById(R.id.changeArrDate).setOnClickListener(new AClosure10(this));
        view.findViewById(R.id.changeDepTime).setOnClickListener(new AClosure11(this));
        view.findViewById(R.id.changeArrTime).setOnClickListener(new AClosure12(this));

        dateArrView = (TextView) view.findViewById(R.id.dateArrET);
    }

    /**
     * Returns "" when the view is gone, while getFlightNumber returns null in that case, so
     * callers must handle both.
     */
    @Override
    public final String getAirline() {
        return airlineView != null ? airlineView.getText().toString() : "";
    }

    @Override
    public final String getFlightNumber() {
        return flightNumberView != null ? flightNumberView.getText().toString() : null;
    }

    /**
     * The code comes from the tag that setAirlineFields stores; the result is null until an
     * airline has been set that way.
     */
    @Override
    public final String getIataCode() {
        Object code = airlineView.getTag(R.id.IATA_KEY);
        return code != null ? code.toString() : null;
    }

    @Override
    public final String getIcaoCode() {
        Object code = airlineView.getTag(R.id.ICAO_KEY);
        return code != null ? code.toString() : null;
    }

    /**
     * Returns -1 when no departure date has been picked. Once onTimeChosen has run, the value also
     * includes the chosen hour and minute.
     */
    @Override
    public final long getDepartureMillis() {
        return dateDepView != null && dateDepView.getTag() != null ? (long) dateDepView.getTag() : -1;
    }

    /**
     * A new callback object is created on each call; none is cached.
     */
    @Override
    public final AsyncLoader getSuggestionCallback() {
        return new AClosure2(this);
    }

    /**
     * Asks the host for a preselected airline, checking the parent fragment before the activity.
     * Returns "" when neither is a FlightHostListener.
     */
    final String getHostAirline() {
        return  getParentFragment() instanceof FlightHostListener ?
                ((FlightHostListener) getParentFragment()).getSelectedAirline() : getActivity() instanceof FlightHostListener ?
                ((FlightHostListener) getActivity()).getSelectedAirline() : "";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clears the AM/PM views because no time has been chosen yet.
        datePeriodDepView.setText("");
        datePeriodArrView.setText("");
        // With no preselected airline, the suggestion loader (id 0, no args) starts and the submit
        // state is computed at once. Otherwise the host airline goes to AClosure3 and the loader
        // is not started here.
        if (AppUtils.isBlank(getHostAirline())) {
            getLoaderManager().initLoader(0, null, this);
            updateSubmitState();
        } else {
            new AClosure3(this).execute(getHostAirline());
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The args are passed through as given; initLoader in onActivityCreated supplies null.
        return new AClosure4(this, getActivity(), args);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the adapter so the list no longer holds the cursor being reset. Because adapter
        // becomes null, the next onLoadFinished builds a fresh one.
        if (searchListView != null && !isFinishing()) {
            searchListView.setAdapter(null);
            adapter = null;
        }
    }

    private void setAirlineFields(String airlineName, String iata, String icao) {
        // The watcher is detached around setText, so filling the field from code does not run it.
        airlineView.removeTextWatcher(airlineWatcher);
        airlineView.setText(airlineName);
        airlineView.setTag(R.id.IATA_KEY, iata);
        airlineView.setTag(R.id.ICAO_KEY, icao);
        airlineView.addTextWatcher(airlineWatcher);
        searchListView.setVisibility(View.GONE);
        // IATA is preferred over ICAO. For example, iata "AB" gives code "AB" and the small-logo
        // path; a blank iata with icao "ABC" gives "ABC" and the full-size path; if both are blank
        // the link is empty.
        String code = AppUtils.isBlank(iata) ? icao : iata;
        String link = AppUtils.isBlank(iata) ? (AppUtils.isBlank(icao) ? "" : "https://cdn.flightlogos.example/assets/images/manage/airline-logos/" + icao + ".png") : "https://cdn.flightlogos.example/assets/images/manage/airline-logos-small/" + iata + ".png";
        // The cached file name is built from the chosen code, so airlines that share a code share
        // one cached logo.
        getImageLoader().displayWithOptions("picture_flight_logo_img_" + code + ".png", link, airlineLogoView, getAppContext(), false, StoragePaths.getInstance(getAppContext()).getGraphicsDirRoot(), true);
    }

    /**
     * Stores the picked instant as text in the medium date format and as raw millis in the tag;
     * isStart selects departure, otherwise arrival. The whole tag is replaced, so an hour set
     * earlier is kept only if the given millis carry it.
     */
    @Override
    public final void onDateSelected(long milliseconds, boolean isStart) {
        if (!isFinishing() && dateDepView != null && dateArrView != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(milliseconds);

            Date date = cal.getTime();
            if (isStart) {
                dateDepView.setText(dateFormat.format(date));
                dateDepView.setTag(cal.getTimeInMillis());
            } else {
                dateArrView.setText(dateFormat.format(date));
                dateArrView.setTag(cal.getTimeInMillis());
            }
        }
    }

    @Override
    public final void onTimeChosen(int hourOfDay, int minuteOfDay, int type) {
        if (!isFinishing() && dateDepView != null && dateArrView != null) {
            // Starts from the current moment, replaced by the stored date if one exists, so a time
            // chosen before any date falls on today.
            Calendar c = Calendar.getInstance();
            // type 1 is the departure time, anything else the arrival time
            if (type == 1) {
                if (dateDepView.getTag() != null) {
                    c.setTimeInMillis((long) dateDepView.getTag());
                }
                // Only hour and minute change and seconds keep their value. For example, a
                // departure tag at midnight with 14:30 chosen becomes the same day at 14:30, shown
                // as "2:30" with "PM".
                c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                c.set(Calendar.MINUTE, minuteOfDay);
                Date date = c.getTime();
                hourDepView.setText(timeFormat.format(date));
                hourDepView.setTag(c.getTimeInMillis());
                // The date tag is also updated, so getDepartureMillis returns date and time
                // together.
                dateDepView.setTag(c.getTimeInMillis());
                datePeriodDepView.setText(amPmFormat.format(date));
            } else {
                if (dateArrView.getTag() != null) {
                    c.setTimeInMillis((long) dateArrView.getTag());
                }
                c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                c.set(Calendar.MINUTE, minuteOfDay);
                Date date = c.getTime();
                hourArrView.setText(timeFormat.format(date));
                hourArrView.setTag(c.getTimeInMillis());
                dateArrView.setTag(c.getTimeInMillis());
                datePeriodArrView.setText(amPmFormat.format(date));
            }
        }
    }

    @Override
    public final void updateSubmitState() {
        // Submit is enabled only when both the flight number and the airline text are non-blank;
        // whitespace alone counts as blank, as decided by AppUtils.isBlank.
        boolean enabled = !AppUtils.isBlank(flightNumberView.getText().toString()) && !AppUtils.isBlank(airlineView.getText().toString());
        if (getParentFragment() instanceof FlightHostListener) {
            ((FlightHostListener) getParentFragment()).setSubmitEnabled(enabled);
        } else if (getActivity() instanceof FlightHostListener) {
            ((FlightHostListener) getActivity()).setSubmitEnabled(enabled);
        }
    }

    /**
     * Prefills the whole form. The departure date is applied only when it is positive, so 0 or -1
     * leaves the current date untouched.
     */
    @Override
    public final void setFlight(String airlineName, String iata, String icao, String flightNumber, long departure) {
        setAirlineFields(airlineName, iata, icao);
        flightNumberView.setText(flightNumber);
        if (departure > 0) {
            onDateSelected(departure, true);
        }
    }
}
