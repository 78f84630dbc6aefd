/*
 * Loads an article in the background and shows its HTML in a web view with a background. Relative
 * resources are resolved against the current locale's graphics directory through a file URL.
 * Nothing opens when the article is missing or its HTML is blank, but the handler message sent in
 * onPreExecute is still followed by hideProgress.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.os.AsyncTask;

import com.velbevik.ActivityNavigator;
import com.velbevik.model.Article;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppUtils;
import com.velbevik.view.AbstractMtripActivity;

final class GuideActivityFragment$7 extends AsyncTask
{

  GuideActivityFragment$7(GuideActivityFragment fragment, int articleId)
  {
    super();
    this.fragment = fragment;
    this.articleId = articleId;
  }

  @Override
  protected final Object doInBackground(Object[] arg0)
  {
    return loadArticleInfo();
  }

  @Override
  protected final void onPostExecute(Object result)
  {
    Article article = (Article) result;
    super.onPostExecute(article);
    
    if ( ! this.fragment.isFragmentGone() )
    {
      this.fragment.hideProgress();
      
      if ( article != null && !AppUtils.isBlank(article.textHtml))
      {
        ActivityNavigator.getInstance().openWebViewWithBackground((Context) this.fragment.getActivity(), article.textHtml, article.title, "file://" + StoragePaths.getInstance(this.fragment.getAppContext()).getCurrentLocaleGraphicsDir(this.fragment.getAppContext()), -1);
      }
    }
  }

  @Override
  protected final void onPreExecute()
  {
    super.onPreExecute();
    ((AbstractMtripActivity) this.fragment.getActivity()).sendHandlerMessage(95);
  }

  private final Article loadArticleInfo()
  {
    Article a = null;
    
    try
    {
      // The id is first mapped to its primary key in the ZARTICLE table, and the article is then
      // fetched with getArticleForLanguage. An exception leaves null, which onPostExecute skips.
      a = this.fragment.getDao().getArticleForLanguage(this.fragment.getDao().getPrimaryKey(this.articleId, "ZARTICLE"));
    }
    catch (Exception e)
    {
      AppUtils.logException(e, false);
    }
    
    return a;
  }

  private final GuideActivityFragment fragment;

  private final int articleId;
}
