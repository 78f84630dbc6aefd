package com.velbevik.view.fragment;

import com.depaso.euskadiguide.R;
import com.velbevik.view.ListDialogFragment;
import com.velbevik.view.model.GuideCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * What to add to the trip journal, handed to the host's onItemSelected(1044, ...): a check-in at a place
 * (12111111), a note (12111112), a picture of the album (12111113) and, on the journals list ("KY_DATA"
 * true), a picture taken with the camera (12111114).
 */
public class JournalDialog extends ListDialogFragment {

	@Override
	protected final int getRequestCode() {
		return 1044;
	}

	@Override
	protected final List<GuideCategory> loadItems() {
		final List<GuideCategory> items = new ArrayList<GuideCategory>();
		items.add(new GuideCategory("5", getString(R.string.Check_in), 12111111));
		items.add(new GuideCategory("Á", getString(R.string.Write_a_note), 12111112));
		items.add(new GuideCategory("Â", getString(R.string.add_picture), 12111113));
		if (getArguments() != null && getArguments().getBoolean("KY_DATA")) {
			items.add(new GuideCategory("Ê", getString(R.string.Take_a_picture), 12111114));
		}
		return items;
	}
}
