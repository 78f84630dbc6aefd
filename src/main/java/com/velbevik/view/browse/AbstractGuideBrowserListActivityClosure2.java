/*
 * Click handler that opens the activity's search only when it is not already open, so repeated
 * taps do nothing.
 */
package com.velbevik.view.browse;

import android.view.View;

final class AbstractGuideBrowserListActivityClosure2 implements View.OnClickListener {
	final AbstractGuideBrowserListActivity activity;
	
	AbstractGuideBrowserListActivityClosure2(AbstractGuideBrowserListActivity activity){
		this.activity = activity;
	}
	
    @Override
    public final void onClick(View paramView) {
        if (!activity.isSearchOpen) {
            activity.showSearch();
        }
    }
}
