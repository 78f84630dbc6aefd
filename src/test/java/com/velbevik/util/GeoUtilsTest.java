/*
 * Checks GeoUtils' great-circle distances in kilometres and its bearings in degrees, and that the
 * SQL expression built by GuideUtils.buildGeoDistanceExpr both ranks rows and converts back to the
 * same distances. The coordinates of two sample places are shared by the three tests.
 */
package com.velbevik.util;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.skobbler.ngx.SKCoordinate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The distance and bearing rules the nearby lists, the compass and the maps rest on. */
@RunWith(RobolectricTestRunner.class)
public class GeoUtilsTest {

    private static final double GUGGENHEIM_LAT = 43.268722, GUGGENHEIM_LON = -2.934028;
    private static final double LA_CONCHA_LAT = 43.318333, LA_CONCHA_LON = -1.986667;

    @Test
    public void greatCircleDistancesInKilometres() {
        // One degree along the equator or along a meridian is 111.195 km, the arc of one degree on
        // a sphere of radius 6371 km (6371 × π / 180).
        assertEquals(111.195, GeoUtils.distanceBetween(0, 0, 1, 0), 0.001);
        assertEquals(111.195, GeoUtils.distanceBetween(0, 10, 0, 11), 0.001);
        // Along the parallel at 60° a degree of longitude shrinks by cos 60° = 0.5, to about 55.6
        // km.
        assertEquals(111.195 * Math.cos(Math.toRadians(60)), GeoUtils.distanceBetween(60, 10, 60, 11), 0.01);
        assertEquals(76.87, GeoUtils.distanceBetween(GUGGENHEIM_LAT, GUGGENHEIM_LON, LA_CONCHA_LAT, LA_CONCHA_LON), 0.01);
    }

    /** ZA_ZDISTANCE, from the ZSINLAT/ZCOSLAT/ZSINLON/ZCOSLON columns, is the cosine of the angle: larger is nearer. */
    @Test
    public void distanceColumnGivesTheGreatCircleDistance() {
        // An in-memory database holding only the four precomputed columns that the expression
        // reads.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("create table ZATTRACTION (ZSINLAT float, ZCOSLAT float, ZSINLON float, ZCOSLON float)");
        double[][] places = {{LA_CONCHA_LAT, LA_CONCHA_LON}, {43.269167, -2.927222}};
        for (double[] p : places) {
            // Each row stores the sines and cosines of its angles in radians, which is the form
            // the expression expects.
            double lat = Math.toRadians(p[0]), lon = Math.toRadians(p[1]);
            db.execSQL("insert into ZATTRACTION values (?, ?, ?, ?)",
                    new Object[]{Math.sin(lat), Math.cos(lat), Math.sin(lon), Math.cos(lon)});
        }
        Cursor c = db.rawQuery("select " + GuideUtils.buildGeoDistanceExpr(GUGGENHEIM_LAT, GUGGENHEIM_LON)
                + " as ZA_ZDISTANCE from ZATTRACTION order by ZA_ZDISTANCE desc", null);
        // Sorted by descending cosine, the first row is the second place in the array, about 0.55
        // km from the museum.
        c.moveToNext();
        // convertDistance turns the cosine back into kilometres, and the result must agree with
        // distanceBetween to within a metre.
        assertEquals(GeoUtils.distanceBetween(GUGGENHEIM_LAT, GUGGENHEIM_LON, 43.269167, -2.927222),
                GeoUtils.convertDistance(c.getDouble(0)), 0.001);
        c.moveToNext();
        // The farther place comes second, at the 76.87 km already asserted in the first test.
        assertEquals(76.87, GeoUtils.convertDistance(c.getDouble(0)), 0.01);
        c.close();
        db.close();
    }

    @Test
    public void bearingsAreDegreesClockwiseFromNorth() {
        SKCoordinate origin = new SKCoordinate(0, 0);
        // SKCoordinate takes longitude first, so (0, 1) lies one degree north and gives 0°, and
        // (1, 0) lies one degree east and gives 90°.
        assertEquals(0, GeoUtils.bearingBetween(origin, new SKCoordinate(0, 1)), 1e-6);
        assertEquals(90, GeoUtils.bearingBetween(origin, new SKCoordinate(1, 0)), 1e-6);
        assertEquals(180, GeoUtils.bearingBetween(origin, new SKCoordinate(0, -1)), 1e-6);
        assertEquals(270, GeoUtils.bearingBetween(origin, new SKCoordinate(-1, 0)), 1e-6);
        // San Sebastián lies a little north of east from Bilbao
        assertEquals(85.6, GeoUtils.bearingBetween(new SKCoordinate(GUGGENHEIM_LON, GUGGENHEIM_LAT),
                new SKCoordinate(LA_CONCHA_LON, LA_CONCHA_LAT)), 0.1);
    }
}
