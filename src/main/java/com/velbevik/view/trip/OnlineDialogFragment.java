package com.velbevik.view.trip;

import com.depaso.euskadiguide.R;
import com.velbevik.view.ListDialogFragment;
import com.velbevik.view.model.GuideCategory;

import java.util.Arrays;
import java.util.List;

/**
 * The online actions of the trip: load a saved itinerary, save the itinerary to the account, share it.
 * The choice goes to the activity's {@link com.velbevik.view.ItemSelectListener} with the request
 * code 90.
 */
public class OnlineDialogFragment extends ListDialogFragment {

	@Override
	protected final int getRequestCode() {
		return 90;
	}

	@Override
	protected final List<GuideCategory> loadItems() {
		return Arrays.asList(
				new GuideCategory("<", getString(R.string.Load_a_saved_itinerary), 12111111),
				new GuideCategory(">", getString(R.string.Save_your_itinerary), 12111112),
				new GuideCategory("[", getString(R.string.Share_your_itinerary), 12111113));
	}
}
