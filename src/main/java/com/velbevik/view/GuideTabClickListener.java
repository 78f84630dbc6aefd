/*
 * Click handler for a guide tab: shows the tab, jumps the pager to its page without animation, and
 * stores the tab index under the activity's current subject key.
 */
package com.velbevik.view;

import android.view.View;

final class GuideTabClickListener implements View.OnClickListener {
	final AbstractGuideAroundActivity activity;
	private int tabIndex;
	private int pageIndex;
	
	public GuideTabClickListener(AbstractGuideAroundActivity activity, int tabIndex, int pageIndex) {
		this.activity = activity;
		this.tabIndex = tabIndex;		
		this.pageIndex = pageIndex;
	}
	
	@Override
	public final void onClick(final View arg0) {		
		activity.showTab(tabIndex);
		activity.viewPager.setCurrentItem(pageIndex, false);
		activity.appSettings.setIntPref(activity.getCurrentSubjectKey(), tabIndex);
	}
}
