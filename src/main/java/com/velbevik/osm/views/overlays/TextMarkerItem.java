/*
 * An abstract label marker whose text is the location's xPos and whose taps open or clear a
 * balloon through the owning view's listener.
 */
package com.velbevik.osm.views.overlays;

import com.depaso.euskadiguide.R;
import com.velbevik.osm.geo.OsmLocation;
import com.velbevik.osm.views.overlay.LabelItemOverlay;

public abstract class TextMarkerItem extends LabelItemOverlay<OsmLocation> {

    final AbstractMarkerMapView mapView;

    public TextMarkerItem(AbstractMarkerMapView mapView, OsmLocation data) {
        super(data);
        this.mapView = mapView;
    }

    @Override
    public final float getTextSize() {
        return this.mapView.getContext().getResources().getDimension(R.dimen.view_marker_text_size_number);
    }

    @Override
    public final String getText() {
        // An xPos of 3 gives "3", and with no data the label is empty.
        String text = this.data != null ? "" + ((OsmLocation)this.data).xPos : "";
        return text;
    }

    @Override
    public final boolean onTap() {
        // Both tap handlers report the tap as handled, even when no listener is set.
        if (this.mapView.listener != null && this.data != null) {
            this.mapView.listener.onShowBalloon(this, this.data, this.mapView.createPoiItem(this.data));
        }
        return true;
    }

    @Override
    public final boolean clearBalloon() {
        if (this.mapView.listener != null && this.data != null) {
            this.mapView.listener.onClear();
        }

        return true;
    }
}
