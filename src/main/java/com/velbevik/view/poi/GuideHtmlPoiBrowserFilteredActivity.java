/*
 * Filtered-list version of the HTML point page. After the parent's back handling, it reopens the
 * filtered guide list at selectedId and names that list as its subject class.
 */
package com.velbevik.view.poi;

import com.velbevik.ActivityNavigator;
import com.velbevik.time.BrowserMode;
import com.velbevik.view.browse.GuideBrowserFilteredListActivity;

public class GuideHtmlPoiBrowserFilteredActivity extends
		GuideHtmlPoiBrowserActivity {

	@Override
	public final void handleBack() {
		super.handleBack();
		ActivityNavigator.getInstance().openFilteredList(this,
				BrowserMode.GUIDE, this.selectedId);
	}
	
	@Override
	protected final Class<?> getSubjectClass() {
		return GuideBrowserFilteredListActivity.class;
	};
}
