/*
 * Runs a map screen with a horizontal pager of points of interest for the current trip subject,
 * keeping pager and map in step. setupViews builds the pager and calls initState, which reads the
 * trip id, sort mode and date range from preferences and the guide data. The loader then queries
 * the itinerary, and onLoadResult swaps the cursor into the pager and picks the page. Selecting a
 * page centres the map on that entry, while tapping a map annotation scrolls the pager, with
 * programmaticScroll telling the two paths apart. Preference keys are built from the activity
 * class name and guide id, several also from the trip id.
 */
package com.velbevik.view.map;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.depaso.euskadiguide.R;
import com.velbevik.location.LastLocationCache;
import com.velbevik.model.ContentPeriod;
import com.velbevik.model.ItemType;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.storage.CursorQuery;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.util.Utils;
import com.velbevik.util.ViewUtils;
import com.velbevik.view.PageInfo;
import com.velbevik.view.component.AddRemoveButtonTextView;
import com.velbevik.view.component.BannerGallery;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.fragment.map.BaseMapFragment;
import com.velbevik.view.fragment.map.GuideBrowserMapViewGoogleFragment;
import com.velbevik.view.fragment.map.OsmMapFragment;
import com.velbevik.view.CursorLoaderBase;

import java.util.ArrayList;
import java.util.Date;

public abstract class AbstractGuideBrowserMapActivity extends AbstractTripMapActivity implements LoaderManager.LoaderCallbacks, PageInfo {

	/**
	 * Id of the only loader this class starts; loginForShare restarts it with the literal 0 and
	 * onDestroy destroys it by this name.
	 */
	protected static final int LOADER_OPTIONNAL_COMPONENTS = 0;
	
	ItemType 					itemType;	
	protected ContentPeriod 			tripSettings;
	protected int tripId;
		
	protected String sortMode;	

	/**
	 * Set true when a load result arrives; selecting a page with valid coordinates sets it false
	 * again.
	 */
	protected boolean 										mapReady = true;
	
	/**
	 * POI id the next load result should select; values above zero win over pendingPosition, and
	 * both are reset to -1 after each result.
	 */
	private int pendingLoaderId;
	/**
	 * Saved POI id read from preferences in initState, used by a load when no pendingLoaderId
	 * above zero is set.
	 */
	protected int pendingPosition;
	protected int poiIndex;
	
	protected Date startDate, endDate; 

	protected boolean initialized2;
	
	PointOfInterest2 cursorOptions;
	
	private LayoutInflater         layoutInflater;
	/**
	 * Set when the pager is moved in response to a map annotation tap; onPageSelected passes its
	 * negation to the map and then clears it.
	 */
	boolean programmaticScroll = false;

	private MatrixCursor emptyCursor;
	private String cityCenterName;
	
	
	
	protected Location currentLocation;

	private String[] projectionColumns = { "_id", "ZA_ZRATING", "ZA_ZNAME", "ZA_ZPICTURE",
			"ZCATEGORY_ZNAME", "ZVISIT_ZDAYNUMBER", "ZVISIT_ZPERIODTYPE",
			"ZA_ZLATITUDE", "ZA_ZLONGITUDE", "ZVISIT_ZORDERINPERIOD", "ZA_ZIDMTRIP",
			"ZCITYAREA_ZNAME", "ZA_ZSUBJECT" };

	private MapPoiCursorAdapter pagerAdapter;

	/**
	 * Copied from tripSettings in initState and passed to appendVisit when a closed POI is added
	 * anyway.
	 */
	protected int visitDay, visitPeriod;

	@Override
	public void onLoadFinished(Loader loader, Object object) {
		// The raw LoaderCallbacks type hands over an Object, so it is cast to Cursor here.
		onLoadResult(loader, (Cursor)object);
	}

	protected AddRemoveButtonTextView		favouriteButton;
	
	@Override
	public void onItemUpdate(int count, String msg) {
		super.onItemUpdate(count, msg);
		// count is compared with a string resource id; only the closed-for-this-period
		// confirmation adds poiIndex to the trip plan for visitDay and visitPeriod.
		if (count == R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__) {
			boolean added = getGuideDao().appendVisit(poiIndex, visitDay, visitPeriod, tripSettings.id, this);
			if (added) {
				favouriteButton.setAddMode(false);
			}
			favouriteButton = null;
			// Reloads the itinerary with poiIndex as the pending id so the pager lands back on
			// that POI.
			loginForShare(poiIndex);
		}
	}

	/**
	 * Stores id as the POI to select after loading and restarts loader 0; onCreateLoader ignores
	 * the bundle, so the flag it carries does not change the query.
	 */
	protected final void loginForShare(int id) {
		pendingLoaderId = id;
		final Bundle bundle = new Bundle();
		bundle.putBoolean("facebook-session", true);
		getSupportLoaderManager().restartLoader(0, bundle, this);
	}
	
	@Override
	protected final int getLayoutId() {
		return R.layout.guide_browser_map_activity;
	}
	
	@Override
	protected final BaseMapFragment findMapFragment() {
		Fragment mapFrag = getSupportFragmentManager().findFragmentByTag("CURRENT_FRAGMENT_MAP");
		// No tagged fragment yet: the Google variant is created when enabled, else the OSM one;
		// without Google Play services the method returns null and adds nothing.
		if (mapFrag == null) {
			if (isGoogleMapEnabled()) {
				if (!checkGooglePlayServices()) {
					return null;
				}
				mapFrag = new GuideBrowserMapViewGoogleFragment();
			}
			else {
				mapFrag = new OsmMapFragment();
			}			
		}
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		if (!mapFrag.isAdded()) {
			fragmentTransaction.add(R.id.map_fragment_container, mapFrag, "CURRENT_FRAGMENT_MAP");
		}
		else {
			fragmentTransaction.show(mapFrag);
		}
		fragmentTransaction.commit();
		// Runs the commit at once so the fragment is attached before callers use the returned
		// reference.
		getSupportFragmentManager().executePendingTransactions();
		return (BaseMapFragment) mapFrag;
	}
	
	@Override
	public void onLocationReceived(Location location) {
		if (!isFinishing()) {
			super.onLocationReceived(location);
			updateLocation(location);
		}
	}
	
	@Override
	public final boolean isCancelled() {
		return false;
	}
	
	protected final void updateLocation(final Location location) {
		currentLocation = location;
		// The pager is refreshed on each location fix unless the list is sorted by distance.
		if (pagerAdapter != null
				&& !"distance".equalsIgnoreCase(sortMode)) {
			pagerAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected final void setupViews() {
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		findViewById(R.id.listBtn).setOnClickListener(new View.OnClickListener() {
			public final void onClick(View view) {
				onListButtonClick();
			}
		});
		
		gallery = (BannerGallery) findViewById(R.id.horzListView1);
		gallery.setVisibility(View.VISIBLE);
		gallery.setPageMargin(10);
		pagerAdapter = new MapPoiCursorAdapter(this);
		gallery.setAdapter(pagerAdapter);
		
		BannerGallery.initialize();
		gallery.setPageChangeListener(new ViewPager.OnPageChangeListener() {
			boolean firstPage = true;
			public final void onPageSelected(int position) {
				if (!isFinishing()) {
					// Stores the selected page index in preferences.
					AppPreferences.setCurrentDirection(position, getApplicationContext());
					// Page views are tagged with their position, so the current item's view is
					// found by that tag.
					View currentView = gallery.findViewWithTag(Integer.valueOf(gallery
							.getCurrentItem()));
					if (currentView != null) {
						// each page view carries its POI entry under the tag key -111
						final MapPoiEntry entry = (MapPoiEntry) currentView
								.getTag(-111);
						if (entry != null && GeoUtils.isValidCoordinate(entry.latitude, entry.longitude)) {
							if ((!firstPage || mapReady) && !mapReady) {
								firstPage = false;
							}
							// After a page with valid coordinates is shown, mapReady stays false
							// until the next load result.
							mapReady = false;
							Location location = new Location("");
							location.setLatitude(entry.latitude);
							location.setLongitude(entry.longitude);
							// programmaticScroll is true only when an annotation tap moved the
							// pager, so the map gets false then and true for user swipes.
							if (itemType != null)
								mapFragment.showLocation(location,
										"" + entry.index, tripId,
										itemType.level, itemType.code,
										!programmaticScroll, entry.id,
										entry.enabled);
							programmaticScroll = false;
						}
					}
				}
			}
			
			public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {				
			}
			
			public final void onPageScrollStateChanged(int state) {				
			}
		});
		
		// Trip settings are read only once the pager and its adapter exist; with no stored trip
		// id, initState leaves via handleBack.
		initState();
	}

	protected abstract void setupHeader(View header);

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the itinerary loader and its cursor; the lines below drop references so the
		// finished activity holds no views, data or arrays.
		getSupportLoaderManager().destroyLoader(LOADER_OPTIONNAL_COMPONENTS);
		
		if (emptyCursor != null) {
			emptyCursor.close();
			emptyCursor = null;
		}
		gallery = null;
		
		if (pagerAdapter != null) {
			pagerAdapter = null;	
		}
				
		currentLocation = null;
		favouriteButton = null;
		
		sortMode = null;
		tripSettings = null;
		startDate = null;
		endDate = null;
		layoutInflater = null;
		cursorOptions = null;
		cityCenterName = null;
		Utils.clearArray(projectionColumns);
		projectionColumns = null;
		itemType = null;
	}

	/**
	 * Subclasses supply the query object; the loader calls it from loadInBackground on each load.
	 */
	abstract public CursorQuery reloadItinerary();

	@Override
	public String getCurrentSubjectKey() {
		// ensureSession is called before the guide id is read; the key getters below follow the
		// same pattern, and those for dates, sort name, categories and municipality also embed
		// tripId, so they need initState to have set it.
		String name = getActivityClass().getName();
		SessionUtils.ensureSession(getApplicationContext());
		return "KY_CURRENT_SUBJECT_" + name + "_" + SessionUtils.getCurrentGuideId();
	}

	@Override
	public String getSubtitle() {
		String name = getActivityClass().getName();
		SessionUtils.ensureSession(getApplicationContext());
		return "KY_MAP_MODE_" + name + "_" + SessionUtils.getCurrentGuideId();
	}

	@Override
	public String getMessKey() {
		String name = getActivityClass().getName();
		SessionUtils.ensureSession(getApplicationContext());
		return "mess_" + name + "_" + SessionUtils.getCurrentGuideId();
	}

	@Override
	public String getStartDateKey() {
		String name = getActivityClass().getName();
		SessionUtils.ensureSession(getApplicationContext());
		return "optComp_new_startdate_" + name
				+ "_" + tripId + "_" + SessionUtils.getCurrentGuideId();
	}

	@Override
	public String getEndDateKey() {
		String name = getActivityClass().getName();
		SessionUtils.ensureSession(getApplicationContext());
		return "optComp_new_enddate_" + name + "_"
				+ tripId + "_" + SessionUtils.getCurrentGuideId();
	}

	@Override
	public String getName2() {
		String name = getActivityClass().getName();
		SessionUtils.ensureSession(getApplicationContext());
		return "optComp_new_" + name + "_" + tripId + "_"
				+ SessionUtils.getCurrentGuideId();
	}

	@Override
	public String getImageUrl() {
		String name = getActivityClass().getName();
		SessionUtils.ensureSession(getApplicationContext());
		// Returns a preference key, not a URL; loadCursor reads the stored category id list under
		// it.
		return "current_category_key_" + name
				+ "_" + tripId + "_" + SessionUtils.getCurrentGuideId();
	}

	@Override
	public String getCode() {
		String name = getActivityClass().getName();
		SessionUtils.ensureSession(getApplicationContext());
		// Preference key whose stored string loadCursor passes as the last query argument; a
		// missing value becomes an empty string.
		return "current_municipality_key_" + name + "_"
				+ tripId + "_" + SessionUtils.getCurrentGuideId();
	}

	@Override
	public String getSelectionKey() {
		String name = getActivityClass().getName();
		SessionUtils.ensureSession(getApplicationContext());
		return "current_selection_" + name + "_" + SessionUtils.getCurrentGuideId();
	}

	@Override
	public String getPoiIdKey() {
		String name = getActivityClass().getName();
		SessionUtils.ensureSession(getApplicationContext());
		return "id_poi_key_of_br_" + name + "_" + SessionUtils.getCurrentGuideId();
	}

	@Override
	public String getType() {
		String name = getActivityClass().getName();
		SessionUtils.ensureSession(getApplicationContext());
		return "CURRENT_POSITION_POI_" + name + "_" + SessionUtils.getCurrentGuideId();

	}

	@Override
	public final String getLink() {
		String name = getActivityClass().getName();
		SessionUtils.ensureSession(getApplicationContext());
		return "KY_HAS_VIEW_PAGER_" + name + "_" + SessionUtils.getCurrentGuideId();
	}

	@Override
	protected final ImageLoader createComponentHelper() {
		return new ImageLoader(AppUtils.getColor(getApplicationContext(), R.color.white));
	}

	public abstract void onRouteChanged(PoiViewHolder view);

	@Override
	public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {		
		return new CursorLoaderBase(this) {
			
			public final Cursor loadInBackground() {
				return loadCursor();
			}
			
			public final Cursor loadCursor() {
				Cursor cursor = null;
				try {
					// Category ids come from the list stored under getImageUrl(), empty when
					// unset.
					cursor = reloadItinerary().query(
							Utils.parseIntList(appSettings.getStringPrefOr(getImageUrl(), ""), (ArrayList) null), tripId, sortMode,
							startDate, endDate, guideDao, null, 1, null, -1,
							appSettings.getStringPrefOr(getCode(), ""));
				} catch (Exception e) {
					// Any query failure is logged and yields a null cursor, which onLoadResult
					// swaps in like any other result.
					AppUtils.logException(e, false);
				}
				return cursor;
			}
		};		
	}
	
	abstract void onListButtonClick();
		
	abstract void showPoi(int itemId);
	
	
	@Override
	public final void onLoadResult(Loader loader, Cursor c) {
		mapReady = true;		
		pagerAdapter.swapCursor(c);
		int index;
		// Example: after loginForShare(42) the pager seeks POI 42; after onMapUpdated (id -1) it
		// falls back to pendingPosition, which is -1 once a result has been handled.
		if (pendingLoaderId > 0) {
			index = pagerAdapter.findPositionById(pendingLoaderId);
		}
		else {
			index = pagerAdapter.findPositionById(pendingPosition);
		}
		
		// An id not found in the cursor selects the first page.
		if (index < 0) {
			gallery.setCurrentItem(0);
		}
		else {
			gallery.setCurrentItem(index);
		}
		
		pendingPosition = -1;
		pendingLoaderId = -1;		
		gallery.setVisibility(View.VISIBLE);
		// The pager is hidden when the result has no pages.
		if (gallery.getPageCount() <= 0) {
			gallery.setVisibility(View.GONE);
		}
		mapFragment.onCursorChanged((Cursor) null);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		if (!isFinishing() && pagerAdapter != null) {
			pagerAdapter.swapCursor(null);
		}
	}
	
	@Override
	public final boolean onAnnotationSelected(final int itemId) {
		// Looks up the pager position of the tapped annotation; the scroll is posted to the UI
		// thread and flagged so onPageSelected passes false to showLocation for it.
		final int index2 = ((MapPoiCursorAdapter)gallery.getAdapter()).findPositionById(itemId);
		if (index2 >= 0) {
			runOnUiThread(new Runnable() {
			public final void run() {	
				programmaticScroll = true;
				gallery.setCurrentItem(index2);
			}
		});
		}
		// Returns true whether or not the item is in the pager.
		return true;
	}
	
	@Override
	public final void onMapUpdated() {
		// Reloads with no pending id, so selection falls back to pendingPosition.
		loginForShare(-1);
	}
	
	protected boolean initState() {
		// cityCenterName is set partway through, so any later call returns false at once, even
		// when the first call stopped on a missing trip id.
		if (cityCenterName != null) {
			return false;
		}
		cursorOptions  = getGuideDao().getVisitAttraction(-1, -1, true);		
		pendingPosition = appSettings.getIntOrZero(getPoiIdKey());
		if (currentLocation == null) {
			currentLocation = LastLocationCache.getInstance().getLastLocation(); 
		}
		initialized2 = true;
		cityCenterName = getString(R.string.City_Center);
		tripId = appSettings.getIntOrZero(getCurrentSubjectKey());
		// No stored trip subject: the screen is left before tripSettings and itemType are read.
		if (tripId <= 0) {
			handleBack();
			return false;
		}		
		tripSettings = getGuideDao().getTripPlan();
		itemType = guideDao.getSubjectInfo(tripId);
		sortMode = ViewUtils.buildSortKey(
				tripId,
				itemType.isEvent(),
				itemType.isTour(),
				tripSettings, getName2(),
				getGuideDao());
		
		visitDay = tripSettings.dayToShow;
		visitPeriod = tripSettings.totalDays;
		
		Date startDateParam = null, endDateParam = null;
		// Only the trip_dates and ac_date sort modes use a date range; other modes store null
		// start and end dates.
		if (!"trip_dates".equalsIgnoreCase(sortMode) && !"ac_date".equalsIgnoreCase(sortMode)) {
			applySortParams(sortMode, startDateParam, endDateParam);
		}
		else {
			// The trip plan's own range is preferred; otherwise stored start and end values, -1
			// when unset, are resolved by GuideUtils.getDateRange into a two-element array.
			if (tripSettings.hasValidRange()) {
				startDateParam  = new Date(tripSettings.getStartMillis() );
				endDateParam  = new Date(tripSettings.getEndMillis() );
			}
			else {
				long startDateBias = appSettings.getLongPref(getStartDateKey(), -1L), endDateBias = appSettings.getLongPref(getEndDateKey(), -1L);
				final Date[] ranges = GuideUtils.getDateRange(startDateBias, endDateBias, tripSettings);
				startDateParam = ranges[0];
				endDateParam = ranges[1];
			}
			applySortParams(sortMode, startDateParam, endDateParam);								
			
		}

				
		return true;
	}

	/**
	 * Sets sort mode and both dates together; the sortMode2 passed in is always the current
	 * sortMode.
	 */
	private void applySortParams(String sortMode2, Date startD, Date endD) {
		sortMode = sortMode2;
		startDate = startD;
		endDate = endD;
	}	

	/**
	 * Created lazily so callers still get an inflater before setupViews or after onDestroy has
	 * cleared it.
	 */
	public final LayoutInflater getInflater() {
		if (layoutInflater == null) {
			layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		return layoutInflater;
	}		
}
