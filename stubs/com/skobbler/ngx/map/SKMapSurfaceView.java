// Stand-in for com.skobbler.ngx.map.SKMapSurfaceView (Skobbler/Telenav maps SDK 2.x). The map is a renderer: this
// plain view draws nothing; it keeps the centre, zoom, annotations, polylines and settings the code sets and hands
// them back. Regions and bounding boxes are worked out with the Web Mercator projection the SDK uses (256-pixel
// tiles) and the view's size.
package com.skobbler.ngx.map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.skobbler.ngx.SKCoordinate;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SKMapSurfaceView extends View {
	private static final double TILE_SIZE = 256.0;
	private static final double MAX_LATITUDE = 85.05112877980659;
	static final float MIN_ZOOM = 0f;
	static final float MAX_ZOOM = 19f;

	private SKCoordinate center = new SKCoordinate(0, 0);
	private float zoom = 5f;
	private final Map<Integer, SKAnnotation> annotations = new LinkedHashMap<Integer, SKAnnotation>();
	private final Map<Integer, SKPolyline> polylines = new LinkedHashMap<Integer, SKPolyline>();
	private final SKMapSettings mapSettings = new SKMapSettings();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean headingIndicatorShown;

	public SKMapSurfaceView(Context context) {
		super(context);
	}

	/**
	 * The animate flag is ignored and the region is set at once, whereas the SDK can move the map
	 * to the new region with an animation.
	 */
	public void changeMapVisibleRegion(SKCoordinateRegion region, boolean animate) {
		if (region.getCenter() != null) {
			center = new SKCoordinate(region.getCenter().getLongitude(), region.getCenter().getLatitude());
		}
		zoom = clampZoom(region.getZoomLevel());
	}

	public void centerMapOnPosition(SKCoordinate position) {
		center = new SKCoordinate(position.getLongitude(), position.getLatitude());
	}

	public float getZoomLevel() {
		return zoom;
	}

	public SKCoordinate getMapCenter() {
		return new SKCoordinate(center.getLongitude(), center.getLatitude());
	}

	public SKCoordinateRegion getCurrentMapRegion() {
		return new SKCoordinateRegion(getMapCenter(), zoom);
	}

	/** The area the region shows in this view. */
	public SKBoundingBox getBoundingBoxForRegion(SKCoordinateRegion region) {
		double scale = TILE_SIZE * Math.pow(2, region.getZoomLevel());
		double cx = longitudeToX(region.getCenter().getLongitude()) * scale;
		double cy = latitudeToY(region.getCenter().getLatitude()) * scale;
		double halfWidth = viewWidth() / 2.0;
		double halfHeight = viewHeight() / 2.0;
		return new SKBoundingBox(yToLatitude((cy - halfHeight) / scale), xToLongitude((cx - halfWidth) / scale),
				yToLatitude((cy + halfHeight) / scale), xToLongitude((cx + halfWidth) / scale));
	}

	/** Centres the box and takes the largest zoom that shows it whole, the padding (pixels) kept free. */
	public void fitBoundingBox(SKBoundingBox box, int paddingX, int paddingY) {
		double west = longitudeToX(box.getTopLeftLongitude());
		double east = longitudeToX(box.getBottomRightLongitude());
		double north = latitudeToY(box.getTopLeftLatitude());
		double south = latitudeToY(box.getBottomRightLatitude());
		double spanX = Math.abs(east - west);
		double spanY = Math.abs(south - north);
		double width = Math.max(1, viewWidth() - 2 * paddingX);
		double height = Math.max(1, viewHeight() - 2 * paddingY);
		double zoomX = spanX > 0 ? log2(width / TILE_SIZE / spanX) : MAX_ZOOM;
		double zoomY = spanY > 0 ? log2(height / TILE_SIZE / spanY) : MAX_ZOOM;
		zoom = clampZoom((float) Math.min(zoomX, zoomY));
		center = new SKCoordinate(xToLongitude((west + east) / 2), yToLatitude((north + south) / 2));
	}

	/** Zooms in one level, the given screen point staying where it is. */
	public void zoomInAt(SKScreenPoint point) {
		float newZoom = clampZoom(zoom + 1);
		double scale = TILE_SIZE * Math.pow(2, zoom);
		double newScale = TILE_SIZE * Math.pow(2, newZoom);
		double dx = point.getX() - viewWidth() / 2.0;
		double dy = point.getY() - viewHeight() / 2.0;
		double px = longitudeToX(center.getLongitude()) * scale + dx;
		double py = latitudeToY(center.getLatitude()) * scale + dy;
		double ncx = px / scale * newScale - dx;
		double ncy = py / scale * newScale - dy;
		center = new SKCoordinate(xToLongitude(ncx / newScale), yToLatitude(ncy / newScale));
		zoom = newZoom;
	}

	/**
	 * The animation settings are ignored and the annotation is only stored, whereas the SDK uses
	 * them to animate the annotation as it appears.
	 */
	public void addAnnotation(SKAnnotation annotation, SKAnimationSettings animationSettings) {
		synchronized (annotations) {
			annotations.put(annotation.getUniqueID(), annotation);
		}
	}

	public boolean deleteAnnotation(int annotationId) {
		synchronized (annotations) {
			return annotations.remove(annotationId) != null;
		}
	}

	public List<SKAnnotation> getAllAnnotations() {
		synchronized (annotations) {
			return new ArrayList<SKAnnotation>(annotations.values());
		}
	}

	public void deleteAllAnnotationsAndCustomPOIs() {
		synchronized (annotations) {
			annotations.clear();
		}
	}

	/** Adds the line, or replaces the one with the same identifier. */
	public void addPolyline(SKPolyline polyline) {
		synchronized (polylines) {
			polylines.put(polyline.getIdentifier(), polyline);
		}
	}

	/** Removes the lines (the overlays drawn over the map). */
	public void clearAllOverlays() {
		synchronized (polylines) {
			polylines.clear();
		}
	}

	public SKMapSettings getMapSettings() {
		return mapSettings;
	}

	public void showHeadingIndicator(boolean show) {
		this.headingIndicatorShown = show;
	}

	/** Runs the task on the map's thread (here the main thread). */
	public void queueEvent(Runnable event) {
		handler.post(event);
	}

	private int viewWidth() {
		return getWidth() > 0 ? getWidth() : (int) TILE_SIZE;
	}

	private int viewHeight() {
		return getHeight() > 0 ? getHeight() : (int) TILE_SIZE;
	}

	static float clampZoom(float z) {
		return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z));
	}

	/** Longitude to the x of the world map, 0..1. */
	private static double longitudeToX(double longitude) {
		return (longitude + 180.0) / 360.0;
	}

	/** Latitude to the y of the world map, 0 (north) .. 1 (south). */
	private static double latitudeToY(double latitude) {
		double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
		double sin = Math.sin(Math.toRadians(lat));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	private static double xToLongitude(double x) {
		return x * 360.0 - 180.0;
	}

	private static double yToLatitude(double y) {
		return 90.0 - 360.0 * Math.atan(Math.exp((y - 0.5) * 2 * Math.PI)) / Math.PI;
	}

	private static double log2(double v) {
		return Math.log(v) / Math.log(2);
	}
}
