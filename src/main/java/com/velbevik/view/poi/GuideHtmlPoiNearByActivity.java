/*
 * Point page for a nearby place. Its keys use getClass() instead of the subject class, and the
 * date and name keys are null. Before the parent restores the selection, currentLocation is taken
 * from LocationHolder. The query is built from the point found by the stored id, and it falls back
 * to the raw stored id when the lookup finds nothing or throws. Analytics are off.
 */
package com.velbevik.view.poi;

import com.velbevik.ActivityNavigator;
import com.velbevik.location.LocationHolder;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.storage.CursorQuery;
import com.velbevik.storage.MapFileQuery;
import com.velbevik.util.AppUtils;
import com.velbevik.util.SessionUtils;

public class GuideHtmlPoiNearByActivity extends AbstractGuideHtmlPoiActivity {
	
	@Override
	public final boolean isAnalyticsEnabled() {
		return false;
	}

	@Override
	public final void handleBack() {
		super.handleBack();
		ActivityNavigator.getInstance().openNearByPlace(true, -1, -1, this, null);
	}
	
	@Override
	protected final Class<?> getSubjectClass() {
		return GuideHtmlPoiNearByActivity.class;
	}
	
	/**
	 * getClass() is used, so a subclass would get keys under its own name even though these
	 * methods are final.
	 */
	@Override
	public final String getSubjectKey() {
		return "KY_CURRENT_SUBJECT_" + getClass().getName() + "_" + SessionUtils.getInstance( getApplicationContext() ).getSessionId(); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	@Override
	public final String getPoiIdKey() {
		return "id_poi_key_of_br_" + getClass().getName() + "_" + SessionUtils.getInstance( getApplicationContext() ).getSessionId(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
	
	@Override
	public final String getType() {
		return "CURRENT_POSITION_POI_" + getClass().getName() + "_" + SessionUtils.getInstance( getApplicationContext() ).getSessionId(); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	@Override
	public final String getTagKey() {
		return "KY_KEY_TAG_" + getClass().getName() + "_" + SessionUtils.getInstance( getApplicationContext() ).getSessionId();
	}
	
	/**
	 * This and the next two return null for every selection, where other pages return an empty
	 * string only for -1.
	 */
	@Override
	public final String getStartDateKey() {
		return null;
	};

	@Override
	public final String getEndDateKey() {
		return null;
	};

	@Override
	public final String getName2() {
		return null;
	};
	
	/**
	 * The location is assigned before the parent's restore runs, so it is already in place for
	 * that call.
	 */
	@Override
	protected final void restoreSelection() {
		currentLocation = LocationHolder.getInstance().location;
		super.restoreSelection();
	}

	@Override
	public final CursorQuery getPoiLoader() {
		PointOfInterest2 poi = null;
		try {
			// A lookup that throws is logged without rethrowing, and the method goes on to the
			// fallback.
			poi = getGuideDao().getPoiById(appSettings.getIntOrZero(this.getPoiIdKey()));
			if (poi != null) {
				// When the point is found, its own poiId is passed instead of the value read from
				// the key.
				return new MapFileQuery(poi, poi.poiId, 1);
			}
		} catch (Exception ex) {
			AppUtils.logException(ex, false);
		}
		// Reached when the lookup found nothing or an exception was caught. The id is read from
		// the key again, so a stored 42 gives a query for 42, with poi usually null.
		return new MapFileQuery(poi, appSettings.getIntOrZero(this.getPoiIdKey()), 1);
	}
	
}
