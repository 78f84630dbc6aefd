/*
 * Shows an HTML POI detail loaded by an id stored in app settings, and goes back to the guide. The
 * subtitle and POI id keys are built from GuideAdsActivity's class name plus the current guide
 * key, not from this class's name.
 */
package com.velbevik.view.poi;

import com.velbevik.ActivityNavigator;
import com.velbevik.storage.CursorQuery;
import com.velbevik.storage.IdCursor;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.GuideAdsActivity;

/**
 * HTML detail of a POI loaded by id.
 */

public class GuideHtmlPoiAdsActivity extends AbstractGuideHtmlPoiActivity {

    @Override
    public final CursorQuery getPoiLoader() {
        // Reads the id stored under the key from getPoiIdKey.
        return new IdCursor(appSettings.getIntOrZero(getPoiIdKey()));
    }

    @Override
    public final void handleBack() {
        super.handleBack();
        ActivityNavigator.getInstance().openGuide(this);
    }

    @Override
    protected final Class<?> getSubjectClass() {
        return GuideAdsActivity.class;
    }

    @Override
    public final String getSubtitle() {
        String keyClass = GuideAdsActivity.class.getName();
        // Ensures a session before the current guide key is read, because that key ends every
        // string built here.
        SessionUtils.ensureSession(getApplicationContext());
        return "KY_MAP_MODE_" + keyClass + "_" + SessionUtils.getCurrentGuideKey();
    }

    @Override
    public final String getPoiIdKey() {
        String keyClass = GuideAdsActivity.class.getName();
        SessionUtils.ensureSession(getApplicationContext());
        // Gives "id_poi_key_of_br_com.velbevik.view.GuideAdsActivity_" plus the guide key, so the
        // id is kept per guide.
        return "id_poi_key_of_br_" + keyClass + "_" + SessionUtils.getCurrentGuideKey();
    }
}
