/*
 * Point page opened from the geofence list. Back reopens that list, and the data source is built
 * from currentLocation. The subject, point-id, type and tag keys carry the subject class name and
 * the session id. The search-open and message keys carry only the session id, so any screen in the
 * session that builds them the same way shares them. Keys bound to a selection include selectedId
 * and are empty when it is -1.
 */
package com.velbevik.view.poi;

import com.velbevik.ActivityNavigator;
import com.velbevik.storage.CursorQuery;
import com.velbevik.storage.LocationCursorQuery;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.browse.GuideBrowserGeofenceListActivity;

public class GuideHtmlPoiBrowserGeofenceActivity extends
		AbstractGuideHtmlPoiActivity {

	@Override
	public final void handleBack() {
		super.handleBack();
		ActivityNavigator.getInstance().openGeofenceList(this);
	}

	@Override
	protected final Class<?> getSubjectClass() {
		return GuideBrowserGeofenceListActivity.class;
	}

	/**
	 * The subject class is fixed, so this page always writes to the geofence list's subject slot
	 * for the session.
	 */
	@Override
	public final String getSubjectKey() {
		return "KY_CURRENT_SUBJECT_" + getSubjectClass().getName() + "_" + SessionUtils.getInstance( getApplicationContext() ).getSessionId(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public final String getPoiIdKey() {
		return "id_poi_key_of_br_" + getSubjectClass().getName() + "_" + SessionUtils.getInstance( getApplicationContext() ).getSessionId(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Override
	public final String getType() {
		return "CURRENT_POSITION_POI_" + getSubjectClass().getName() + "_" + SessionUtils.getInstance( getApplicationContext() ).getSessionId(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * No class name is included, unlike the coupon page's version of this key.
	 */
	@Override
	public final String getSearchOpenKey() {
		return "is_search_open_" + SessionUtils.getInstance( getApplicationContext() ).getSessionId();
	}

	@Override
	public final String getMessageKey() {
		return "mess_" + SessionUtils.getInstance( getApplicationContext() ).getSessionId();
	}

	/**
	 * With selectedId 12 this gives optComp_new_startdate_12_ followed by the session id; the
	 * class name is left out, and -1 gives an empty string.
	 */
	@Override
	public final String getStartDateKey() {
		return this.selectedId == -1 ? ""
				: "optComp_new_startdate_" + this.selectedId + "_" + SessionUtils.getInstance( getApplicationContext() ).getSessionId();
	};

	@Override
	public final String getEndDateKey() {
		return this.selectedId == -1 ? ""
				: "optComp_new_enddate_" + this.selectedId + "_" + SessionUtils.getInstance( getApplicationContext() ).getSessionId();
	};

	/**
	 * Each call builds a new query from the value currentLocation holds at that moment.
	 */
	@Override
	public final CursorQuery getPoiLoader() {
		return new LocationCursorQuery(currentLocation);
	}
	
	/**
	 * Uses the same -1 rule as the date keys; any other id is put between the prefix and the
	 * session id.
	 */
	@Override
	public final String getName2() {
		return this.selectedId == -1 ? "" : //$NON-NLS-1$
				"optComp_new_" + this.selectedId + "_" + SessionUtils.getInstance( getApplicationContext() ).getSessionId();
	};

	@Override
	public final String getImageUrl() {
		return this.selectedId == -1 ? ""
				: "current_category_key_" + this.selectedId + "_" + SessionUtils.getInstance( getApplicationContext() ).getSessionId();
	}

	@Override
	public final String getCode() {
		return this.selectedId == -1 ? ""
				: "current_municipality_key_" + this.selectedId + "_" + SessionUtils.getInstance( getApplicationContext() ).getSessionId();
	}
	
	@Override
	public final String getSelectionKey() {
		return this.selectedId == -1 ? ""
				: "current_selection_" + this.selectedId + "_" + SessionUtils.getInstance( getApplicationContext() ).getSessionId();
	}

	/**
	 * The tag key keeps the subject class name, so tags are kept per list screen and session.
	 */
	@Override
	public final String getTagKey() {
		return "KY_KEY_TAG_" + getSubjectClass().getName() + "_" + SessionUtils.getInstance( getApplicationContext() ).getSessionId();
	}
}
