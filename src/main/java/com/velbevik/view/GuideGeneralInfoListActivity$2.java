/*
 * Loads the guide's general-info articles off the UI thread, then either lists them or opens a
 * single article in a web view. onPreExecute reports progress, doInBackground delegates to
 * loadResult, and onPostExecute switches on the numeric code that loadResult puts first in an
 * Object array. The array layout differs per code, so loadResult and onPostExecute must change
 * together. A null or too-short array, including the null left when loading throws, sends the
 * activity back.
 */
package com.velbevik.view;

import android.os.AsyncTask;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.model.Article;
import com.velbevik.model.ArticleItem;
import com.velbevik.model.ItemRef;
import com.velbevik.storage.StoragePaths;

import java.util.ArrayList;

final class GuideGeneralInfoListActivity$2 extends AsyncTask<Void, Void, Object[]> {

	/**
	 * Owning activity; its listView, guideDao, facebookSession and titleDescriptionView are read
	 * and written directly.
	 */
	final GuideGeneralInfoListActivity activity;

	GuideGeneralInfoListActivity$2(final GuideGeneralInfoListActivity activity2) {
		super();

		this.activity = activity2;
	}

	@Override
	protected final Object[] doInBackground(final Void... params) {
		return loadResult();
	}

	@Override
	protected final void onPostExecute(final Object[] result) {
		super.onPostExecute(result);

		// The task can finish after the user has left or before the list exists, so the views are
		// left untouched then.
		if (activity.isFinishing() || activity.listView == null) {
			return;
		}

		if ((result == null || result.length < 2)) {
			activity.handleBack();
		} else {
			activity.notifyProgress(95);

			// Codes 1 and 2 open one article as HTML with the locale graphics folder as base, code
			// 4 uses the data folder's files directory, and codes 3 and 5 fill the list.
			switch (Integer.valueOf(result[0].toString()).intValue()) {
			case 1:
				ActivityNavigator.getInstance()
						.openInfoTabWebView(
								activity,
								(result[1] != null ? result[1].toString() : null),
								(result[2] != null ? result[2].toString() : null),
								"file://"
										+ StoragePaths.getInstance(activity.getApplicationContext()).getCurrentLocaleGraphicsDir(
												activity.getApplicationContext()));
				break;

			case 2:
				ActivityNavigator.getInstance()
						.openInfoTabWebView(
								activity,
								(result[1] != null ? result[1].toString() : null),
								(result[2] != null ? result[2].toString() : null),
								"file://"
										+ StoragePaths.getInstance(activity.getApplicationContext()).getCurrentLocaleGraphicsDir(
												activity.getApplicationContext()));
				break;

			case 3:
				activity.listView.setAdapter(new GeneralInfoListAdapter(activity, (ArrayList<ArticleItem>) result[1]));
				activity.titleDescriptionView = (TextView) activity.findViewById(R.id.titleDescription);
				// For code 3 the description is the single top-level item's fileName, or empty
				// when it has none.
				activity.titleDescriptionView.setText((result[2] != null ? result[2].toString() : ""));
				break;

			case 4:
				ActivityNavigator.getInstance()
						.openInfoTabWebView(
								activity,
								(result[1] != null ? result[1].toString() : null),
								(result[2] != null ? result[2].toString() : null),
								"file://"
										+ (StoragePaths.getInstance(activity.getApplicationContext()).getCurrentDataDir(activity.getApplicationContext())) + "/files");
				break;

			case 5:
				activity.listView.setAdapter(new GeneralInfoListAdapter(activity, (ArrayList<ArticleItem>) result[1]));
				activity.titleDescriptionView = (TextView) activity.findViewById(R.id.titleDescription);
				// Code 5 arrays hold only two elements, so the heading comes from the intent's
				// title_key instead of result[2].
				activity.titleDescriptionView.setText(activity.getIntent().getStringExtra("title_key"));
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Chooses what to show from how many articles survive removeUnavailable: a single top-level
	 * article is opened one level deeper, and any other count is listed as is. For example, three
	 * top-level articles give {5, list}, one top-level article with two subarticles gives {3,
	 * subarticles, fileName, id}, and one with a single subarticle gives {2, title, html} for that
	 * child.
	 */
	private Object[] loadResult() {
		Object[] result2 = null;
		try {
			ArrayList<ArticleItem> articles = activity.getGuideDao().getArticlesForTrips(activity.facebookSession);
			activity.removeUnavailable(articles);
			if (articles.size() == 1) {
				ArticleItem firstLevelItem = articles.get(0);
				// The DAO takes the parent id as a string, hence the concatenation.
				articles = activity.guideDao.getSubarticles("" + firstLevelItem.id);
				activity.removeUnavailable(articles);
				// Stops before building a result if the activity is closing; onPostExecute then
				// returns at its finishing check.
				if (activity.isFinishing()) {
					return null;
				}
				if (articles == null || articles.isEmpty()) {
					String article_title = null;
					Article article = GuideGeneralInfoListActivity.findArticle(activity, firstLevelItem.id);
					if (article != null) {
						article_title = article.title;
					}
					if (article != null) {
						// The article's textHtml replaces the item's fileName so that the web view
						// loads the article body.
						firstLevelItem.fileName = article.textHtml;
					}
					result2 = new Object[] { 1, article_title, firstLevelItem.fileName };
				} else if (articles.size() == 1) {
					ArticleItem firstChild = articles.get(0);
					String article_title = null;
					Article article = GuideGeneralInfoListActivity.findArticle(activity, firstChild.id);
					if (article != null) {
						article_title = article.title;
					}
					if (article != null) {
						firstChild.fileName = article.textHtml;
					}
					result2 = new Object[] { 2, article_title, firstChild.fileName };
				} else if (articles.size() > 0) {
					result2 = new Object[] { 3, articles, firstLevelItem.fileName, firstLevelItem.id };
				} else if (firstLevelItem instanceof ItemRef) {
					String article_title = null;
					Article article = GuideGeneralInfoListActivity.findArticle(activity, firstLevelItem.id);
					if (article != null) {
						article_title = article.title;
					}
					if (article != null && (article.textHtml != null)) {
						activity.sendScreenView("Others/GeneralInfos", true);
						firstLevelItem.fileName = article.textHtml;
						result2 = new Object[] { 4, firstLevelItem.fileName, firstLevelItem.id, article_title, firstLevelItem.fileName };
					}
				}
			} else {
				result2 = new Object[] { 5, articles };
			}
		} catch (final Exception e) {
			// a null result makes onPostExecute go back
		}

		return result2;
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();

		activity.sendHandlerMessage(95);
	}
}
