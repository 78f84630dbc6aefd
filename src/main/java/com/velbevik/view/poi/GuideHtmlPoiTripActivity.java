/*
 * Point page for a trip. The subject class and the return screen switch between the trip map and
 * the trip list with map mode. The map-mode and point-id keys are fixed class-name strings with no
 * session id, so they stay the same across sessions. The query depends on the flag stored under
 * getLink.
 */
package com.velbevik.view.poi;

import com.velbevik.ActivityNavigator;
import com.velbevik.storage.CursorQuery;
import com.velbevik.storage.IdCursor;
import com.velbevik.storage.TripQuery;
import com.velbevik.view.map.TripMapActivity;
import com.velbevik.view.trip.TripActivity;

public class GuideHtmlPoiTripActivity extends AbstractGuideHtmlPoiActivity {

	@Override
	public final void handleBack() {
		super.handleBack();
		if (isMapModeEnabled()) {
			ActivityNavigator.getInstance().openTripMap(this, true);
		} else {
			ActivityNavigator.getInstance().openTrip(this, true);
		}
	}

	@Override
	protected final Class<?> getSubjectClass() {
		// Evaluated on each call, so the subject follows map mode as it is at that moment.
		return isMapModeEnabled() ? TripMapActivity.class : TripActivity.class;
	}

	@Override
	public final String getSubtitle() {
		return "KY_MAP_MODE_" + TripMapActivity.class.getName();
	}

	@Override
	public final String getPoiIdKey() {
		return "id_poi_key_of_br_" + TripActivity.class.getName();
	}

	/**
	 * When the link flag is unset or false, a single point is loaded by the stored id; when it is
	 * true, the trip query is used instead.
	 */
	@Override
	public final CursorQuery getPoiLoader() {
		return !appSettings.getBoolPrefDefaultFalse(this.getLink())
				? new IdCursor(appSettings.getIntOrZero(this.getPoiIdKey()))
				: new TripQuery();
	}
}
