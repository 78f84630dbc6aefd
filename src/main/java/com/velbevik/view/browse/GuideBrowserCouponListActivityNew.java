/*
 * Fragment-based coupon browser. It hosts a CouponListFragment2 and lets that fragment handle back
 * first, opening the guide screen when there is no fragment or the fragment does not consume the
 * press.
 */
package com.velbevik.view.browse;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.velbevik.ActivityNavigator;
import com.velbevik.view.fragment.browser.CouponListFragment2;

public class GuideBrowserCouponListActivityNew extends AbstractGuideBrowserListActivityNew {

	@Override
	protected final Fragment createFragment() {
		return new CouponListFragment2();
	}

	@Override
	public final boolean isAnalyticsEnabled() {
		return true;
	}

	@Override
	public final void handleBack() {
		if (browserFragment == null || !browserFragment.onBackPressed()) {
			ActivityNavigator.getInstance().openGuide((Context) this);
		}
	}
}
