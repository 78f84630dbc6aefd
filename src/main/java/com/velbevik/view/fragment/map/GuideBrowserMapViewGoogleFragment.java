/*
 * Google Maps screen that draws the trip plan's itinerary for the configured day and the markers
 * of the subject selected in preferences. initSelection reads the selected id, subject info and
 * trip plan into fields. loadData queries the day's stops into numbered markers joined by a red
 * polyline and gets highlight markers from the database. onDataLoaded puts them on a map that
 * onLoadStarted cleared, then fits the camera to the stops. updateCamera centres on a POI from the
 * intent, or else on stored bounds or a saved position.
 */
package com.velbevik.view.fragment.map;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.util.SparseArray;
import android.view.View;

import com.depaso.euskadiguide.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.velbevik.config.AppConfig;
import com.velbevik.map.google.GoogleMtripMap;
import com.velbevik.model.ContentPeriod;
import com.velbevik.model.ItemType;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.osm.geo.GeoBounds;
import com.velbevik.osm.views.overlays2.OverlayViews;
import com.velbevik.storage.TripQuery;
import com.velbevik.time.BrowserMode;
import com.velbevik.time.MapMode;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Constants;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.util.ViewUtils;
import com.velbevik.view.PageInfo;
import com.velbevik.view.component.AddRemoveButtonTextView;
import com.velbevik.view.component.BannerGallery;

import java.util.ArrayList;
import java.util.Date;

public class GuideBrowserMapViewGoogleFragment extends GoogleMapFragment {
	protected BannerGallery bannerGallery;
	protected AddRemoveButtonTextView addRemoveButton;
	
	protected ContentPeriod mapSettings;
	protected String cacheKey;
	protected int layerType;
	
	protected String itemName;

	
	protected Date startDate;
	protected Date endDate;
	protected int viewportWidth;
	protected int viewportHeight;

	private PointOfInterest2 currentPlace;
	
	private BrowserMode mapType;
	
	private SparseArray<Drawable> drawableCache = new SparseArray<Drawable>();
	/**
	 * Marker icons keyed by subject id, so each subject's bitmap is built only once; onDestroy
	 * clears and nulls this cache.
	 */
	private SparseArray<BitmapDescriptor> markerIconCache = new SparseArray<BitmapDescriptor>();
	
	/**
	 * Subject id read from preferences; zero or below means nothing is selected.
	 */
	protected int selectedId;
	
	
	@Override
	protected final int getLayoutId() {
		return R.layout.map_view_google;
	}

	@Override
	protected final void onViewReady(View v) {
	}


	/**
	 * Defines the current state of selection
	 *
	 * @return false if there is no selection, true otherwise
	 */
	@Override
	protected final boolean initSelection() {

		PageInfo currentPage = (PageInfo)getActivity();
		// The hosting activity must implement PageInfo, or this cast throws.
		this.selectedId = super.prefs.getIntOrZero(currentPage.getSubjectKey());
		// An unset preference reads as 0. With no selection, the other fields keep whatever values
		// they held before.
		if(this.selectedId <= 0) {

			return false;
		}
		
		this.mapSettings = getDatabase().getTripPlan();
		
		ItemType type = getDatabase().getSubjectInfo(selectedId);
		this.itemName = type.code;
		this.layerType = type.level;
		
		this.cacheKey = ViewUtils.buildCacheKey(selectedId, type.isEvent(), type.isTour(), this.mapSettings, currentPage.getName2(),super.getDatabase());
		
		// These hold the plan's day to show and total days, not pixel sizes.
		this.viewportWidth = mapSettings.dayToShow;
		this.viewportHeight = mapSettings.totalDays;
				

		return true;
	}
	

	/**
	 * Notifies the host that the map changed and reloads the data
	 */
	@Override
	protected final void onSelectionCleared() {
		// The activity is tried before the parent fragment, and the map is reloaded whether or not
		// either was told.
		if(getActivity() instanceof MapCallback) {
			((MapCallback)getActivity()).onMapUpdated();
		} else if(getParentFragment() instanceof MapCallback){
			((MapCallback)getParentFragment()).onMapUpdated();
		}
		startLoading();
	}

	@Override
	public final boolean isCancelled() {
		return false;
	}

	@Override
	protected final MapTask createOverlay(final GeoBounds mapBounds, final boolean drawRoutes, final boolean drawItineraries, final boolean drawTracks, final boolean drawTrackBounds) {
		return null;
	}


	@Override
	public final void onBearingChanged(float bearing) {
	}


	/**
	 * Called when current location has changed
	 */
	@Override
	public final void onLocationUpdate(final Location location,
			final String fullPath, final int routeType, final int layerType,
			final String img, final boolean isAutoRotate, final int currentStepId,
			final boolean isCurrentStepImageRotate) {
		
		// Invalid fixes are ignored. Otherwise the camera jumps to the new position without
		// animation and keeps its current zoom.
		if(!GeoUtils.isValidLocation(location)) {
			return;
		}
		
		mapControl.moveCamera( CameraUpdateFactory.newLatLng( new LatLng(location.getLatitude(), location.getLongitude())));
	}

	@Override
	public final void reloadMap(final boolean drawRoutes, final boolean drawItineraries, final boolean drawTracks, final boolean drawTrackBounds) {
		startLoading();
	}

	@Override
	protected final Object[] loadData() {
		
		if(isFragmentGone()) {
			return null;
		}

		// Returned in the order itinerary markers, route polyline, highlight markers; onDataLoaded
		// reads them by these indices.
		final ArrayList<MarkerOptions> itineraryMarkerOptions = new ArrayList<MarkerOptions>();
		final ArrayList<MarkerOptions> highlightMarkerOptions = new ArrayList<MarkerOptions>();
		final PolylineOptions flightRouteOptions = new PolylineOptions();
		// A translucent red line (alpha 100 of 255), 5 pixels wide, running through the stops in
		// cursor order.
		flightRouteOptions.color(Color.argb(100, 255, 0, 0));
		flightRouteOptions.width(5);
		flightRouteOptions.visible(true);
				
		Cursor cursor = null;
			
		try {
			try {
				// Stops for mapSettings.dayToShow. If initSelection never set mapSettings, this
				// throws, the error is logged and empty collections are returned.
				cursor = new TripQuery().query(null, -1, null, null, null, getDatabase(), null, mapSettings.dayToShow, null, -1, null);

				
				BitmapDescriptor itineraryMarkerIcon = null;
				int tripId;
				long _id;
				String name;
				LatLng latLng;

				while(cursor!=null && cursor.moveToNext()) {

					// Ranks are 1-based, so the third row's marker is labelled 3, and each stop
					// gets its own labelled bitmap.
					int rank = cursor.getPosition()+1;

					_id = cursor.getInt(cursor.getColumnIndex("_id"));
					
					name=cursor.getString(cursor.getColumnIndex("ZA_ZNAME"));
					tripId = cursor.getInt(cursor.getColumnIndex("ZIDMTRIP"));
					
					itineraryMarkerIcon = BitmapDescriptorFactory.fromBitmap(GeoUtils.withLabel(OverlayViews.createItineraryMarkerDrawable(getAppContext()), String.valueOf(rank), AppUtils.dpToPx(20, this.getResources().getDisplayMetrics())));

					latLng = new LatLng(cursor.getDouble(cursor.getColumnIndex("ZA_ZLATITUDE")), cursor.getDouble(cursor.getColumnIndex("ZA_ZLONGITUDE")));
					
					// The snippet packs five comma-separated fields in order: row id, rating, trip
					// id, parsed main colour and symbol. The name goes in the title.
					itineraryMarkerOptions.add(new MarkerOptions().
							position(latLng).
							icon(itineraryMarkerIcon).
							snippet(_id + "," + cursor.getFloat(cursor.getColumnIndex("ZA_ZRATING")) + "," + tripId + "," + AppUtils.parseColor(cursor.getString(cursor.getColumnIndex("ZA_MAINCOLOR"))) + "," + cursor.getString(cursor.getColumnIndex("ZSYMBOL"))).title(name));  
					
					flightRouteOptions.add(latLng);
				}
							

				BitmapDescriptor markerIcon;
				// A negative indexOfKey means no icon is cached. For example, the first load for
				// subject 12 builds and stores the icon, and later reloads reuse it.
				if(this.markerIconCache.indexOfKey(this.selectedId)<0) {
					markerIcon = BitmapDescriptorFactory.fromBitmap(toBitmap(OverlayViews.createMarkerDrawable(this.layerType, this.itemName, getAppContext(), null)));
					markerIconCache.put(this.selectedId, markerIcon);
				} else {
					markerIcon = markerIconCache.get(this.selectedId);
				}
				
				// The list is passed in here and returned unchanged, so any highlight markers come
				// from this call; SHOW_FAVORITE defaults to false.
				super.getDatabase().addMarkers(this.selectedId,  highlightMarkerOptions, prefs.getBoolPref("SHOW_FAVORITE", false), markerIcon, -1); 

				
				
			} catch(Exception e) {
				AppUtils.logException(e, false);
			} finally {
				if(cursor!=null) {
					cursor.close();
				}
			}

			return new Object[]{itineraryMarkerOptions,flightRouteOptions, highlightMarkerOptions};
		} catch(Exception ee) {
			AppUtils.logException(ee, false);
			return null;
		}
		
	}
	

	@Override
	protected final void onDataLoaded(final Object[] params) {
		// params is null when the fragment was gone during the load or the outer catch fired.
		if(isFragmentGone() || params==null || mapControl==null) {
			return;
		}
		
		try {
			// Highlight markers are added first, then the numbered stops, collecting stop
			// positions for the bounds.
			for(MarkerOptions markerOption : (ArrayList<MarkerOptions>)params[2]) {
				((GoogleMtripMap)super.mapControl).addMarker(markerOption);
			}

			ArrayList<MarkerOptions> itineraryMarkerOptions = (ArrayList<MarkerOptions>) params[0];
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for(MarkerOptions markerOption : itineraryMarkerOptions) {
				((GoogleMtripMap)super.mapControl).addMarker(markerOption);
			   builder.include(markerOption.getPosition()); 
			
			}

			// LatLngBounds.Builder.build throws when no point was included, so bounds are built
			// only when there is at least one stop; the padding is 100 pixels.
			if(!itineraryMarkerOptions.isEmpty()) {
				((GoogleMtripMap)super.mapControl).moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
			} 
			((GoogleMtripMap)super.mapControl).addPolyline((PolylineOptions)params[1]);

		} catch(Exception e) {
			
		} 
	}

	@Override
	protected final void onLoadStarted() {
		// Every load starts from an empty map, so repeated reloads don't stack markers.
		if(super.mapControl!=null) {
			((GoogleMtripMap)super.mapControl).clearMap();
		}
	}
	
	/**
	 * Clear resources
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// After onDestroy, both caches are null.
		if(this.drawableCache!=null) {
			this.drawableCache.clear();
			this.drawableCache = null;
		}

		if(this.markerIconCache!=null) {
			this.markerIconCache.clear();
			this.markerIconCache = null;
		}
		
		this.cacheKey = null;
		this.startDate = null;
		this.endDate = null;
		this.itemName = null;
		this.addRemoveButton = null;
		this.mapSettings = null;
		this.bannerGallery = null;
		this.currentPlace = null;
		this.mapType = null;
	}
	
	@Override
	protected final void initPreferences() {
		super.initPreferences();
		// Falls back to GUIDE when the config sets no browser mode.
		this.mapType = AppConfig.getInstance().browserMode;
		if(this.mapType==null) {
			this.mapType = BrowserMode.GUIDE;
		}
	}
	
	@Override
	protected final void setupMap() {
		super.setupMap();
	}

	@Override
	protected final void updateCamera() {
		// Nothing happens until the underlying Google map exists.
		if(super.mapControl==null || ((GoogleMtripMap)super.mapControl).getGoogleMap() == null) {
			return;
		}

			
		final Context context = this.getAppContext();

		
		MapMode mode = MapMode.fromCode(AppPreferences.getMapMode(context, MapMode.EXPLORATION.code));
		// -10 is used when the intent carries no POI id.
		final int idPlace = this.getActivity().getIntent().getIntExtra("ID_POI_KEY", -10);
		
			// In LOCATE_POI_PICTURE_EXPLORATION mode, the result of findPoi is wrapped in a new
			// PointOfInterest2; otherwise getPoi looks the place up directly.
			if(mode==MapMode.LOCATE_POI_PICTURE_EXPLORATION) {
				this.currentPlace = new PointOfInterest2(super.getDatabase().findPoi(null, idPlace, true), getDatabase());
			} else {
				this.currentPlace = super.getDatabase().getPoi(idPlace);
			}
		
		// A found POI wins: the balloon flag is set, the camera zooms to the place at the default
		// zoom, and stored bounds and saved positions are ignored.
		if(this.currentPlace!=null) {
			super.prefs.setBoolPref("IS_OPEN_BALOON", true);
			((GoogleMtripMap)mapControl).animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentPlace.getLatitude(), currentPlace.getLongitude()  ), Constants.DEFAULT_ZOOM));
			return;
		}
		
		SessionUtils.getInstance(context);
		// Stored bounds are used when the session's secure flag or the reset flag is set. Both
		// flags are cleared after the move, so this happens once each time they are set.
		if(super.prefs.isSecureFlag(SessionUtils.getSessionKey()) || AppPreferences.isResetGmap(context)) {
			final GeoBounds bounds = getDatabase().getBounds(false, false, false);
			// Returning here or below leaves both flags set, so the reset is tried again on the
			// next call.
			if(bounds==null) {
				return;
			}
			// The bounds' center gives the target and its sortKey gives the zoom.
			final org.mapsforge.a.a.a_2 center = bounds.getCenter();
			if(center == null) {
				return;
			}
			
			((GoogleMtripMap)mapControl).animateCamera(CameraUpdateFactory
					.newLatLngZoom(center.getLatLng(), bounds.sortKey));
			
			SessionUtils.getInstance(context);
			super.prefs.setBoolSecure(SessionUtils.getSessionKey(), false);
			AppPreferences.setResetGmap(context, false);
		} else if( hasSavedPosition()) {
			SessionUtils.getInstance(getAppContext());
			final String keyPrefix = SessionUtils.getMapKeyPrefix();
			final org.mapsforge.a.a.b pos = ((GoogleMtripMap)mapControl).getMapPosition();
			
			if(pos==null) {
				return;
			}
			
			// Latitude, longitude and zoom are read under session-prefixed keys, each defaulting
			// to the map's current position, so a missing key leaves that part unchanged.
			final float latitude = super.prefs.getFloatPref(latitudeKey(keyPrefix), (float)pos.a.getLatitude());
			final float longitude = super.prefs.getFloatPref(longitudeKey(keyPrefix), (float)pos.a.getLongitude());
			final int zoom = super.prefs.getIntPref(zoomKey(keyPrefix), pos.b);
			((GoogleMtripMap)mapControl).animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoom));
		}
		
	}

	@Override
	public final void onProgress(float progress) {
	}

}
