/*
 * Item click handler for the article list. It hides the soft keyboard using the search field's
 * window token, records the clicked adapter item as the selected article and opens it through the
 * activity.
 */
package com.velbevik.view;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import com.velbevik.model.ArticleItem;

final class GuideSearchArticleListActivity$1 implements AdapterView.OnItemClickListener {
	final GuideSearchArticleListActivity activity;
	final InputMethodManager inputManager;

	GuideSearchArticleListActivity$1(GuideSearchArticleListActivity activity, InputMethodManager imm) {
		this.activity = activity;
		this.inputManager = imm;
	}

	public final void onItemClick(AdapterView<?> paramAdapterView,
			View paramView, int paramInt, long paramLong) {
		// Passing 0 sets no hide flags.
		inputManager
				.hideSoftInputFromWindow(
						this.activity.searchEditText
								.getWindowToken(), 0);
		this.activity.selectedArticle = ((ArticleItem) paramAdapterView
				.getAdapter().getItem(paramInt));
		this.activity.openArticle(this.activity.selectedArticle);
	}
}
