/*
 * Loader that reads the saved review of the place whose id is in the ID_POI_KEY intent extra,
 * defaulting to -10. It passes that review, or null after any exception, to the activity's loader
 * callbacks.
 */
package com.velbevik.view;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.velbevik.model.PoiNote;

final class GuideRateReviewActivity$4 extends AsyncTaskLoader<PoiNote> {
	final GuideRateReviewActivity activity;

	GuideRateReviewActivity$4(GuideRateReviewActivity paramGuideRateReviewActivity,
			Context paramContext) {
		super(paramContext);
		this.activity = paramGuideRateReviewActivity;
	}

	public final PoiNote loadInBackground() {
		return loadPoi();
	}

	protected final void onStartLoading() {
		super.onStartLoading();
		// forceLoad makes each start of the loader run the query again.
		forceLoad();
	}

	private PoiNote loadPoi() {
		PoiNote localObject = null;
		try {
			localObject = this.activity.getGuideDao().getAttractionReview(
					this.activity.getIntent().getIntExtra("ID_POI_KEY", -10));
		} catch (Exception localException) {
		}
		return localObject;
	}
}
