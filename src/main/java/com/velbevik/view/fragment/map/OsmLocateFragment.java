/*
 * Map screen that centers and zooms a TrackOverlay map on values passed in its activity's intent,
 * and shows the paths of a chosen search result. It overrides the hooks of BaseMapFragment.
 * createMap builds the overlay, prepareArguments reads the center and zoom, setupMap places the
 * overlay in the layout, and notifyHost applies the zoom and center to it. Every map call casts
 * mapControl to TrackOverlay, so mapControl must be the object createMap returned. Bearing updates
 * from both progress callbacks are rounded and passed to the overlay.
 */
package com.velbevik.view.fragment.map;

import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.depaso.euskadiguide.R;
import com.velbevik.map.MapControl;
import com.velbevik.osm.geo.GeoBounds;
import com.velbevik.osm.geo.OsmLocation;
import com.velbevik.osm.views.overlay.BalloonOverlayItem;
import com.velbevik.osm.views.overlays.AbstractMarkerMapView;
import com.velbevik.osm.views.overlays.MarkerCallback;
import com.velbevik.osm.views.overlays.TrackOverlay;
import com.velbevik.util.AppUtils;
import com.velbevik.util.ViewUtils;

import com.skobbler.ngx.search.SKSearchResult;

import java.util.ArrayList;

public final class OsmLocateFragment extends BaseMapFragment implements MarkerCallback {
	private double centerLatitude;
	private double centerLongitude;
	/**
	 * Negative means no zoom was passed; prepareArguments uses -100 as its default.
	 */
	private int zoomLevel;
	/** marks a coordinate that was not passed in */
	final double defaultCoordinate = -500.0;

	
	/**
	 * creates the map view used by this fragment
	 */
	@Override
	public final MapControl createMap(final View parentView) {
		// Every later cast of mapControl to TrackOverlay depends on this being the map type
		// created here.
		return new TrackOverlay(getAppContext(), getDataProvider());
	}

	/**
	 * layout resource file<br>
	 */
	@Override
	protected final int getLayoutId() {
		return R.layout.map_view;
	}

	@Override
	protected final void initPreferences() {
		
	}

	@Override
	protected final void bindViews(final View mapRootView) {
		// Hides the balloon layout from the shared map_view layout.
		mapRootView.findViewById(R.id.balloon_main_layout).setVisibility(View.GONE);
	}

	/**
	 * reads the center and zoom passed in the activity's intent
	 */
	@Override
	protected final boolean prepareArguments() {
		final Intent intent = getActivity().getIntent();
		final Bundle bundle = intent.getExtras();
		// The -500.0 default lies outside the valid range of both latitude and longitude, so it
		// cannot be confused with a real coordinate.
		centerLatitude = bundle.getDouble("center_latitude_key", defaultCoordinate);
		centerLongitude = bundle.getDouble("center_longitude_key", defaultCoordinate);
		zoomLevel = bundle.getInt("com.velbevik.osm.views.zoom", -100);
		return true;
	}

	@Override
	protected final void onMapAttached() {
		super.onMapAttached();
		if (mapControl != null) {
			final TrackOverlay moos = (TrackOverlay) mapControl;
			try {
				// Any failure while loading the map file is logged, and the fragment keeps going
				// with whatever the overlay has.
				moos.loadMapFile();
			} catch (Exception e) {
				AppUtils.logException(e, false);
			}
		}
	}

	/**
	 * adds the map view to the layout and binds the zoom buttons
	 */
	@Override
	protected final void setupMap() {
		((LinearLayout) getView().findViewById(R.id.mapContentView)).addView((View) mapControl);
		((TrackOverlay) mapControl) .setZoomControls(
				getView().findViewById(R.id.zoomPlusIB),
				getView().findViewById(R.id.zoomMinusIB));
		((TrackOverlay) mapControl).setListener(this);
	}

	/**
	 * binds the map to its stored settings
	 */
	@Override
	protected final void updateCamera() {
		ViewUtils.bindMap((AbstractMarkerMapView)mapControl, getClass(), getPrefKey(), settings);
	}
	
	/**
	 * applies the requested zoom and center, if any
	 */
	@Override
	protected final void notifyHost() {
		try {
			// Zoom is applied only when one was passed. For example, the default -100 is skipped,
			// while 12 is applied as the byte 12.
			if(zoomLevel >= 0){
				((TrackOverlay) mapControl).C().a((byte) zoomLevel);
			}
			// Centering needs both coordinates. If either still equals the -500.0 marker, the map
			// keeps its current center.
			if (centerLatitude != defaultCoordinate && centerLongitude != defaultCoordinate) {
				((TrackOverlay) mapControl).C().a(new org.mapsforge.a.a.a_2(centerLatitude, centerLongitude));
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}

	/**
	 * true when there is no map or no location yet
	 */
	@Override
	public final boolean isCancelled() {
		// A map without a current location counts as cancelled, just like having no map at all.
		return mapControl == null || ((TrackOverlay) mapControl).getMyLocation() == null;
	}

	/**
	 * creates a {@link MapTask} that loads nothing
	 */
	@Override
	protected final MapTask createTask(final GeoBounds bounds, final boolean waypointsOnly, final boolean centerOnMyLocation, final boolean withDescriptions, final boolean check) {
		final OsmLocateFragment me = this;
		return new MapTask(me, bounds, waypointsOnly, centerOnMyLocation) {
			@Override
			protected Object doInBackground(final Object[] params) {
				// The background step returns null, so a task made here loads no markers.
				return null;
			}
		};
	}

	@Override
	public final void onProgressUpdate(final float target) {
		if (mapControl != null) {
			((TrackOverlay) mapControl).setLocationBearing(Math.round(target));
		}
	}

	@Override
	public final void showLocation(final Location location, final String title, final int radius, final int markerId, final String wikipediaLink, final boolean popup, final int icon, final boolean noTouch) {
	}

	/**
	 * loads the paths of the selected result and shows them on the map
	 */
	@Override
	public final void showSearchResult(SKSearchResult skSearchResult) {
		// The paths are loaded off the main thread, and the overlay is only touched in
		// onPostExecute, which runs on the main thread. The result's id is cast to int and passed
		// as the only element of the id array.
		new AsyncTask() {
			@SuppressWarnings("unchecked")
			@Override
			protected final Object doInBackground(final Object[] ids) { 
				return loadLocations((Integer[]) ids);
			}

			@Override
			protected final void onPostExecute(final Object result) {
				final ArrayList<ArrayList<org.mapsforge.a.a.a_2>> paths = (ArrayList<ArrayList<org.mapsforge.a.a.a_2>>)result;
				super.onPostExecute(paths);
				((TrackOverlay)mapControl).showPathsAndCenter(paths, true);
			}

			private ArrayList<ArrayList<org.mapsforge.a.a.a_2>> loadLocations(final Integer... id) {
				ArrayList<ArrayList<org.mapsforge.a.a.a_2>> paths = null;
				try {
					// Only the first id is used. Any exception leaves paths null, and
					// onPostExecute passes that null on to showPathsAndCenter.
					paths = getDataProvider().getPaths(id[0], getAppContext());
				} catch (Exception e) {
				}
				return paths;
			}
		}.execute(new Integer[] { (int) skSearchResult.getId() });
	}

	@Override
	public final void onSelect(OsmLocation osmLocation) {
	}
	
	@Override
	public final void onShowBalloon(org.mapsforge.android.maps.c.f overlay, OsmLocation location, final BalloonOverlayItem item) {
		if (mapControl != null) {
			final TrackOverlay oo = (TrackOverlay) mapControl;
			// Hands the tapped balloon item to the overlay as its route item listener.
			oo.setRouteItemListener(item);
		}
	}

	@Override
	public final void onClear() {
		if (mapControl != null) {
			((TrackOverlay) mapControl).clearSelection();
		}
	}

	@Override
	public final void onProgress(final float target) {
		if (mapControl != null) {
			((TrackOverlay) mapControl).setLocationBearing(Math.round(target));
		}
	}
}
