/*
 * Trip map used in the trip switch flow: it skips highlighting the user's trip and sends exit and
 * back navigation to the trip switch screen or the trip view.
 */
package com.velbevik.view.map;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;

public class TripMapSwitchActivity extends TripMapActivity {

	@Override
	public final Class getActivityClass() {
		return TripMapActivity.class;
	}

	@Override
	protected final void highlightMyTrip() {
		// do nothing
	}

	@Override
	protected final void exitEditMode() {
		// The edit mode preference is cleared before navigating, so it is already false when the
		// switch screen opens.
		appSettings.setBoolPref("trip_is_edit_mode", false);
		ActivityNavigator.getInstance().openTripSwitch(this);
	}

	@Override
	public final void handleBack() {
		// The detail view state is saved first, so it is kept whichever screen back leads to.
		appSettings.saveDetailViewState("KY_IS_DETAIL_VIEW_OPEN", getPoiIdKey(), zoomKey(), getCurrentSubjectKey(), getSelectionKey(), getType(), getLink(), getSubtitle());
		// A null state counts as not editing.
		if (state != null && state.editing) {
			ActivityNavigator.getInstance().openTripSwitch(this);
		} else {
			ActivityNavigator.getInstance().openTripByMode(this, true);
		}
	}

	@Override
	protected final int getLayoutId() {
		return R.layout.trip_map_switch_activity;
	}
}
