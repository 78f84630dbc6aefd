/*
 * Dialog fragment for choosing where a route starts: the current location, a point picked on the
 * map, or the stored accommodation. updateLocation, seeded from the last cached fix in
 * onViewCreated, stores the location and sets the enabled state and colour of the current-location
 * button. A background task decides whether the accommodation row is shown. Each choice goes to a
 * MapNavigationListener, the parent fragment first and the activity otherwise. onItemUpdateNUI
 * separately builds Google Maps directions URLs from ids in the arguments and opens them.
 * onDestroy nulls the view and location fields, which is why later async callbacks test them for
 * null.
 */
package com.velbevik.view;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.location.LastLocationCache;
import com.velbevik.location.LocationFinder;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.osm.geo.GeoBounds;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.view.component.Checkable;
import com.velbevik.view.component.OnClickWhenDisableButton;
import com.velbevik.view.fragment.BaseDialogFragment2;
import com.velbevik.view.fragment.GpsWaitingMediumGreenFragment;
import com.velbevik.view.fragment.ItemActionListener;
import com.velbevik.view.fragment.LocationCallback;

import org.mapsforge.a.a.a_2;

public class StartingPointDialog extends BaseDialogFragment2 implements View.OnClickListener, ItemActionListener, LocationCallback{

	/**
	 * Set by updateLocation once a location is stored; read and written only through the
	 * synchronized accessors below.
	 */
	boolean locationReady = false;
	OnClickWhenDisableButton currentLocationButton;
	View locateOnMapRow;
	View yourAccoButton;
	View yourAccommodationRow;
	/**
	 * Latest location accepted by updateLocation; null until one is known.
	 */
	protected Location location;
	protected GeoBounds mapLayer;
	
	/**
	 * Arguments start empty, so unless a caller adds them, the id lookups in onItemUpdateNUI fall
	 * back to their -1 defaults.
	 */
	public static StartingPointDialog newInstance(FragmentManager fm){		
		final StartingPointDialog dialog = new StartingPointDialog();
		dialog.setArguments(new Bundle());
        dialog.show(fm, StartingPointDialog.class.toString());        
        return dialog;
	}
	
	/**
	 * Drops the views and location so the destroyed fragment keeps no references; the
	 * accommodation task checks the row fields for null before touching them.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mapLayer = null;
		currentLocationButton = null;
		location = null;
		yourAccoButton = null;
		yourAccommodationRow = null;
		locateOnMapRow = null;
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup group, final Bundle bundle) {
		return inflater.inflate(R.layout.genius_stating_point_dialog_fragment, group, false);		
	}
	
	@Override
	public void onViewCreated(final View view, final Bundle args) {		
		super.onViewCreated(view, args);

		final FragmentManager fmgr = getChildFragmentManager();
		// The tag lookup stops a re-created view from adding a second GPS waiting fragment when
		// the child manager already holds one.
		if (fmgr.findFragmentByTag("gps_container") == null) {
			final GpsWaitingMediumGreenFragment gpsFragment = new GpsWaitingMediumGreenFragment();
			fmgr.beginTransaction().add(R.id.gpsContainer, gpsFragment, "gps_container").commit();
		}
		currentLocationButton = (OnClickWhenDisableButton) view.findViewById(R.id.currentLocationBtn);
		// The cached fix is applied only while no location has been accepted yet; updateLocation
		// also sets the button's enabled state and colour.
		if(!isLocationReady()){
			updateLocation(LastLocationCache.getInstance().getLastLocation());
		}
		currentLocationButton.setOnClickListener(this);
		// This overrides the enabled state updateLocation just set: with a fix but no network the
		// button starts disabled.
		if (AppUtils.isNetworkAvailable(getActivity().getApplicationContext()) && location != null) {
			currentLocationButton.setEnabled(true);
		} else {
			currentLocationButton.setEnabled(false);
		}
		// The handler disables the button while checkLocation runs and re-enables it only when
		// that check returns false; when it returns true the button stays disabled.
		currentLocationButton.setClickHandler(new Checkable() {
			@Override
			public boolean isChecked() {
				currentLocationButton.setEnabled(false);
				if(((AbstractMtripActivity) getActivity()).checkLocation(location)){
					return true;
				} else {
					currentLocationButton.setEnabled(true);
					return false;
				}
			}
		});
		
		locateOnMapRow = view.findViewById(R.id.locateOnMapTR);
		locateOnMapRow.setOnClickListener(this);
        yourAccoButton = view.findViewById(R.id.yourAccoBtn);
        yourAccoButton.setOnClickListener(this);
		yourAccommodationRow = view.findViewById(R.id.yourAccommodationTR);
		// Stays hidden until the background check in onActivityCreated finds an enabled setting
		// and a valid accommodation.
		yourAccommodationRow.setVisibility(View.GONE);
	}
	
	
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// check if ACCO is enabled
		(new AsyncTask<Void, Void, Object[]>() {
			
			@Override
			protected final Object[] doInBackground(final Void... args) {
				final Object[] accoRes;
	
				// The preference read and accommodation load run off the main thread. The result
				// is a one-element array holding true only when the setting is on and the loaded
				// point is non-null and valid.
				if (PreferencesHelper.getInstance(getActivity().getApplicationContext()).isEnabled) {
					final PointOfInterest2 point = getDataManager().loadCurrentAccommodation();
					if(point!=null && point.isValid()){
						accoRes = new Object[] { true };
					}else{
						accoRes = new Object[] { false };
					}
				} else {
					accoRes = new Object[] { false };
				}
				return accoRes;
			}

			@Override
			protected final void onPostExecute(final Object[] result) {
				super.onPostExecute(result);
				
				// The fragment or its view may be gone by the time this runs, so both are checked
				// before any view is touched.
				if (!isFragmentGone() && result != null && result.length == 1) {
					final View view = getView();
					if (view != null) {

						// The flag is parsed from its string form; Boolean.valueOf gives true only
						// for "true", ignoring case.
						final Boolean accoOn = Boolean.valueOf(result[0].toString());
						view.findViewById(R.id.yourAccoBtn).setEnabled(accoOn.booleanValue());
						view.findViewById(R.id.yourAccommodationTR).setVisibility(accoOn.booleanValue() ? View.VISIBLE : View.GONE);
					}
				}
			}
		}).execute();
	}
	
	/**
	 * Synchronized on this fragment, pairing with isLocationReady so reads and writes of the flag
	 * share one lock.
	 */
	private synchronized void markLocationReady(){
		locationReady = true;
	}
	
	private synchronized boolean isLocationReady(){
		return locationReady;
	}
	
	@Override
	public final void onItemActionNUI(final int type, final String itemData) {
	}

	/**
	 * Handles three type codes. Each one dismisses first, then builds a directions URL with the
	 * start as saddr and the end as daddr and opens it through ActivityNavigator. The three blocks
	 * are independent if statements, and exceptions inside them are logged rather than rethrown.
	 */
	@Override
	public final void onItemUpdateNUI(final int type, final String itemData) {
		
		// Route from the last cached fix to the POI stored under end_location_id; returns silently
		// without network or without a cached fix.
		if(type == R.string.At_least_one_of_the_locations_is_outside_the_map_boundaries) {
		
			dismiss();
			if(!((AbstractMtripActivity) getActivity()).checkNetworkAvailable(R.string.You_are_not_connected_to_the_Internet)){
				return;
			}
			
			try {
				Location location = LastLocationCache.getInstance().getLastLocation();
				if (location == null) return;				
								
				final PointOfInterest2 poi =  getDataManager().findPoi(getArguments().getInt("end_location_id", -1));
				final StringBuilder url = new StringBuilder();
				// For a fix at 43.26, -2.93 and a POI at 43.32, -1.98 this gives
				// saddr=43.26,-2.93&daddr=43.32,-1.98.
				url.append(String.format("http://maps.google.com/maps?saddr=%s,%s&daddr=%s,%s", 
						String.valueOf(location.getLatitude()).replace(',', '.'), String.valueOf(location.getLongitude()).replace(',', '.'), 
						String.valueOf(poi.getLatitude()).replace(',', '.'), String.valueOf(poi.getLongitude()).replace(',', '.')));
				
				ActivityNavigator.getInstance();
				ActivityNavigator.openExternalUrl(url.toString(),  (AbstractMtripActivity) getActivity());
	            
			} catch (Exception e) {
				AppUtils.logException(e, false);
			}
		}
		
		// Route between the POIs stored under previous_location_id and end_location_id; an id
		// absent from the arguments is looked up as -1, and any exception from the lookups or the
		// formatting is logged.
		if(type == 1001){
			dismiss();
			if(!((AbstractMtripActivity) getActivity()).checkNetworkAvailable(R.string.You_are_not_connected_to_the_Internet)){
				return;
			}
			
			try {
				final PointOfInterest2 startPoi =  getDataManager().findPoi(getArguments().getInt("previous_location_id", -1));
				final PointOfInterest2 endPoi =  getDataManager().findPoi(getArguments().getInt("end_location_id", -1));
				
				final StringBuilder url = new StringBuilder();

				url.append(String.format("http://maps.google.com/maps?saddr=%s,%s&daddr=%s,%s", 
						String.valueOf(startPoi.getLatitude()).replace(',', '.'), String.valueOf(startPoi.getLongitude()).replace(',', '.'), 
						String.valueOf(endPoi.getLatitude()).replace(',', '.'), String.valueOf(endPoi.getLongitude()).replace(',', '.')));
				
				ActivityNavigator.getInstance();
				ActivityNavigator.openExternalUrl(url.toString(),  (AbstractMtripActivity) getActivity());
	            
			} catch (Exception e) {
				AppUtils.logException(e, false);
			}
		}
		
		// Route from the stored accommodation to the end POI. Unlike the other two codes there is
		// no network check, and nothing opens when the end POI is not found.
		if(type == 100){
			dismiss();
					
			try {		
				final PointOfInterest2 endPoi =  getDataManager().findPoi(getArguments().getInt("end_location_id", -1));
				final a_2 point = getDataManager().loadCurrentAccommodation();
				
				if(endPoi != null){
					final StringBuilder url = new StringBuilder();
	
					url.append(String.format("http://maps.google.com/maps?saddr=%s,%s&daddr=%s,%s", 
							String.valueOf(point.getLatitude()).replace(',', '.'), String.valueOf(point.getLongitude()).replace(',', '.'), 
							String.valueOf(endPoi.getLatitude()).replace(',', '.'), String.valueOf(endPoi.getLongitude()).replace(',', '.')));
					
					ActivityNavigator.getInstance();
					ActivityNavigator.openExternalUrl(url.toString(),  (AbstractMtripActivity) getActivity());
				}
	            
			} catch (Exception e) {
				AppUtils.logException(e, false);
			}
		}
	}

	@Override
	public final void onItemRemovedNUI(final int type) {
	}

	@Override
	public final LocationFinder getLocator() {		
		// Hands the hosting activity's location tracker to whatever drives this LocationCallback.
		return ((AbstractMtripActivity) getActivity()).getLocationTracker();
	}

	@Override
	public final void updateLocation(final Location location) {
		// Ignored once the fragment is gone or when GeoUtils.isSameLocation reports no change.
		// Otherwise it stores the fix, marks the location ready and enables the button for a
		// non-null fix. The text turns dark grey when isLocationValid accepts the fix and light
		// grey when it does not.
		if (!isFragmentGone()) {
			if(GeoUtils.isSameLocation(this.location, location)) return;
			this.location = location;
			markLocationReady();
			
			currentLocationButton.setEnabled(this.location != null);
			
			
			if(((AbstractMtripActivity) getActivity()).isLocationValid(this.location, getDataManager(), false)){
				currentLocationButton.setTextColor(AppUtils.getColor(getActivity().getApplicationContext(), R.color.darkGreyColor));
			}else{
				currentLocationButton.setTextColor(AppUtils.getColor(getActivity().getApplicationContext(), R.color.lightGreyColor));
			}
		}
	}

	@Override
	public final boolean isActive() {
		return false;
	}

	@Override
	public final void onLocationStop() {
	}

	@Override
	public void onClick(final View view) {
		// Dispatches on the clicked view's id; exceptions are logged and swallowed, so a listener
		// call that throws can leave the dialog open.
		try {
			switch (view.getId()) {
			
				case R.id.currentLocationBtn:
					// Goes ahead only when checkLocation returns false and isLocationValid, called
					// with true as its last argument, accepts the fix; otherwise the dialog stays
					// open.
					if(!((AbstractMtripActivity) getActivity()).checkLocation(this.location) && ((AbstractMtripActivity) getActivity()).isLocationValid(this.location, getDataManager(), true)){
						// The parent fragment takes precedence over the activity; when neither
						// implements the listener the choice is dropped, but the dialog still
						// dismisses.
						if(getParentFragment() instanceof MapNavigationListener){
							final MapNavigationListener navigationListener = (MapNavigationListener) getParentFragment();
							navigationListener.onCurrentLocationSelected(this.location);
						} else if(getActivity() instanceof MapNavigationListener){
							final MapNavigationListener navigationListener = (MapNavigationListener) getActivity();
							navigationListener.onCurrentLocationSelected(this.location);
						}
						dismiss();
					}
					break;
				case R.id.locateOnMapTR:
					if(getParentFragment() instanceof MapNavigationListener){
						final MapNavigationListener navigationListener = (MapNavigationListener) getParentFragment();
						navigationListener.onLocateOnMap();
					} else if(getActivity() instanceof MapNavigationListener){
						final MapNavigationListener navigationListener = (MapNavigationListener) getActivity();
						navigationListener.onLocateOnMap();
					}
					// Unlike the current-location case, this dismisses with no checks at all.
					dismiss();
					break;
				case R.id.yourAccoBtn:
					
					// Loads the accommodation off the main thread; the three controls are disabled
					// before loading, blocking more taps while it runs.
					new AsyncTask<Void, Void, Location>() {
						
						@Override
						protected final void onPreExecute() {
							super.onPreExecute();
							if(locateOnMapRow!=null){
								locateOnMapRow.setEnabled(false);
							}
							if(yourAccommodationRow!=null){
								yourAccommodationRow.setEnabled(false);
							}
							if(yourAccoButton!=null){
								yourAccoButton.setEnabled(false);
							}
						}

						@Override
						protected Location doInBackground(Void... params) {
							try{
								// If loadCurrentAccommodation returns null, calling toMapPoint
								// throws; that is logged and the result becomes null.
								return getDataManager().loadCurrentAccommodation().toMapPoint();								
							} catch(Exception ex){
								 AppUtils.logException(ex, false);
								 return null;
							}
						}

						@Override
						protected final void onPostExecute(final Location result) {
							// The loaded Location is not passed on; the listener only learns that
							// the accommodation was chosen. The finally block keeps the controls
							// disabled and dismisses even when the listener throws.
							super.onPostExecute(result);
								
							try{
								if(getParentFragment() instanceof MapNavigationListener){
									final MapNavigationListener navigationListener = (MapNavigationListener) getParentFragment();
									navigationListener.onAccommodationLocated();
								} else if(getActivity() instanceof MapNavigationListener){
									final MapNavigationListener navigationListener = (MapNavigationListener) getActivity();
									navigationListener.onAccommodationLocated();
								}							 
							} catch(Exception e){
								 AppUtils.logException(e, false);								 
							} finally {								
								if(locateOnMapRow!=null){
									locateOnMapRow.setEnabled(false);
								}
								if(yourAccommodationRow!=null){
									yourAccommodationRow.setEnabled(false);
								}
								if(yourAccoButton!=null){
									yourAccoButton.setEnabled(false);
								}
								dismiss();
							}
						}
					}.execute();
					
					break;
				default:
					break;
			}
		} catch (Exception e) {
			 AppUtils.logException(e, false);
		}
	}
	
}
