/*
 * Coupon page reached on its own; going back opens the guide instead of the coupon list.
 */
package com.velbevik.view.poi;

import com.velbevik.ActivityNavigator;

public class GuideHtmlPoiBrowserCouponSingleActivity extends
		GuideHtmlPoiBrowserCouponActivity {

	@Override
	protected final void currentFragment() {
		ActivityNavigator.getInstance().openGuide(this);
	}

}
