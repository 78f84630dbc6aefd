/*
 * Standalone point page. After the parent's back handling it opens the guide, yet it still names
 * the filtered guide list as its subject class, the same as the filtered-list point page.
 */
package com.velbevik.view.poi;

import com.velbevik.ActivityNavigator;
import com.velbevik.view.browse.GuideBrowserFilteredListActivity;

public class GuideHtmlPoiBrowserSingleActivity extends
		GuideHtmlPoiBrowserActivity {

	@Override
	public final void handleBack() {
		super.handleBack();
		ActivityNavigator.getInstance().openGuide(this);
	}
	
	@Override
	protected final Class<?> getSubjectClass() {
		return GuideBrowserFilteredListActivity.class;
	};
}
