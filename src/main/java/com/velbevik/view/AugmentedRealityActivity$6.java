/*
 * Routes any click on its view to the activity's handleBack call; the activity reference is fixed
 * at construction.
 */
package com.velbevik.view;

import android.view.View;

final class AugmentedRealityActivity$6 implements View.OnClickListener {
	AugmentedRealityActivity$6(AugmentedRealityActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View view) {
		activity.handleBack();
	}

	private final AugmentedRealityActivity activity;
}
