/*
 * Shows an HTML detail of POIs near the device location. restoreSelection copies the location from
 * LocationHolder into currentLocation, and getPoiLoader builds a map-file query from it. If that
 * fails, it falls back to the POI id stored in settings. Keys combine a prefix, the runtime class
 * name and the current guide key. Analytics is off, and the date and second-name keys are null.
 */
package com.velbevik.view.poi;

import com.velbevik.ActivityNavigator;
import com.velbevik.location.LocationHolder;
import com.velbevik.storage.CursorQuery;
import com.velbevik.storage.MapFileQuery;
import com.velbevik.util.AppUtils;
import com.velbevik.util.SessionUtils;

/**
 * HTML detail of POIs around the last known location.
 */

public class GuideHtmlPoiAroundMeActivity extends AbstractGuideHtmlPoiActivity {

    @Override
    public final boolean isAnalyticsEnabled() {
        return false;
    }

    @Override
    public final CursorQuery getPoiLoader() {
        MapFileQuery q;
        try {
            // Queries by location with -1 as the id; the fallback below swaps this for a null
            // location and the stored id, each with 0 as the last argument.
            q = new MapFileQuery(new org.mapsforge.a.a.a_2(currentLocation), -1, 0);
        } catch (Exception e) {
            // Logs with a false flag and does not rethrow, so the screen still gets a query.
            AppUtils.logException(e, false);
            q = new MapFileQuery(null, appSettings.getIntOrZero(getPoiIdKey()), 0);
        }
        return q;
    }

    @Override
    protected final void restoreSelection() {
        // Set before the base restore runs, so currentLocation already holds the latest location
        // when that restore works.
        currentLocation = LocationHolder.getInstance().location;
        super.restoreSelection();
    }

    @Override
    public final void handleBack() {
        super.handleBack();
        ActivityNavigator.getInstance().openAroundMe(this);
    }

    @Override
    protected final Class<?> getSubjectClass() {
        return GuideHtmlPoiAroundMeActivity.class;
    }

    @Override
    public final String getSubjectKey() {
        // Uses getClass(), so a subclass would get its own key rather than sharing this one.
        String keyClass = getClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        return "KY_CURRENT_SUBJECT_" + keyClass + "_" + SessionUtils.getCurrentGuideKey();
    }

    @Override
    public final String getStartDateKey() {
        // Returns null, not the empty string the browser screen uses for an unset key.
        return null;
    }

    @Override
    public final String getEndDateKey() {
        return null;
    }

    @Override
    public final String getName2() {
        return null;
    }

    @Override
    public final String getPoiIdKey() {
        String keyClass = getClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        // Scoped by class and guide only, so one POI id is kept per guide for this screen.
        return "id_poi_key_of_br_" + keyClass + "_" + SessionUtils.getCurrentGuideKey();
    }

    @Override
    public final String getType() {
        String keyClass = getClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        return "CURRENT_POSITION_POI_" + keyClass + "_" + SessionUtils.getCurrentGuideKey();
    }

    @Override
    public final String getTagKey() {
        String keyClass = getClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        return "KY_KEY_TAG_" + keyClass + "_" + SessionUtils.getCurrentGuideKey();
    }
}
