/*
 * Coupon page opened from the map. It points the inherited keys at the map view class, returns to
 * the exploration map on back, and loads only the point whose id is stored under its point-id key.
 */
package com.velbevik.view.poi;

import com.velbevik.ActivityNavigator;
import com.velbevik.storage.CursorQuery;
import com.velbevik.storage.IdCursor;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.map.MapViewActivity;

public class GuideHtmlPoiBrowserCouponMapActivity extends
		GuideHtmlPoiBrowserCouponActivity {

	@Override
	protected final void currentFragment() {
		ActivityNavigator.getInstance().openExplorationMap(this);
	}

	@Override
	protected final Class<?> getContentClass() {
		return MapViewActivity.class;
	}
	
	@Override
	public final String getPoiIdKey() {
		return "id_poi_key_of_br_" + getContentClass().getName() + "_" + SessionUtils.getInstance( getApplicationContext() ).getSessionId();
	}

	/**
	 * Map-mode key in the same prefix, class and session pattern; the coupon parent does not build
	 * this one.
	 */
	@Override
	public final String getSubtitle() {
		return "KY_MAP_MODE_" + getContentClass().getName() + "_" + SessionUtils.getInstance( getApplicationContext() ).getSessionId();
	}
	
	/**
	 * The id is read through getPoiIdKey, which names the map class, so it is the id saved for the
	 * map in this session.
	 */
	@Override
	public final CursorQuery createDataSource() {
		return new IdCursor(appSettings.getIntOrZero(this.getPoiIdKey()));
	}
}
