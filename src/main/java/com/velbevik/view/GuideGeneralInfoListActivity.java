/*
 * Shows a list of general-information articles and lets the user walk down and back up their
 * parent-child tree. A row tap stores the article id under CURRENT_ARTICLE and calls openArticle,
 * which opens a web view or a deeper tree list. handleBack reads the same setting to rebuild the
 * parent level or leave the screen. Each list built here is filtered by removeUnavailable, and
 * checkServices must run first so that listView exists.
 */
package com.velbevik.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.model.Article;
import com.velbevik.model.ArticleItem;
import com.velbevik.model.ItemRef;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.ViewUtils;
import com.velbevik.view.fragment.ToolBarFragment;

import java.util.ArrayList;

public class GuideGeneralInfoListActivity extends AbstractMtripActivity {

	ListView listView;

	/**
	 * Read from the "facebook-session" extra in checkServices. handleBack passes it to
	 * getArticlesForTrips when it rebuilds the top level.
	 */
	String facebookSession;	

	// Lets the list helpers reach the private article lookup
	static Article findArticle(GuideGeneralInfoListActivity activity, int id) {
		return activity.getInfo(id);
	}

	/**
	 * Picks the next screen from the tapped article's children that survive removeUnavailable.
	 * With none it opens the article's own HTML, with one it opens that child directly, and with
	 * more it opens a tree list rooted at this id.
	 */
	static void openArticle(GuideGeneralInfoListActivity activity, ArticleItem articleToOpen) {
		ArrayList<ArticleItem> subArticles = activity.guideDao.getSubarticles("" + articleToOpen.id);

		activity.removeUnavailable(subArticles);

		if (subArticles == null || subArticles.isEmpty()) {
			String article_title = null;
			// If no Article is found, the title stays null and the item's existing fileName is
			// used. The base URL is the current locale's graphics directory.
			Article article = activity.getInfo(articleToOpen.id);
			if (article != null) {
				article_title = article.title;
			}

			if (article != null) {
				articleToOpen.fileName = article.textHtml;
			}
			ActivityNavigator.getInstance().openWebView(activity, article_title, articleToOpen.fileName, "file://" + StoragePaths.getInstance(activity.getApplicationContext()).getCurrentLocaleGraphicsDir(activity.getApplicationContext()), false);
		} else if (subArticles.size() == 1) {
			ArticleItem firstChild = subArticles.get(0);
			Article article = activity.getInfo(firstChild.id);
			String article_title = article != null ? article.title : null;
			if (article != null) {
				firstChild.fileName = article.textHtml;
			}
			ActivityNavigator.getInstance().openWebView(activity, article_title, firstChild.fileName, "file://" + StoragePaths.getInstance(activity.getApplicationContext()).getCurrentLocaleGraphicsDir(activity.getApplicationContext()), false);
		} else if (subArticles.size() <= 0) {
			if (articleToOpen instanceof ItemRef) {
				Article article = activity.getInfo(articleToOpen.id);
				String article_title = article != null ? article.title : null;
				if (article != null && article.textHtml != null) {
					activity.sendScreenView("Others/GeneralInfos", true);
					articleToOpen.fileName = article.textHtml;
					ActivityNavigator.getInstance().openWebView(activity, article_title, articleToOpen.fileName, "file://" + StoragePaths.getInstance(activity.getApplicationContext()).getCurrentDataDir(activity.getApplicationContext()) + "/files", false);
				}
			}
		} else {
			// With several children, control passes to a tree list for this id, which also
			// receives the current intent.
			ActivityNavigator.getInstance().openTreeArticleList(activity, articleToOpen.fileName, "" + articleToOpen.id, activity.getIntent(), false, -1);
		}
	}

	/**
	 * Walks one level up the tree using CURRENT_ARTICLE. For example, if the stored id is 12 and
	 * its parent is 5, the children of 5 are shown and the setting becomes the parent of the first
	 * of them. A stored 0 or a missing id leaves for the guide or the exploration map, as chosen
	 * by MODE_KEY.
	 */
	@Override
	public final void handleBack() {

		boolean useGuideTitle = getIntent().getBooleanExtra("MODE_KEY",false);

		int current_article_id = appSettings.getIntOrZero("CURRENT_ARTICLE");		

		if (current_article_id > 0) {

			int parent_id = getGuideDao().getParentSubarticleId(current_article_id);

			if (parent_id > 0) {

				ArrayList<ArticleItem> articles = guideDao.getSubarticles(String.valueOf(parent_id));

				removeUnavailable(articles);

				if (articles != null && articles.size() > 0) {
					ArticleItem i = articles.get(0);
					int grandParentId = getGuideDao().getParentSubarticleId(i.id);
					appSettings.setIntPref("CURRENT_ARTICLE",grandParentId);
					GeneralInfoListAdapter items = new GeneralInfoListAdapter(this,articles);
					listView.setAdapter(items);
				} else {
					ActivityNavigator.getInstance().openMorePanelList(GuideGeneralInfoListActivity.this);
				}
			} else {
				// No parent means the current article is at the top level. The setting is cleared
				// and the top-level list is rebuilt for the session before the screen is left.
				appSettings.removePref("CURRENT_ARTICLE");
				ArrayList<ArticleItem> articles = getGuideDao().getArticlesForTrips(facebookSession);
				
				removeUnavailable(articles);
				
				listView.setAdapter(new GeneralInfoListAdapter(this,articles));
				if (useGuideTitle) {
					ActivityNavigator.getInstance().openGuide(this);
				}else {
					ActivityNavigator.getInstance().openExplorationMap(this);
				}
			}
		} else {
			if (useGuideTitle) {
				ActivityNavigator.getInstance().openGuide(this);
			} else {
				ActivityNavigator.getInstance().openExplorationMap(this);
			}
		}
	}

	
	/**
	 * Removes in place every item that has neither a description nor sub-articles. Removals are
	 * collected first because removing during the for-each loop would throw
	 * ConcurrentModificationException.
	 */
	protected final void removeUnavailable(ArrayList<ArticleItem> articles) {

		ArrayList<ArticleItem> toBeRemoved = new ArrayList<ArticleItem>();
		
		for (ArticleItem item : articles) {
			boolean isLocked = guideDao.hasDescription(item.id);
			boolean isDownloaded = guideDao.hasSubArticles(""+item.id);
			
			if (!isLocked && !isDownloaded) {
				toBeRemoved.add(item);
			}
			
		}
		
		for (ArticleItem itemToBeRemove : toBeRemoved) {
			articles.remove(itemToBeRemove);
		}
		
	}

	TextView titleDescriptionView;
	/**
	 * The layout must be set before any findViewById. listView and facebookSession are assigned
	 * before the background task starts.
	 */
	@Override
	protected final void checkServices(Bundle savedInstanceState) {

		super.checkServices(savedInstanceState);
		

		boolean useGuideTitle = getIntent().getBooleanExtra("MODE_KEY",false);
		if (useGuideTitle) {
			setContentView(R.layout.guide_general_info_panel_list_activity_guide_activity);
		} else {
			setContentView(R.layout.guide_general_info_panel_list_activity);
		}


		if (!appSettings.searchEnabled) {
			View searchEdit = findViewById(R.id.searchEdit);
			searchEdit.setVisibility(View.GONE);
		}

		listView = (ListView) findViewById(R.id.moreListView);

		listView.setItemsCanFocus(false);
		listView.setOnItemClickListener(new GuideGeneralInfoListActivity$1(this));


		facebookSession = getIntent().getStringExtra("facebook-session");

		ViewUtils.setupLayout(this, 8);

		new GuideGeneralInfoListActivity$2(this).execute(); 

		if(!useGuideTitle){		
			ToolBarFragment frag=(ToolBarFragment) getSupportFragmentManager().findFragmentById(R.id.toolbarFragment);
			frag.selectTab(R.id.shareRL);
		}
	}
	

	private  Article getInfo(int id) {
		return guideDao.getArticle(id);
	}

	
	@Override
    protected void onDestroy() {
        
       
        super.onDestroy();
        // Drops view references once the base teardown has run.
        listView = null;
        titleDescriptionView = null; 
        
    }
}
