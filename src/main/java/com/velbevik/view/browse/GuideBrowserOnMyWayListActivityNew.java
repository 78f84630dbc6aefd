/*
 * Fragment-based list that hosts a GuideBrowserFragment2 and lets it handle back first, falling
 * back to opening the trip when there is no fragment or the fragment does not consume the press.
 */
package com.velbevik.view.browse;

import android.support.v4.app.Fragment;

import com.velbevik.ActivityNavigator;
import com.velbevik.view.fragment.browser.GuideBrowserFragment2;

public class GuideBrowserOnMyWayListActivityNew extends AbstractGuideBrowserListActivityNew{

	@Override
	public final void handleBack() {
		if(browserFragment==null || !browserFragment.onBackPressed())
			ActivityNavigator.getInstance().openTripByMode(this, true);
	}

	@Override
	protected final Fragment createFragment() {
		return new GuideBrowserFragment2();
	}

}
