package com.velbevik.osm.views.overlays;

import com.velbevik.osm.geo.OsmLocation;
import com.velbevik.osm.views.overlay.BalloonOverlayItem;

/**
 * What a map view tells its screen about the taps on its markers. A screen answers only the taps its map
 * makes, so every callback does nothing unless overridden.
 */
public interface MarkerCallback {
    /** A marker was tapped. */
    default void onSelect(OsmLocation location) {
    }

    /** A marker was tapped and shows its balloon. */
    default void onShowBalloon(org.mapsforge.android.maps.c.f overlayItem, OsmLocation location, BalloonOverlayItem item) {
    }

    /** The balloon of a marker was tapped. */
    default void onLocationSelected(OsmLocation location) {
    }

    /** The balloon was closed. */
    default void onClear() {
    }
}
