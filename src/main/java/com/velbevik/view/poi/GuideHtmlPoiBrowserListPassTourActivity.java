/*
 * Point page reached from the pass-tour list. After the parent's back handling it reopens that
 * list for selectedId, names the list as its subject class, and loads points through a plain query
 * that is given no id or location.
 */
package com.velbevik.view.poi;

import com.velbevik.ActivityNavigator;
import com.velbevik.storage.CursorQuery;
import com.velbevik.storage.SimpleCursorQuery;
import com.velbevik.view.browse.GuideBrowserListPassTourActivity;

public class GuideHtmlPoiBrowserListPassTourActivity extends
		AbstractGuideHtmlPoiActivity {

	@Override
	public final void handleBack() {
		super.handleBack();
		ActivityNavigator.getInstance().openPassTourList(
				selectedId,	this);
	}

	@Override
	protected final Class<?> getSubjectClass() {
		return GuideBrowserListPassTourActivity.class;
	}

	@Override
	public final CursorQuery getPoiLoader() {
		return new SimpleCursorQuery();
	}
	
}
