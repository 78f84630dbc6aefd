/*
 * Map text overlay whose label is its String target, drawn at a text size read from a dimension
 * resource.
 */
package com.velbevik.osm.views.overlays;

import android.content.Context;

import com.depaso.euskadiguide.R;
import com.velbevik.osm.views.overlay.TextOverlay;

import org.mapsforge.android.maps.MapView;

public final class TextMarkerOverlay extends TextOverlay<String> {

    public TextMarkerOverlay(Context context, MapView mapView) {
        super(context, mapView);
    }

    @Override
    public final float getTextSize(Context context) {
        // The size comes from the given context's resources, not from the map view.
        return context.getResources().getDimension(R.dimen.view_marker_text_size_number);
    }

    @Override
    public final String getLabel() {
        // A null target yields an empty label, not null.
        String label = this.target != null ? this.target : "";
        return label;
    }
}
