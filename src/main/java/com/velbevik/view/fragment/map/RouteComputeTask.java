/*
 * Computes a route off the UI thread, from the user's position or the fragment's fallback location
 * to the fragment's route POI, and shows the outcome. It reads and writes the fragment's
 * routeController, dataAccess and routingMode fields directly. computeRoute creates the controller
 * when needed and runs the calculation. onPostExecute shows the route with its estimated time, or
 * an error message, and then destroys the controller and clears the field. onPreExecute opens an
 * info dialog, and onPostExecute dismisses the activity's alert dialogs.
 */
package com.velbevik.view.fragment.map;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.osm.views.overlays.FilterOverlay;
import com.velbevik.storage.RouteCalculator;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.fragment.BaseAlertDialogFragment;

import org.mapsforge.a.a.a_2;

final class RouteComputeTask extends AsyncTask<Uri, Void, Double[]> {
	/**
	 * Host fragment; its fields are touched from both the background thread and the UI thread.
	 */
	final MapViewMtripRoutingFragment fragment;
	
	RouteComputeTask(final MapViewMtripRoutingFragment fragment) {
		this.fragment = fragment;
	}
	
	/**
	 * The Uri arguments are ignored.
	 */
	@Override
	protected final Double[] doInBackground(final Uri... nothing) {
		return this.computeRoute();
	}
	
	/**
	 * Returns the values from showRouteLine, which onPostExecute reads as zoom, latitude and
	 * longitude. Returns null when the start is near the POI, the calculation fails or the route
	 * is not stored.
	 */
	private Double[] computeRoute() {
		try {
			Double[] params = null;
			System.gc();

			// get objects
			final PointOfInterest2 poi = this.fragment.findRoutePoi();
			final Context context = this.fragment.getAppContext();

			// get current location
			final Location loc = AppPreferences.isGeoLocEnabled(context) ? ((FilterOverlay)this.fragment.mapControl).getMyLocation() : null;
			// startPoint is the current location, or null when geolocation is off or no location is found
			a_2 startPoint = null; 
			// A found position is saved as the start coordinates, narrowed to float.
			if (loc != null) {
				startPoint = new a_2(loc);
				AppPreferences.setStartLat((float)startPoint.getLatitude(), context);
				AppPreferences.setStartLon((float)startPoint.getLongitude(), context);
			}
			 // Get standard point if can't find current location
			if (startPoint == null) {
				// Used when geolocation is off or the map has no location fix.
				startPoint = this.fragment.getRouteLocation();
			}

			// no use to route to same location
			if (GeoUtils.isNear(poi, startPoint)) {
				return null;
			}
			
			// calculate route
			if(!this.fragment.isUiGone() && this.fragment.routeController == null) {
				this.fragment.routeController = new RouteCalculator(context, this.fragment.getDao());
			}
			this.fragment.routeController.calculate(context, poi, startPoint, this.fragment.dataAccess, this.fragment.routingMode);
			// extract route geoPoints if calculation succeeded
			if (this.fragment.routeController != null && !this.fragment.routeController.isFailed() && this.fragment.dataAccess.isRouteStored(this.fragment.routeController.routeId)) {
				((FilterOverlay)this.fragment.mapControl).activateRoute();
				params = AppUtils.toDoubleArray(((FilterOverlay)this.fragment.mapControl).showRouteLine(this.fragment.dataAccess.getRouteSteps(this.fragment.routeController.routeId), this.fragment.routeController.complete));
			}
			
			return params;
		} catch(OutOfMemoryError error) {
			// When memory runs out, the task requests a collection and returns null without
			// logging.
			System.gc();
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
		
		return null;
	}

	/**
	 * All work, including destroying the controller, happens only while the UI still exists.
	 */
	@Override
	protected final void onPostExecute(final Double[] results) {
		final Double[] params = results;
		
		if(!this.fragment.isUiGone()) {
			try {
				// Closes open alert dialogs before showing the result.
				BaseAlertDialogFragment.dismissAll(this.fragment.getActivity().getSupportFragmentManager());
				// show route or error message
				if (this.fragment.routeController != null && !this.fragment.routeController.isFailed() && this.fragment.dataAccess.isRouteStored(this.fragment.routeController.routeId)) {

					// All was fine - show route !
					try {
						// center and zoom
						if (params != null && params.length > 2) {
							((FilterOverlay)this.fragment.mapControl).t().a(params[0].byteValue());
							((FilterOverlay)this.fragment.mapControl).t().a(new a_2(params[1].doubleValue(), params[2].doubleValue()));
						}
					} catch (Exception e) {
						AppUtils.logException(e, false);
					}

					// show estimated route cost
					this.fragment.estimatedTimeText.setText("");
					// The estimate is shown only for a total cost under 90.0, truncated to whole
					// units for formatting; for example, 42.7 is formatted as 42. Otherwise the
					// text stays empty.
					if (this.fragment.routeController.totalCost < 90.0) {
						final String estimateTime = AppUtils.formatDuration((int)this.fragment.routeController.totalCost, this.fragment.getAppContext());
						if (!AppUtils.isBlank(estimateTime)) {
							this.fragment.estimatedTimeText.setText(" ~" + estimateTime);
						}
					}
					
					// restart the route items loader
					final Bundle args = new Bundle();
					// The route id travels under the key shown, and loader 0 restarts with the
					// fragment as its callbacks.
					args.putString("facebook-session", this.fragment.routeController.routeId); // add route id into params
					this.fragment.getActivity().getSupportLoaderManager().restartLoader(0 ,args, this.fragment);

					// A stored route may still carry an error code; these two codes reset the
					// route view and show their message.
					switch (this.fragment.routeController.errorCode) {
					case R.string.No_public_transport_near_POI:
						this.fragment.resetRouteView();
						((AbstractMtripActivity)this.fragment.getActivity()).showInfoMessage(R.string.No_public_transport_near_POI);
						break;
					case R.string.There_is_no_foot_path_between_specified_locations__:
						this.fragment.resetRouteView();
						((AbstractMtripActivity)this.fragment.getActivity()).showInfoMessage(R.string.There_is_no_foot_path_between_specified_locations__);
						break;
					default:
						break;
					}

					((FilterOverlay)this.fragment.mapControl).e();
				} else if (this.fragment.routeController != null) {
					// For a failed or unstored route, code 1 redraws the POI alone, the known
					// codes show their message, and every code resets the route view.
					switch (this.fragment.routeController.errorCode) {
					case 1:
						((FilterOverlay)this.fragment.mapControl).showRoute(this.fragment.findRoutePoi());
						this.fragment.resetRouteView();
						break;
					case R.string.We_cannot_calculate_the_routing_between_the_specified_locations:
						this.fragment.resetRouteView();
						((AbstractMtripActivity)this.fragment.getActivity()).showInfoMessage(R.string.We_cannot_calculate_the_routing_between_the_specified_locations);
						break;
					case R.string.No_public_transport_near_POI:
						this.fragment.resetRouteView();
						((AbstractMtripActivity)this.fragment.getActivity()).showInfoMessage(R.string.No_public_transport_near_POI);
						break;
					default:
						this.fragment.resetRouteView();
						break;
					}
				} else {
					// Reached with no controller, for example when computeRoute returned before
					// creating one; the message depends on routingMode.
					this.fragment.resetRouteView();
					if (this.fragment.routingMode) {
						// could not calculate route for poi -> show warning message
						((AbstractMtripActivity)this.fragment.getActivity()).showInfoMessage(R.string.No_public_transport_near_POI);
					} else {
						// could not calculate route for poi -> show warning message
						((AbstractMtripActivity)this.fragment.getActivity()).showInfoMessage(R.string.We_cannot_calculate_the_routing_between_the_specified_locations);
					}
				}
			} catch (Exception e) {
			} finally {
				// Whatever the outcome, the controller is destroyed and cleared, so the next run
				// creates a new one.
				if(this.fragment.routeController != null) {
					this.fragment.routeController.destroy();
					this.fragment.routeController = null;
				}
			}
		}
	}
	
	/**
	 * Shows the computing dialog first; the base onPreExecute runs only while the UI exists.
	 */
	@Override
	protected final void onPreExecute() {
		ActivityNavigator.getInstance().showInfoDialog(this.fragment.getActivity().getSupportFragmentManager(),
				this.fragment.getString(R.string.Cancel), 
				this.fragment.getString(R.string.We_are_computing_the_route_to_your_destination), 
				645);
		if(!this.fragment.isUiGone()) {
			super.onPreExecute();
		}
	}
}
