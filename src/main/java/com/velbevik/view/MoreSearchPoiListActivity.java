package com.velbevik.view;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.time.MapMode;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.fragment.SearchFragment;
import com.velbevik.view.fragment.SearchPoiCallback;
import com.velbevik.view.fragment.ToolBarFragment;
import com.velbevik.view.poi.GuideHtmlPoiSearchActivity;
import com.skobbler.ngx.search.SKSearchResult;

/**
 * The search of places and streets of the guide (a SearchFragment) under the tab bar. Back leaves the
 * fragments the search opened, then goes back to the guide's home. A place found opens in
 * GuideHtmlPoiSearchActivity, which pages through the places of the same search; a street opens on the map.
 */
public class MoreSearchPoiListActivity extends AbstractMtripActivity implements SearchPoiCallback {

	@Override
	protected void checkServices(Bundle savedInstanceState) {
		super.checkServices(savedInstanceState);
		setContentView(R.layout.more_panel_list_activity);
		final FragmentManager fragmentManager = getSupportFragmentManager();
		((ToolBarFragment) fragmentManager.findFragmentById(R.id.toolbarFragment)).selectTab(R.id.guideRL);
		((TextView) findViewById(R.id.titleTV)).setText(R.string.Search);
		if (fragmentManager.findFragmentById(R.id.fragmentContainerFL) == null) {
			fragmentManager.beginTransaction().add(R.id.fragmentContainerFL, new SearchFragment(), SearchFragment.class.getName()).commit();
		}
	}

	@Override
	public void handleBack() {
		if (ActivityNavigator.handleBackPress(this, getSupportFragmentManager())) {
			ActivityNavigator.getInstance().openGuide(this);
		}
	}

	/** Key of the search text, as GuideHtmlPoiSearchActivity reads it (its subject class is this screen). */
	@Override
	public final String getMessageKey() {
		SessionUtils.ensureSession(getApplicationContext());
		return "mess_" + MoreSearchPoiListActivity.class.getName() + "_" + SessionUtils.getSessionId();
	}

	@Override
	public final void onItemSelected(final int poiId, final int position, final int tripId, final String query) {
		SessionUtils.ensureSession(getApplicationContext());
		final String suffix = MoreSearchPoiListActivity.class.getName() + "_" + SessionUtils.getSessionId();
		appSettings.setStringPref(getMessageKey(), query);
		appSettings.setIntPref("id_poi_key_of_br_" + suffix, poiId);
		appSettings.setIntPref("CURRENT_POSITION_POI_" + suffix, position);
		ActivityNavigator.getInstance().openHtmlPoiActivity(this, GuideHtmlPoiSearchActivity.class);
	}

	@Override
	public final void onSearchResultSelected(final SKSearchResult searchResult, final String query) {
		AppPreferences.setStreetUserEntry((int) searchResult.getId(), getApplicationContext());
		ActivityNavigator.getInstance().openMapWithPoi(MapMode.STREETS, this, -1);
	}

	@Override
	public final String getQuery() {
		return appSettings.getStringPrefOr(getMessageKey(), "");
	}
}
