/*
 * Point page opened by a geofence event. When the launching intent's mode equals the geolocation
 * service's request code, checkServices clears two flags and writes the point id, the subject id
 * and a zero type into this screen's keys. It does this before the parent loads the page. Back
 * opens the launcher, and the point is loaded by the id that was just written.
 */
package com.velbevik.view.poi;

import android.content.Intent;
import android.os.Bundle;

import com.velbevik.ActivityNavigator;
import com.velbevik.dao.services.GeolocationService;
import com.velbevik.storage.CursorQuery;
import com.velbevik.storage.IdCursor;
import com.velbevik.util.SessionUtils;

public class GuideHtmlPoiGeofenceActivity extends AbstractGuideHtmlPoiActivity {

	@Override
	protected final void checkServices(Bundle savedInstanceState) {
		// the place entered is stored before the page's load (started by super.checkServices) reads it
		getAppSettings();
		final Intent intent = getIntent();
		// For any other mode, or a missing extra (read as -1 here), nothing is written and the
		// values stored earlier are used.
		if (intent.getIntExtra("mode", -1) == GeolocationService.requestCode) {

			appSettings.setBoolPref(getLink(), false);
			appSettings.setBoolPref(getSubtitle(), false);
			// A missing _id or ZIDMTRIP extra is stored as -1, not left unset.
			appSettings.setIntPref(getPoiIdKey(),
					intent.getIntExtra("_id", -1));
			appSettings.setIntPref(getSubjectKey(),
					intent.getIntExtra("ZIDMTRIP", -1));
			appSettings.setIntPref(getType(),
					0);
		}
		// Called last so the parent sees the values written above.
		super.checkServices(savedInstanceState);
	}
	
	@Override
	public final void handleBack() {
		super.handleBack();
		ActivityNavigator.getInstance().openLauncher(this);
	}

	@Override
	protected final Class<?> getSubjectClass() {
		return GuideHtmlPoiGeofenceActivity.class;
	}

	@Override
	public final String getSubtitle() {
		return "KY_MAP_MODE_" + getSubjectClass().getName() + "_" + SessionUtils.getInstance( getApplicationContext() ).getSessionId(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public final String getPoiIdKey() {
		return "id_poi_key_of_br_" + getSubjectClass().getName() + "_" + SessionUtils.getInstance( getApplicationContext() ).getSessionId(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Override
	public final CursorQuery getPoiLoader() {
		return new IdCursor(appSettings.getIntOrZero(getPoiIdKey()));
	}
}
