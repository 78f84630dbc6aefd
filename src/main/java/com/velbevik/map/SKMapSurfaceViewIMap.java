/*
 * Adapts the SDK map view holder to MapControl, so each call goes to the wrapped surface view.
 * Most calls do nothing, or return null, while getMapSurfaceView() is null. GPS fixes go to the
 * positioner singleton at most about once per second. Marker and balloon views are built once per
 * type and cached in sparse arrays, and the first one built sets viewHeight. destroy clears the
 * map and route cache and drops two of the caches, after which their getters return null.
 */
package com.velbevik.map;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.depaso.euskadiguide.R;
import com.velbevik.osm.geo.GeoBounds;
import com.velbevik.osm.views.overlays2.OverlayViews;
import com.velbevik.util.MarkerIcons;
import com.velbevik.util.Stopwatch;
import com.velbevik.util.ViewUtils;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.map.SKAnimationSettings;
import com.skobbler.ngx.map.SKAnnotation;
import com.skobbler.ngx.map.SKCoordinateRegion;
import com.skobbler.ngx.map.SKMapSettings;
import com.skobbler.ngx.map.SKMapSurfaceView;
import com.skobbler.ngx.map.SKMapViewHolder;
import com.skobbler.ngx.positioner.SKPosition;
import com.skobbler.ngx.positioner.SKPositionerManager;
import com.skobbler.ngx.routing.SKRouteManager;

import java.util.List;

import org.mapsforge.a.a.a_2;
import org.mapsforge.a.a.b;

/**
 * Implementation of {@link SKMapViewHolder} that is also a
 * {@link MapControl}.
 */
public class SKMapSurfaceViewIMap extends SKMapViewHolder implements MapControl {

	public SKMapSurfaceViewIMap(Context context) {
		super(context);
		destroyed = false;
	}

	public SKMapSurfaceViewIMap(Context context, AttributeSet attrs) {
		super(context, attrs);
		destroyed = false;
	}

	/**
	 * Stays -1 until the first small marker or balloon view has been measured.
	 */
	public final int getViewHeight() {
		return viewHeight;
	}

	/**
	 * Maps events. See {@link MapControl}.
	 */
	@Override
	public final void onViewReady() {
	}

	/**
	 * Sleep. See {@link MapControl}.
	 */
	@Override
	public final void pause() {
		// Passes the call to the holder's own onPause.
		onPause();
	}

	/**
	 * get MapPosition. See {@link MapControl}.
	 */
	@Override
	public final b getMapPosition() {
		// The null check on the center also guards getZoom, which does not check for a missing
		// surface view.
		a_2 center = getMapCenter();
		return (center == null) ? null : new b(center, getZoom());
	}

	/**
	 * set position and zoom. See {@link MapControl}.
	 */
	@Override
	public final void setPositionAndZoom(Location location, byte zoom) {
		SKMapSurfaceView view = getMapSurfaceView();
		if (view != null) {
			// SKCoordinate takes longitude first, so the argument order is reversed from
			// Location's latitude/longitude.
			SKCoordinate center = new SKCoordinate(location.getLongitude(), location.getLatitude());
			SKCoordinateRegion region = new SKCoordinateRegion(center, zoom);
			// The region is applied without animation, and then the map is centered on the same
			// coordinate.
			view.changeMapVisibleRegion(region, false);
			view.centerMapOnPosition(center);
		}
	}

	/**
	 * Show area on map. See {@link MapControl}.
	 */
	@Override
	public final void showArea(GeoBounds area, boolean centerOnly, boolean adjustRect) {
		// The area is stored even when no surface view exists yet, so getArea returns the last
		// requested area.
		this.area = area;
		SKMapSurfaceView view = getMapSurfaceView();
		if (view != null) {
			a_2 center = area.getCenter();
			// area.rank is passed as the region's zoom level.
			SKCoordinateRegion region = new SKCoordinateRegion(center, area.rank);
			view.changeMapVisibleRegion(region, false);
			view.centerMapOnPosition(center);
		}
	}

	/**
	 * Report GPS position to map. See {@link MapControl}.
	 */
	@Override
	public final void reportPosition(Location location) {
		if (getMapSurfaceView() == null)
			return;
		// lastReportTime starts at 0, so the first fix is always forwarded. For example, after a
		// report at 5000 ms, a fix at 5800 ms is dropped (800 is not over 1000) and a fix at 6001
		// ms is sent.
		if (System.currentTimeMillis() - lastReportTime > 1000) {
			lastReportTime = System.currentTimeMillis();
			SKPositionerManager skpm = SKPositionerManager.getInstance();
			skpm.reportNewGPSPosition(new SKPosition(location));
		}
	}

	private long lastReportTime;

	/**
	 * Wake up. See {@link MapControl}.
	 */
	@Override
	public final void resume() {
		onResume();
	}

	private boolean destroyed;

	/**
	 * Destroy map. See {@link MapControl}.
	 */
	@Override
	public final void destroy() {
		destroyed = true;
		clearOverlays();
		this.area = null;
		// Once these are null, getMarkerView and getAnnotationView return null for the rest of
		// this object's life.
		if (markerViews != null) {
			markerViews.clear();
			markerViews = null;
		}
		if (annotationViews != null) {
			annotationViews.clear();
			annotationViews = null;
		}
	}

	/**
	 * Clears annotations, overlays and cached routes.
	 */
	public final void clearOverlays() {
		new Stopwatch();
		SKMapSurfaceView surface = getMapSurfaceView();
		if (surface != null) {
			surface.deleteAllAnnotationsAndCustomPOIs();
			surface.clearAllOverlays();
		}
		// clear the route cache
		final SKRouteManager routeManager = SKRouteManager.getInstance();
		// The route cache is cleared even when there is no surface view, because the route manager
		// is a singleton.
		routeManager.clearAllRoutesFromCache();
		routeManager.clearCurrentRoute();
	}

	/**
	 * Centers the map on a location.
	 */
	public final void centerOnLocation(Location location, boolean setInitialZoom) {
		// When setInitialZoom is false, nothing happens. Otherwise the map moves to the location
		// and keeps its current zoom.
		if (setInitialZoom) {
			setPositionAndZoom(location, getZoom());
		}
	}

	/**
	 * Get map current zoom. See {@link MapControl}.
	 */
	@Override
	public final byte getZoom() {
		// This needs a surface view, because a null view throws here. The level is narrowed to a
		// byte.
		return (byte) getMapSurfaceView().getZoomLevel();
	}

	/**
	 * Get map current center. See {@link MapControl}.
	 */
	@Override
	public final a_2 getMapCenter() {
		final SKMapSurfaceView mapView = getMapSurfaceView();
		return (mapView == null) ? null : new a_2(mapView.getMapCenter());
	}

	/**
	 * Centers on a coordinate.
	 */
	public final void centerOn(SKCoordinate coordinate) {
		// Always uses zoom 18, whatever the current zoom is.
		setPositionAndZoom(a_2.a(coordinate), (byte) 18);
	}

	private GeoBounds area;

	public final GeoBounds getArea() {
		return area;
	}

	public final void setArea(GeoBounds area) {
		this.area = area;
	}

	private int viewHeight = -1;
	private int lastZoom = -1;
	/**
	 * These caches are keyed by marker or annotation type, and each holds at most one view per
	 * type.
	 */
	private SparseArray<View> markerViews = new SparseArray<View>();
	private SparseArray<View> bigMarkerViews = new SparseArray<View>();
	private SparseArray<View> annotationViews = new SparseArray<View>();

	/**
	 * Add an annotation to the map.
	 */
	public final void addAnnotation(SKAnnotation annotation) {
		SKMapSurfaceView mapView = getMapSurfaceView();
		if (mapView != null) {
			mapView.addAnnotation(annotation, SKAnimationSettings.ANIMATION_NONE);
		}
	}

	/**
	 * Delete the annotation with specified ID.
	 */
	public final void deleteAnnotation(int annotationId) {
		SKMapSurfaceView mapView = getMapSurfaceView();
		if (mapView != null) {
			mapView.deleteAnnotation(annotationId);
		}
	}

	/**
	 * Returns the map settings.
	 */
	public final SKMapSettings getMapSettings() {
		final SKMapSurfaceView mapView = getMapSurfaceView();
		return (mapView == null) ? null : mapView.getMapSettings();
	}

	/**
	 * Returns a view of a big marker to use in map annotation balloon.
	 */
	public final View getBigMarkerView(int markerType, int number, String label) {
		if (bigMarkerViews == null)
			return null;
		// A cached view is returned as it is. For example, (5, 1, "A") followed by (5, 2, "B")
		// returns the view built from 1 and "A".
		View view = bigMarkerViews.get(markerType);
		if (view == null) {
			int resId = R.layout.marker_big_layout;
			view = OverlayViews.createMarkerViewWithLayout(number, label, getContext(),
					(markerType == 900002) ? MarkerIcons.getIcon(getContext()) : null, resId);
			bigMarkerViews.append(markerType, view);
		}
		return view;
	}

	/**
	 * Returns a small marker view to use in map annotation.
	 */
	public final View getMarkerView(int markerType, int wayType, String label) {
		if (markerViews == null)
			return null;
		View view = markerViews.get(markerType);
		if (view == null) {
			int resId = R.layout.marker_layout;
			view = OverlayViews.createMarkerViewWithLayout(wayType, label, getContext(),
					(markerType == 900002) ? MarkerIcons.getIcon(getContext()) : null, resId);
			// Only the first small marker or balloon view created is measured. Views created later
			// leave viewHeight unchanged.
			if (viewHeight == -1) {
				getContext();
				viewHeight = ViewUtils.measureHeight(view);
			}
			markerViews.append(markerType, view);
		}
		return view;
	}

	/**
	 * Returns a balloon view to use in map annotation.
	 */
	public final View getAnnotationView(int type, String label) {
		if (annotationViews == null)
			return null;
		View view = annotationViews.get(type);
		if (view == null) {
			// The label is used only when the view for this type is first created.
			view = OverlayViews.createCityAreaBalloonView(label, getContext());
			if (viewHeight == -1) {
				getContext();
				viewHeight = ViewUtils.measureHeight(view);
			}
			annotationViews.append(type, view);
		}
		return view;
	}

	public final void addAnnotationAnimated(SKAnnotation annotation, SKAnimationSettings animationSettings) {
		SKMapSurfaceView mapView = getMapSurfaceView();
		if (mapView != null) {
			mapView.addAnnotation(annotation, animationSettings);
		}
	}

	/**
	 * Returns null when there is no surface view.
	 */
	public final List<SKAnnotation> getAllAnnotations() {
		SKMapSurfaceView mapView = getMapSurfaceView();
		return (mapView == null) ? null : mapView.getAllAnnotations();
	}
}
