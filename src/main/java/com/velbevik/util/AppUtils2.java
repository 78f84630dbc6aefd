package com.velbevik.util;

import android.content.Context;

import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.SKMaps;
import com.skobbler.ngx.map.SKPolyline;
import com.velbevik.storage.RouteCalculator2;

import java.util.List;

/**
 * Helpers of the Skobbler maps.
 */
public final class AppUtils2 {

    private AppUtils2() {
    }

    /** Sets the maps' connectivity mode before a map is created: online (1) or offline (2). */
    public static void initialize(Context context, boolean online) {
        SKMaps.getInstance().setConnectivityMode(online ? (byte) 1 : (byte) 2);
    }

    /** The line through the coordinates (an itinerary), repeated points left out. */
    public static SKPolyline createPolyline(List<SKCoordinate> coordinates) {
        return RouteCalculator2.buildPolyline(coordinates);
    }
}
