/*
 * Shows an HTML POI detail loaded by currentLocation, with settings keys scoped by browser mode,
 * subject class and current guide key. restoreSelection reads browserMode from AppConfig,
 * defaulting to GUIDE, and browserMode2 from AppState before the base restore. handleBack hands
 * browserMode2, the guide DAO and the stored tag id to PoiNavigator. Most key getters return ""
 * while browserMode is null, and the per-item ones also while selectedId is -1.
 */
package com.velbevik.view.poi;

import com.velbevik.config.AppConfig;
import com.velbevik.app.AppState;
import com.velbevik.time.BrowserMode;
import com.velbevik.time.BrowserMode2;
import com.velbevik.storage.CursorQuery;
import com.velbevik.storage.LocationCursorQuery;
import com.velbevik.storage.PoiNavigator;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.browse.GuideBrowserListActivity;

/**
 * HTML detail of a POI loaded by location.
 * Browser mode is read from AppConfig.
 */

public class GuideHtmlPoiBrowserActivity extends AbstractGuideHtmlPoiActivity {

    /**
     * Part of every mode-scoped key; null until restoreSelection sets it.
     */
    private BrowserMode browserMode;

    /**
     * Only used to pass to PoiNavigator on back; cleared in onDestroy.
     */
    private BrowserMode2 browserMode2;

    @Override
    public final CursorQuery getPoiLoader() {
        return new LocationCursorQuery(currentLocation);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only browserMode2 is dropped; browserMode keeps its value.
        browserMode2 = null;
    }

    @Override
    protected final void restoreSelection() {
        browserMode = AppConfig.getInstance().browserMode;
        if (browserMode == null) {
            // The default keeps mode-scoped keys non-empty when AppConfig has no mode.
            browserMode = BrowserMode.GUIDE;
        }
        browserMode2 = AppState.getInstance().poiBrowserMode;
        // Both modes are set before the base restore, so keys built during it already include the
        // mode.
        super.restoreSelection();
    }

    @Override
    public void handleBack() {
        super.handleBack();
        // The tag id is read under getTagKey, which does not depend on the mode.
        PoiNavigator.handleGuideAction(this, browserMode2, getGuideDao(), appSettings.getIntOrZero(getTagKey()));
    }

    @Override
    protected Class<?> getSubjectClass() {
        return GuideBrowserListActivity.class;
    }

    @Override
    public final String getSubjectKey() {
        // An empty key while the mode is unset keeps the mode out of the string.
        if (browserMode == null) {
            return "";
        }
        String keyMode = browserMode.toString();
        String keyClass = getSubjectClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        // With mode M this gives "KY_CURRENT_SUBJECT_" + M +
        // "_com.velbevik.view.browse.GuideBrowserListActivity_" + guide key.
        return "KY_CURRENT_SUBJECT_" + keyMode + "_" + keyClass + "_" + SessionUtils.getCurrentGuideKey();
    }

    @Override
    public final String getSearchOpenKey() {
        // Reads browserMode with no null check, so restoreSelection must have run first; the key
        // holds no class name.
        String keyMode = browserMode.toString();
        SessionUtils.ensureSession(getApplicationContext());
        return "is_search_open" + keyMode + "_" + SessionUtils.getCurrentGuideKey();
    }

    @Override
    public final String getMessageKey() {
        String keyMode = browserMode.toString();
        SessionUtils.ensureSession(getApplicationContext());
        return "mess" + keyMode + "_" + SessionUtils.getCurrentGuideKey();
    }

    @Override
    public final String getStartDateKey() {
        // -1 stands for no selected item, and either case yields "".
        if (selectedId == -1 || browserMode == null) {
            return "";
        }
        String keyMode = browserMode.toString();
        SessionUtils.ensureSession(getApplicationContext());
        // For mode M and selectedId 42 this gives "optComp_new_startdate_" + M + "_42_" + guide
        // key, so dates are stored per item.
        return "optComp_new_startdate_" + keyMode + "_" + selectedId + "_" + SessionUtils.getCurrentGuideKey();
    }

    @Override
    public final String getEndDateKey() {
        if (selectedId == -1 || browserMode == null) {
            return "";
        }
        String keyMode = browserMode.toString();
        SessionUtils.ensureSession(getApplicationContext());
        return "optComp_new_enddate_" + keyMode + "_" + selectedId + "_" + SessionUtils.getCurrentGuideKey();
    }

    @Override
    public final String getName2() {
        if (selectedId == -1 || browserMode == null) {
            return "";
        }
        String keyMode = browserMode.toString();
        SessionUtils.ensureSession(getApplicationContext());
        return "optComp_new_" + keyMode + "_" + selectedId + "_" + SessionUtils.getCurrentGuideKey();
    }

    @Override
    public final String getImageUrl() {
        if (selectedId == -1 || browserMode == null) {
            return "";
        }
        String keyMode = browserMode.toString();
        SessionUtils.ensureSession(getApplicationContext());
        return "current_category_key_" + keyMode + "_" + selectedId + "_" + SessionUtils.getCurrentGuideKey();
    }

    @Override
    public final String getCode() {
        if (selectedId == -1 || browserMode == null) {
            return "";
        }
        String keyMode = browserMode.toString();
        SessionUtils.ensureSession(getApplicationContext());
        return "current_municipality_key_" + keyMode + "_" + selectedId + "_" + SessionUtils.getCurrentGuideKey();
    }

    @Override
    public final String getSelectionKey() {
        if (selectedId == -1 || browserMode == null) {
            return "";
        }
        String keyMode = browserMode.toString();
        SessionUtils.ensureSession(getApplicationContext());
        // Same shape as the keys above, so the selection is kept per mode, item and guide.
        return "current_selection_" + keyMode + "_" + selectedId + "_" + SessionUtils.getCurrentGuideKey();
    }

    @Override
    public final String getPoiIdKey() {
        if (browserMode == null) {
            return "";
        }
        String keyMode = browserMode.toString();
        String keyClass = getSubjectClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        // Holds no selectedId, so one POI id is stored per mode, subject class and guide.
        return "id_poi_key_of_br_" + keyMode + "_" + keyClass + "_" + SessionUtils.getCurrentGuideKey();
    }

    @Override
    public final String getType() {
        if (browserMode == null) {
            return "";
        }
        String keyMode = browserMode.toString();
        String keyClass = getSubjectClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        return "CURRENT_POSITION_POI_" + keyMode + "_" + keyClass + "_" + SessionUtils.getCurrentGuideKey();
    }

    @Override
    public final String getTagKey() {
        // No mode in this key, so the tag is shared across modes, and it needs no null check.
        String keyClass = getSubjectClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        return "KY_KEY_TAG_" + keyClass + "_" + SessionUtils.getCurrentGuideKey();
    }
}
