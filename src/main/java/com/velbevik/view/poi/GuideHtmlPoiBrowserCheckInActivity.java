package com.velbevik.view.poi;

import com.velbevik.ActivityNavigator;
import com.velbevik.storage.CursorQuery;
import com.velbevik.storage.LocationCursorQuery;
import com.velbevik.view.browse.GuideBrowserCheckInListActivity;
import com.velbevik.view.map.GuideBrowserMapCheckInActivity;

/**
 * HTML detail of a check-in POI loaded by location.
 * Going back opens the check-in map or list, depending on the map mode.
 */

public class GuideHtmlPoiBrowserCheckInActivity extends AbstractGuideHtmlPoiActivity {

    @Override
    public final CursorQuery getPoiLoader() {
        return new LocationCursorQuery(currentLocation);
    }

    @Override
    public final void handleBack() {
        super.handleBack();
        if (isMapModeEnabled()) {
            ActivityNavigator.getInstance().openCheckInMap(this);
        } else {
            ActivityNavigator.getInstance().openCheckInList(this);
        }
    }

    @Override
    protected final Class<?> getSubjectClass() {
        return GuideBrowserCheckInListActivity.class;
    }

    @Override
    public final String getSubtitle() {
        String keyClass = GuideBrowserMapCheckInActivity.class.getName();
        return "KY_MAP_MODE_" + keyClass;
    }
}
