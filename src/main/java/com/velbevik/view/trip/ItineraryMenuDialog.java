/*
 * Fixed three-entry menu with load, save and share itinerary actions, under request code 90.
 */
package com.velbevik.view.trip;

import com.depaso.euskadiguide.R;
import com.velbevik.view.ListDialogFragment;
import com.velbevik.view.model.GuideCategory;

import java.util.Arrays;
import java.util.List;

public class ItineraryMenuDialog extends ListDialogFragment{
	
	@Override
	protected final int getRequestCode() {
		return 90;
	}
	
	@Override
	protected final List<GuideCategory> loadItems() {
		// Arrays.asList returns a fixed-size list, so entries can't be added or removed. Each
		// entry gets its own localized label and a distinct number, from 12111111 to 12111113.
		return Arrays.asList(new GuideCategory("Ê", getString(R.string.Load_an_itinerary), 12111111),
							 new GuideCategory("Á", getString(R.string.Save_your_itinerary), 12111112),
							 new GuideCategory("Â", getString(R.string.Share_your_itinerary), 12111113));
	}

}
