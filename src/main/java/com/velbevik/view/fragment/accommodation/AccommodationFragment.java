/*
 * An Android support fragment for an accommodation search form: the user types a place, which
 * Google Places autocomplete suggests, and picks start and end dates. Views are bound in
 * onViewCreated, and onActivityCreated then builds the Places client and adapter on the already
 * bound place field, resets the night count and runs a LoadDatesTask. Chosen dates are kept as
 * epoch milliseconds in the date views' tags, which the getters and updateSearchEnabled read back.
 * Each change re-evaluates the form and pushes an enabled or disabled submit state to the host,
 * which is the parent fragment if it is a FlightHostListener, else the activity.
 */
package com.velbevik.view.fragment.accommodation;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.velbevik.model.PlaceBooking;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Utils;
import com.velbevik.view.component.EditTextAutoCompleteTVMtrip;
import com.velbevik.view.fragment.BaseFragment;
import com.velbevik.view.fragment.DateSelectionListener;
import com.velbevik.view.fragment.flight.FlightHostListener;

import java.text.DateFormat;
import java.util.Date;

/**
 * Search for a accommodation
 */
public final class AccommodationFragment extends BaseFragment implements AdapterView.OnItemClickListener, GoogleApiClient.OnConnectionFailedListener, AccommodationForm, DateSelectionListener {

  private DateFormat dateFormat;
  private TextView nightNumberView;
  TextView startDateView;
  TextView endDateView;
  EditTextAutoCompleteTVMtrip departureCityView;
  View coordinatorLayout;
  protected GoogleApiClient apiClient;
  PlaceAutocompleteAdapter placesAdapter;
  public PlaceBooking accommodation;

  ResultCallback<PlaceBuffer> placeResultCallback = new PlaceResultCallback(this);
  
  private AdapterView.OnItemClickListener itemClickListener = new PlaceItemClickListener(this);
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Created in onCreate, before any view exists, so it is ready when onDateSelected formats a
    // date.
    dateFormat = Utils.getDayMonthFormat(getHostContext());
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    
    // Drops view references so the fragment does not keep destroyed views alive; getHotelName
    // checks for null before using the place field.
    nightNumberView = null;
    startDateView = null;
    endDateView = null;
    accommodation = null;
    placesAdapter = null;
    coordinatorLayout = null;
    // stopAutoManage undoes the enableAutoManage call from onActivityCreated, and the next
    // onActivityCreated builds a new client.
    if (apiClient != null) {
      apiClient.stopAutoManage(getActivity());
      apiClient = null;
    }

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.search_acco_fragment, container, false);
  }

  void updateSearchEnabled() {
    // An empty place text always disables submit, whatever the dates are.
    if (AppUtils.isNullOrEmpty(departureCityView.getText().toString())) {
      setParentEnabled(false);
    } else {
      Object tag = startDateView.getTag();

      // The tag is the Long stored by onDateSelected, unboxed by the cast. With no start date
      // chosen, the tag is null and a non-empty place enables submit; a tag of 0 or 1 disables it,
      // while a real date such as 1700000000000 enables it.
      if (tag != null && (long) tag < 2L) {
        setParentEnabled(false);
      } else {
        setParentEnabled(true);
      }
    }
  }

  private void setParentEnabled(boolean enabled) {
    // The parent fragment takes precedence; if neither it nor the activity is a
    // FlightHostListener, the call does nothing.
    final Fragment parent = getParentFragment();
    if (parent instanceof FlightHostListener) {
      ((FlightHostListener) parent).setSubmitEnabled(enabled);
    } else {
      final Activity activity = getActivity();
      if (activity instanceof FlightHostListener) {
        ((FlightHostListener) activity).setSubmitEnabled(enabled);
      }
    }
  }

  @Override
  public void onDateSelected(long selectedDate, boolean startDate) {
    // A null startDateView means the view is not created yet or is already destroyed, so the
    // update is skipped.
    if (!isUnavailable() && startDateView != null) {
      if (startDate) {
        startDateView.setText(dateFormat.format(new Date(selectedDate)));
        // The raw millisecond value is kept beside the formatted text so it can be read back
        // without parsing.
        startDateView.setTag(selectedDate);
      } else {
        endDateView.setText(dateFormat.format(new Date(selectedDate)));
        endDateView.setTag(selectedDate);
      }
      updateSearchEnabled();
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    if (!isUnavailable()) {
      updateSearchEnabled();
    }
  }

  @Override
  public void onConnectionFailed(ConnectionResult result) {

  }

  @Override
  public void refreshValidation() {
    updateSearchEnabled();

  }

  @Override
  public void fillForm(String placeId, String placeName, long startPoint, long endPoint) {

  }

  @Override
  public String getCityName() {
    return "";
  }

  @Override
  public String getHotelName() {
    return departureCityView != null ? departureCityView.getText().toString() : "";
  }

  @Override
  public long getStartDate() {
    final Object tag = startDateView.getTag();
    // Returns -1 when no date has been chosen yet.
    return tag != null ? (long) tag : -1L;
  }

  @Override
  public long getEndDate() {
    final Object tag = endDateView.getTag();
    return tag != null ? (long) tag : -1L;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    coordinatorLayout = view.findViewById(R.id.myCoordinatorLayout);

    nightNumberView = (TextView) view.findViewById(R.id.nightNumberTV);
    
    departureCityView = (EditTextAutoCompleteTVMtrip) view.findViewById(R.id.depCityET);
    // The registered listener is the PlaceItemClickListener field, not this fragment's own
    // onItemClick.
    departureCityView.setOnItemClickListener(itemClickListener);

    startDateView = (TextView) view.findViewById(R.id.dateStartET);
    view.findViewById(R.id.changeStartDateLL).setOnClickListener(new StartDateClickListener(this));

    endDateView = (TextView) view.findViewById(R.id.dateEndET);
    view.findViewById(R.id.changeEndDateLL).setOnClickListener(new EndDateClickListener(this));

    // Submit state is pushed only while the fragment is visible to the user.
    if (getUserVisibleHint()) {
      updateSearchEnabled();
    }

  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    
    // With auto-manage, the client connects and disconnects with the activity's lifecycle, and
    // connection failures arrive at onConnectionFailed. This needs departureCityView, which
    // onViewCreated binds first.
    apiClient = new GoogleApiClient.Builder(getHostContext())
    .enableAutoManage(getActivity(), 0, this)
    .addApi(Places.GEO_DATA_API)
    .build();
    // The adapter runs its suggestion queries through apiClient, using the given type filter.
    placesAdapter = new PlaceAutocompleteAdapter(getHostContext(), apiClient, new AutocompleteFilter.Builder()
        .setTypeFilter(59).build()); 
    departureCityView.setAdapter(placesAdapter);

    // tell parent the flight is cleared
    final Fragment parent = getParentFragment();
    if (parent instanceof FlightHostListener) {
      ((FlightHostListener) parent).onFlightCleared();
    } else {
      final Activity activity = getActivity();
      if (activity instanceof FlightHostListener) {
        ((FlightHostListener) activity).onFlightCleared();
      }
    }

    // Clear the number of nights
    nightNumberView.setText("");

    (new LoadDatesTask(this)).execute();

  }

  /**
   * Clears focus from whatever child holds it, moves focus to the coordinator layout, then hides
   * the soft keyboard using that layout's window token; this needs an attached activity.
   */
  public void hideKeyboard() {
    if (getView() != null) {
      View currentFocus = getView().findFocus();
      if (currentFocus != null) {
        currentFocus.clearFocus();
      }
    }
    if (coordinatorLayout != null) {
      coordinatorLayout.requestFocus();
      coordinatorLayout.requestFocusFromTouch();
      InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(coordinatorLayout.getWindowToken(), 0);
    }
  }

  @Override
  public com.velbevik.view.component.police.AsyncLoader getDateListener() {
    // Each call returns a new loader bound to this fragment.
    return new AccommodationLoader(this);
  }

}
