/*
 * Lists guide articles for a session and lets the user drill into sub-articles; when the search
 * flag is on, the user can also filter them by typed text. The CURRENT_ARTICLE preference links
 * the methods: openArticle writes the id of the opened item, and handleBack reads it to step up
 * one level, dropping it at the top. Every list shown, whether from the session, a search or a
 * parent, first passes through removeHiddenArticles. When the start list holds exactly one
 * article, that article opens at once.
 */
package com.velbevik.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.model.Article;
import com.velbevik.model.ArticleItem;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class GuideSearchArticleListActivity extends AbstractMtripActivity {
	/**
	 * Set only when the start list had exactly one article and that article was opened
	 * automatically.
	 */
	private boolean autoOpen = false;
	ListView articleList;
	ArticleItem selectedArticle;
	String sessionId;
	EditText searchEditText;
	protected String searchText;
	private TextView titleView;
	private View searchBox;
	private boolean searchEnabled;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a return from request 34 after an automatic open skips past this list.
		if (requestCode == 34)
		if (autoOpen)
			navigateBack();
	}

	private void navigateBack() {
		// The KEY_BACK_TO_MORE extra, false when absent, picks the more panel over the guide as
		// the target.
		if (getIntent().getBooleanExtra("KEY_BACK_TO_MORE", false))
			ActivityNavigator.getInstance().openMorePanelList(this);
		else {
			ActivityNavigator.getInstance().openGuide(this);
		}
	}

	@Override
	public final void handleBack() {
		// Pressing back while a non-empty search is visible first just clears the query, which
		// lets the watcher restore the full list.
		if ((searchEnabled) && (searchBox != null) && (searchBox.getVisibility() == View.VISIBLE)
				&& (!AppUtils.isNullOrEmpty(searchText))) {
			this.searchEditText.setText((String) null);
		} else {
			int i = this.appSettings.getIntOrZero("CURRENT_ARTICLE");
			// A value of 0 or below means no article is recorded as open, so back leaves the
			// screen.
			if (i > 0) {
				int id = getGuideDao().getParentSubarticleId(i);
				if (id > 0) {
					ArrayList<ArticleItem> articlesBySession = this.guideDao
							.getSubarticles(String.valueOf(id));
					removeHiddenArticles(articlesBySession);
					if ((articlesBySession == null)
							|| (articlesBySession.size() <= 0)) {
						navigateBack();
					} else {
						// Example: with article 12 open under parent 5, the children of 5 are
						// listed and the stored id becomes the parent of the first child. That is
						// 5 in this case, so the next back goes one level above 5.
						int parentId = getGuideDao().getParentSubarticleId(
								articlesBySession.get(0).id);
						this.appSettings.setIntPref("CURRENT_ARTICLE", parentId);
						this.articleList
								.setAdapter(new SearchArticleAdapter(this,
										articlesBySession));
					}
				} else {
					// At the top level the stored article is dropped. The previous search is then
					// either cleared or re-applied, or the session list is reloaded.
					this.appSettings.removePref("CURRENT_ARTICLE");
					if ((this.searchBox != null)
							&& (!AppUtils.isNullOrEmpty(this.searchText))) {
						int visibility = this.searchBox.getVisibility();
						if (visibility == View.VISIBLE)
							this.searchEditText.setText((String) null);
						else
							this.searchEditText.setText(this.searchText);
					} else {
						ArrayList<ArticleItem> articlesBySession = getGuideDao()
								.getArticlesForTrips(this.sessionId);
						removeHiddenArticles(articlesBySession);
						this.articleList.setAdapter(new SearchArticleAdapter(
								this, articlesBySession));
					}
					// Without an enabled search box there is no top-level view to return to, so
					// back leaves the screen.
					if ((this.searchBox != null) && (this.searchEnabled))
						this.searchBox.setVisibility(View.VISIBLE);
					else
						navigateBack();
				}
			} else {
				navigateBack();
			}
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		this.articleList = null;
		this.titleView = null;
		this.searchEditText = null;
		this.selectedArticle = null;
		this.sessionId = null;
		this.searchBox = null;
		this.searchText = null;
	}

	@Override
	protected final void checkServices(Bundle paramBundle) {
		super.checkServices(paramBundle);
		setContentView(R.layout.guide_general_info_panel_list_activity_guide_activity);
		getGuideDao();
		this.searchBox = findViewById(R.id.searchEdit);
		this.searchEnabled = AppPreferences.getInstance(
				getApplicationContext()).loadingFlag;
		if (!this.searchEnabled) {
			this.searchBox.setVisibility(View.GONE);
		}
		this.articleList = ((ListView) findViewById(R.id.moreListView));
		InputMethodManager localInputMethodManager = (InputMethodManager) getSystemService("input_method");
		this.articleList.setItemsCanFocus(false);
		this.articleList
				.setOnItemClickListener(new GuideSearchArticleListActivity$1(
						this, localInputMethodManager));
		// The session id comes from the facebook-session extra and is reused whenever the session
		// list is reloaded.
		this.sessionId = getIntent().getStringExtra("facebook-session");
		ArrayList<ArticleItem> articlesBySession = getGuideDao()
				.getArticlesForTrips(this.sessionId);
		removeHiddenArticles(articlesBySession);
		this.articleList.setAdapter(new SearchArticleAdapter(this,
				articlesBySession));
		this.titleView = (TextView) findViewById(R.id.titleDescription);
		this.titleView.setText(getIntent().getStringExtra("title_key"));
		View cleanITV = findViewById(R.id.cleanITV);
		cleanITV.setOnClickListener(new GuideSearchArticleListActivity$2(this));
		this.searchEditText = ((EditText) findViewById(R.id.searchEditText));
		if (this.searchEnabled) {
			this.searchEditText
					.addTextChangedListener(new GuideSearchArticleListActivity$3(this, cleanITV));
		}
		// A single article is opened immediately, and autoOpen is set so that a return from
		// request 34 skips this one-row list.
		if ((articlesBySession != null) && (articlesBySession.size() == 1)) {
			this.autoOpen = true;
			openArticle(articlesBySession.get(0));
		}
	}

	void openArticle(ArticleItem articleItem) {
		// The id is stored first so that handleBack can find the article's parent later.
		this.appSettings.setIntPref("CURRENT_ARTICLE", articleItem.id);
		if (articleItem.type == 6)
			sendScreenView("Others/About", true);
		else if (articleItem.type == 22)
			sendScreenView("Others/Help", true);
		else if (articleItem.type == 1) {
			sendScreenView("Others/GeneralInfos", true);
		}
		// The item's filtered children decide the target. None opens the item's own HTML, exactly
		// one opens that child's HTML directly, and more open a tree list of the children.
		ArrayList<ArticleItem> articlesByParent = this.guideDao
				.getSubarticles("" + articleItem.id);
		removeHiddenArticles(articlesByParent);
		if ((articlesByParent == null) || (articlesByParent.isEmpty())) {
			String str = null;
			Article article = loadArticleInfo(articleItem.id);
			if (article != null)
				str = article.textHtml;
			// The loaded title replaces the list item's title in place; without a stored article,
			// the web view gets a null HTML string.
			if (article != null)
				articleItem.title = article.title;
			ActivityNavigator.getInstance();
			ActivityNavigator.openWebViewWithBackground(this, str, articleItem.title,
					"file://" + StoragePaths.getInstance(getApplicationContext())
							.getCurrentLocaleGraphicsDir(getApplicationContext()), -1);
		} else if (articlesByParent.size() == 1) {
			articleItem = articlesByParent.get(0);
			String str = null;
			Article article = loadArticleInfo(articleItem.id);
			if (article != null)
				str = article.textHtml;
			if (article != null)
				articleItem.title = article.title;
			ActivityNavigator.getInstance();
			ActivityNavigator.openWebViewWithBackground(this, str, articleItem.title,
					"file://" + StoragePaths.getInstance(getApplicationContext())
							.getCurrentLocaleGraphicsDir(getApplicationContext()), -1);
		} else if (articlesByParent.size() > 0) {
			ActivityNavigator.getInstance().openTreeArticleList(this,
					articleItem.title, "" + articleItem.id, getIntent(), false,
					getIntent().getIntExtra("MODE_KEY", -1));
		}
	}

	private Article loadArticleInfo(int articleId) {
		return this.guideDao.getArticle(articleId);
	}

	protected final void removeHiddenArticles(
			ArrayList<ArticleItem> paramArrayList) {
		// Items are collected first and removed in a second pass, because removing them while
		// iterating with this iterator would throw ConcurrentModificationException.
		ArrayList localArrayList = new ArrayList();
		// The list must be non-null, because its iterator is taken at once.
		Iterator localIterator = paramArrayList.iterator();
		while (localIterator.hasNext()) {
			ArticleItem localArticleItem = (ArticleItem) localIterator.next();
			boolean bool1 = this.guideDao.hasDescription(localArticleItem.id);
			boolean bool2 = this.guideDao.hasSubArticles("" + localArticleItem.id);
			// only articles for which both checks fail are removed
			if ((!bool1) && (!bool2))
				localArrayList.add(localArticleItem);
		}
		localIterator = localArrayList.iterator();
		while (localIterator.hasNext()) {
			ArticleItem localArticleItem = (ArticleItem) localIterator.next();
			paramArrayList.remove(localArticleItem);
		}
	}
}
