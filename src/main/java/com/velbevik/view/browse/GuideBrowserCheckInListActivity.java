/*
 * Check-in variant of the guide browser list. It keeps the first visible row across pauses, turns
 * map mode off before preferences load, wires the add button to the check-in map, and sends back
 * navigation to the trip journal or the voyage selection.
 */
package com.velbevik.view.browse;

import android.content.Intent;
import android.view.View;

import com.velbevik.ActivityNavigator;
import com.velbevik.view.component.adapter.SectionedCursorAdapter;
import com.velbevik.view.map.GuideBrowserMapCheckInActivity;

public class GuideBrowserCheckInListActivity extends AbstractGuideBrowserCheckInModeListActivity {

	@Override
	public final boolean isAnalyticsEnabled() {
		return true;
	}

	@Override
	protected void onPause() {
		// Only a scrolled list is saved, and nothing is saved after handleBack has set skipSave.
		if (!skipSave && listView != null && listView.getFirstVisibleItem() > 0) {
			appSettings.setIntPref(selectionKey(), listView.getFirstVisibleItem());
		}
		super.onPause();
	}

	@Override
	public final void loadPreferences() {
		// Map mode is cleared before the base class reads the preferences, so it reads map mode as
		// off.
		appSettings.setBoolPref(getMapModeKey(), false);
		super.loadPreferences();
	}

	@Override
	public final String getMapModeKey() {
		// The key is built from the check-in map activity's class name, not this class's name.
		return "KY_MAP_MODE_" + GuideBrowserMapCheckInActivity.class.getName();
	}

	@Override
	final void onAddPoiClick(View paramView) {
		paramView.setVisibility(View.VISIBLE);
		paramView.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View paramAnonymousView) {
				ActivityNavigator.getInstance().openCheckInMap(GuideBrowserCheckInListActivity.this);
			}
		});
	}

	@Override
	final SectionedCursorAdapter createAdapter() {
		return new CheckInListAdapter(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// On an OK result for request 249, an action of send_by_fbk with a positive POI id
			// stores that id. The trip journal opens in either case, and the base class is not
			// called.
			case 249:
				if (data != null && "send_by_fbk".equalsIgnoreCase(data.getAction())) {
					int poiId = data.getIntExtra("ID_POI_KEY", -1);
					if (poiId > 0) {
						appSettings.savePoiId(poiId);
					}
				}
				ActivityNavigator.getInstance().openTripJournalByMode(this);
				return;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public final void handleBack() {
		// The saved row is dropped and skipSave is set, so the following onPause does not save the
		// row again.
		reloadLoader();
		appSettings.removePref(selectionKey());
		skipSave=true;
		// An open search is closed first. Otherwise the journal opens if the trip has entries, and
		// the voyage selection opens if it has none.
		if (searchOpen) {
			closeSearch(true);
		} else {
			if(getTripDao().hasEntries()) {
				ActivityNavigator.getInstance().openTripJournalByMode(this);
			} else {
				ActivityNavigator.getInstance().openVoyageSelection(this);
			}
		}
	}
}
