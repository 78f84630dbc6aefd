/*
 * Facebook button handler: it starts the share flow with request code 309, which shareContent in
 * GuideChooserMtripLoginActivity turns into the background Facebook login.
 */
package com.velbevik.view;

import android.view.View;

final class GuideChooserMtripLoginActivity$1 implements View.OnClickListener {

	final GuideChooserMtripLoginActivity activity;

	GuideChooserMtripLoginActivity$1(GuideChooserMtripLoginActivity paramGuideChooserMtripLoginActivity) {
		activity = paramGuideChooserMtripLoginActivity;
	}

	@Override
	public final void onClick(View paramView) {
		activity.shareToFacebook(309);
	}

}
