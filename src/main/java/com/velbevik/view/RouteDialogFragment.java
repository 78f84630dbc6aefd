/*
 * Shows a dialog that offers several ways to start a route to the end point named in its
 * arguments. The start can be the current location, a previous point, the current accommodation,
 * or a spot chosen by locating on the map. onViewCreated adds the child mode and GPS fragments,
 * wires the buttons and seeds the location from the last cached fix. onActivityCreated loads the
 * accommodation and previous-point state on a background task and applies it only if the fragment
 * and its view still exist. Click handlers test both ends against the bounds that getRoute
 * computes once and caches in route; when a point falls outside, a two-button alert is raised with
 * a code that onItemUpdate later matches to choose which external maps URL to open.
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
import com.velbevik.types.LocationMode;
import com.velbevik.time.MapMode;
import com.velbevik.types.TravelMode;
import com.velbevik.util.AppUtils;
import com.velbevik.util.FontUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.util.Utils;
import com.velbevik.view.component.Checkable;
import com.velbevik.view.component.IconTextView;
import com.velbevik.view.component.OnClickWhenDisableButton;
import com.velbevik.view.fragment.BaseAlertDialogFragment;
import com.velbevik.view.fragment.BaseDialogFragment2;
import com.velbevik.view.fragment.GpsWaitingMediumGreenFragment;
import com.velbevik.view.fragment.ItemActionListener;
import com.velbevik.view.fragment.LocationCallback;
import com.velbevik.view.fragment.ModeSelectionListener;
import com.velbevik.view.fragment.TransportModeFragment2;
import org.mapsforge.a.a.a_2;

public class RouteDialogFragment extends BaseDialogFragment2 implements View.OnClickListener, ItemActionListener, ModeSelectionListener, LocationCallback {

	/**
	 * Last accepted location fix, replaced only in onLocationUpdate when the new fix differs from
	 * it; may be null.
	 */
	protected Location location;
	/**
	 * Bounds cached by getRoute; null until first computed successfully, and cleared again in
	 * onDestroy.
	 */
	protected GeoBounds route;
	protected View previousPoiButton;
	OnClickWhenDisableButton currentLocationButton;
	/**
	 * Set by the first accepted location update, so onViewCreated seeds from the cache only if no
	 * update has arrived yet; read and written only through the synchronized accessors.
	 */
	boolean locationSet = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_route_user_activity, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		super.onViewCreated(view, savedInstanceState);
		
		FragmentManager fm = getChildFragmentManager();
		// The tag lookups stop a second copy of each child from being added when the view is
		// recreated, because the child fragment manager restores existing children itself.
		if (fm.findFragmentByTag("route_mode_container") == null) {
			TransportModeFragment2 baseFragment = new TransportModeFragment2();
			fm.beginTransaction().add(R.id.routeModeContainer, baseFragment, "route_mode_container").commit();
		}
		if (fm.findFragmentByTag("gps_container") == null) {
			GpsWaitingMediumGreenFragment baseFragment = new GpsWaitingMediumGreenFragment();
			fm.beginTransaction().add(R.id.gpsContainer, baseFragment, "gps_container").commit();
		}
		
		// The button must be assigned before onLocationUpdate runs, since that method calls
		// setEnabled and setTextColor on it.
		currentLocationButton = (OnClickWhenDisableButton) view.findViewById(R.id.currentLocationBtn);
		if (!isLocationSet()) {
			onLocationUpdate(LastLocationCache.getInstance().getLastLocation());
		}
		
		Bundle args = this.getArguments();
		PreferencesHelper preferencesHelper = PreferencesHelper.getInstance(getActivity().getApplicationContext());
		
		int previous_location_id = args.getInt("previous_location_id", -1);
		boolean show_previous_btn = args.getBoolean("show_previous_btn", false);
		// The previous-point button is enabled only when the flag is set and the id is positive;
		// for example, a true flag with id -1 shows the row but leaves the button disabled.
		boolean showPreviousPoiButton = show_previous_btn && previous_location_id > 0;
		if (!preferencesHelper.transportInfoEnabled) {
			view.findViewById(R.id.transPortInfoRow).setVisibility(View.GONE);
		}

		currentLocationButton.setOnClickListener(this);
		// Starts enabled only with both a network connection and a fix; later calls to
		// onLocationUpdate set it from whether a location exists, without checking the network.
		if (AppUtils.isNetworkAvailable(getActivity().getApplicationContext()) && location != null) {
			currentLocationButton.setEnabled(true);
		} else {
			currentLocationButton.setEnabled(false);
		}
		// isChecked disables the button first and re-enables it, returning false, only when
		// checkLocation rejects the current location; otherwise the button stays disabled and true
		// is returned.
		currentLocationButton.setClickHandler(new Checkable() {

			@Override
			public boolean isChecked() {
				currentLocationButton.setEnabled(false);
				if (!((AbstractMtripActivity ) getActivity()).checkLocation(location)) {
					currentLocationButton.setEnabled(true);
					return false;
				}
				return true;
			}
			
		});
		view.findViewById(R.id.locateOnMapTR).setOnClickListener(this);
		previousPoiButton = view.findViewById(R.id.previousPoiBtn);
		previousPoiButton.setEnabled(showPreviousPoiButton);
		view.findViewById(R.id.previousTR).setVisibility(show_previous_btn ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.tableRow5Sep).setVisibility(show_previous_btn ? View.VISIBLE : View.GONE);
		previousPoiButton.setOnClickListener(this);
		
		view.findViewById(R.id.yourAccoBtn).setOnClickListener(this);
		// Stays hidden until the background load reports an accommodation that can serve as a
		// start.
		view.findViewById(R.id.yourAccommodationTR).setVisibility(View.GONE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
		// The state is loaded off the main thread, and onPostExecute applies it on the UI thread.
		new AsyncTask<Void, Void, Object[]>() {
			
			@Override
			protected Object[] doInBackground(Void... params) {
				return loadState();
			}
						
			@Override
			protected void onPostExecute(Object[] result) {				
				
				Object[] states = result;
				super.onPostExecute(states);
				
				// By the time the task ends, the fragment or its view may be gone, so both are
				// checked before anything is touched.
				if (!isFragmentGone() && states != null && states.length == 2 ) {
					View view = getView();
					if (view != null) {
						// states[0] holds a boxed boolean; its text is parsed back into a Boolean
						// that drives both the enabled state and the row visibility.
						Boolean displayAccoButton = Boolean.valueOf(states[0].toString());
						view.findViewById(R.id.yourAccoBtn).setEnabled(displayAccoButton);
						view.findViewById(R.id.yourAccommodationTR).setVisibility(displayAccoButton ? View.VISIBLE : View.GONE);
						IconTextView itv = (IconTextView) view.findViewById(R.id.previousITV);
						// states[1] is the current point's map link, or an empty string when the
						// previous button is off or the lookup failed.
						itv.setText(states[1].toString());
						itv.setTypeface(FontUtils.getTypeface(getActivity().getApplicationContext()));
					}
				}
			}
			
			
			// Always returns two elements, an accommodation flag and a link. Any exception is
			// logged, and the fallback is false plus whatever link was read before the failure.
			// The flag is true only when accommodation is enabled in preferences, show_acco_btn is
			// set, and a current accommodation exists, is an accommodation and differs from the
			// end point; an accommodation with id 12 and end id 12 gives false.
			private Object[] loadState() {
				String oneExistsMapLink = "";
				try {
					Bundle args = RouteDialogFragment.this.getArguments();
					int previous_location_id = args.getInt("previous_location_id", -1);
					boolean show_previous_btn = args.getBoolean("show_previous_btn", false);
					boolean showPreviousPoiButton = show_previous_btn
							&& previous_location_id > 0;
					if (showPreviousPoiButton) {
						// The point whose link is shown is read from KY_CURRENT_SUBJECT, not from
						// previous_location_id.
						int id = args.getInt("KY_CURRENT_SUBJECT", -1);
						PointOfInterest2 currentPoi = getRouteHelper().getPoiById(id);
						oneExistsMapLink = currentPoi.mapLink;
					}
					if (!isFragmentGone() && PreferencesHelper.getInstance(getActivity().getApplicationContext()).accommodationEnabled
							&& args.getBoolean("show_acco_btn", false)) {
						PointOfInterest2 currentPoi = getRouteHelper().loadCurrentAccommodation();
						int end_location_id = args.getInt("end_location_id", -1);
						return new Object[] { (currentPoi != null && currentPoi.isAccommodation() && currentPoi.poiId != end_location_id), oneExistsMapLink };
					}
				} catch (Exception e) {
					AppUtils.logException(e, false);
				}
				return new Object[] { false, oneExistsMapLink };
			}
			
		}.execute();
		
	}
	
	@Override
	public void onDestroy() {
		// Drops the view and data references held by the fields once the fragment is destroyed.
		super.onDestroy();
		route = null;
		currentLocationButton = null;
		location = null;
		previousPoiButton = null;
	}

	/**
	 * Guarded by the instance lock, the same lock getRoute takes.
	 */
	private synchronized boolean isLocationSet() {
		return locationSet;
	}

	private synchronized void setLocationSet() {
		this.locationSet = true;
	}
	
	/**
	 * Computes the bounds once: it loads the bounding box and, when routing is enabled, the mode
	 * is POI_DETAIL, the end id is positive and the end point lies outside, swaps in the tile
	 * found at that point. It is synchronized because the previous-point task calls it from a
	 * background thread. Errors are logged and the current field is returned, possibly null, in
	 * which case the next call retries.
	 */
	public synchronized GeoBounds getRoute() {
		try {
			if (route == null) {
				Bundle args = this.getArguments();
				TravelMode mode = TravelMode.valueOf(args.getString("MODE_KEY"));
				int end_location_id = args.getInt("end_location_id", -1);
				PreferencesHelper preferencesHelper = PreferencesHelper
						.getInstance(getActivity().getApplicationContext());
				route = getRouteHelper().loadBoundingBox(true, true);
				if (preferencesHelper.routingEnabled && mode == TravelMode.POI_DETAIL && end_location_id > 0) {
					PointOfInterest2 poi = getRouteHelper().getPoi(end_location_id);
					if (!route.contains(poi.getLatitude(), poi.getLongitude())) {
						route = getRouteHelper().findTileAt(poi, false);
					}
				}
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
		return route;
	}

	@Override
	public void onItemAction(int position, String tag) {
	}

	/**
	 * The position values match the codes given to showTwoButtonDialog in onClick and in the
	 * previous-point task: the outside-boundaries string id for the current location, 1001 for the
	 * previous point and 100 for the accommodation. Each case dismisses the dialog and builds a
	 * maps URL from the start and end coordinates.
	 */
	@Override
	public void onItemUpdate(int position, String tag) {
		if (position == R.string.At_least_one_of_the_locations_is_outside_the_map_boundaries) {
			this.dismiss();
			// Without a network connection, the dialog is dismissed and nothing else happens.
			if (!((AbstractMtripActivity) getActivity()).checkNetworkAvailable(R.string.You_are_not_connected_to_the_Internet)) {
				return;
			}
			try {
				Location location = LastLocationCache.getInstance().getLastLocation();
				// Without a cached fix there is no start point, so the method returns silently
				// after dismissing.
				if (location == null) {
					return;
				}
				int end_location_id = getArguments().getInt("end_location_id", -1);
				PointOfInterest2 endPoi = getRouteHelper().getPoi(end_location_id);
				
				double saddrLat = location.getLatitude();
				double saddrLng = location.getLongitude();
				double daddrLat = endPoi.getLatitude();
				double daddrLng = endPoi.getLongitude();
				// Each coordinate is formatted with String.valueOf and any comma is swapped for a
				// dot; for example, 43.26 and -2.93 give saddr=43.26,-2.93.
				String url = String
						.format("http://maps.google.com/maps?saddr=%s,%s&daddr=%s,%s",
								String.valueOf(saddrLat).replace(',', '.'), String.valueOf(saddrLng).replace(',', '.'),
								String.valueOf(daddrLat).replace(',', '.'), String.valueOf(daddrLng).replace(',', '.'));
				ActivityNavigator.getInstance().openExternalUrl(url, (AbstractMtripActivity) getActivity());
			} catch (Exception e) {
				AppUtils.logException(e, false);
			}
		}
		if (position == 1001) {
			this.dismiss();
			if (!((AbstractMtripActivity) getActivity()).checkNetworkAvailable(R.string.You_are_not_connected_to_the_Internet)) {
				return;
			}
			try {
				int previous_location_id = getArguments().getInt("previous_location_id", -1);
				PointOfInterest2 previousPoi = getRouteHelper().getPoi(previous_location_id);
				int end_location_id = getArguments().getInt("end_location_id", -1);
				PointOfInterest2 endPoi = getRouteHelper().getPoi(end_location_id);
				
				double saddrLat = previousPoi.getLatitude();
				double saddrLng = previousPoi.getLongitude();
				double daddrLat = endPoi.getLatitude();
				double daddrLng = endPoi.getLongitude();
				String url = String.format("http://maps.google.com/maps?saddr=%s,%s&daddr=%s,%s",
								String.valueOf(saddrLat).replace(',', '.'), String.valueOf(saddrLng).replace(',', '.'),
								String.valueOf(daddrLat).replace(',', '.'), String.valueOf(daddrLng).replace(',', '.'));
				ActivityNavigator.getInstance().openExternalUrl(url, (AbstractMtripActivity) getActivity());
			} catch (Exception e) {
				AppUtils.logException(e, false);
			}
		}
		if (position == 100) {
			this.dismiss();
			try {
				int end_location_id = getArguments().getInt("end_location_id", -1);
				PointOfInterest2 endPoi = getRouteHelper().getPoi(end_location_id);
				
				// The start is the current accommodation loaded from the route helper, and the end
				// point is checked for null before the URL is built.
				a_2 p = getRouteHelper().loadCurrentAccommodation();
				if (endPoi != null) {
					double saddrLat = p.getLatitude();
					double saddrLng = p.getLongitude();
					double daddrLat = endPoi.getLatitude();
					double daddrLng = endPoi.getLongitude();
					String url = String
							.format("http://maps.google.com/maps?saddr=%s,%s&daddr=%s,%s",
									String.valueOf(saddrLat).replace(',', '.'), String.valueOf(saddrLng).replace(',', '.'),
									String.valueOf(daddrLat).replace(',', '.'), String.valueOf(daddrLng).replace(',', '.'));
					
					ActivityNavigator.getInstance().openExternalUrl(url, (AbstractMtripActivity) getActivity());
				}
			} catch (Exception e) {
				AppUtils.logException(e, false);
			}
		}
	}

	@Override
	public void onItemRemoved(int position) {
	}

	@Override
	public LocationFinder getLocator() {
		return ((AbstractMtripActivity) getActivity()).getLocationTracker();
	}

	@Override
	public void onLocationUpdate(Location location) {
		// The text colour is dark grey when the activity judges the fix valid for the route
		// helper, and light grey otherwise.
		if (!isFragmentGone() && !GeoUtils.isSameLocation(this.location, location)) {
			this.location = location;
			setLocationSet();
			currentLocationButton.setEnabled(this.location != null);
			currentLocationButton.setTextColor(((AbstractMtripActivity) getActivity()).isLocationValid(this.location, getRouteHelper(), false) ?
					AppUtils.getColor(getActivity().getApplicationContext(), R.color.darkGreyColor) : AppUtils
					.getColor(getActivity().getApplicationContext(), R.color.lightGreyColor));
		}
	}

	@Override
	public boolean isActive() {
		return false;
	}

	@Override
	public void onLocationStop() {
	}

	@Override
	public void onModeSelected(int id) {
		switch (id) {
		case 4:
			// request a ride to the end location through the Uber SDK
			String uberAppKey = getString(R.string.uber_api_key);
			if (!AppUtils.isNullOrEmpty(uberAppKey)) {
				int end_location_id = getArguments().getInt("end_location_id", -1);
				PointOfInterest2 endPoi = getRouteHelper().getPoi(end_location_id);
				
				com.f.a.a.a.d content = new com.f.a.a.a.e()
						.a()
						.a((float)endPoi.getLatitude(), (float)endPoi.getLongitude(),
								Utils.defaultIfEmpty(endPoi.name, ""), "")
						.b();

				new com.f.a.a.a.b()
						.a(uberAppKey)
						.a(content)
						.a()
						.a(getContext());
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.currentLocationBtn:
				int end_location_id = getArguments().getInt("end_location_id", -1);
				// The route continues only when checkLocation returns false and isLocationValid
				// accepts the fix. If the end point lies inside getRoute, the map opens in routing
				// mode; otherwise an alert is raised whose code onItemUpdate matches.
				if (!((AbstractMtripActivity) getActivity()).checkLocation(location) &&
						((AbstractMtripActivity) getActivity()).isLocationValid(location, getRouteHelper(), true)) {
					PointOfInterest2 endPoi = getRouteHelper().getPoi(end_location_id);
					if (getRoute().containsPoint(endPoi)) {
						this.dismiss();
						ActivityNavigator.getInstance().openMapAtLocationWithFlag(end_location_id, new a_2(location), MapMode.ROUTAGE, getActivity(), true);
					} else {
						BaseAlertDialogFragment.showTwoButtonDialog(getChildFragmentManager(), getString(R.string.Cancel), getString(R.string.OK), getString(R.string.At_least_one_of_the_locations_is_outside_the_map_boundaries),
								getString(R.string.Do_you_want_to_show_this_location_in_the_Maps_application__), R.string.At_least_one_of_the_locations_is_outside_the_map_boundaries);
					}
				}
				break;
			case R.id.locateOnMapTR:
				Bundle args = this.getArguments();
				TravelMode mode = TravelMode.valueOf(args.getString("MODE_KEY"));
				// POI_DETAIL always dismisses and opens the map at a rank one above the area's
				// rank, whereas TRIP first checks that the end point is inside the bounds and asks
				// through the alert when it is not. Other modes do nothing.
				switch (mode) {
				case POI_DETAIL:
					this.dismiss();
					end_location_id = getArguments().getInt("end_location_id", -1);
					PointOfInterest2 poi = getRouteHelper().getPoi(end_location_id);
					GeoBounds area = getRoute();
					ActivityNavigator.getInstance().openLocateOnMap(getActivity(), poi.getLatitude(), poi.getLongitude(), area.rank + 1, end_location_id, area.areaId, LocationMode.FOR_ROUTAGE_POI_DETAIL);
					break;
				case TRIP:
					end_location_id = getArguments().getInt("end_location_id", -1);
					poi = getRouteHelper().getPoi(end_location_id);
					area = getRoute();
					if (area.contains(poi.getLatitude(), poi.getLongitude())) {
						this.dismiss();
						ActivityNavigator.getInstance().openLocateOnMap(getActivity(), poi.getLatitude(), poi.getLongitude(), area.rank + 1, end_location_id, area.areaId, LocationMode.FOR_ROUTAGE_TRIP);
					} else {
						BaseAlertDialogFragment.showTwoButtonDialog(getChildFragmentManager(), getString(R.string.Cancel), getString(R.string.OK), getString(R.string.At_least_one_of_the_locations_is_outside_the_map_boundaries),
								getString(R.string.Do_you_want_to_show_this_location_in_the_Maps_application__), R.string.At_least_one_of_the_locations_is_outside_the_map_boundaries);
					}
					break;
				default:
					break;
				}
				break;
			case R.id.previousPoiBtn:
				// These final copies let the anonymous task read the ids after onClick returns.
				final int endLocationId = getArguments().getInt("end_location_id", -1);
				final int previous_location_id = getArguments().getInt("previous_location_id", -1);
				if (previous_location_id > 0) {
					// Checks the route in the background. onPreExecute disables the button and
					// sends 95 to the activity, and onPostExecute re-enables the button and
					// notifies 95 before acting on the result.
					new AsyncTask<Object, Object, Object>() {
						
						@Override
						protected Object doInBackground(Object... params) {
							return checkRouteAvailable();
						}
						
						@Override
						protected void onPostExecute(Object result) {
							Boolean routeAvailable = (Boolean) result;
							if (!isFragmentGone()) {
								if (previousPoiButton != null) {
									previousPoiButton.setEnabled(true);
								}
								((AbstractMtripActivity ) getActivity()).notifyProgress(95);
								// A null result means a point was missing or the lookup threw, and
								// in that case no map and no alert is shown.
								if (routeAvailable != null) {
									if (routeAvailable) {
										RouteDialogFragment.this.dismiss();
										ActivityNavigator.getInstance().openRouteMap(endLocationId, previous_location_id, MapMode.ROUTAGE, getActivity());
									} else {
										BaseAlertDialogFragment.showTwoButtonDialog(getChildFragmentManager(), getString(R.string.Cancel), getString(R.string.OK), getString(R.string.At_least_one_of_the_locations_is_outside_the_map_boundaries),
												getString(R.string.Do_you_want_to_show_this_location_in_the_Maps_application__), 1001);
									}
								}
							}
						}
						
						@Override
						protected void onPreExecute() {
							if (previousPoiButton!= null) {
								previousPoiButton.setEnabled(false);
							}
							((AbstractMtripActivity ) getActivity()).sendHandlerMessage(95);
						}
						
						private Boolean checkRouteAvailable() {
							Boolean routeAvailable = null;
							try {
								PointOfInterest2 previousPoi = getRouteHelper().getPoi(previous_location_id);
								PointOfInterest2 endPoi = getRouteHelper().getPoi(endLocationId);
								if (previousPoi != null && endPoi != null) {
									PreferencesHelper preferencesHelper = PreferencesHelper
											.getInstance(getActivity().getApplicationContext());
									// With routing enabled, both points must resolve to equal
									// tiles. Otherwise both must lie in the bounds from getRoute,
									// and the second test reads route because getRoute has just
									// cached it there.
									if (preferencesHelper.routingEnabled) {
										GeoBounds routeTo = getRouteHelper().findTileAt(endPoi, false);
										GeoBounds previousRouteTo = getRouteHelper()
												.findTileAt(previousPoi, false);
										routeAvailable = previousRouteTo.equals(routeTo);
									} else {
										routeAvailable = (getRoute().containsPoint(
												new a_2(previousPoi.getLatitude(), previousPoi.getLongitude()))
												&& route.containsPoint(new a_2(endPoi.getLatitude(),
														endPoi.getLongitude())));
									}
								}
							} catch (Exception e) {
								AppUtils.logException(e, false);
							}
							return routeAvailable;
						}
					}.execute();
				}
				break;
			case R.id.yourAccoBtn:
				// Runs on the UI thread: if both the accommodation and the end point are inside
				// the bounds, the route map opens; otherwise the alert is raised with code 100,
				// which onItemUpdate handles.
				PointOfInterest2 current = getRouteHelper().loadCurrentAccommodation();
				end_location_id = getArguments().getInt("end_location_id", -1);
				PointOfInterest2 end = getRouteHelper().getPoi(end_location_id);
				if (getRoute().containsPoint(new a_2(current.getLatitude(), current.getLongitude()))
						&& route.containsPoint(new a_2(end.getLatitude(), end.getLongitude()))) {
					RouteDialogFragment.this.dismiss();
					ActivityNavigator.getInstance().openRouteMap(end_location_id, current.poiId, MapMode.ROUTAGE,
							getActivity());
				} else {
					BaseAlertDialogFragment.showTwoButtonDialog(getChildFragmentManager(), getString(R.string.Cancel), getString(R.string.OK), getString(R.string.At_least_one_of_the_locations_is_outside_the_map_boundaries),
							getString(R.string.Do_you_want_to_show_this_location_in_the_Maps_application__), 100);
				}
				break;
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}
}
