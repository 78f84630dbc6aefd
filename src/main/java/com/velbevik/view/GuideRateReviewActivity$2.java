/*
 * Save button handler that checks the rating, name and review typed on the screen. Only when all
 * three pass does it start the background task that stores them for the place id given at
 * construction.
 */
package com.velbevik.view;

import android.view.View;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;

final class GuideRateReviewActivity$2 implements View.OnClickListener {
	final GuideRateReviewActivity activity;
	final int poiId;

	GuideRateReviewActivity$2(GuideRateReviewActivity activity, int poiId) {
		this.activity = activity;
		this.poiId = poiId;
	}

	public final void onClick(View paramView) {
		float f = this.activity.ratingBar.getRating();
		// A negative rating is what the screen shows when no saved review was loaded, so the user
		// must tap a star first.
		if (f < 0.0F) {
			this.activity
					.showMissingInfoError(R.string.Please_rate_this_place_by_taping_on_the_stars);
			return;
		}
		String name = this.activity.nameEditText.getText().toString();
		// Names and reviews under three characters are refused, so "Al" fails while "Ana" passes.
		if (name.length() < 3) {
			ActivityNavigator.showOkDialog(this.activity, this.activity
					.getString(R.string.You_must_specify_your_name_or_nickname_of_at_least_decimalValue__characters, new Object[] { Integer.valueOf(3) }));
			return;
		}
		String review = this.activity.reviewEditText.getText().toString();
		if ((review == null) || (review.length() < 3)) {
			ActivityNavigator.showOkDialog(this.activity, this.activity
					.getString(R.string.The_description_must_have_at_least_decimalValue__characters, new Object[] { Integer.valueOf(3) }));
			return;
		}
		new GuideRateReviewActivity$2$1(this, f, name, review).execute(new Void[0]);
	}
}
