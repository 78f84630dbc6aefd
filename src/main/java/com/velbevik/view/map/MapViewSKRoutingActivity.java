/*
 * Hosts a second routing map screen built on MapViewSKRoutingFragment, with no compass and an
 * always-visible focus button. Cancel leaves routing by clearing the current direction and
 * reopening the map in exploration mode. Back simply returns to the map mode screen when the
 * navigator allows it. Fragment callbacks are ignored while the activity is finishing or has no
 * map fragment.
 */
package com.velbevik.view.map;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.time.MapMode;
import com.velbevik.util.AppPreferences;
import com.velbevik.view.fragment.BrowserCallbacks;
import com.velbevik.view.fragment.EditNameDialog;
import com.velbevik.view.fragment.RoutingOptionsListener;
import com.velbevik.view.fragment.SearchPoiCallback;
import com.velbevik.view.fragment.SubjectPickerListener;
import com.velbevik.view.fragment.ToolBarFragment;
import com.velbevik.view.fragment.map.MapViewSKRoutingFragment;
import com.skobbler.ngx.search.SKSearchResult;

public class MapViewSKRoutingActivity extends AbstractMapViewActivity<MapViewSKRoutingFragment> implements RoutingOptionsListener, SearchPoiCallback, SubjectPickerListener, BrowserCallbacks {

	@Override
	protected final void checkServices(final Bundle savedInstanceState) {
		super.checkServices(savedInstanceState);
		if (!isFinishing()) {
			sendScreenView("Map", true);
		}
	}

	@Override
	public final boolean shouldCreateCompass() {
		return false;
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.map_view_routing_activity_sk;
	}

	@Override
	protected final void setupViews() {
		setupDisplayOptionButton();

		findViewById(R.id.cancelIV).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The stored direction is set to -1 first, then the navigator reopens the map in
				// exploration mode.
				AppPreferences.setCurrentDirection(-1, getApplicationContext());
				ActivityNavigator.getInstance().setModeAndOpenMap(MapMode.EXPLORATION, MapViewSKRoutingActivity.this);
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

		final View focusOnMapBtn = findViewById(R.id.focusOnMapBtn);
		focusOnMapBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				// zoomToBounds gets -1 here, where MapViewActivity passes 4.
				mapFragment.zoomToBounds(-1);
			}
		});
		// Unlike MapViewActivity, the button is shown whichever map backend is enabled.
		focusOnMapBtn.setVisibility(View.VISIBLE);
	}

	@Override
	public final void handleBack() {
		// No mode-specific step here: when handleBackPress returns true, only openMapMode runs.
		if (ActivityNavigator.handleBackPress(this, getSupportFragmentManager())) {
			ActivityNavigator.getInstance().openMapMode(this);
		}
	}

	@Override
	public final void onItemSelected(final int poiId, final int position, final int tripId, final String query) {
		if (mapFragment != null && !isFinishing()) {
			// The tap result is not checked, so this screen never shows the outside-boundaries
			// toast.
			mapFragment.onPoiTapped(poiId);
			ActivityNavigator.handleBackPress(this, getSupportFragmentManager());
		}
	}

	@Override
	public final void onSearchResultSelected(final SKSearchResult searchResult, final String string) {
		if (mapFragment != null && !isFinishing()) {
			mapFragment.showSearchResult(searchResult);
			ActivityNavigator.handleBackPress(this, getSupportFragmentManager());
		}
	}

	@Override
	public final String getQuery() {
		// Empty string when nothing is saved under getMessageKey.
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
		// Same reload flags as MapViewActivity; favorites pass displayOnly as the last argument.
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
