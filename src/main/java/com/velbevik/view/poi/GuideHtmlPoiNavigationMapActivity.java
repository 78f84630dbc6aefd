/*
 * Point page opened from the exploration map. Back returns to the map, the keys name the map view
 * class, and the data is the single point whose id is stored under the point-id key.
 */
package com.velbevik.view.poi;

import com.velbevik.ActivityNavigator;
import com.velbevik.storage.CursorQuery;
import com.velbevik.storage.IdCursor;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.map.MapViewActivity;

public class GuideHtmlPoiNavigationMapActivity extends
		AbstractGuideHtmlPoiActivity {

	@Override
	public final void handleBack() {
		super.handleBack();
		ActivityNavigator.getInstance().openExplorationMap(this);
	}

	@Override
	protected final Class<?> getSubjectClass() {
		return MapViewActivity.class;
	}

	/**
	 * Map-mode key, built with the same prefix, class and session pattern as the point-id key
	 * below.
	 */
	@Override
	public final String getSubtitle() {
		return "KY_MAP_MODE_" + getSubjectClass().getName() + "_" + SessionUtils.getInstance( getApplicationContext() ).getSessionId(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public final String getPoiIdKey() {
		return "id_poi_key_of_br_" + getSubjectClass().getName() + "_" + SessionUtils.getInstance( getApplicationContext() ).getSessionId(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
	
	/**
	 * The id is read on every call, so a later write to the key changes the next query.
	 */
	@Override
	public final CursorQuery getPoiLoader() {
		return new IdCursor(appSettings.getIntOrZero(this.getPoiIdKey()));
	}
}
