/*
 * Background task that saves a rating, the reviewer's name and the review text for one place
 * through the activity's guide DAO. It then closes the review screen with result -1. onPreExecute
 * and onPostExecute pass the same code 95 to the activity before and after the work. If the
 * activity is already finishing, nothing runs after the work.
 */
package com.velbevik.view;

import android.os.AsyncTask;

import com.velbevik.dao.services.AutoSyncHelper;

final class GuideRateReviewActivity$2$1 extends AsyncTask<Void, Void, Integer> {
	final GuideRateReviewActivity$2 clickListener;
	final float rating;
	final String name;
	final String review;

	GuideRateReviewActivity$2$1(GuideRateReviewActivity$2 arg1,
			float paramFloat, String paramName, String paramReview) {
		this.clickListener = arg1;
		this.rating = paramFloat;
		this.name = paramName;
		this.review = paramReview;
	}

	protected final Integer doInBackground(Void[] paramVarArgs) {
		return submitReview();
	}

	protected final void onPostExecute(Integer paramInteger) {
		super.onPostExecute(paramInteger);
		if (this.clickListener.activity.isFinishing())
			return;
		if (paramInteger.intValue() == 1)
			AutoSyncHelper.startSyncService(this.clickListener.activity, 1);
		this.clickListener.activity.notifyProgress(95);
		this.clickListener.activity.setResult(-1);
		this.clickListener.activity.finish();
	}

	private Integer submitReview() {
		try {
			// The bar's value is shifted up by one before it is stored, so a rating of 3.0 is
			// saved as 4.0.
			float f = 1.0F + this.rating;
			this.clickListener.activity.guideDao.rateAttraction(
					this.clickListener.poiId, f);
			this.clickListener.activity.guideDao
					.setUserName(this.name);
			// The last-but-one flag is true when the review text differs, ignoring case, from what
			// getName returns for this place.
			this.clickListener.activity.guideDao.addReview(
					this.clickListener.poiId, this.review, this.clickListener.activity
							.getApplicationContext(), !this.review
							.equalsIgnoreCase(this.clickListener.activity.guideDao
									.getName(this.clickListener.poiId)),
					this.clickListener.activity);
		} catch (Exception localException) {
		}
		return Integer.valueOf(-1);
	}

	protected final void onPreExecute() {
		super.onPreExecute();
		this.clickListener.activity.sendHandlerMessage(95);
	}
}
