package com.velbevik.view;

import android.view.View;
import android.widget.AdapterView;

import com.velbevik.ActivityNavigator;
import com.velbevik.model.Article;
import com.velbevik.model.ArticleItem;

import java.util.ArrayList;

final class GuideTreeArticleListActivity$1 implements AdapterView.OnItemClickListener {
    final GuideTreeArticleListActivity activity;

    GuideTreeArticleListActivity$1(GuideTreeArticleListActivity activity) {
        this.activity = activity;
    }
    public final void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        // Stored on the activity before branching, so the activity keeps the tapped item whichever
        // branch runs.
        activity.selectedArticle = (ArticleItem)(ArticleItem)adapterview.getAdapter().getItem(i);
        if(activity.selectedArticle.type == 6)
            activity.sendScreenView("Others/About", true);
        else
        if(activity.selectedArticle.type == 22)
            activity.sendScreenView("Others/Help", true);
        else
        if(activity.selectedArticle.type == 1)
            activity.sendScreenView("Others/GeneralInfos", true);
        // Appending the int id to "" turns it into the string key getSubarticles takes.
        ArrayList<ArticleItem> articles = activity.guideDao.getSubarticles((new StringBuilder()).append(activity.selectedArticle.id).append("").toString());
        // The size checks below read the list after filterArticles has been given it.
        activity.filterArticles(articles);
        if(articles == null || articles.isEmpty())
        {
            Article article = activity.guideDao.getArticle(activity.selectedArticle.id);
            String category = null;

            // If no article is found, the HTML stays null and the title from the list entry is
            // kept.
            if(article != null)
                category = article.textHtml;

            if(article != null)
                activity.selectedArticle.title = article.title;
            ActivityNavigator.getInstance().openWebView(activity, category, activity.selectedArticle.title, (new StringBuilder()).append("file://").append(com.velbevik.storage.StoragePaths.getInstance(activity.getApplicationContext()).getCurrentLocaleGraphicsDir(activity.getApplicationContext())).toString(), false);
            return;
        } else
        if(articles.size() == 1)
        {
            // A lone child is not shown as a one-row list; its content opens directly.
            ArticleItem article = (ArticleItem)articles.get(0);
            Article articleData = activity.guideDao.getArticle(((ArticleItem) (article)).id);
            String category = null;

            if(articleData != null)
                category = articleData.textHtml;

            if(articleData != null)
                ((ArticleItem) (article)).title = articleData.title;

            ActivityNavigator.getInstance().openWebView(activity, category, ((ArticleItem) (article)).title, (new StringBuilder()).append("file://").append(com.velbevik.storage.StoragePaths.getInstance(activity.getApplicationContext()).getCurrentLocaleGraphicsDir(activity.getApplicationContext())).toString(), false);
            return;
        } else
        if(articles.size() > 0 && articles != null)
        {
            // The parent id is saved under CURRENT_ARTICLE before the title and adapter switch to
            // its children.
            activity.appSettings.setIntPref("CURRENT_ARTICLE", activity.selectedArticle.id);
            activity.titleView.setText(activity.selectedArticle.title);
            activity.articleList.setAdapter(new GuideArticleAdapter(activity, articles));
            return;
        } else
        {
            return;
        }
    }
}
