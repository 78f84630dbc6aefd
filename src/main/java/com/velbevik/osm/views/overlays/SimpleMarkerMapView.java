/*
 * A map view whose showRoute adds one focused marker to the primary overlay and whose text marker
 * shows a single location. Its createItem returns null for every item.
 */
package com.velbevik.osm.views.overlays;

import android.content.Context;
import android.location.Location;

import com.velbevik.dao.AttractionDao;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.osm.geo.OsmLocation;
import com.velbevik.util.AppUtils;

import java.util.List;

public class SimpleMarkerMapView extends AbstractMarkerMapView {

    public SimpleMarkerMapView(Context context, AttractionDao dao) {
        super(context, dao);
    }

    @Override
    public final boolean showRoute(PointOfInterest2 item) {
        boolean r = false;
        if (item != null && item.isValid()) {
            try {
                OsmLocation e = new OsmLocation(item);
                IconMarkerItem mk = new IconMarkerItem(this, e);
                List ex = this.primaryOverlay.getItems();
                // Unlike the base version, existing primary markers stay: an equal marker is moved
                // to the end and focused in the primary overlay, and no zoom is set.
                ex.remove(mk);
                ex.add(mk);
                this.primaryOverlay.setFocusItem(mk);
                this.setRouteItemListener(this.createPoiItem(e));
                this.t().b(item);
                r = true;
            } catch (Exception error) {
                AppUtils.logException(error, false);
            }
        }

        return r;
    }

    /** Shows the location with a text marker, its icon made from the subject id, colour and name. */
    public void updateLocation(Location location, String text, int id, int color, String name, boolean animate) {
        // The icon comes from the id-keyed cache, so color and name matter only the first time an
        // id is used.
        this.showText(text).updateLocation(location, this.getMarkerDrawable(id, color, name), animate, true);
    }

    @Override
    protected org.mapsforge.android.maps.c.f createItem(OsmLocation d) {
        return null;
    }
}
