package com.velbevik.view.fragment.map;

import android.os.AsyncTask;

import com.velbevik.osm.geo.GeoBounds;

/**
 * Loads what a map fragment shows in an area (points, annotations, routes) off the UI thread and puts
 * it on the map in onPostExecute. The fragment cancels the task when a newer one replaces it.
 */
public abstract class MapTask extends AsyncTask<Object, Void, Object> {

    protected final BaseMapFragment fragment;

    /** The area to load. */
    protected final GeoBounds mapData;

    /** Whether the map centres on the loaded items. */
    protected final boolean centerOnLoad;

    /** Whether the map zooms to the loaded items. */
    protected final boolean zoomOnLoad;

    protected volatile boolean cancelled;

    public MapTask(BaseMapFragment fragment, GeoBounds mapData, boolean centerOnLoad, boolean zoomOnLoad) {
        this.fragment = fragment;
        this.mapData = mapData;
        this.centerOnLoad = centerOnLoad;
        this.zoomOnLoad = zoomOnLoad;
    }

    /** Stops the task: its result is no longer put on the map. */
    public final void cancelLoad() {
        cancelled = true;
        cancel(false);
    }
}
