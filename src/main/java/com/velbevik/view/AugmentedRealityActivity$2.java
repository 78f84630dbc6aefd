/*
 * Click listener that flips the shown point's description panel between visible and gone; showPoi
 * attaches one instance to the text, the icon and the description row.
 */
package com.velbevik.view;

import android.view.View;

final class AugmentedRealityActivity$2 implements View.OnClickListener {
	private final AugmentedRealityActivity activity;

	AugmentedRealityActivity$2(AugmentedRealityActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View view) {
		if (activity.descriptionScroll.getVisibility() == View.VISIBLE) {
			activity.descriptionScroll.setVisibility(View.GONE);
		} else {
			activity.descriptionScroll.setVisibility(View.VISIBLE);
		}
	}
}
