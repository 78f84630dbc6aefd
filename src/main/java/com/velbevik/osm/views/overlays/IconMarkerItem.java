/*
 * A marker for one OsmLocation that takes its icon from the owning view's alt cache and reports
 * visibility and selection to the view's listener.
 */
package com.velbevik.osm.views.overlays;

import android.graphics.drawable.Drawable;

import com.velbevik.osm.geo.OsmLocation;
import com.velbevik.osm.views.overlay.MarkerOverlay;

public class IconMarkerItem extends MarkerOverlay<OsmLocation> {

    final AbstractMarkerMapView mapView;

    public IconMarkerItem(AbstractMarkerMapView mapView, OsmLocation location) {
        super(location);
        this.mapView = mapView;
    }

    @Override
    public Drawable getDrawable(OsmLocation data) {
        // Cached by subjectId, so markers of one subject share the first icon built, whatever
        // their colour and symbol.
        return mapView.getMarkerDrawableAlt(data.subjectId, data.color, data.symbol);
    }

    @Override
    public boolean isVisible() {
        // Each visibility check asks the listener to show a balloon, unless the view is destroyed,
        // and always reports visible.
        if (mapView.listener != null && this.item != null && !mapView.destroyed) {
            mapView.listener.onShowBalloon(this, this.item, mapView.createPoiItem(this.item));
        }

        return true;
    }

    @Override
    public final boolean onItemSelected() {
        if (mapView.listener != null && this.item != null) {
            mapView.listener.onSelect(this.item);
        }
        return true;
    }

}
