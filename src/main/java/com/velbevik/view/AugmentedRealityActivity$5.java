/*
 * Forwards any click on the view it is attached to into the activity's resetSelection call,
 * ignoring which view was clicked.
 */
package com.velbevik.view;

import android.view.View;

final class AugmentedRealityActivity$5 implements View.OnClickListener {
	AugmentedRealityActivity$5(AugmentedRealityActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View view) {
		activity.resetSelection();
	}

	private final AugmentedRealityActivity activity;
}
