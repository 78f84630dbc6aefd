/*
 * Touch handler that opens the activity's search on each press-down and returns false, so the
 * touch still reaches the view's normal handling.
 */
package com.velbevik.view.browse;

import android.view.MotionEvent;
import android.view.View;

final class AbstractGuideBrowserListActivityClosure3 implements View.OnTouchListener {
	final AbstractGuideBrowserListActivity activity;

	AbstractGuideBrowserListActivityClosure3(AbstractGuideBrowserListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View paramView, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			activity.showSearch();
		}
		return false;
	}
}
