/*
 * Background task that fills the reviewer name field. It reads the region value of the stored user
 * info off the main thread, then on the UI thread either shows it or asks Facebook for the user's
 * name.
 */
package com.velbevik.view;

import android.content.Context;
import android.os.AsyncTask;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.velbevik.util.AppPreferences;

final class GuideRateReviewActivity$3 extends AsyncTask<Void, Void, String> {
	final GuideRateReviewActivity activity;

	GuideRateReviewActivity$3(GuideRateReviewActivity paramGuideRateReviewActivity) {
		this.activity = paramGuideRateReviewActivity;
	}

	protected final String doInBackground(Void[] paramVarArgs) {
		return fetchSavedName();
	}

	protected final void onPostExecute(String paramString) {
		super.onPostExecute(paramString);
		if ((this.activity.nameEditText == null)
				|| (this.activity.isFinishing()))
			return;
		// A null value, or an empty one while Facebook is logged in, sends a Graph request whose
		// callback sets the name later; an empty value without a login just clears the field.
		if ((paramString == null)
				|| ((paramString.length() <= 0) && (AbstractFacebookActivity
						.isLoggedIn()))) {
			GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
					new GuideRateReviewActivity$3$1(this)).executeAsync();
			return;
		}
		this.activity.nameEditText.setText(paramString);
	}

	private String fetchSavedName() {
		try {
			Context localContext = this.activity.getApplicationContext();
			String str = AppPreferences.getInstance(localContext)
					.getUserInfo(localContext).region;
			return str;
		} catch (Exception localException) {
		}
		return null;
	}
}
