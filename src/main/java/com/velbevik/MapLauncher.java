package com.velbevik;

import android.support.v4.app.FragmentActivity;

import com.velbevik.time.MapMode;

import org.mapsforge.a.a.a_2;

/**
 * Opens the map screen on a place; the screens themselves are opened by {@link ActivityNavigator}.
 */
public final class MapLauncher {

    private static MapLauncher instance;

    private MapLauncher() {
    }

    public static synchronized MapLauncher getInstance() {
        if (instance == null) {
            instance = new MapLauncher();
        }
        return instance;
    }

    /**
     * Opens the map in the given mode, centred on the point, with the POI (e.g. the route's end) selected.
     */
    public final void openMapAtLocation(int poiId, a_2 point, MapMode mode, FragmentActivity activity) {
        ActivityNavigator.getInstance().openMapAtLocation(poiId, point, mode, activity);
    }
}
