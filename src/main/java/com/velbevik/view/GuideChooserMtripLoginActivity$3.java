/*
 * Login button handler for the chooser screen. Mode 47 opens the login screen with code 48, mode
 * 53 opens the join screen with 51, and mode 54 opens it with 54. Any other mode, including the -1
 * default, makes the click do nothing.
 */
package com.velbevik.view;

import android.content.Context;
import android.view.View;

import com.velbevik.ActivityNavigator;

final class GuideChooserMtripLoginActivity$3 implements View.OnClickListener {

	final GuideChooserMtripLoginActivity activity;

	GuideChooserMtripLoginActivity$3(GuideChooserMtripLoginActivity paramGuideChooserMtripLoginActivity) {
		activity = paramGuideChooserMtripLoginActivity;
	}

	@Override
	public final void onClick(View paramView) {
		switch (activity.mode) {
		case 47:
			ActivityNavigator.getInstance().openLogin((Context) this.activity, 48);
			break;
		case 53:
			ActivityNavigator.getInstance();
			ActivityNavigator.openJoinMtrip(51, (Context) this.activity, 51);
			break;
		case 54:
			ActivityNavigator.getInstance();
			ActivityNavigator.openJoinMtrip(54, (Context) this.activity, 54);
			break;
		}
	}

}
