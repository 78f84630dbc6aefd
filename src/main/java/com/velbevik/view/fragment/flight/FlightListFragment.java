/*
 * Shows a dialog listing scheduled flights parsed from a JSON string passed in the arguments, and
 * saves the flight the user picks as a booking. Creating the view starts a loader whose background
 * task turns the scheduledFlights array into items; the result becomes the list's adapter.
 * Clicking a row saves that item's schedule on a background task, then tells the parent fragment
 * or else the activity which flight number was chosen, and dismisses the dialog. View references
 * are dropped in onDestroyView, so the loader callbacks check them before use.
 */
package com.velbevik.view.fragment.flight;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.depaso.euskadiguide.R;
import com.velbevik.model.PlaceBooking;
import com.velbevik.storage.VoyageSync;
import com.velbevik.util.AppUtils;
import com.velbevik.view.fragment.BaseDialogFragment2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlightListFragment extends BaseDialogFragment2 implements LoaderCallbacks<ArrayList<FlightItem>>, OnItemClickListener {
		
	protected FlightAdapter adapter;
	private ListView listView;


	
	@Override
	public void onLoadFinished(Loader<ArrayList<FlightItem>> loader,
			ArrayList<FlightItem> data) {
		// The load can finish after the view is destroyed, when listView is null, and the result
		// is then dropped.
		if(listView==null || isFragmentGone()) {
			return;
		}
		
		this.adapter = new FlightAdapter(this, data, getActivity().getApplicationContext());
		listView.setAdapter(adapter);

	}
	
	/**
	 * Create new Fragment with data
	 * @param data
	 */
	
	public static FlightListFragment newInstance(String data) {
		FlightListFragment fragment = new FlightListFragment();
		Bundle args = new Bundle();
		// The raw JSON text, read back by the loader under the same key.
		args.putString("KY_DATA", data);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared so no view references outlive the view; both loader callbacks test listView for
		// null.
		this.adapter = null;
		this.listView = null;
	}
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.list_view_v3, container);
		this.listView = (ListView) view.findViewById(R.id.listView);
		this.listView.setOnItemClickListener(this);
		
		// Loader id 0 with no bundle, because the loader reads its JSON from the fragment's own
		// arguments.
		getLoaderManager().initLoader(0, null, this);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			final long id) {
		if(isFragmentGone()) {
			return;
		}
		// The save runs off the main thread. doInBackground always returns null and only logs
		// errors, so the listener is told and the dialog closes even if saving failed.
		new AsyncTask<PlaceBooking, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(PlaceBooking... selectedSchedule) {
				try {
					getDatabase().saveBooking(selectedSchedule[0]);
				} catch(Exception e) {
					AppUtils.logException(e, false);
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				if(isFragmentGone()) {
					return;
				}
				
				// The parent fragment takes precedence over the activity. If neither implements
				// the listener, nobody is told, but the dialog still closes. The id is the flight
				// number from getItemId, cast to int.
				if(getParentFragment() instanceof FlightSelectionListener) {
					((FlightSelectionListener)getParentFragment()).onFlightSelected( (int) id);
				} else if(getActivity() instanceof FlightSelectionListener) {
					((FlightSelectionListener)getActivity()).onFlightSelected((int) id);
				}
				dismiss();
			}
		}.execute( ((FlightItem) adapter.getItem(position)).schedule);

		
	}

	@Override
	public Loader<ArrayList<FlightItem>> onCreateLoader(int id, Bundle bundle) {
		return new AsyncTaskLoader<ArrayList<FlightItem>> (getActivity()) {

			@Override
			public ArrayList<FlightItem> loadInBackground() {
				  return loadFlights();
			}
			
			@Override
			protected void onStartLoading()  {
				super.onStartLoading(); 
				// Nothing is cached, so every start parses the JSON again.
				forceLoad();
			}
			
			private ArrayList<FlightItem>  loadFlights() {
				ArrayList<FlightItem> flights = new ArrayList<FlightItem>();
				try {
						// Any exception, including a malformed entry, is caught below and logged,
						// and the flights built so far are returned, so a bad entry cuts the list
						// short.
						JSONObject json = new JSONObject(getArguments().getString("KY_DATA"));	
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
						// Timestamps in this pattern carry no offset, so they are read as GMT.
						sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
						JSONArray jsonSchedules = json.optJSONArray("scheduledFlights");
						// A missing scheduledFlights array gives an empty list.
						for(int i = 0; jsonSchedules!=null && i < jsonSchedules.length(); i++) {
								  JSONObject jsonFlight = jsonSchedules.optJSONObject(i);
								  FlightItem f = new FlightItem();
								  // optInt gives 0 when flightNumber is missing.
								  f.flightNumber = jsonFlight.optInt("flightNumber");
								  JSONObject depAirPort = jsonFlight.optJSONObject("departureAirport");
								  JSONObject destAirPort = jsonFlight.optJSONObject("arrivalAirport");
								  
								  // The label reads "<departure city> <To> <arrival city>". A
								  // missing airport object throws here and ends the loop.
								  f.routeName = depAirPort.optString("city") + " " + getString(R.string.To) + " " +  destAirPort.optString("city");
								  f.schedule = VoyageSync.parseFlight(sdf, jsonFlight, getDatabase());
								
								  flights.add(f);

						}
						
						
							
				} catch(Exception e) {
					AppUtils.logException(e, false);
				}
				return flights;
			}
		};
	}

	@Override
	public void onLoaderReset(Loader<ArrayList<FlightItem>> arg0) {
			if(this.listView==null || isFragmentGone()) {
				return;
			}
			// The loader's data is going away, so the list stops showing it.
			this.listView.setAdapter(null);
			this.adapter = null;
	}
}
