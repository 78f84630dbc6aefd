/*
 * Draws the active trip's day on a Google map. `loadData` queries that day's entries and turns
 * each row into a numbered marker plus a point on a semi-transparent red polyline. `onDataLoaded`
 * puts both on the map and fits the camera around the markers. `prepareArguments` reads the host
 * activity's intent to pick one point of interest, which `updateCamera` centers on; without a
 * valid one it uses the center of a stored bounding box. `setupMap` and cursor changes start a
 * load, and `onLoadStarted` clears the map before new results are drawn.
 */
package com.velbevik.view.fragment.map;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.view.View;

import com.depaso.euskadiguide.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.velbevik.map.google.GoogleMtripMap;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.osm.geo.GeoBounds;
import com.velbevik.osm.views.overlays2.OverlayViews;
import com.velbevik.storage.TripQuery;
import com.velbevik.time.MapMode;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Constants;
import com.velbevik.util.GeoUtils;

import java.util.ArrayList;

public class TripMapViewGoogleFragment extends GoogleMapFragment {
	private PointOfInterest2 poi;

	@Override
	protected final int getLayoutId() {
		return R.layout.map_view_google;
	}

	@Override
	public final void onProgress(float percent) {

	}

	@Override
	protected final void bindViews(View fragmentView) {

	}

	@Override
	protected final boolean prepareArguments() {
		Intent intent = getActivity().getIntent();
		// Branches are tried in order, so the picture-only modes win first; `TRIP_JOURNAL` ignores
		// the picture flag, and any other picture request falls through to a lookup by `poiId`.
		boolean isPicture = intent.getBooleanExtra("is_picture", false);
		MapMode mode = MapMode.fromCode(intent.getIntExtra(
				"com.velbevik.map.mode", MapMode.LOCATE_POI.code));
		// A missing extra yields -10, which is passed on to the lookups unchanged.
		int poiId = intent.getIntExtra("ID_POI_KEY", -10);
		if (mode == MapMode.LOCATE_POI_TRIP_JOURNAL && isPicture) {
			poi = new PointOfInterest2(getDao().findPoi("",
					poiId, true), getDataManager());
		} else if (mode == MapMode.TRIP_JOURNAL) {
			poi = new PointOfInterest2(getDao().loadJournal(poiId),
					getDataManager());

		} else if (mode == MapMode.LOCATE_POI && isPicture) {
			poi = getDataManager().getPoi(poiId);
		} else if (mode == MapMode.LOCATE_POI_PICTURE && isPicture) {
			// Only in this mode is the lookup keyed by the picture id instead of `poiId`.
			int picId = intent.getIntExtra("ID_PICTURE", -10);
			poi = new PointOfInterest2(getDataManager().findPoi(null, picId, true),
					getDataManager());
		} else if (isPicture) {
			poi = new PointOfInterest2(getDataManager().findPoi(null, poiId, true),
					getDataManager());
		} else {
			poi = getDataManager().getPoi(poiId);
		}
		// Returns true whatever the lookup found, so `poi` may still be null or invalid here.
		return true;
	}

	@Override
	protected final void notifyHost() {
		// The activity is asked first; the parent fragment is notified only when the activity is
		// not a `MapCallback`.
		if (getActivity() instanceof MapCallback) {
			((MapCallback) getActivity()).onMapUpdated();
		} else if (getParentFragment() instanceof MapCallback) {
			((MapCallback) getParentFragment()).onMapUpdated();
		}
	}

	@Override
	public final boolean isCancelled() {
		return false;
	}

	@Override
	protected final MapTask createTask(GeoBounds area, boolean cache,
			boolean status, boolean userRequested, boolean param) {
		return null;
	}

	@Override
	public final void onProgressUpdate(float progress) {

	}

	@Override
	public final void showLocation(Location location, String iconName,
			int iconId, int colorId, String symbol, boolean loadCallout,
			int imageResId, boolean adaptMaps) {

	}

	@Override
	public final void onCursorChanged(Cursor cursor) {
		startLoading();
	}

	@Override
	protected final Object[] loadData() {
		if (isInvalid()) {
			return null;
		}
		PolylineOptions line;
		ArrayList<MarkerOptions> markers = new ArrayList<MarkerOptions>();
		line = new PolylineOptions();
		// Alpha 100 of 255 gives a red line at roughly 39% opacity.
		line.color(Color.argb(100, 255, 0, 0));
		line.width(5);
		line.visible(true);
		Cursor c = null;

		try {
			try {
				TripQuery tripQuery = new TripQuery();
				// Only the active trip's `dayToShow` restricts the query; every other filter
				// argument is left empty.
				c = tripQuery.query(null, -1, null, null,
						null, getDataManager(), null,
						getDataManager().loadActiveTrip(true, true, false).dayToShow,
						null, -1, null);
				while (c != null && c.moveToNext()) {
					// Cursor positions are zero-based, so the first row is labelled "1", the
					// second "2", and so on.
					String num = String.valueOf(c.getPosition() + 1);
					int lid = c.getInt(c.getColumnIndex("_id"));
					String llabel = c.getString(c
							.getColumnIndex("ZA_ZNAME"));
					int categId = c.getInt(c
							.getColumnIndex("ZIDMTRIP"));
					BitmapDescriptor icon = BitmapDescriptorFactory
							.fromBitmap(GeoUtils
									.withLabel(
											OverlayViews
													.createItineraryMarkerDrawable(getAppContext()),
											num, AppUtils.dpToPx(20, getResources()
													.getDisplayMetrics())));

					LatLng coords = new LatLng(c.getDouble(c
							.getColumnIndex("ZA_ZLATITUDE")),
							c.getDouble(c
									.getColumnIndex("ZA_ZLONGITUDE")));
					// The snippet packs five comma-separated fields in fixed order: id, rating,
					// category id, parsed main colour and symbol, e.g.
					// "12,4.5,3,<colour>,<symbol>"; anything splitting it relies on that order.
					markers.add(new MarkerOptions()
							.position(coords)
							.icon(icon)
							.snippet(
									lid
											+ ","
											+ c.getFloat(c
													.getColumnIndex("ZA_ZRATING"))
											+ ","
											+ categId
											+ ","
											+ AppUtils.parseColor(c
													.getString(c
															.getColumnIndex("ZA_MAINCOLOR")))
											+ ","
											+ c.getString(c
													.getColumnIndex("ZSYMBOL")))
							.title(llabel));
					// Points join in cursor order, so the polyline runs from marker 1 to the last
					// marker.
					line.add(coords);
				}
			} catch (Exception ex) {
				// A failure mid-read is only logged; the markers and points gathered so far are
				// still returned.
				AppUtils.logException(ex, false);
			} finally {
				// The cursor is closed on both the normal and the failing path.
				if (c != null)
					c.close();
			}
			// `onDataLoaded` reads markers from index 0 and the polyline from index 1, so this
			// order must stay.
			return new Object[] { markers, line };
		} catch (Exception ex) {
			// Closing the cursor failed
			AppUtils.logException(ex, false);
		}

		return null;
	}

	@Override
	protected final void onDataLoaded(Object[] results) {
		if (!isInvalid()) {
			// A null result, from an invalid state or a failed load, leaves the map as it is.
			if (results != null && mapControl != null) {
				try {
					ArrayList<MarkerOptions> markers = (ArrayList<MarkerOptions>) results[0];
					LatLngBounds.Builder bounds = new LatLngBounds.Builder();
					for (MarkerOptions marker : markers) {
						((GoogleMtripMap) mapControl).addMarker(marker);
						bounds.include(marker.getPosition());
					}

					// `LatLngBounds.Builder.build()` throws when no point was included, so the
					// camera only moves when there is at least one marker; 100 is the padding in
					// pixels.
					if (!markers.isEmpty()) {
						((GoogleMtripMap) mapControl).moveCamera(CameraUpdateFactory
								.newLatLngBounds(bounds.build(), 100));
					}
					((GoogleMtripMap) mapControl)
							.addPolyline((PolylineOptions) results[1]);

				} catch (Exception ex) {

				}
			}
		}
	}

	@Override
	protected final void onLoadStarted() {
		// Removes markers and lines already drawn, so each load starts from an empty map.
		if (mapControl != null) {
			((GoogleMtripMap) mapControl).clearMap();
		}
	}

	@Override
	protected final void showPoiDetail(Marker marker) {
		if (getParentFragment() instanceof MapFragmentCallback) {
			getParentFragment();
		} else if (getActivity() instanceof MapFragmentCallback) {
			getActivity();
		}
	}

	@Override
	protected final void setupMap() {
		// Base setup runs before the first load is started.
		super.setupMap();
		startLoading();
	}

	@Override
	protected final void updateCamera() {
		if (mapControl != null && !isInvalid()) {

			// The chosen POI sets the camera only when it exists and reports itself valid;
			// otherwise the stored bounding box supplies both centre and zoom.
			if (poi != null && poi.isValid()) {
				((GoogleMtripMap) mapControl).animateCamera(CameraUpdateFactory
						.newLatLngZoom(
								new LatLng(poi.getLatitude(), poi.getLongitude()),
								Constants.DEFAULT_ZOOM));
			} else {
				GeoBounds bounds = getDataManager().loadBoundingBox(false, false);
				if (bounds != null) {
					org.mapsforge.a.a.a_2 center = bounds.getCenter();
					if (center != null) {
						((GoogleMtripMap) mapControl).animateCamera(CameraUpdateFactory
								.newLatLngZoom(center.getLatLng(), bounds.sortKey));
					}
				}
			}
		}

	}

}
