/*
 * A form for entering a hotel stay by hand. It binds the name, city, contact, reservation and date
 * fields, and keeps each chosen date as a Long millisecond tag on its date text view. Whether
 * submit is allowed goes to the parent fragment, or else the activity, when it implements
 * FlightHostListener. The AsyncLoader from getDateListener checks the inputs in canStart, builds
 * and saves a PlaceBooking in load, and shows the saved booking in isSuccessful. Date pickers and
 * fillForm both go through onDateSelected, so text, tag and validation change together.
 */
package com.velbevik.view.fragment.accommodation;

import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.PlaceBuffer;
import com.velbevik.model.PlaceBooking;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.Utils;
import com.velbevik.view.fragment.DateSelectionListener;
import com.velbevik.view.TimeSetListener;
import com.velbevik.view.component.EditTextAutoCompleteTVMtrip;
import com.velbevik.view.component.police.EditTextMtrip;
import com.velbevik.view.component.police.AsyncLoader;
import com.velbevik.view.fragment.BaseFragment;
import com.velbevik.view.fragment.TransportAccoDialog;
import com.velbevik.view.fragment.flight.FlightHostListener;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public final class AddAccommodationManuallyFragment extends BaseFragment implements TimeSetListener, AccommodationForm, DateSelectionListener
{
	/**
	 * Locale date format from Utils, set in onCreate and used by onDateSelected to render picked
	 * dates.
	 */
	private DateFormat dateFormat;
	protected GoogleApiClient   apiClient;
	EditTextMtrip hotelNameField;
	EditTextAutoCompleteTVMtrip depCityField;
	TextView startDateText;
	TextView endDateText;
	private TextView nightNumberText;
	public PlaceBooking session;
	PlaceAutocompleteAdapter adapter;
	View coordinatorLayout;
	EditTextMtrip addressField;
	EditTextMtrip phoneField;
	EditTextMtrip websiteField;
	EditTextMtrip reservationField;
	EditTextMtrip roomTypeField;
	EditTextMtrip commentField;
	EditTextMtrip descriptionField;
	EditTextMtrip emailField;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		dateFormat = Utils.getDateFormat(getAppContext());
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		hotelNameField = null;
		nightNumberText = null;
		startDateText = null;
		endDateText = null;
		session = null;
		adapter = null;
		coordinatorLayout = null;
		
		// stopAutoManage needs the activity, so it runs before the client reference is dropped.
		if (apiClient != null)
		{
			apiClient.stopAutoManage(getActivity());
			apiClient = null;
		}
		addressField = null;
		phoneField = null;
		websiteField = null;
		reservationField = null;
		roomTypeField = null;
		commentField = null;
		descriptionField = null;
		emailField = null;
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.add_a_acco_manually_fragment, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
		coordinatorLayout = view.findViewById(R.id.myCoordinatorLayout);
		nightNumberText = (TextView) view.findViewById(R.id.nightNumberTV);
		
		depCityField = (EditTextAutoCompleteTVMtrip) view.findViewById(R.id.depCityET);
		
		// The city field re-validates only when a suggestion is picked, while the hotel name
		// re-validates on every keystroke.
		depCityField.setOnItemClickListener(itemClickListener);
		
		hotelNameField = (EditTextMtrip) view.findViewById(R.id.hotelNameETM);
		hotelNameField.addTextWatcher(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				refreshValidation();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				
			}
		});
		addressField = (EditTextMtrip) view.findViewById(R.id.addressETM);
		phoneField = (EditTextMtrip) view.findViewById(R.id.phoneETM);
		websiteField = (EditTextMtrip) view.findViewById(R.id.websiteETM);
		emailField = (EditTextMtrip) view.findViewById(R.id.emailETM);
		startDateText = (TextView) view.findViewById(R.id.dateStartET);
		reservationField = (EditTextMtrip) view.findViewById(R.id.reservationETM);
		roomTypeField = (EditTextMtrip) view.findViewById(R.id.typeOfRoomETM);
		commentField = (EditTextMtrip) view.findViewById(R.id.commentETM);
		descriptionField = (EditTextMtrip) view.findViewById(R.id.descriptionETM);
		startDateText = (TextView) view.findViewById(R.id.dateStartET);
		view.findViewById(R.id.changeStartDateLL).setOnClickListener(new View.OnClickListener() {
			
			@Override public void onClick(View v) {
				// The start picker always opens on today.
				showDatePicker(Calendar.getInstance().getTimeInMillis(), true);
			}
		});
		endDateText = (TextView) view.findViewById(R.id.dateEndET);
		view.findViewById(R.id.changeEndDateLL).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// The end picker opens on the chosen start day if there is one, so a stay is
				// usually picked forward from arrival; otherwise it opens on today.
				long time = Calendar.getInstance().getTimeInMillis();
				if (startDateText.getTag() != null) time = (Long)startDateText.getTag();
				showDatePicker(time, false);
			}
		});
		
		// Validation runs at once only while the fragment is visible to the user.
		if (getUserVisibleHint()) refreshValidation();
	}
	
	// Opens a date picker and reports the chosen day as start or end date
	private void showDatePicker(long initialTime, final boolean isStart)
	{
		// Only year, month and day are replaced in onDateSet, so the stored millis keep the time
		// of day of initialTime. For a start date that is the moment the picker was opened. Month
		// is zero-based, as Calendar uses it.
		final Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(initialTime);
		new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener()
		{
			@Override
			public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth)
			{
				calendar.set(year, month, dayOfMonth);
				onDateSelected(calendar.getTimeInMillis(), isStart);
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}
	
	private void notifyFlightChosen()
	{
		// The parent fragment takes priority over the activity, and nothing is sent if neither
		// implements FlightHostListener.
		if (getParentFragment() instanceof FlightHostListener) ((FlightHostListener) getParentFragment()).onFlightChosen();
		else if (getActivity() instanceof FlightHostListener) ((FlightHostListener) getActivity()).onFlightChosen();
	}
	
	private void notifyFlightCleared()
	{
		if (getParentFragment() instanceof FlightHostListener) ((FlightHostListener) getParentFragment()).onFlightCleared();
		else if (getActivity() instanceof FlightHostListener) ((FlightHostListener) getActivity()).onFlightCleared();
	}
	
	@Override
	public AsyncLoader getDateListener() {
		return new AsyncLoader() {
			
			// the hotel as typed, saved in the main voyage (as the search page saves the one it finds)
			@Override public boolean canStart() {
				if (isUnavailable()) return false;
				if (AppUtils.isNullOrEmpty(hotelNameField.getText().toString()) || AppUtils.isNullOrEmpty(depCityField.getText().toString())) {
					Snackbar.make(coordinatorLayout, getString(R.string.Please_fill_every_fields), Snackbar.LENGTH_LONG).show();
					return false;
				}
				// A missing tag becomes -1, so the check below rejects a missing start date. The
				// end date is optional and is compared only when set.
				long startMillis = startDateText.getTag() != null ? (Long)startDateText.getTag() : -1;
				long endMillis = endDateText.getTag() != null ? (Long)endDateText.getTag() : -1;
				if (startMillis < 2) {
					Snackbar.make(coordinatorLayout, getString(R.string.Please_select_your_trip_start_date_and_end_date), Snackbar.LENGTH_LONG).show();
					return false;
				}
				// Date.after is strict, so an end equal to the start passes.
				if (endMillis > 2 && new Date(startMillis).after(new Date(endMillis))) {
					Snackbar.make(coordinatorLayout, getString(R.string.Your_departure_date_must_be_after_your_arrival_date), Snackbar.LENGTH_LONG).show();
					return false;
				}
				return true;
			}

			// canStart has already ensured the start tag exists, so the unguarded cast below
			// holds. With no end date, arrivalTime is -1.
			@Override public Object load() {
				PlaceBooking booking = new PlaceBooking();
				booking.localId = getDefaultCity();
				booking.transportType = "accommodation";
				// Takes the next rank from the DAO so the new booking orders after existing ones.
				booking.rank = getMainDao().getNextBookingRank();
				booking.name = hotelNameField.getText().toString();
				booking.arrivalCity = depCityField.getText().toString();
				booking.departureTime = (Long)startDateText.getTag();
				booking.arrivalTime = endDateText.getTag() != null ? (Long)endDateText.getTag() : -1;
				booking.address = addressField.getText().toString();
				booking.phone = phoneField.getText().toString();
				booking.website = websiteField.getText().toString();
				booking.email = emailField.getText().toString();
				booking.reservation = reservationField.getText().toString();
				booking.roomType = roomTypeField.getText().toString();
				booking.comments = commentField.getText().toString();
				booking.description = descriptionField.getText().toString();
				// A failed save returns null, which isSuccessful turns into an error toast. The
				// json is rebuilt only after a successful save, and isSuccessful hands that json
				// to the dialog.
				if (!getMainDao().savePlaceBooking(booking)) return null;
				booking.updateJson();
				return booking;
			}

			@Override public boolean isSuccessful(Object data) {
				if (isUnavailable()) return false;
				if (data == null) {
					GuideUtils.showLongToast(getActivity(), R.string.An_error_has_occured__please_try_later);
					return false;
				}
				// shows the saved hotel; the dialog then closes this form and the voyage reloads its items
				TransportAccoDialog.newInstance(getActivity().getSupportFragmentManager(), ((PlaceBooking) data).json, true, true);
				return true;
			}

			@Override public void onPrepare() {
				long startMillis = -1;
				if (startDateText.getTag() != null) startMillis = (Long)startDateText.getTag();
				long endMillis = -1;
				if (endDateText.getTag() != null) endMillis = (Long)endDateText.getTag();
				
				// Night count needs both dates; until then nothing is shown or cleared.
				if (startMillis < 0 || endMillis < 0) return; 
				// Whole days by integer division of the span by 86,400,000 ms. For example, 3 days
				// plus 5 hours gives 3, and a 20-hour span gives 0.
				long nightCount= ((endMillis-startMillis)/(1000 * 60 * 60 * 24));
				if (nightCount > 0) {
					nightNumberText.setText(String.valueOf(nightCount));
					refreshValidation();
				} else {
					startDateText.setText("");
					endDateText.setText("");
					nightNumberText.setText("");
					refreshValidation();
				}
			}
		};
	}
	
	@Override
	public void refreshValidation()
	{
		long endMilis = startDateText.getTag() != null? (Long)startDateText.getTag() : -1;
		// Submit needs a start tag above 2 and a non-empty hotel name and city. No end date is
		// required.
		boolean enabled = endMilis > 2 && !AppUtils.isNullOrEmpty(hotelNameField.getText().toString()) && !AppUtils.isNullOrEmpty(depCityField.getText().toString());
		if (getParentFragment() instanceof FlightHostListener) ((FlightHostListener) getParentFragment()).setSubmitEnabled(enabled);
		else if (getActivity() instanceof FlightHostListener) ((FlightHostListener) getActivity()).setSubmitEnabled(enabled);
	}

	@Override
	public String getCityName()
	{
		return null;
	}


	@Override
	public String getHotelName()
	{
		return null;
	}


	@Override
	public long getStartDate()
	{
		return 0;
	}


	@Override
	public long getEndDate()
	{
		return 0;
	}
	
	String getDefaultCity() {
		// Returns the host's getSelectedAirline value, or "" when no parent fragment or activity
		// implements FlightHostListener. load stores this value as the booking's localId.
		if (getParentFragment() instanceof FlightHostListener) return ((FlightHostListener) getParentFragment()).getSelectedAirline();
		else if (getActivity() instanceof FlightHostListener) return ((FlightHostListener) getActivity()).getSelectedAirline();
		else return "";
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// With a non-empty default, the task's background step returns at once, so
		// refreshValidation runs on the main thread once the task completes. Otherwise it runs
		// immediately.
		if (!AppUtils.isNullOrEmpty(getDefaultCity())) new AsyncTask<String, Void, Void>() {
			
			@Override
			protected Void doInBackground(String... params)
			{
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result)
			{
				refreshValidation();
			}
		}.execute(getDefaultCity());
		else refreshValidation();
	}
	
	ResultCallback<PlaceBuffer> placeDetailsCallback = new ResultCallback<PlaceBuffer>()
	{
		@Override
		public void onResult(PlaceBuffer places)
		{
			// Releases the received buffer so its data is freed. Nothing is read from it.
			places.release();
		}
	};
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			refreshValidation();
		}
	};

	@Override
	public void onDateSelected(long date, boolean isStart)
	{
		// Ignores dates that arrive while the fragment is unavailable or its views are unbound,
		// for example after onDestroy nulls them.
		if (isUnavailable() || startDateText == null) return;
		
		if (isStart) {
			startDateText.setText(dateFormat.format(new Date(date)));
			// The tag holds the raw millis that canStart, load, onPrepare and refreshValidation
			// read back.
			startDateText.setTag(date);
		}
		else {
			endDateText.setText(dateFormat.format(new Date(date)));
			endDateText.setTag(date);
		}
		refreshValidation();
	}
	
	@Override
	public void onTimeChosen(int hourOfDay, int minute, int second)
	{}

	@Override
	public void fillForm(String cityName, String hotelName, long startDate, long endDate)
	{
		depCityField.setText(cityName);
		hotelNameField.setText(hotelName);
		// Non-positive dates are skipped, so any date already selected is kept.
		if (startDate > 0) onDateSelected(startDate, true);
		if (endDate > 0) onDateSelected(endDate, false);
	}
}
