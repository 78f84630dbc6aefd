/*
 * Holds a rectangular latitude/longitude area with an id, display fields and an optional polygon
 * given as parallel float arrays, and answers whether points fall inside it. Building from an
 * SKBoundingBox maps its bottom-right latitude to south and its top-left latitude to north. The
 * rectangle test runs first and the polygon only narrows it, except in containsPolygonPoint, which
 * skips the rectangle. Identity rests on areaId alone, so areas with the same id but different
 * bounds are equal. The static helpers turn route coordinates or advice positions into an
 * SKBoundingBox.
 */
package com.velbevik.osm.geo;

import android.location.Location;

import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.map.SKBoundingBox;
import com.skobbler.ngx.routing.SKRouteAdvice;

import java.io.Serializable;
import java.util.List;

import org.mapsforge.a.a.a_2;

/**
 * Geographical bounds of an area, optionally with a polygon.
 * 
 */
public final class GeoBounds implements Serializable {
	/**
	 * Sole basis of equals and hashCode.
	 */
	public int areaId;

	public GeoBounds() {
	}

	public GeoBounds(double south, double north, double west, double east) {
		this.south = south;
		this.north = north;
		this.west = west;
		this.east = east;
	}

	public GeoBounds(SKBoundingBox bbox) {
		this(bbox.getBottomRightLatitude(), bbox.getTopLeftLatitude(), bbox.getTopLeftLongitude(),
				bbox.getBottomRightLongitude());
	}

	public double south, north, west, east;
	public int typeCode;
	public int sortKey;
	public int number;
	/**
	 * Default name.
	 */
	public String name;
	/**
	 * Polygon latitudes and longitudes.
	 */
	public float[] lats;
	/**
	 * Must pair index by index with lats; a polygon counts as present only when both arrays are
	 * non-null.
	 */
	public float[] lons;
	public int rank;
	public boolean loaded = false;
	public boolean hidden = false;
	public boolean visible = true;

	/**
	 * Cached by getCenter or set directly; once set, later changes to the bounds do not move it.
	 */
	private a_2 centerPoint;

	public final a_2 getCenter() {
		// Computes only when the box is non-empty, so a default instance with all edges at zero
		// returns null. For south 10, north 20, west 30, east 50 the midpoint is lat 15, lon 40.
		if (centerPoint == null && south < north && west < east) {
			double lat = ((north - south) / 2) + south;
			double lon = ((east - west) / 2) + west;
			centerPoint = new a_2(lat, lon);
		}
		return centerPoint;
	}

	public final void setCenter(a_2 point) {
		this.centerPoint = point;
	}

	public final boolean containsPoint(a_2 point) {
		return point != null && this.contains(point.getLatitude(), point.getLongitude());

	}

	/**
	 * Returns true if the bounds contain both specified latitude & longitude.
	 * 
	 * @param lat
	 *            The latitude in degrees, not microdegrees.
	 * @param lon
	 *            The longitude in degrees, not microdegrees.
	 * @return True if both latitude and longitude are defined and are contained by bounding box.
	 */
	public final boolean contains(double lat, double lon) {
		boolean contains = false;
		if (GeoUtils.isValidCoordinate(lat, lon)) {
			// South and west edges are exclusive, north and east inclusive, so a point exactly on
			// the south edge is outside.
			contains = (lat > south && lat <= north && lon > west && lon <= east);
			if (contains && lats != null && lons != null) {
				contains = (GeoUtils.isInsidePolygon(lats, lons, (float) lat, (float) lon));
			}
		}
		return contains;
	}

	public final boolean containsPolygonPoint(a_2 point) {
		boolean b = point != null && (GeoUtils.isValidCoordinate(point.getLatitude(), point.getLongitude()));
		if (b) {
			// With no polygon any valid point passes; the rectangle is never checked here.
			b = !this.hasPolygon()
					|| (GeoUtils.isInsidePolygon(lats, lons, (float) point.getLatitude(), (float) point.getLongitude()));
		}
		return b;
	}

	/**
	 * Returns true if a polygon is set.
	 */
	public final boolean hasPolygon() {
		return lats != null && lons != null;
	}

	@Override
	public final boolean equals(Object arg0) {
		return (arg0 instanceof GeoBounds) && ((GeoBounds) arg0).areaId == areaId;
	}

	@Override
	public final int hashCode() {
		return areaId;
	}

	@Override
	public final String toString() {
		return south + " latmax " + north + " lonmin " + west + " lonmax " + east;
	}

	public final String getName() {
		// A null or empty custom name falls back to name and is stored, so later calls return it
		// directly.
		if (AppUtils.isNullOrEmpty(customName)) {
			customName = name;
		}
		return customName;
	}

	public final void setCustomName(String customName) {
		this.customName = customName;
	}

	/**
	 * Optional name object.
	 */
	private String customName;

	public static SKBoundingBox boundsOf(List<SKCoordinate> list) {
		// Starting values lie outside any valid coordinate; an empty list leaves them unchanged
		// and yields an inverted box.
		double minLat = 10000.0d;
		double maxLat = -10000d;
		double minLon = 10000d;
		double maxLon = -1000d;
		for (int i = 0; i < list.size(); i++) {
			SKCoordinate p = list.get(i);
			double lat = p.getLatitude();
			minLat = Math.min(minLat, lat);
			maxLat = Math.max(maxLat, lat);

			double lon = p.getLongitude();
			minLon = Math.min(minLon, lon);
			maxLon = Math.max(maxLon, lon);
		}
		SKBoundingBox bounds = new SKBoundingBox(minLat * 1, minLon * 1, maxLat * 1, maxLon * 1);
		return bounds;
	}

	/**
	 * Same min/max scan as boundsOf, run over each advice's position.
	 */
	public static SKBoundingBox boundsOfAdvices(List<SKRouteAdvice> list) {
		double minLat = 10000.0d;
		double maxLat = -10000d;
		double minLon = 10000d;
		double maxLon = -1000d;
		for (int i = 0; i < list.size(); i++) {
			SKRouteAdvice advice = list.get(i);
			SKCoordinate p = advice.getAdvicePosition();
			double lat = p.getLatitude();
			minLat = Math.min(minLat, lat);
			maxLat = Math.max(maxLat, lat);

			double lon = p.getLongitude();
			minLon = Math.min(minLon, lon);
			maxLon = Math.max(maxLon, lon);
		}
		SKBoundingBox bounds = new SKBoundingBox(minLat * 1, minLon * 1, maxLat * 1, maxLon * 1);
		return bounds;
	}

	public final boolean containsLocation(Location loc) {
		// Unlike contains, all edges are inclusive, coordinates are not validated, the polygon is
		// ignored, and a null loc throws NullPointerException.
		return (south <= loc.getLatitude() && north >= loc.getLatitude() && west <= loc.getLongitude() && east >= loc
				.getLongitude());
	}

}
