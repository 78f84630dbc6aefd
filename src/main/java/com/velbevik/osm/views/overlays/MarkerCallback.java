package com.velbevik.osm.views.overlays;

import com.velbevik.osm.geo.OsmLocation;
import com.velbevik.osm.views.overlay.BalloonOverlayItem;

public interface MarkerCallback {
    void onSelect(OsmLocation location);

    void onShowBalloon(org.mapsforge.android.maps.c.f overlayItem, OsmLocation location, BalloonOverlayItem item);

    void onClear();
}
