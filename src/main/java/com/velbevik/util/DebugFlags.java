package com.velbevik.util;

import android.graphics.Color;

import com.velbevik.model.CacheFlag;

/**
 * Switches for the debug drawing of the list rows and the map bounds, and the list of APK expansion
 * files to unpack. All are off (and the list empty) in a release build.
 */
public final class DebugFlags {

    /** Log the binding of the list rows. */
    public static boolean enabled = false;

    /** Colour every other row of the browse lists. */
    public static boolean debug = false;

    /** Colour every other row of the POI lists. */
    public static boolean debugRows = false;

    /** Colour every other row of the browse view holders. */
    public static boolean alternateRowColors = false;

    /** Paint every row with {@link #highlightColor}. */
    public static boolean highlightRows = false;

    public static int highlightColor = Color.YELLOW;

    /** Paint every row with {@link #rowColor}. */
    public static boolean fixedRowColor = false;

    public static int rowColor = Color.LTGRAY;

    /** Paint every POI row with {@link #customRowColor}. */
    public static boolean customRowColorOn = false;

    public static int customRowColor = Color.CYAN;

    /** Extra margins (west, north, east, south, in degrees) added to the bounds the map zooms to. */
    public static final double[] boundsMargins = new double[]{0d, 0d, 0d, 0d};

    /** APK expansion files to unzip into the expansion folder. */
    public static CacheFlag[] expansions = new CacheFlag[0];

    private DebugFlags() {
    }
}
