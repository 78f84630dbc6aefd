/*
 * Share button handler: it runs CountMap on the booking URL from the launching intent's
 * url_web_view_key extra, after passing it through RuleText.withSeparator with a space.
 */
package com.velbevik.view;

import android.view.View;

import com.velbevik.util.RuleText;

final class GuideBookingWebViewActivity$2 implements View.OnClickListener {

	final GuideBookingWebViewActivity activity;

	GuideBookingWebViewActivity$2(GuideBookingWebViewActivity paramGuideBookingWebViewActivity) {
		activity = paramGuideBookingWebViewActivity;
	}

	@Override
	public final void onClick(View paramView) {
		new CountMap(activity).execute(RuleText.withSeparator(activity.getIntent().getStringExtra("url_web_view_key"), " "));
	}
}
