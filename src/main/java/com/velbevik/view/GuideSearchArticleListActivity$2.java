/*
 * Clear button handler; emptying the search field lets the text watcher, when attached, reload the
 * full article list.
 */
package com.velbevik.view;

import android.view.View;

final class GuideSearchArticleListActivity$2 implements View.OnClickListener {
	final GuideSearchArticleListActivity activity;

	GuideSearchArticleListActivity$2(GuideSearchArticleListActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View paramView) {
		this.activity.searchEditText.setText("");
	}
}
