/*
 * Point page opened from the voyage screen. Back reopens it, and the accommodation cursor is built
 * from two stored ints: the point id and a share id.
 */
package com.velbevik.view.poi;

import com.velbevik.ActivityNavigator;
import com.velbevik.storage.AccommodationCursor;
import com.velbevik.storage.CursorQuery;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.GuideVoyageActivity;

public class GuideHtmlPoiTravelActivity extends AbstractGuideHtmlPoiActivity {

	@Override
	public final void handleBack() {
		super.handleBack();
		ActivityNavigator.getInstance().openVoyage(this);
	}

	@Override
	protected final Class<?> getSubjectClass() {
		return GuideVoyageActivity.class;
	}

	@Override
	public final CursorQuery getPoiLoader() {
		final int locId = appSettings.getIntOrZero(getPoiIdKey());
		// Class.toString() yields "class " followed by the full name, so this key differs from one
		// built with getName(); any code that stores the share id must build the key the same way.
		final String name = GuideHtmlPoiTravelActivity.class.toString();
		// Missing values come from getIntOrZero, and the share key also ends with an underscore
		// and the session id.
		final int share = appSettings.getIntOrZero("ID_SHARE_POI" + name + "_" + SessionUtils.getInstance( getApplicationContext() ).getSessionId());
		return new AccommodationCursor(locId, share);
	}

}
