package com.velbevik.view.map;

import com.depaso.euskadiguide.R;
import com.velbevik.map.SKMapSurfaceViewIMap;

/**
 * A Skobbler map fragment that shows points of interest as annotations, loaded for the visible area,
 * and a route between them. The subclasses of the first commit name several steps more than one way;
 * the names are declared here as hooks.
 *
 * @param <T> the map view type
 */
public abstract class AnnotationMapFragment<T extends SKMapSurfaceViewIMap> extends BaseMapFragment<T> {

    @Override
    protected int getLayoutId() {
        return getLayoutResource();
    }

    protected int getLayoutResource() {
        return R.layout.map_view_sk_new;
    }

    /** Reads the fragment's preferences; @return whether the map can be shown */
    protected boolean loadPreferences() {
        return loadRoutePrefs();
    }

    protected boolean loadRoutePrefs() {
        return true;
    }

    /** Creates the fragment's helpers once the views exist. */
    protected void initHelpers() {
        onInitViews();
    }

    protected void onInitViews() {
    }

    /** Centres the map on the point of interest the screen was opened for. */
    protected void centerOnRequestedPoi() {
        showInfoBalloon();
    }

    /** Shows the balloon of the selected point of interest. */
    protected void showInfoBalloon() {
    }

    /** @return whether the screen shows a search bar over the map */
    protected boolean hasSearchBar() {
        return false;
    }

    /** @return whether the annotation of the id can be selected */
    public boolean canSelectAnnotation(int id) {
        return true;
    }

    /** Loads the annotations of the visible area again. */
    public void reloadAnnotations(boolean centerOnLoad, boolean clearMarkers, boolean zoomOnLoad, boolean interested) {
    }

    /** Shows the route between the points of the screen. */
    public void showRoute(boolean zoomOnBounds, boolean clearOverlays, boolean recalculate, boolean showMarkers) {
    }
}
