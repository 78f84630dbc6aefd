package com.velbevik.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.view.View;

import com.skobbler.ngx.SKCoordinate;
import com.velbevik.model.GeoTile;
import com.velbevik.osm.geo.GeoBounds;

import java.util.ArrayList;
import java.util.Locale;

import org.mapsforge.a.a.a_2;

/**
 * Geographic computations: great-circle distances and bearings, bounding boxes, the map zoom that fits
 * an area, coordinate checks, distance labels and the bitmaps of map markers.
 */
public final class GeoUtils {

    /** Mean radius of the Earth, in kilometres. */
    public static final double EARTH_RADIUS_KM = 6371.0;

    /** Delay before the page controls of the PDF viewer hide again, in milliseconds. */
    public static final long DEFAULT_DELAY_MS = 3000L;

    /** Two locations closer than this (in metres) count as the same place for the geofences. */
    private static final double NEARBY_METERS = 500.0;

    /** A route start closer than this (in metres) to its destination is not worth routing. */
    private static final double NEAR_METERS = 10.0;

    private static final double KM_PER_MILE = 1.609344;

    private static final double FEET_PER_MILE = 5280.0;

    private static final int MIN_ZOOM = 2;

    private static final int MAX_ZOOM = 18;

    private static final int TILE_SIZE = 256;

    private GeoUtils() {
    }

    // ------------------------------------------------------------------ distances

    public static double toRadians(double degrees) {
        return Math.toRadians(degrees);
    }

    /** Great-circle (haversine) distance between two points, in kilometres. */
    public static double distanceBetween(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return EARTH_RADIUS_KM * c;
    }

    /** Great-circle distance between two points, in metres (like {@code Location.distanceTo}). */
    public static double distanceBetween(a_2 from, a_2 to) {
        return distanceMeters(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude());
    }

    /** Great-circle distance between two points, in metres. */
    public static double distanceMeters(double lat1, double lon1, double lat2, double lon2) {
        return distanceBetween(lat1, lon1, lat2, lon2) * 1000.0;
    }

    /** A distance in kilometres (as {@code GeoPoint.b(lat, lon)} gives it), in metres. */
    public static double distanceMeters(double kilometres) {
        return kilometres * 1000.0;
    }

    /** Distance between a routing node and a point, in metres. */
    public static double distance(GeoTile tile, a_2 point) {
        return distanceMeters(tile.getLatitude(), tile.getLongitude(), point.getLatitude(), point.getLongitude());
    }

    /** Distance between two routing nodes, in metres. */
    public static double distance(GeoTile tile0, GeoTile tile1) {
        return distanceMeters(tile0.getLatitude(), tile0.getLongitude(), tile1.getLatitude(), tile1.getLongitude());
    }

    /**
     * The distance, in kilometres, that the ZA_ZDISTANCE column of a query holds: that column is the cosine of
     * the angle between the point and the reference point (see {@code GuideUtils.buildGeoDistanceExpr}).
     */
    public static double convertDistance(double cosine) {
        double c = Math.max(-1.0, Math.min(1.0, cosine));
        return Math.acos(c) * EARTH_RADIUS_KM;
    }

    /** Initial bearing from the first point to the second, in degrees clockwise from north (0 to 360). */
    private static double bearing(double lat1, double lon1, double lat2, double lon2) {
        double phi1 = Math.toRadians(lat1);
        double phi2 = Math.toRadians(lat2);
        double dLon = Math.toRadians(lon2 - lon1);
        double y = Math.sin(dLon) * Math.cos(phi2);
        double x = Math.cos(phi1) * Math.sin(phi2) - Math.sin(phi1) * Math.cos(phi2) * Math.cos(dLon);
        double deg = Math.toDegrees(Math.atan2(y, x));
        return (deg + 360.0) % 360.0;
    }

    /** Bearing from one point to the other, in degrees clockwise from north (0 to 360). */
    public static double bearingBetween(SKCoordinate from, SKCoordinate to) {
        return bearing(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude());
    }

    // ------------------------------------------------------------------ checks

    /** True for a real coordinate: inside the latitude/longitude ranges and not the unset 0,0 point. */
    public static boolean isValidCoordinate(double latitude, double longitude) {
        return !Double.isNaN(latitude) && !Double.isNaN(longitude)
                && latitude >= -90.0 && latitude <= 90.0
                && longitude >= -180.0 && longitude <= 180.0
                && !(latitude == 0.0 && longitude == 0.0);
    }

    /** True for a real place on Earth (that the guide map, having failed to find it, cannot show). */
    public static boolean isOutsideMapBounds(double latitude, double longitude) {
        return isValidCoordinate(latitude, longitude);
    }

    public static boolean isValidPoint(a_2 point) {
        return point != null && isValidCoordinate(point.getLatitude(), point.getLongitude());
    }

    public static boolean isValidLocation(Location location) {
        return location != null && isValidCoordinate(location.getLatitude(), location.getLongitude());
    }

    /** True when both locations are missing, or both are at the same coordinates. */
    public static boolean isSameLocation(Location a, Location b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.getLatitude() == b.getLatitude() && a.getLongitude() == b.getLongitude();
    }

    /** True when both locations are known and less than 500 m apart. */
    public static boolean isNearby(Location a, Location b) {
        return a != null && b != null
                && distanceMeters(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude()) < NEARBY_METERS;
    }

    /** True when both points are known and less than 10 m apart. */
    public static boolean isNear(a_2 a, a_2 b) {
        return a != null && b != null
                && distanceMeters(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude()) < NEAR_METERS;
    }

    /** Whether the point lies inside the polygon (ray casting); the polygon is given by its vertices. */
    public static boolean isInsidePolygon(float[] lats, float[] lons, float lat, float lon) {
        if (lats == null || lons == null) {
            return false;
        }
        int n = Math.min(lats.length, lons.length);
        boolean inside = false;
        for (int i = 0, j = n - 1; i < n; j = i++) {
            if (((lats[i] > lat) != (lats[j] > lat))
                    && (lon < (lons[j] - lons[i]) * (lat - lats[i]) / (lats[j] - lats[i]) + lons[i])) {
                inside = !inside;
            }
        }
        return inside;
    }

    // ------------------------------------------------------------------ bounds

    /** The box that holds every point within the given radius (metres) of the centre. */
    public static GeoBounds boundsAround(a_2 center, double radiusMeters) {
        if (center == null) {
            return null;
        }
        double lat = center.getLatitude();
        double lon = center.getLongitude();
        double dLat = Math.toDegrees(radiusMeters / 1000.0 / EARTH_RADIUS_KM);
        double cos = Math.cos(Math.toRadians(lat));
        double dLon = cos > 1e-9 ? Math.min(180.0, dLat / cos) : 180.0;
        return new GeoBounds(Math.max(-90.0, lat - dLat), Math.min(90.0, lat + dLat), lon - dLon, lon + dLon);
    }

    // ------------------------------------------------------------------ zoom

    /**
     * The map zoom level at which the area fits the view, and the centre of the area.
     *
     * @return {zoom, centre latitude, centre longitude}
     */
    public static double[] computeZoomForBounds(View view, double south, double north, double west, double east) {
        int width = view != null && view.getWidth() > 0 ? view.getWidth() : TILE_SIZE;
        int height = view != null && view.getHeight() > 0 ? view.getHeight() : TILE_SIZE;
        double lonSpan = Math.abs(east - west);
        double ySpan = Math.abs(mercatorY(north) - mercatorY(south));
        double zoomX = lonSpan > 0 ? log2(width * 360.0 / (lonSpan * TILE_SIZE)) : MAX_ZOOM;
        double zoomY = ySpan > 0 ? log2(height * 2 * Math.PI / (ySpan * TILE_SIZE)) : MAX_ZOOM;
        int zoom = (int) Math.floor(Math.min(zoomX, zoomY));
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        return new double[]{zoom, (south + north) / 2.0, (west + east) / 2.0};
    }

    public static double[] computeZoomForPoints(ArrayList<a_2> points, View view) {
        double[] box = extent(points, null);
        return computeZoomForBounds(view, box[0], box[1], box[2], box[3]);
    }

    public static double[] computeZoomForPaths(ArrayList<ArrayList<a_2>> paths, View view) {
        double[] box = null;
        if (paths != null) {
            for (ArrayList<a_2> path : paths) {
                box = extent(path, box);
            }
        }
        if (box == null) {
            box = new double[]{0, 0, 0, 0};
        }
        return computeZoomForBounds(view, box[0], box[1], box[2], box[3]);
    }

    /** {south, north, west, east} of the points, grown from the given box (or null). */
    private static double[] extent(ArrayList<a_2> points, double[] box) {
        double[] b = box;
        if (points != null) {
            for (a_2 p : points) {
                if (p == null) {
                    continue;
                }
                if (b == null) {
                    b = new double[]{p.getLatitude(), p.getLatitude(), p.getLongitude(), p.getLongitude()};
                } else {
                    b[0] = Math.min(b[0], p.getLatitude());
                    b[1] = Math.max(b[1], p.getLatitude());
                    b[2] = Math.min(b[2], p.getLongitude());
                    b[3] = Math.max(b[3], p.getLongitude());
                }
            }
        }
        return b != null ? b : new double[]{0, 0, 0, 0};
    }

    private static double mercatorY(double latitude) {
        double lat = Math.max(-85.05112878, Math.min(85.05112878, latitude));
        double rad = Math.toRadians(lat);
        return Math.log(Math.tan(Math.PI / 4 + rad / 2));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    // ------------------------------------------------------------------ labels

    /**
     * A distance for display: metres or kilometres, or feet or miles.
     *
     * @param kilometres the distance in kilometres
     * @param metric true for metric units
     */
    public static String formatDistance(Context context, double kilometres, boolean metric) {
        if (kilometres < 0) {
            return "";
        }
        Locale locale = Locale.getDefault();
        if (metric) {
            if (kilometres < 1.0) {
                return String.format(locale, "%d m", Math.round(kilometres * 1000.0));
            }
            return String.format(locale, kilometres < 10.0 ? "%.1f km" : "%.0f km", kilometres);
        }
        double miles = kilometres / KM_PER_MILE;
        if (miles < 0.1) {
            return String.format(locale, "%d ft", Math.round(miles * FEET_PER_MILE));
        }
        return String.format(locale, miles < 10.0 ? "%.1f mi" : "%.0f mi", miles);
    }

    // ------------------------------------------------------------------ bitmaps

    /** A mutable copy of the drawable's bitmap. */
    public static Bitmap toBitmap(BitmapDrawable drawable) {
        Bitmap source = drawable.getBitmap();
        if (source != null) {
            return source.copy(Bitmap.Config.ARGB_8888, true);
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /** Lays the view out at its measured size and draws it into a bitmap. */
    public static Bitmap viewToBitmap(Context context, View view) {
        if (view.getMeasuredWidth() <= 0 || view.getMeasuredHeight() <= 0) {
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(spec, spec);
        }
        int w = Math.max(1, view.getMeasuredWidth());
        int h = Math.max(1, view.getMeasuredHeight());
        view.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The marker bitmap with the label written in its middle, in white, at the given text size (pixels). */
    public static Bitmap withLabel(BitmapDrawable marker, String label, int textSizePx) {
        Bitmap bitmap = toBitmap(marker);
        if (label != null && label.length() > 0) {
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextSize(textSizePx);
            paint.setTextAlign(Paint.Align.CENTER);
            float y = bitmap.getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
            canvas.drawText(label, bitmap.getWidth() / 2f, y, paint);
        }
        return bitmap;
    }
}
