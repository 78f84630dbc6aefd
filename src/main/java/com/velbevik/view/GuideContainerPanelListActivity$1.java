package com.velbevik.view;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.model.Article;
import com.velbevik.model.ArticleItem;
import com.velbevik.model.ItemRef;
import com.velbevik.storage.StoragePaths;

import java.util.ArrayList;
import java.util.Iterator;

final class GuideContainerPanelListActivity$1 implements AdapterView.OnItemClickListener {

	final GuideContainerPanelListActivity activity;

	GuideContainerPanelListActivity$1(GuideContainerPanelListActivity paramGuideMorePanelListActivity) {
		activity = paramGuideMorePanelListActivity;
	}

	@Override
	public final void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
		ArticleItem encoding = (ArticleItem) paramAdapterView.getAdapter().getItem(paramInt);
		int resultId = encoding.id;
		if (resultId == -109) {
			ActivityNavigator.getInstance().openIAMtripEdit(activity);
		} else if (resultId == 22) {
			// The loop runs once: it resolves the help article id through getReference before
			// loading the article, and a missing article leaves the page content null.
			final int[] ids = (new int[] { activity.getMainDao().getHelpArticleId() });
			Article apropos = null;
			for (int i = 0; i <= 0; i++) {
				Integer id = Integer.valueOf(ids[0]);
				apropos = activity.getMainDao().getArticle(activity.mainDao.getReference(id.intValue()));
			}
			String title = null;
			if (apropos != null) {
				title = apropos.textHtml;
			}
			// The help page opens against the "main" database, with the data directory's files
			// folder as its base URL.
			ActivityNavigator.getInstance().openWebViewWithDbName(activity, title, activity.getString(R.string.FAQ), "file://" + StoragePaths.getInstance(activity.getApplicationContext()).getCurrentDataDir(activity.getApplicationContext()) + "/files", "main");
		} else if (resultId == -100) {
			ActivityNavigator.getInstance();
			ActivityNavigator.openContainerSettings((Activity) activity);
		} else if (encoding instanceof ItemRef) {
			Article news = activity.mainDao.getArticleById((encoding.id));
			String title = null;
			if (news != null) {
				title = news.textHtml;
			}
			if ((news != null) && news.title != null) {
				encoding.title = news.title;
			}
			activity.mainDao.markOpened((encoding.id), activity);
			ActivityNavigator.getInstance().openWebView(activity, title, encoding.title, "file://" + StoragePaths.getInstance(activity.getApplicationContext()).getCurrentLocaleGraphicsDir(activity.getApplicationContext()), false);
		} else if (resultId == -108) {
			// Restore runs only a network check here.
			if (activity.checkNetworkAvailable(R.string.To_restore_your_purchased_guides_you_need_to_be_connected_to_the_internet)) {
				ActivityNavigator.getInstance();
			}
		} else if (resultId == -100) {
			encoding.expanded = !encoding.expanded;
			activity.appSettings.setBoolPref("IS_SETTINGS_EXTENDED", encoding.expanded);
			((ArrayAdapter<?>) paramAdapterView.getAdapter()).notifyDataSetChanged();
		} else {
			boolean isAbout = false;
			// Id 6 is the about entry, so it skips the submenu query and opens the about article.
			if (resultId == 6) { // a propos
				isAbout = true;
			}
			new ArrayList<ArticleItem>();
			ArrayList<ArticleItem> menuItems = null;
			if (isAbout == false) {
				menuItems = activity.mainDao.getMenuItems(resultId);
			}
			ArticleItem item;
			if (isAbout) {
				Article article = activity.getMainDao().getAboutArticle();
				String title = null;
				if (article != null) {
					title = article.textHtml;
				}
				ActivityNavigator.getInstance().openWebView(activity, title, activity.getString(R.string.About),
						"file://" + StoragePaths.getInstance(activity.getApplicationContext()).getCurrentDataDir(activity.getApplicationContext()) + "/files", false);
			} else if (menuItems.size() == 1) {
				item = menuItems.get(0);
				Article localApropos4 = activity.mainDao.getArticleById((item.id));
				String title = null;
				if (localApropos4 != null) {
					title = localApropos4.textHtml;
				}
				if (localApropos4 != null) {
					item.title = localApropos4.title;
				}
				ActivityNavigator.getInstance().openWebView(activity, title, item.title, "file://" + StoragePaths.getInstance(activity.getApplicationContext()).getCurrentLocaleGraphicsDir(activity.getApplicationContext()), false);
			} else if (menuItems.size() > 0) {
				activity.titleView.setText(encoding.title);
				// Rows to drop are collected first and removed after the loop, because removing
				// from menuItems while iterating it would throw ConcurrentModificationException.
				final ArrayList<ArticleItem> removeList = new ArrayList<ArticleItem>();
				Iterator<ArticleItem> iterator = menuItems.iterator();
				while (true) {
					if (!iterator.hasNext()) {
						Iterator<ArticleItem> iterator1 = removeList.iterator();
						while (iterator1.hasNext()) {
							ArticleItem item2 = iterator1.next();
							menuItems.remove(item2);
						}
						break;
					} else {
						item = iterator.next();
						if (item instanceof ItemRef) {
							Article localApropos5 = activity.mainDao.getArticleById((item.id));
							String localString3 = null;
							if (localApropos5 != null) {
								localString3 = localApropos5.textHtml;
							}
							// An ItemRef row is kept only if its article has HTML that is
							// non-empty and not the literal text "null"; otherwise the row is
							// hidden. Rows that are not ItemRef are always kept.
							if ((localString3 != null) && (localString3.length() > 0) && (!localString3.equalsIgnoreCase("null"))) {
								item.title = localApropos5.title;
							} else {
								removeList.add(item);
							}
						}
					}
				}
				// The new adapter replaces the top menu in place, under the heading set above.
				activity.listView.setAdapter(new GuideContainerPanelListAdapter(activity, menuItems));
			}
		}
	}

}
