/*
 * Lists guide subjects near the device's position and keeps that list tied to location updates.
 * checkServices starts from the cached last location. With a fix it builds the guide at once;
 * without one it raises handler message 93 and waits for onLocationReceived, whose first new fix
 * builds the guide and clears 93 through notifyProgress. fetchSubjects turns rows near
 * currentLocation into OsmTag objects, and createFragment builds a list fragment from a tag's
 * typeId and key. Compass progress is passed on only after the data has loaded.
 */
package com.velbevik.view;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.location.LastLocationCache;
import com.velbevik.time.MapMode;
import com.velbevik.osm.geo.OsmTag;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Constants;
import com.velbevik.util.GeoUtils;
import com.velbevik.view.fragment.AroundMeListFragment;
import com.velbevik.view.fragment.StickyListFragment;

import java.util.ArrayList;

public class GuideAroundMeActivity extends AbstractGuideAroundActivity {

	/**
	 * Location-enabled state is read once in checkServices, and isLocationReady reports this
	 * snapshot rather than a live value.
	 */
	private boolean locationAware;

	@Override
	final StickyListFragment createFragment(OsmTag obj) {
		return AroundMeListFragment.newInstance(obj.typeId, obj.key);
	}

	@Override
	public final boolean isAnalyticsEnabled() {
		return true;
	}

	@Override
	protected final void checkServices(Bundle savedInstanceState) {
		super.checkServices(savedInstanceState);
		locationAware = AppUtils.isLocationEnabled(getApplicationContext());
		// The cache may hold no fix yet, and that case selects the waiting branch below.
		currentLocation = LastLocationCache.getInstance().getLastLocation();
		if (this.currentLocation != null) {
			super.onLocationReceived(currentLocation);
			initGuide();
			sendScreenView("Around", true);
		} else {
			sendHandlerMessage(93);
		}
	}
	
	@Override
	public final void onLocationReceived(Location location) {
		// Fixes for the same spot, and fixes that arrive while the screen is finishing, are
		// dropped so the guide is not rebuilt for nothing.
		if (!isFinishing() && !GeoUtils.isSameLocation(currentLocation, location)) {
			currentLocation = location;
			// dataLoaded tells the first usable fix, which must build the guide and clear message
			// 93, apart from later fixes, which only pass the position up.
			if (!dataLoaded) {
				super.onLocationReceived(location);
				initGuide();
				sendScreenView("Around", true);
				notifyProgress(93);
			} else {
				super.onLocationReceived(location);
			}
		}
	}

	@Override
	public final boolean shouldLoadData() {
		return false;
	}

	@Override
	protected final void onMapOpened() {
		// Stores the map mode under slot 2 and clears this screen's stored POI id before opening
		// the map, so the map starts in around-me mode with no stale selection.
		AppPreferences.setMapMode(2, MapMode.LOCATE_POI_FROM_POI_DETAIL_NEAR_BY_AROUND_ME.code, getApplicationContext());
		appSettings.removePref(getPoiIdKey());
		ActivityNavigator.getInstance().openMapView(this, true, MapMode.LOCATE_POI_FROM_POI_DETAIL_NEAR_BY_AROUND_ME);
	}

	@Override
	protected final ArrayList<OsmTag> fetchSubjects() {
		final ArrayList<OsmTag> arrayList = new ArrayList<OsmTag>();
		Cursor localCursor = null;
		try {
			if (this.currentLocation == null) {
				return arrayList;
			}
			// Each row becomes one OsmTag. If reading a row's columns throws, the inner catch
			// skips that row and the loop goes on with the rest.
			localCursor = this.getGuideDao().getNearbyGuideItems(new org.mapsforge.a.a.a_2(currentLocation));
			if ((localCursor != null) && localCursor.getCount() > 0) {
				while (localCursor.moveToNext()) {
					try {
						final OsmTag osmTag = new OsmTag();
						int typeId = localCursor.getInt(localCursor.getColumnIndex("ZIDMTRIP"));
						String color = localCursor.getString(localCursor.getColumnIndex("ZA_MAINCOLOR"));
						String symbol = localCursor.getString(localCursor.getColumnIndex("ZSYMBOL"));
						// A row with no colour falls back to the light grey resource, and a row
						// with no symbol falls back to Constants.DEFAULT_SYMBOL.
						int colorValue = AppUtils.isNullOrEmpty(color)
								? AppUtils.getColor(getApplicationContext(), R.color.TGUltraLightGreyColor)
								: AppUtils.parseColor(color);
						if(AppUtils.isNullOrEmpty(symbol)) {
							symbol = Constants.DEFAULT_SYMBOL;
						}
						osmTag.key = symbol;
						// minZoom carries the parsed colour and weight carries the total row
						// count, which is the same for every tag; with 12 rows, each tag gets
						// weight 12.
						osmTag.minZoom = colorValue;
						osmTag.weight = localCursor.getCount();
						osmTag.typeId = typeId;
						arrayList.add(osmTag);
					} catch (Exception localException) {
						continue;
					}
				}
			}

		} catch (Throwable throwable) {
			// a failed query yields the subjects read so far
		} finally {
			// Closing in finally releases the cursor on the early-return, failing and normal paths
			// alike.
			if (localCursor != null)
				localCursor.close();
		}
		return arrayList;
	}

	@Override
	public final void handleBack() {
		super.handleBack();
		ActivityNavigator.getInstance().openGuide((Context) this);
	}

	@Override
	public final void onProgress(float pogress) {
		// Compass progress reaches the superclass only when data has loaded, the location is known
		// and the compass is enabled. Any exception is logged, not thrown.
		try {
			if ((dataLoaded) && (currentLocation != null)) {
				if (AppUtils.isCompassEnabled(getApplicationContext()))
				{
					super.onProgress(pogress);
				}
			}
			
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}

	@Override
	public final boolean isLocationReady() {
		return locationAware;
	}

}
