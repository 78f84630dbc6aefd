package com.velbevik.view.browse;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.app.AppState;
import com.velbevik.config.AppConfig;
import com.velbevik.storage.CursorQuery;
import com.velbevik.storage.LocationCursorQuery;
import com.velbevik.time.BrowserMode;
import com.velbevik.time.BrowserMode2;
import com.velbevik.util.FontUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.util.ViewUtils;
import com.velbevik.view.ActionCallback;
import com.velbevik.view.component.adapter.SectionedCursorAdapter;
import com.velbevik.view.fragment.BrowserCallbacks;
import com.velbevik.view.poi.GuideHtmlPoiBrowserActivity;

import java.util.Locale;

/**
 * The list of the places of a subject of the guide, in the browsing mode set by the navigator
 * (AppConfig.browserMode): browsing the guide or the favourites, choosing the trip's accommodation, or
 * adding places to the trip. Its rows come from GuideBrowserAdapter; a place opens in
 * GuideHtmlPoiBrowserActivity. The subject is kept under "KY_CURRENT_SUBJECT_&lt;mode&gt;_&lt;class&gt;_&lt;guide&gt;",
 * as ActivityNavigator.openBrowserList stores it.
 */
public class GuideBrowserListActivity extends AbstractGuideBrowserListActivity implements BrowserCallbacks {

	/** The list shows the guide itself (browsing mode GUIDE): rows with pictures, tours with their new rows. */
	static boolean isGuideBrowser;

	BrowserMode browserMode;

	/** Bookable tours are restricted in the cities where they cannot be booked from the guide. */
	boolean isCityRestricted;

	/** Keeps the list's position while the trip is reloaded. */
	final ListPosition tripState = new ListPosition();

	/** Position of the list, kept under a key of the screen's preferences. */
	final class ListPosition {
		void update(final String key, final int firstVisibleItem) {
			if (firstVisibleItem > 0) {
				appSettings.setIntPref(key, firstVisibleItem);
			} else {
				appSettings.removePref(key);
			}
		}
	}

	@Override
	public final void onEmptyAction() {
		browserMode = AppConfig.getInstance().browserMode;
		if (browserMode == null) {
			browserMode = BrowserMode.GUIDE;
		}
		isGuideBrowser = browserMode == BrowserMode.GUIDE;
	}

	@Override
	public final void loadPreferences() {
		SessionUtils.ensureSession(getApplicationContext());
		final String currentCity = SessionUtils.getCityName();
		isCityRestricted = "budapest".equalsIgnoreCase(currentCity) || "prague".equalsIgnoreCase(currentCity);
		super.loadPreferences();
	}

	@Override
	protected void onResume() {
		if (browserMode == BrowserMode.GUIDE || browserMode == BrowserMode.FAVORITE_LIST) {
			appSettings.setBoolPref("is_browser_open", true);
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		browserMode = null;
	}

	@Override
	public final boolean isAnalyticsEnabled() {
		return true;
	}

	/** Loads the list again after a place was added to the trip or removed from it. */
	final void reloadTrip() {
		restartLoaders();
	}

	@Override
	public final String getCurrentSubjectKey() {
		SessionUtils.ensureSession(getApplicationContext());
		return "KY_CURRENT_SUBJECT_" + browserMode + "_" + getClass().getName() + "_" + SessionUtils.getSessionKey();
	}

	/*
	 * The list's state keys, named as GuideHtmlPoiBrowserActivity reads them (as GuideBrowserFilteredListActivity
	 * names them for its own page): the page queries the same places, filtered and sorted alike, and opens on
	 * the position tapped.
	 */

	/** "&lt;name&gt;&lt;mode&gt;_&lt;part&gt;&lt;guide&gt;", or "" while the mode is not known */
	private String modeKey(final String name, final String part) {
		if (browserMode == null) {
			return "";
		}
		SessionUtils.ensureSession(getApplicationContext());
		return name + browserMode + "_" + part + SessionUtils.getSessionKey();
	}

	/** "&lt;name&gt;_&lt;mode&gt;_&lt;subject&gt;_&lt;guide&gt;" */
	private String subjectKey(final String name) {
		return subjectType == -1 ? "" : modeKey(name + "_", subjectType + "_");
	}

	@Override
	public final String getSearchOpenKey() {
		return modeKey("is_search_open", "");
	}

	@Override
	public final String getMessageKey() {
		return modeKey("mess", "");
	}

	@Override
	public final String getStartDateKey() {
		return subjectKey("optComp_new_startdate");
	}

	@Override
	public final String getEndDateKey() {
		return subjectKey("optComp_new_enddate");
	}

	@Override
	public final String getName2() {
		return subjectKey("optComp_new");
	}

	@Override
	public final String getImageUrl() {
		return subjectKey("current_category_key");
	}

	@Override
	public final String getCode() {
		return subjectKey("current_municipality_key");
	}

	@Override
	public final String getSelectionKey() {
		return subjectKey("current_selection");
	}

	@Override
	public final String getPoiIdKey() {
		return modeKey("id_poi_key_of_br_", getClass().getName() + "_");
	}

	@Override
	public final String getType() {
		return modeKey("CURRENT_POSITION_POI_", getClass().getName() + "_");
	}

	@Override
	protected final int getColumnCount() {
		return browserMode == BrowserMode.GUIDE ? ViewUtils.getColumnCount(getApplicationContext()) : super.getColumnCount();
	}

	@Override
	final SectionedCursorAdapter createAdapter() {
		return new GuideBrowserAdapter(this, getColumnCount());
	}

	@Override
	public final CursorQuery createFilterData() {
		return new LocationCursorQuery(currentLocation);
	}

	@Override
	final void bindView(final View view) {
		switch (browserMode) {
			case GUIDE:
				view.setVisibility(View.VISIBLE);
				break;
			case ADD_TO_MY_TRIP:
			case ADD_TO_MY_TRIP_FROM_FAVORITE:
				if (view instanceof TextView) {
					final TextView textView = (TextView) view;
					textView.setText(getString(R.string.Done).toUpperCase(Locale.getDefault()));
					textView.setTypeface(FontUtils.getTypeface(getApplicationContext()));
					textView.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPoiEditor();
			}
		});
	}

	/** The map button under the list: the places of the list on the map. */
	final void bindFooterView(final View view) {
		if (browserMode == BrowserMode.GUIDE) {
			view.setVisibility(View.GONE);
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityNavigator.getInstance().openMap(GuideBrowserListActivity.this);
			}
		});
	}

	final void bindExtraView(final View view) {
		bindFooterView(view);
	}

	@Override
	final void onPoiAction(final int poiId) {
		switch (browserMode) {
			case ACCOMODATION_GENIUS:
				guideDao.registerCallback(poiId, (ActionCallback) this);
				ActivityNavigator.getInstance().openTripGenius(this, true, -1);
				return;
			case ACCOMODATION:
				AppState.getInstance().poiBrowserMode = BrowserMode2.GUIDE_BROWSER_ACCO;
				break;
			case FAVORITE_LIST:
				AppState.getInstance().poiBrowserMode = BrowserMode2.GUIDE_BROWSER_FAVORITE;
				break;
			case ADD_TO_MY_TRIP:
				AppState.getInstance().poiBrowserMode = BrowserMode2.GUIDE_BROWSER_ADD_TO_MY_TRIP;
				break;
			case ADD_TO_MY_TRIP_FROM_FAVORITE:
				AppState.getInstance().poiBrowserMode = BrowserMode2.GUIDE_BROWSER_ADD_TO_MY_TRIP_FROM_FAVORITE;
				break;
			default:
				AppState.getInstance().poiBrowserMode = BrowserMode2.GUIDE_BROWSER;
				break;
		}
		ActivityNavigator.getInstance().openHtmlPoiActivity(this, GuideHtmlPoiBrowserActivity.class);
		if (isSearchOpen) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(findViewById(R.id.searchEditText).getWindowToken(), 0);
		}
	}

	@Override
	public final void openPoiEditor() {
		switch (browserMode) {
			case GUIDE:
				saveState(true);
				ActivityNavigator.showTripFragment(this, subjectType);
				break;
			case ACCOMODATION:
			case ADD_TO_MY_TRIP:
				ActivityNavigator.showTripFragment(this, subjectType);
				break;
			case ADD_TO_MY_TRIP_FROM_FAVORITE:
				setResult(RESULT_OK);
				ActivityNavigator.getInstance().openTripByMode(this, true);
				break;
			default:
				setResult(RESULT_OK);
				finish();
				break;
		}
	}

	/** A category of the subject was picked in the add a place dialog (EditNameDialog): the form of a new place opens. */
	@Override
	public final void showDialog(final int id, final int type) {
		ActivityNavigator.openEditPoi(id, type, this);
	}

	@Override
	public final void onItemUpdate(final int what, final String value) {
		super.onItemUpdate(what, value);
		if (what == 45) {
			// the accommodation is saved
			if (browserMode == BrowserMode.ACCOMODATION_GENIUS) {
				ActivityNavigator.getInstance().openTripGenius(this, true, -1);
			} else {
				ActivityNavigator.getInstance().openTripByMode(this, true);
			}
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (requestCode == 550) {
			restartLoaders();
		} else if (requestCode == 249) {
			ActivityNavigator.getInstance().openTrip(this, true);
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public final void handleBack() {
		saveState(false);
		appSettings.removePref(getSelectionKey());
		isSaveDisabled = true;
		if (isSearchOpen) {
			resetSearch(true);
			return;
		}
		appSettings.removePrefs(new String[]{getImageUrl(), getCode()});
		switch (browserMode) {
			case ACCOMODATION_GENIUS:
				ActivityNavigator.getInstance().openTripGenius(this, true, -1);
				break;
			case GUIDE:
			case FAVORITE_LIST:
				appSettings.removePref("is_browser_open");
				appSettings.removePref(browserMode.toString());
				ActivityNavigator.getInstance().openGuide(this);
				break;
			case ACCOMODATION:
			case ADD_TO_MY_TRIP:
			case ADD_TO_MY_TRIP_FROM_FAVORITE:
				ActivityNavigator.getInstance().openTripByMode(this, true);
				break;
			default:
				setResult(RESULT_CANCELED);
				finish();
				break;
		}
	}
}
