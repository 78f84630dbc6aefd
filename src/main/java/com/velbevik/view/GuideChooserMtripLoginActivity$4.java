/*
 * Background Facebook login for the chooser screen. doInBackground sends the current Facebook
 * access token through AccountUtils and returns its status code, or -1 if the call throws.
 * onPostExecute does nothing once the activity is finishing. Otherwise it clears progress 93,
 * records a successful login for status 200 or 208, and always passes the code to
 * handleAuthResult.
 */
package com.velbevik.view;

import android.os.AsyncTask;

import com.velbevik.storage.AccountUtils;
import com.velbevik.util.AppUtils;

final class GuideChooserMtripLoginActivity$4 extends AsyncTask {

	final GuideChooserMtripLoginActivity activity;

	GuideChooserMtripLoginActivity$4(GuideChooserMtripLoginActivity paramGuideChooserMtripLoginActivity) {
		activity = paramGuideChooserMtripLoginActivity;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return (loginWithFacebook());
	}

	@Override
	protected final void onPostExecute(Object result) {
		Integer localInteger = (Integer) result;
		if (!this.activity.isFinishing()) {
			this.activity.notifyProgress(93);
			if ((localInteger == 200) || (localInteger == 208)) {
				this.activity.validate("Account", "Login", "Facebook", true);
			}
			this.activity.handleAuthResult(localInteger);
		}
	}

	private Integer loginWithFacebook() {
		int result = -1;
		try {
			AccountUtils localAccountUtils = new AccountUtils(this.activity.getApplicationContext(), this.activity.getGuideDao());
			result = localAccountUtils.loginWithFacebook(activity.getApplicationContext(), AbstractFacebookActivity.getAccessToken());
		} catch (Exception localException) {
			AppUtils.logException(localException, false);
		}
		return result;
	}

}
