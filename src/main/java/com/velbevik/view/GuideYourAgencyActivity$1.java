/*
 * About button handler. It opens the stored about article in a web view titled About, with file
 * links resolved against the app's current data directory. The article text is null when the DAO
 * has no about article.
 */
package com.velbevik.view;

import android.content.Context;
import android.view.View;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.model.Article;
import com.velbevik.storage.StoragePaths;

final class GuideYourAgencyActivity$1 implements View.OnClickListener
{
    final GuideYourAgencyActivity activity;
    
    GuideYourAgencyActivity$1(GuideYourAgencyActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final View view)
    {
        Article about = activity.mainDao.getAboutArticle();
        final String articleName = (about != null) ? about.textHtml : null;
        
        Context context = activity.getApplicationContext();
        StoragePaths storagePaths = StoragePaths.getInstance(context);
        
        // Base path of the files the article refers to
        final String articlePath = "file://" + storagePaths.getCurrentDataDir(context) + "/file"
        + "s";
        
        ActivityNavigator.getInstance().openWebView(activity, articleName, activity.getString(R.string.About), articlePath, false);
    }
}
