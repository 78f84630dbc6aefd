package com.velbevik.view.map;

import com.velbevik.map.SKMapSurfaceViewIMap;
import com.velbevik.model.LocatedItem;

/**
 * A Skobbler map fragment that marks one located item at a time (the selected stop of a trip ...).
 *
 * @param <T> the map view type
 */
public abstract class SKMapFragment<T extends SKMapSurfaceViewIMap> extends BaseMapFragment<T> {

    /** Marks the item (shown with its index) over the map. */
    protected void showOverlay(LocatedItem item, int index) {
    }
}
