/*
 * Hosts the main map screen and routes search, routing and favorite callbacks into its map
 * fragment. isGoogleMapEnabled decides whether that fragment is a Google map or an exploration
 * map. setupViews reads the saved map mode into the mode field, handleBack uses it to decide where
 * to navigate, and onDestroy clears it. The key getters build one pattern of string: a fixed
 * prefix, the name of getActivityClass, and the current session key, so stored values are kept
 * apart per activity class and per session. Selection callbacks act on the fragment first and then
 * pop the overlay through ActivityNavigator.handleBackPress.
 */
package com.velbevik.view.map;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Toast;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.osm.geo.GeoBounds;
import com.velbevik.time.MapMode;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.AbstractMainMtripActivity;
import com.velbevik.view.listener.DataLoadListener;
import com.velbevik.view.fragment.BrowserCallbacks;
import com.velbevik.view.fragment.EditNameDialog;
import com.velbevik.view.fragment.RoutingOptionsListener;
import com.velbevik.view.fragment.SearchPoiCallback;
import com.velbevik.view.fragment.SubjectPickerListener;
import com.velbevik.view.fragment.ToolBarFragment;
import com.velbevik.view.fragment.map.BaseMapFragment;
import com.velbevik.view.fragment.map.MapViewExplorationFragment;
import com.velbevik.view.fragment.map.MapViewGoogleFragment;
import com.skobbler.ngx.search.SKSearchResult;

public class MapViewActivity extends AbstractMapViewActivity<BaseMapFragment> implements DataLoadListener, RoutingOptionsListener, SearchPoiCallback, SubjectPickerListener, BrowserCallbacks {
	/**
	 * Map mode taken from preferences in setupViews; it is null before that and after onDestroy,
	 * which is why handleBack checks it.
	 */
	private MapMode mode;

	@Override
	protected final void checkServices(final Bundle savedInstanceState) {
		super.checkServices(savedInstanceState);
		// The screen view is reported only when the superclass checks have not already started
		// finishing the activity.
		if (!isFinishing()) {
			sendScreenView("Map", true);
		}
		final Context context = getApplicationContext();
		// With the Google map, a missing network only produces a toast; the exploration map path
		// does no network check here.
		if (isGoogleMapEnabled()) {
			if (!AppUtils.isNetworkAvailable(context)) {
				GuideUtils.showToastFromResource(this, "}", R.string.No_network_is_detected, (ViewGroup) findViewById(android.R.id.content), 0);
			}
		}
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.map_view_exploration_activity;
	}

	@Override
	protected final BaseMapFragment findMapFragment() {
		// Reuses a fragment already registered under this tag, so a second map is not stacked into
		// the container.
		Fragment f = getSupportFragmentManager().findFragmentByTag("CURRENT_FRAGMENT_MAP");
		if (f == null) {
			if (isGoogleMapEnabled()) {
				boolean badGoogleMaps = !AppUtils.isGoogleApiAvailable(getApplicationContext());
				// When the Google API is unavailable the user gets a toast, a back press is
				// triggered and null is returned, so callers of findMapFragment must cope with a
				// null map fragment.
				if (badGoogleMaps) {
					if (this instanceof FragmentActivity) {
						Toast.makeText((FragmentActivity) this, R.string.can_t_find_google_api, Toast.LENGTH_SHORT).show();
					}
					if (this instanceof AbstractMainMtripActivity) {
						((AbstractMainMtripActivity) this).onBackPressed();
					}
					return null;
				}
				f = new MapViewGoogleFragment();
			} else {
				f = new MapViewExplorationFragment();
			}
		}
		final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		// A fragment found by tag is shown again; a newly created one is added under the same tag
		// the lookup above uses.
		if (!f.isAdded()) {
			transaction.add(R.id.map_fragment_container, f, "CURRENT_FRAGMENT_MAP");
		} else {
			transaction.show(f);
		}
		transaction.commit();
		// Executing pending transactions attaches the fragment before it is returned, rather than
		// at some later point after commit.
		getSupportFragmentManager().executePendingTransactions();
		return (BaseMapFragment) f;
	}

	@Override
	protected final void setupViews() {
		// Falls back to the exploration mode code when no mode has been stored.
		mode = MapMode.fromCode(AppPreferences.getMapMode(getApplicationContext(), MapMode.EXPLORATION.code));
		setupDisplayOptionButton();
		((ToolBarFragment) getSupportFragmentManager().findFragmentById(R.id.toolbarFragment)).selectTab(R.id.mapRL);

		findViewById(R.id.searchBtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				ActivityNavigator.showSearchFragment(getSupportFragmentManager());
			}
		});

		final View focusOnMapBtn = findViewById(R.id.focusOnMapBtn);
		// The focus button only appears with the Google map; otherwise GONE removes it from layout
		// entirely.
		if (isGoogleMapEnabled()) {
			focusOnMapBtn.setVisibility(View.VISIBLE);
			focusOnMapBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					// mapFragment can be null when findMapFragment gave up, in which case the
					// click does nothing.
					if (mapFragment != null) {
						mapFragment.zoomToBounds(4);
					}
				}
			});
		} else {
			focusOnMapBtn.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mode = null;
	}

	@Override
	public final String getCurrentSubjectKey() {
		// Produces "KY_CURRENT_SUBJECT_" + activity class name + "_" + session key, with
		// ensureSession run before getSessionKey on every call. The other key getters below repeat
		// this three-part pattern with their own prefixes.
		String key = "KY_CURRENT_SUBJECT";
		key += "_" + getActivityClass().getName();

		SessionUtils.ensureSession(getApplicationContext());
		key += "_" + SessionUtils.getSessionKey();

		return key;

	}

	@Override
	public final String getSubtitle() {
		String key = "KY_MAP_MODE";
		key += "_" + getActivityClass().getName();

		SessionUtils.ensureSession(getApplicationContext());
		key += "_" + SessionUtils.getSessionKey();

		return key;
	}

	@Override
	public final String getMessageKey() {
		String key = "mess";
		key += "_" + getActivityClass().getName();
		SessionUtils.ensureSession(getApplicationContext());
		key += "_" + SessionUtils.getSessionKey();
		return key;
	}

	/**
	 * This screen supplies no value for these five getters; each returns null.
	 */
	@Override
	public final String getNullKeyQ() {
		return null;
	}

	@Override
	public final String getNullKeyR() {
		return null;
	}

	@Override
	public final String getName2() {
		return null;
	}

	@Override
	public final String getImageUrl() {
		return null;
	}

	@Override
	public final String getCode() {
		return null;
	}

	@Override
	public final String getSelectionKey() {
		String key = "current_selection";
		key += "_" + getActivityClass().getName();

		SessionUtils.ensureSession(getApplicationContext());
		key += "_" + SessionUtils.getSessionKey();

		return key;
	}

	@Override
	public final String getPoiIdKey() {
		String key = "id_poi_key_of_br";
		key += "_" + getActivityClass().getName();

		SessionUtils.ensureSession(getApplicationContext());
		key += "_" + SessionUtils.getSessionKey();

		return key;
	}

	@Override
	public final String getType() {
		String key = "CURRENT_POSITION_POI";
		key += "_" + getActivityClass().getName();

		SessionUtils.ensureSession(getApplicationContext());
		key += "_" + SessionUtils.getSessionKey();

		return key;
	}

	@Override
	public final String getLink() {
		String key = "KY_HAS_VIEW_PAGER";
		key += "_" + getActivityClass().getName();

		SessionUtils.ensureSession(getApplicationContext());
		key += "_" + SessionUtils.getSessionKey();

		return key;
	}

	@Override
	public final boolean isCancelled() {
		// Counts as cancelled whenever there is no map fragment, e.g. after the Google API check
		// failed.
		return mapFragment == null || mapFragment.isCancelled();
	}

	@Override
	public final void handleBack() {
		// Navigation happens only when handleBackPress returns true; the mode-specific step runs
		// first and openMapMode always follows it, even after openAroundMe.
		if (ActivityNavigator.handleBackPress(this, getSupportFragmentManager())) {
			if (mode != null) {
				switch (mode) {
				case STREETS:
					// In street mode the stored map mode is overwritten with the values 2 and -1
					// before the map is reopened.
					AppPreferences.setMapMode(2, -1, getApplicationContext());
					break;
				case LOCATE_POI_FROM_POI_DETAIL_NEAR_BY_AROUND_ME:
					ActivityNavigator.getInstance().openAroundMe(this);
					break;
				default:
					break;
				}
			}
			ActivityNavigator.getInstance().openMapMode(this);
		}
	}

	@Override
	public final void onItemSelected(final int poiId, final int position, final int tripId, final String query) {
		if (mapFragment != null) {
			// A false result brings up the outside-the-map-boundaries toast; the overlay is popped
			// in both cases.
			final boolean poiInScreenBounds = mapFragment.onPoiTapped(poiId);
			if (!poiInScreenBounds) {
				GuideUtils.showToastFromResource(getApplicationContext(), "}", R.string.This_location_is_outside_the_map_boundaries, (ViewGroup) findViewById(android.R.id.content), 0);
			}
			ActivityNavigator.handleBackPress(this, getSupportFragmentManager());
		}
	}

	@Override
	public final void onSearchResultSelected(final SKSearchResult searchResult, final String string) {
		// The result is drawn on the map before the search overlay is popped.
		mapFragment.showSearchResult(searchResult);
		ActivityNavigator.handleBackPress(this, getSupportFragmentManager());
	}

	@Override
	public final String getQuery() {
		// The saved query lives under getMessageKey, so it is per activity class and session; an
		// empty string comes back when nothing is stored.
		final String savedQuery = appSettings.getStringPrefOr(getMessageKey(), "");
		return savedQuery;
	}

	@Override
	public final void onSubjectPicked(final int subjectId) {
		// start editing
		EditNameDialog.newInstance(subjectId).show(getSupportFragmentManager(), "fragment_edit_name2");
	}

	@Override
	public final void onRouteSelected(final int index, final int subjectId) {
		ActivityNavigator.getInstance().openEditPoi(index, subjectId, this);
	}

	@Override
	public final void onCurrentLocationRequested() {
		// The guide DAO builds the box from four flags; when it returns null the map view is left
		// as it is.
		final GeoBounds bounds = guideDao.selectBoundingBox(true, true, true, false);
		if (bounds != null) {
			mapFragment.fitToBounds(bounds, true);
		}
	}

	@Override
	public final boolean isMapAvailable() {
		return true;
	}

	@Override
	public final void onRoutingChanged() {
		// Skipped while the activity is finishing; routing and favorite changes reload with the
		// same flags except the last, which carries displayOnly for favorites.
		if (mapFragment != null && !isFinishing()) {
			mapFragment.reloadMap(false, true, false, false);
		}
	}

	@Override
	public final void onFavoriteChanged(final boolean displayOnly) {
		if (mapFragment != null && !isFinishing()) {
			mapFragment.reloadMap(false, true, false, displayOnly);
		}
	}

}
