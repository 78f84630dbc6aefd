/*
 * Callback for a Facebook Graph "me" request. If the review screen is still open and a JSON reply
 * arrived, it puts the reply's "name" value into the name field, which optString makes empty when
 * the key is absent.
 */
package com.velbevik.view;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONObject;

final class GuideRateReviewActivity$3$1 implements GraphRequest.GraphJSONObjectCallback {
	final GuideRateReviewActivity$3 nameTask;

	GuideRateReviewActivity$3$1(GuideRateReviewActivity$3 arg1) {
		this.nameTask = arg1;
	}

	public final void onCompleted(JSONObject paramJSONObject,
			GraphResponse paramGraphResponse) {
		if (this.nameTask.activity.isFinishing())
			return;
		if (paramJSONObject == null)
			return;
		try {
			this.nameTask.activity.nameEditText.setText(paramJSONObject
					.optString("name"));
			return;
		} catch (Exception localException) {
		}
	}
}
