/*
 * Click handler for the review screen's login button; it opens the login chooser from the review
 * activity, passing 54 twice.
 */
package com.velbevik.view;

import android.view.View;

import com.velbevik.ActivityNavigator;

final class GuideRateReviewActivity$1 implements View.OnClickListener {
	final GuideRateReviewActivity activity;

	GuideRateReviewActivity$1(GuideRateReviewActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View paramView) {
		ActivityNavigator.getInstance();
		ActivityNavigator.openLoginChooser(54, this.activity, 54);
	}
}
