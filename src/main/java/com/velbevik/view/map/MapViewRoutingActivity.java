/*
 * Hosts the routing map screen around MapViewMtripRoutingFragment, wiring the cancel, search and
 * toolbar controls and forwarding search, list and routing callbacks to that fragment. It reports
 * MapViewActivity as its activity class. Unlike MapViewActivity, it re-reads the map mode from
 * preferences on each back press instead of keeping it in a field. List updates and removals reset
 * the route view only for one specific index.
 */
package com.velbevik.view.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.time.MapMode;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.GuideUtils;
import com.velbevik.view.fragment.BrowserCallbacks;
import com.velbevik.view.fragment.EditNameDialog;
import com.velbevik.view.fragment.RoutingOptionsListener;
import com.velbevik.view.fragment.SearchFragment;
import com.velbevik.view.fragment.SearchPoiCallback;
import com.velbevik.view.fragment.SubjectPickerListener;
import com.velbevik.view.fragment.ToolBarFragment;
import com.velbevik.view.fragment.map.MapViewMtripRoutingFragment;
import com.skobbler.ngx.search.SKSearchResult;

public class MapViewRoutingActivity extends AbstractMapViewActivity<MapViewMtripRoutingFragment> implements RoutingOptionsListener, SearchPoiCallback, SubjectPickerListener, BrowserCallbacks {

	@Override
	protected final void checkServices(final Bundle savedInstanceState) {
		super.checkServices(savedInstanceState);
		if (!isFinishing()) {
			sendScreenView("Map", true);
		}
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.map_view_routing_activity;
	}

	@Override
	protected final void setupViews() {
		setupDisplayOptionButton();

		// Cancel clears the drawn route but stays on this screen.
		findViewById(R.id.cancelIV).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				mapFragment.resetRouteView();
			}
		});

		((ToolBarFragment) getSupportFragmentManager().findFragmentById(R.id.toolbarFragment)).selectTab(R.id.mapRL);

		// init search menu
		findViewById(R.id.searchBtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				ActivityNavigator.showSearchFragment(getSupportFragmentManager());
			}
		});
	}

	@Override
	public final Class getActivityClass() {
		return MapViewActivity.class;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for request code 550 refreshes the search fragment in this
		// layout; anything else is left to the superclass.
		if (requestCode == 550) {
			if (resultCode == RESULT_OK) {
				final SearchFragment fr = (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.searchPoiFragment);
				fr.refresh();
			}
		}
	}

	@Override
	public final boolean isActive() {
		return true;
	}

	@Override
	public final void onItemRemoved(final int index) {
		// The superclass handles the removal first; the route view is reset only when index equals
		// 645, and any other index leaves it untouched.
		super.onItemRemoved(index);
		boolean reset = false;
		if (index == 645) {
			reset = true;
		}
		if (reset) {
			mapFragment.resetRouteView();
		}
	}

	@Override
	public final void handleBack() {
		if (ActivityNavigator.handleBackPress(this, getSupportFragmentManager())) {
			// The mode is read fresh from preferences on each back press, defaulting to
			// exploration, rather than from a cached field.
			final MapMode mapMode = MapMode.fromCode(AppPreferences.getMapMode(getApplicationContext(), MapMode.EXPLORATION.code));
			switch (mapMode) {
			case STREETS:
				AppPreferences.setMapMode(2, -1, getApplicationContext());
				break;
			case LOCATE_POI_FROM_POI_DETAIL_NEAR_BY_AROUND_ME:
				ActivityNavigator.getInstance().openAroundMe(this);
				break;
			default:
				break;
			}
			ActivityNavigator.getInstance().openMapMode(this);
		}
	}

	@Override
	public final void onItemUpdate(final int index, final String pdTimeKey) {
		// Same rule as onItemRemoved: after the superclass update, reset happens only for index
		// 645.
		super.onItemUpdate(index, pdTimeKey);
		boolean reset = false;
		if (index == 645) {
			reset = true;
		}
		if (reset) {
			mapFragment.resetRouteView();
		}
	}

	@Override
	public final void onItemSelected(final int poiId, final int position, final int tripId, final String query) {
		if (mapFragment != null) {
			// The POI is fetched by id through the guide DAO and centered; a false result shows
			// the outside-boundaries toast, and the overlay is popped either way.
			final boolean poiInScreenBounds = mapFragment.centerOnPoi(getGuideDao().getPoiById(poiId));
			if (!poiInScreenBounds) {
				GuideUtils.showToastFromResource(getApplicationContext(), "}", R.string.This_location_is_outside_the_map_boundaries, (ViewGroup) findViewById(android.R.id.content), 0);
			}
			ActivityNavigator.handleBackPress(this, getSupportFragmentManager());
		}
	}

	@Override
	public final void onSearchResultSelected(final SKSearchResult searchResult, final String string) {
		// The search result is matched to a map POI by its id and selected.
		mapFragment.selectPoi(searchResult.getId());
		ActivityNavigator.handleBackPress(this, getSupportFragmentManager());
	}

	@Override
	public final String getQuery() {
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
	public final void onRoutingChanged() {
		// Route and favorite changes both go through updateMapView; routing always passes false,
		// favorites pass displayOnly through.
		if (mapFragment != null) {
			mapFragment.updateMapView(false);
		}
	}

	@Override
	public final void onFavoriteChanged(final boolean displayOnly) {
		if (mapFragment != null) {
			mapFragment.updateMapView(displayOnly);
		}
	}

}
