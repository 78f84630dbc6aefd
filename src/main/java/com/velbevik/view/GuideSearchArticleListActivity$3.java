/*
 * Text watcher on the search field. It shows the clear button for queries longer than two
 * characters and rebuilds the article list after each edit. An empty query lists the session's
 * articles and any other runs a DAO search. Both results go through removeHiddenArticles before a
 * new adapter is set.
 */
package com.velbevik.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.velbevik.model.ArticleItem;
import com.velbevik.util.AppUtils;

import java.util.ArrayList;

final class GuideSearchArticleListActivity$3 implements TextWatcher {
	final GuideSearchArticleListActivity activity;
	final View clearButton;

	GuideSearchArticleListActivity$3(GuideSearchArticleListActivity activity,
			View paramView) {
		this.activity = activity;
		this.clearButton = paramView;
	}

	public final void beforeTextChanged(CharSequence paramCharSequence,
			int paramInt1, int paramInt2, int paramInt3) {
	}

	public final void onTextChanged(CharSequence paramCharSequence,
			int paramInt1, int paramInt2, int paramInt3) {
		// 0 is VISIBLE and 4 is INVISIBLE, so "ab" hides the button while "abc" shows it, and the
		// button keeps its space in the layout.
		if ((paramCharSequence != null) && (paramCharSequence.length() > 2)) {
			this.clearButton.setVisibility(0);
		} else {
			this.clearButton.setVisibility(4);
		}
		if (paramCharSequence != null)
			this.activity.searchText = paramCharSequence.toString();
	}

	public final void afterTextChanged(Editable paramEditable) {
		if (AppUtils.isNullOrEmpty(paramEditable.toString())) {
			ArrayList<ArticleItem> articlesBySession = activity.getGuideDao()
					.getArticlesForTrips(this.activity.sessionId);
			this.activity.removeHiddenArticles(articlesBySession);
			this.activity.articleList
					.setAdapter(new SearchArticleAdapter(activity,
							articlesBySession));
		} else {
			// searchText was set by onTextChanged, which runs before afterTextChanged for the same
			// edit.
			ArrayList<ArticleItem> foundArticles = activity.guideDao
					.searchArticles(this.activity.searchText);
			this.activity.removeHiddenArticles(foundArticles);
			this.activity.articleList
					.setAdapter(new SearchArticleAdapter(activity,
							foundArticles));
		}
	}
}
