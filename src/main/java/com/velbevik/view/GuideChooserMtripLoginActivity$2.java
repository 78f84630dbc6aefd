/*
 * Join button handler: it opens the join screen with a code picked from the activity's mode. Mode
 * 53 gives 52, mode 54 gives 55, and any other mode gives 49, including the -1 set when the intent
 * had no MODE_KEY. The same code is passed as both the first and the last argument.
 */
package com.velbevik.view;

import android.content.Context;
import android.view.View;

import com.velbevik.ActivityNavigator;

final class GuideChooserMtripLoginActivity$2 implements View.OnClickListener {

	final GuideChooserMtripLoginActivity activity;

	GuideChooserMtripLoginActivity$2(GuideChooserMtripLoginActivity paramGuideChooserMtripLoginActivity) {
		activity = paramGuideChooserMtripLoginActivity;
	}

	@Override
	public final void onClick(View paramView) {
		switch (activity.mode) {
		case 53:
			ActivityNavigator.getInstance();
			ActivityNavigator.openJoinMtrip(52, (Context) activity, 52);
			break;
		case 54:
			ActivityNavigator.getInstance();
			ActivityNavigator.openJoinMtrip(55, (Context) activity, 55);
			break;
		default:
			ActivityNavigator.getInstance();
			ActivityNavigator.openJoinMtrip(49, (Context) activity, 49);
			break;
		}
	}

}
