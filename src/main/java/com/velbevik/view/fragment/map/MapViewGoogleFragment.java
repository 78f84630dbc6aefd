/*
 * Shows point-of-interest and picture markers on a Google map and chooses where the camera goes.
 * setupView starts loading after one second, onLoadStarted clears the map, loadData builds marker
 * options from the data source's POI cursor with icons cached per id in markerIcons, and
 * onDataLoaded adds them and picks a camera target. updateCamera sets selectedPoi from the
 * launching intent, and both loadData and onDataLoaded read that field. The camera goes to the
 * selected point first, else to a saved position, else to the center of the data source's current
 * bounds; a session-scoped secure flag or the reset preference forces that last case.
 */
package com.velbevik.view.fragment.map;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.os.Handler;
import android.util.SparseArray;
import android.view.View;

import com.depaso.euskadiguide.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velbevik.map.google.GoogleMtripMap;
import com.velbevik.model.ItemType;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.osm.geo.GeoBounds;
import com.velbevik.osm.views.overlays2.OverlayViews;
import com.velbevik.time.MapMode;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Constants;
import com.velbevik.util.SessionUtils;

import org.mapsforge.a.a.a_2;

import java.util.ArrayList;
import java.util.Iterator;

public class MapViewGoogleFragment extends GoogleMapFragment {
    protected boolean showFavorites;
    protected boolean showYourPictures;
    protected boolean showTopTen;
    private PointOfInterest2 selectedPoi;
    /**
     * Icon cache keyed by POI id, plus key 900002 for the picture icon, so each drawable is turned
     * into a bitmap only once until onDestroy clears it.
     */
    private SparseArray<BitmapDescriptor> markerIcons = new SparseArray<>();
    /**
     * Fixed key passed to AppPreferences when onDataLoaded reads the saved latitude, longitude and
     * zoom.
     */
    private int locationMarkerId = 947381;
    
    @Override
    protected final int getLayoutId() {return R.layout.map_view_google;}
    @Override
    protected final void bindViews(View view) { }

    @Override
    protected final boolean loadPreferences() {
    	// Each flag defaults to true when never stored; in this class showYourPictures gates
    	// picture markers in loadData.
    	showFavorites = settings.getBoolPref("SHOW_FAVORITE", true);
		showYourPictures = settings.getBoolPref("SHOW_YOUR_PICTURE", true);
		showTopTen = settings.getBoolPref("SHOW_TOP_TEN_ATTRATIONS", true);
		
		return true;
	}
    
    @Override
    protected final void setupView() {
    	// The Handler binds to the calling thread's looper, so startLoading runs on that thread
    	// one second later.
    	new Handler().postDelayed(new Runnable() {
    		@Override
			public final void run() {
    			startLoading();
    		}
    	}, 1000L);
    }
    
	@Override
	public final void zoomToBounds(int edge) {
		GeoBounds area = ((GoogleMtripMap)mapControl).getArea();
		
		// A null area leaves the camera where it is; padding is zero, so the bounds fill the view
		// edge to edge.
		if (area != null) {
			((GoogleMtripMap)mapControl).moveCamera(
			CameraUpdateFactory.newLatLngBounds(
		    		new LatLngBounds(
		    				new LatLng(area.south, area.west), 
		    						   new LatLng(area.north, area.east)), 
		    		0));
		}
	}
    
    @Override
    public final boolean isCancelled() {
    	return false;
    }
    
    @Override
    protected final MapTask createLoadTask(GeoBounds bounds, boolean b, boolean b1, boolean forceShow, boolean b2) {
		return null;
    }
    
    @Override
    public final void onZoomChanged(float zoom) {    	
    }
    
    @Override
    public final void onLocationUpdated(Location location, String title, int type, 
			  int userPointType, String userSubType, boolean saveIt, 
			  int poiId, boolean isCurrentPoiExists) {
    	
    }
    
	/**
	 * Animates to the attraction at poiIndex at zoom 17 and returns true in every case.
	 */
	@Override
	public final boolean onPoiTapped(int poiIndex) {
		((GoogleMtripMap)mapControl).animateCamera(
				CameraUpdateFactory.newLatLngZoom(getDataSource().loadAttraction(poiIndex).getLatLng(), 17.0f));
		
		return true;
	}
	
	@Override
	protected final Object[] loadData() {
		Object[] result = null;
		
	    // When cancelled, null is returned and onDataLoaded skips it.
	    if (!isLoadCancelled()) {
	    	Cursor cursor = null;
    	
    	try {
    		ArrayList<MarkerOptions> markers = new ArrayList<>();
		    MarkerOptions locationMarker = null;
    		
    		// An exception while reading rows is logged and the markers gathered so far are kept,
    		// so picture markers are still added; finally always closes the cursor.
    		try {
    			cursor = getDataSource().queryPois();
    			
    			while (cursor != null && cursor.moveToNext()) {
    				final int id = cursor.getInt(cursor.getColumnIndex("ZIDMTRIP"));
    				
    				// Only rows whose ZSHOW_ON_MAP is 1 get a marker.
    				if (cursor.getInt(cursor.getColumnIndex("ZSHOW_ON_MAP")) == 1) {
    					BitmapDescriptor bitmap;
    					
    					// A negative index means no cached icon; two rows with id 12 build the
    					// drawable once and the second reads it back.
    					if (markerIcons.indexOfKey(id) < 0) {
    						bitmap = BitmapDescriptorFactory.fromBitmap(toBitmap(
    								OverlayViews.createMarkerDrawable(
        							AppUtils.parseColor(cursor.getString(
        									cursor.getColumnIndex("ZA_MAINCOLOR"))), 
        									cursor.getString(cursor.getColumnIndex("ZSYMBOL")), 
        									getContext(), null)));

    						markerIcons.put(id, bitmap);
    					} else {
    						bitmap = markerIcons.get(id);
    					}
    					
    					// The favorite flag is read fresh here with default false, and the
    					// selected POI id, or -1, is passed so the data source can treat that
    					// marker specially.
    					final MarkerOptions marker = 
    	    			getDataSource().addPoiMarker(id, markers, 
    	    	    	settings.getBoolPref("SHOW_FAVORITE", false),
    	    	    	bitmap, selectedPoi != null ? selectedPoi.poiId : -1);
    	    			
    	    			// The first non-null marker returned becomes the second element of the
    	    			// result.
    	    			if (locationMarker == null && marker != null) {
    	    				locationMarker = marker;
    	    			}
    				}
    	    	}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
    	}
    		
        	if (showYourPictures) {
        		BitmapDescriptor bitmap;

    			// The picture icon is built from subject 900002's level and code and cached under
    			// the same key.
    			if (markerIcons.indexOfKey(900002) < 0) {
                	final ItemType type = getDataSource().getSubjectInfo(900002);
                	
					bitmap = BitmapDescriptorFactory.fromBitmap(toBitmap(
							OverlayViews.createMarkerDrawable(
							type.level, type.code, getContext(), null)));

					markerIcons.put(900002, bitmap);
				} else {
					bitmap = markerIcons.get(900002);
				}

    			getDataSource().addPictureMarkers(markers, bitmap);
        	}
        	
        	// onDataLoaded casts element 0 to a list of MarkerOptions; element 1 is null when no
        	// marker was returned.
        	result = new Object[] { markers, locationMarker };
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
	    }
	    
	    return result;
	}

	@Override
	protected final void onDataLoaded(Object[] results) {
		if (!isLoadCancelled() && results != null) {
			for (Iterator iter = ((ArrayList)results[0]).iterator(); iter.hasNext(); ) {
				final MarkerOptions marker = (MarkerOptions)iter.next();
				
				// Anchors the info window at the horizontal center and bottom edge of the icon
				// image.
				marker.infoWindowAnchor(.5f, 1);
				((GoogleMtripMap)mapControl).addMarker(marker);
			}
			
			final Context context = getContext();
			
		    // A valid selected point opens its balloon and overrides any saved or default camera
		    // position.
		    if (selectedPoi != null && selectedPoi.isValid()) {
		    	settings.setBoolPref("IS_OPEN_BALOON", true);
		    	((GoogleMtripMap)mapControl).animateCamera(CameraUpdateFactory.newLatLngZoom(
		    		new LatLng(selectedPoi.getLatitude(), selectedPoi.getLongitude()), 
		    		Constants.DEFAULT_ZOOM));
		    	
		    	if (results[1] != null) {
		    	}
			} else {
				SessionUtils.ensureSession(context);
				
				// A set secure flag or reset preference skips the saved position and recenters on
				// the data bounds below.
				if (!settings.isSecureFlag(SessionUtils.getSessionKey())
					&& !AppPreferences.isResetGmap(context)) {
					
					final float lat = AppPreferences.getLatitude(locationMarkerId, context);
					final float lon = AppPreferences.getLongitude(locationMarkerId, context);
					final int zoom = AppPreferences.getZoom(locationMarkerId, context);
					
					// A stored -1/-1 pair is treated as nothing saved: lat equals lon and lat is
					// -1, so the test fails; a zoom of -1, or a point outside the camera limits,
					// also falls through.
					if (((lon != lat || lat != -1) && zoom != -1) && getCameraLimits().contains(lat, lon)) {
						((GoogleMtripMap)mapControl).moveCamera(
							CameraUpdateFactory.newLatLngZoom(
								new LatLng(lat, lon), zoom));
					} else {
						// With location enabled, the camera is not moved here.
						if (!isLocationEnabled()) {
		    				final GeoBounds bounds = getDataSource().getCurrentBounds(false, false, false);
		    				final a_2 location;
		    				
		    				if (bounds != null && (location = bounds.getCenter()) != null) {
		    					((GoogleMtripMap)mapControl).animateCamera(
		    							CameraUpdateFactory.newLatLngZoom(
		    									location.getLatLng(), bounds.sortKey));
		    				}
		    			}
					}
				} else {
					// Recenters on the current bounds, using their sortKey as the zoom level.
					final GeoBounds bounds = getDataSource().getCurrentBounds(false, false, false);
					final a_2 location;
					
					if (bounds != null && (location = bounds.getCenter()) != null) {
						((GoogleMtripMap)mapControl).animateCamera(
								CameraUpdateFactory.newLatLngZoom(
										location.getLatLng(), bounds.sortKey));
						
						// Both flags are cleared only after a successful move, so a failed lookup
						// retries on the next load.
						SessionUtils.ensureSession(context);
						settings.setBoolSecure(SessionUtils.getSessionKey(), false);
						AppPreferences.setResetGmap(context, false);
	    			}
				}
			}
		}
	}
	
    @Override
    protected final void onLoadStarted() {
        // Removes markers from an earlier load so onDataLoaded does not add duplicates.
        if (mapControl != null) {
        	((GoogleMtripMap)mapControl).clearMap();
        }
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	
    	// After this the cache is null and no longer used for icons.
    	if (markerIcons != null) {
			markerIcons.clear();
			markerIcons = null;
		}
    }
    
    @Override
    protected final void setupMap() {
    	super.setupMap();
    }
    
    @Override
    protected final void updateCamera() {
		// Does nothing until both the map control and its Google map exist.
		if (mapControl != null && ((GoogleMtripMap)mapControl).getGoogleMap() != null) {
			final Context context = getContext();
			
			// Falls back to exploration mode when no mode is stored.
			final MapMode mapMode = MapMode.fromCode(
					AppPreferences.getMapMode(context, MapMode.EXPLORATION.code));
			
			// -10 is the fallback when the intent carries no POI id.
			final int poiId = 
					getActivity().getIntent().getIntExtra("ID_POI_KEY", -10);
			
			// In picture-locating mode the id refers to a picture, which is wrapped as a point of
			// interest.
			if (mapMode == MapMode.LOCATE_POI_PICTURE_EXPLORATION) {
				selectedPoi = new PointOfInterest2(getDataSource().loadPicture(null, poiId, true), getDataSource());
			} else {
				selectedPoi = getDataSource().getPoiById(poiId);
			}
		
			if (selectedPoi != null) {
				settings.setBoolPref("IS_OPEN_BALOON", true);
		    	((GoogleMtripMap)mapControl).animateCamera(CameraUpdateFactory.newLatLngZoom(
		    		new LatLng(selectedPoi.getLatitude(), selectedPoi.getLongitude()), 
		    		Constants.DEFAULT_ZOOM));
			} else {
				SessionUtils.ensureSession(context);
				
				if (!settings.isSecureFlag(SessionUtils.getSessionKey())
					&& !AppPreferences.isResetGmap(context)) {
					// With location disabled, the camera stays where it is.
					if (isLocationEnabled()) {
		    			SessionUtils.ensureSession(getContext());
		    			final String name = SessionUtils.getSessionName();
		    			final org.mapsforge.a.a.b position = ((GoogleMtripMap)mapControl).getMapPosition();
		    			
		    			if (position != null) {
		    				// Per-session saved values default to the current camera position, so
		    				// with nothing saved the animation ends where it began.
		    				final float lat = settings.getFloatPref(latitudeKey(name), (float)position.a.getLatitude());
		    				final float lon = settings.getFloatPref(longitudeKey(name), (float)position.a.getLongitude());
		    				final int zoom = settings.getIntPref(zoomKey(name), (int)position.b);
		    				
		    				((GoogleMtripMap)mapControl).animateCamera(
		    					CameraUpdateFactory.newLatLngZoom(
		    							new LatLng(lat, lon), zoom));
		    			}
		    		}
				} else {
					// Same recenter-and-clear sequence as in onDataLoaded, run when the secure
					// flag or reset preference is set.
					final GeoBounds bounds = getDataSource().getCurrentBounds(false, false, false);
					final a_2 location;
					
					if (bounds != null && (location = bounds.getCenter()) != null) {
						((GoogleMtripMap)mapControl).animateCamera(
								CameraUpdateFactory.newLatLngZoom(
										location.getLatLng(), bounds.sortKey));
						
						SessionUtils.ensureSession(context);
						settings.setBoolSecure(SessionUtils.getSessionKey(), false);
						AppPreferences.setResetGmap(context, false);
	    			}
				}
			}
        }
    }
	
	@Override
	public final void onProgress(float progress) {
		
	}
}
