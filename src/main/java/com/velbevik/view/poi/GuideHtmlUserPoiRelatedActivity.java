/*
 * Point page for a user point related to a trip. Back opens the trip point page. Each key
 * overridden here is the matching trip-page key with the trip page's class name appended, so this
 * page's stored state stays apart from the trip page's. The share id comes from a key built with
 * the trip page's class name.
 */
package com.velbevik.view.poi;

import com.velbevik.ActivityNavigator;
import com.velbevik.storage.CursorQuery;
import com.velbevik.storage.ItemByIdQuery;
import com.velbevik.view.map.TripMapActivity;
import com.velbevik.view.trip.TripActivity;

public class GuideHtmlUserPoiRelatedActivity extends
AbstractGuideHtmlPoiActivity {

	@Override
	public final void handleBack() {
		super.handleBack();
		ActivityNavigator.getInstance().openHtmlPoiActivity(this,
				GuideHtmlPoiTripActivity.class);
	}

	/**
	 * Follows map mode the same way the trip page does, so both name the same subject class.
	 */
	@Override
	protected final Class<?> getSubjectClass() {
		return isMapModeEnabled() ? TripMapActivity.class
				: TripActivity.class;
	}

	@Override
	public final CursorQuery getPoiLoader() {
		// Built without arguments; the share id reaches the parent through getExtraData.
		return new ItemByIdQuery();
	}
	
	/**
	 * The key is ID_SHARE_POI directly followed by the trip page's full class name from getName,
	 * with no separator and no session id.
	 */
	@Override
	protected final Object getExtraData() {
		final String name = GuideHtmlPoiTripActivity.class.getName();
		return appSettings.getIntOrZero("ID_SHARE_POI"
				+ name);
	}

	/**
	 * This and the other keys below take the key the trip page would use and append its class
	 * name, for example the trip point-id key followed by
	 * com.velbevik.view.poi.GuideHtmlPoiTripActivity.
	 */
	@Override
	public final String getSubjectKey() {
		return super.getSubjectKey() + GuideHtmlPoiTripActivity.class.getName();
	}

	@Override
	public final String getSubtitle() {
		return "KY_MAP_MODE_" + TripMapActivity.class.getName() + GuideHtmlPoiTripActivity.class.getName();
	}

	@Override
	public final String getPoiIdKey() {
		return "id_poi_key_of_br_" + TripActivity.class.getName() + GuideHtmlPoiTripActivity.class.getName();
	}

	@Override
	public final String getType() {
		return super.getType() + GuideHtmlPoiTripActivity.class.getName();
	}

	/**
	 * The link flag gets the same suffix, so changing the trip page's flag does not change this
	 * page's source choice.
	 */
	@Override
	public final String getLink() {
		return super.getLink() + GuideHtmlPoiTripActivity.class.getName();
	}
	
	@Override
	public final String getTagKey() {
		return super.getTagKey() + GuideHtmlPoiTripActivity.class.getName();
	}
}
