package com.velbevik.ar;

import com.velbevik.ar.views.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * The places of the augmented world: the markers shown over the camera and the place selected among
 * them (-1 when none is).
 */
public final class WorldData {

    private static final List<Marker> markers = new ArrayList<Marker>();

    private static int selectedPoi = -1;

    private WorldData() {
    }

    public static synchronized void clear() {
        markers.clear();
    }

    public static synchronized void addMarkers(final List<Marker> newMarkers) {
        markers.addAll(newMarkers);
    }

    /** @return a copy of the markers */
    public static synchronized List<Marker> getMarkers() {
        return new ArrayList<Marker>(markers);
    }

    public static synchronized void setSelectedPoi(final int poiId) {
        selectedPoi = poiId;
    }

    public static synchronized int getSelectedPoi() {
        return selectedPoi;
    }
}
