/*
 * Shows a single POI on the map, resolved from the launching intent. prepareArguments picks the
 * POI and mode from intent extras, and setupMap adds the PointOverlay made by createMap to the
 * layout and registers this fragment for marker events. onMapAttached loads the map file, and
 * notifyHost draws the POI, using its trip image in the trip-journal modes. Map calls cast
 * mapControl to PointOverlay, so createMap must keep returning that type.
 */
package com.velbevik.view.fragment.map;

import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.LinearLayout;

import com.depaso.euskadiguide.R;
import com.velbevik.time.MapMode;
import com.velbevik.map.MapControl;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.osm.geo.GeoBounds;
import com.velbevik.osm.geo.OsmLocation;
import com.velbevik.osm.views.overlay.BalloonOverlayItem;
import com.velbevik.osm.views.overlays.AbstractMarkerMapView;
import com.velbevik.osm.views.overlays.MarkerCallback;
import com.velbevik.osm.views.overlays.PointOverlay;
import com.velbevik.util.AppUtils;
import com.velbevik.util.ViewUtils;

import org.mapsforge.android.maps.c.f;

public final class MapViewLocatePoiFragment extends BaseMapFragment implements MarkerCallback {

	private MapMode mode;
	/**
	 * POI resolved in prepareArguments and drawn by notifyHost; it is null after onDestroy.
	 */
	private PointOfInterest2 poi;
	private View balloonLayout;
	
	@Override
	public final MapControl createMap(final View root) {
		return new PointOverlay(getAppContext(), getDao());
	}
	
	@Override
	public final void onDestroy() {
		super.onDestroy();
		this.poi = null;
		this.mode = null;
		this.balloonLayout = null;
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.map_view;
	}

	@Override
	protected final void initPreferences() {
		// nothing two do
	}

	@Override
	protected final void bindViews(final View root) {
		this.balloonLayout = root.findViewById(R.id.balloon_main_layout);
		this.balloonLayout.setVisibility(View.GONE);
	}

	/**
	 * The mode defaults to LOCATE_POI and the id to -10 when missing. TRIP_JOURNAL loads the POI
	 * from the main DAO. With is_picture set, LOCATE_POI uses getPoiById, LOCATE_POI_PICTURE looks
	 * up the ID_PICTURE extra through findPoi, and other modes look up the POI id through findPoi.
	 * Without is_picture, getPoiById is used.
	 */
	@Override
	protected final boolean prepareArguments() {
		final Intent fromIntent = getActivity().getIntent();
		final boolean picture = fromIntent.getBooleanExtra("is_picture", false);
		this.mode = MapMode.fromCode(fromIntent.getIntExtra("com.velbevik.map.mode", MapMode.LOCATE_POI.code));
		int poiId = fromIntent.getIntExtra("ID_POI_KEY", -10);
		
		if(this.mode == MapMode.TRIP_JOURNAL) {
			this.poi = new PointOfInterest2(getMainDao().loadPoi(poiId), getDao());
		} else {
			if(this.mode == MapMode.LOCATE_POI && picture) {
				this.poi = getDao().getPoiById(poiId);
			} else if(this.mode == MapMode.LOCATE_POI_PICTURE && picture) {
				this.poi = new PointOfInterest2(getDao().findPoi(null, fromIntent.getIntExtra("ID_PICTURE", -10), true), getDao());
			} else if(picture) {
				this.poi = new PointOfInterest2(getDao().findPoi(null, poiId, true), getDao());
			} else {
				this.poi = getDao().getPoiById(poiId);
			}
		}
		
		
		return true;
	}

	/**
	 * Only loads the map file; positioning is left to notifyHost. Load failures are logged.
	 */
	@Override
	protected final void onMapAttached() {
		super.onMapAttached();
		if(this.mapControl != null) {
			try {
				((PointOverlay)mapControl).loadMapFile();
			} catch (Exception e) {
				AppUtils.logException(e, false);
			}
		}
	}
	
	@Override
	protected final void setupMap() {
		((LinearLayout)getView().findViewById(R.id.mapContentView)).addView((View)this.mapControl);
		((PointOverlay)this.mapControl).setZoomControls(this.getView().findViewById(R.id.zoomPlusIB), this.getView().findViewById(R.id.zoomMinusIB));
		((PointOverlay)this.mapControl).setListener(this);
	}

	@Override
	protected final void updateCamera() {
		final AbstractMarkerMapView mapView = (AbstractMarkerMapView)this.mapControl;
		ViewUtils.restoreState(mapView, this.getClass(), this.getSettingsKey(), this.settings);
	}

	/**
	 * Both trip-journal modes draw the POI with its trip image, looked up by POI name; every other
	 * mode, including a null mode, draws the plain POI route. Failures are logged, not rethrown.
	 */
	@Override
	protected final void notifyHost() {
		try {
			final boolean showThumbnails = (this.mode != null) && (this.mode == MapMode.TRIP_JOURNAL || this.mode == MapMode.LOCATE_POI_TRIP_JOURNAL);
			if(showThumbnails) {
				((PointOverlay)this.mapControl).showRouteImage(this.poi, getMainDao().loadTripImage(this.poi.name));
			} else {
				((PointOverlay)this.mapControl).showRoute(this.poi);
			}
			
			if(this.mapControl != null) {
				((PointOverlay)this.mapControl).e();
			}
			
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}
	
	/**
	 * Cancelled when there is no map or no location fix.
	 */
	@Override
	public final boolean isCancelled() {
		return (this.mapControl == null || 
				((PointOverlay)this.mapControl).getMyLocation() == null);
	}
	
	/**
	 * The background step does nothing; force and service are ignored.
	 */
	@Override
	protected final MapTask createTask(GeoBounds box, boolean resetMapPos, boolean fitBound, boolean force, boolean service) {
		return new MapTask(this, box, resetMapPos, fitBound) {
			@Override
			protected final Object doInBackground(Object[] params) {
				return null; // nothing to do
			}
		};
	}

	/**
	 * Rounds the value to a whole number before using it as the bearing; for example, 7.4 becomes
	 * 7.0.
	 */
	@Override
	public final void onProgressUpdate(float zoomLevel) {
		((PointOverlay)this.mapControl).setLocationBearing((float) Math.round(zoomLevel));
	}

	@Override
	public final void showLocation(Location location, String step,
			int position, int length, String state, boolean addressLoaded,
			int locationState, boolean reset) {
		// nothing to do for now
	}

	/**
	 * Selecting a location has no effect on this map.
	 */
	@Override
	public final void onLocationSelected(OsmLocation convertPoiToLocation) {
		// nothing to do
	}

	/**
	 * Passes the shown balloon item to the overlay as its route-item listener.
	 */
	@Override
	public final void onShowBalloon(f itemizedOverlay,
			OsmLocation location, BalloonOverlayItem item) {
		if(this.mapControl != null) {
			((PointOverlay)this.mapControl).setRouteItemListener(item);
		}
	}

	@Override
	public final void onClear() {
		if(this.mapControl != null) {
			((PointOverlay)this.mapControl).clearSelection();
		}
	}

	@Override
	public final void onProgress(float azimut) {
		((PointOverlay)this.mapControl).setLocationBearing((float) Math.round(azimut));
	}
}
