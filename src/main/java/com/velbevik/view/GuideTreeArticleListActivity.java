/*
 * Shows a filtered list of sub-articles for the ids passed in the launching intent and, on back,
 * climbs the article tree one level at a time. checkServices builds the first list. handleBack
 * reads the CURRENT_ARTICLE preference to choose between showing the parent level, restoring the
 * starting list, opening the guide or finishing. Both paths pass their list through
 * filterArticles, so every level shown keeps only articles that have a description or
 * sub-articles.
 */
package com.velbevik.view;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.model.ArticleItem;

import java.util.ArrayList;

/**
 * List of the articles.
 */
public class GuideTreeArticleListActivity extends AbstractMtripActivity {

    /**
     * List view.
     */
    ListView articleList;

    /**
     * Selected article.
     */
    ArticleItem selectedArticle;

    /**
     * Title UI component.
     */
    TextView titleView;

    /**
     * All articles.
     */
    private String articleIds;

    /**
     * {@inheritDoc}
     */

    @Override
    protected final void checkServices(final Bundle savedInstanceState) {
        super.checkServices(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they would return null.
        setContentView(R.layout.guide_tree_article_list_activity);

        articleList = (ListView) findViewById(R.id.moreListView);
        articleList.setItemsCanFocus(false);
        articleList.setOnItemClickListener(new GuideTreeArticleListActivity$1(this));

        // The string holds the starting article ids; containsArticleId reads it as digit runs
        // split by any non-digit text.
        articleIds = getIntent().getStringExtra("facebook-session");
        ArrayList<ArticleItem> articles = getGuideDao().getSubarticles(articleIds);
        filterArticles(articles);
        articleList.setAdapter(new GuideArticleAdapter(GuideTreeArticleListActivity.this, articles));

        titleView = (TextView) findViewById(R.id.titleDescription);
        titleView.setText(getIntent().getStringExtra("title_key"));
    }

    @Override
    protected void onDestroy() {
        // Clearing the stored position means the next launch does not resume at a deeper level.
        appSettings.removePref("CURRENT_ARTICLE");
        super.onDestroy();

        articleList = null;
        titleView = null;
        selectedArticle = null;
        articleIds = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void handleBack() {
        // A value above zero means a level below the starting list is shown.
        int articleId = appSettings.getIntOrZero("CURRENT_ARTICLE");
        ArrayList<ArticleItem> articles;

        // The current article is not one of the starting ids, so the list is a deeper level or no
        // position is stored.
        if (articleIds == null || !containsArticleId(articleId)) {
            if (articleId > 0) {
                // Example: starting ids "5", current 12 whose parent is 7: the list becomes the
                // sub-articles of "7" and 7 is stored. If 7's parent is 5, the next back stores 5,
                // and the back after that finds 5 among the starting ids and leaves by mode.
                int parentId = getGuideDao().getParentSubarticleId(articleId);
                if (parentId > 0) {
                    articles = guideDao.getSubarticles(parentId + "");
                    filterArticles(articles);
                    // A parent with nothing left after filtering is not shown; the guide opens
                    // instead.
                    if (articles == null || articles.size() <= 0) {
                        ActivityNavigator.getInstance().openGuide(this);
                        return;
                    }

                    appSettings.setIntPref("CURRENT_ARTICLE", parentId);
                    articleList.setAdapter(new GuideArticleAdapter(this, articles));
                    titleView.setText(getIntent().getStringExtra("title_key"));
                } else if (articleIds != null && !containsArticleId(articleId)) {
                    appSettings.removePref("CURRENT_ARTICLE");
                    articles = getGuideDao().getSubarticles(articleIds);
                    filterArticles(articles);
                    articleList.setAdapter(new GuideArticleAdapter(this, articles));
                } else
                    finish();
            } else {
                // Mode 100 opens the guide; any other mode, or none (-1), just finishes.
                switch (getIntent().getIntExtra("MODE_KEY", -1)) {
                    case 100:
                        ActivityNavigator.getInstance().openGuide(this);
                        break;
                    default:
                        finish();
                }
            }
        } else {
            switch (getIntent().getIntExtra("MODE_KEY", -1)) {
                case 100:
                    ActivityNavigator.getInstance().openGuide(this);
                    break;
                default:
                    finish();
            }
        }
    }

    /**
     * Example: ids "12,34" split into "12" and "34", so 34 matches but 3 does not.
     */
    private boolean containsArticleId(final int articleId) {
        String wanted = String.valueOf(articleId);
        for (String id : articleIds.split("\\D+")) {
            if (id.equals(wanted)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps an article if it has a description or sub-articles. Removal is a second pass, because
     * removing while the for-each loop runs would throw ConcurrentModificationException.
     */
    protected final void filterArticles(ArrayList<ArticleItem> articles){
        ArrayList<ArticleItem> toDelete = new ArrayList<ArticleItem>();
        for(ArticleItem article : articles){
            boolean isInUserSession = guideDao.hasDescription(article.id);
            boolean isInGuide = guideDao.hasSubArticles(""+article.id);
            if(!isInUserSession && !isInGuide)
                toDelete.add(article);
        }
        for(ArticleItem article : toDelete)
            articles.remove(article);
    }
}
