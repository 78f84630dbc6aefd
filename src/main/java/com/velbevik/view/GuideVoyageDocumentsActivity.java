/*
 * Shows a guide's documents in a ViewPager filled by loader 0. onCreate applies the saved locale,
 * wires the pager, its title listener and the share button, and reads a start page from the intent
 * before starting the loader. onLoadFinished wraps the loaded list in a DocumentsPagerAdapter and
 * applies the start page once. Back navigation returns to the voyage screen, and onDestroy
 * destroys the loader and drops the view references.
 */
package com.velbevik.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.util.AppPreferences;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.document.DocumentItem;

import java.util.ArrayList;

public class GuideVoyageDocumentsActivity extends AbstractMtripActivity
implements android.support.v4.app.LoaderManager.LoaderCallbacks
{

    @Override
    public void onLoadFinished(Loader loader, Object obj)
    {
        ArrayList arraylist = (ArrayList)obj;
        if(pager != null && !isFinishing())
        {
            DocumentsPagerAdapter documentspageradapter = new DocumentsPagerAdapter(this, getSupportFragmentManager(), arraylist);
            pager.setAdapter(documentspageradapter);
            // Only a positive page is applied, so the default 0 leaves the pager on its first
            // page. Resetting to -1 afterwards stops later reloads from jumping back to the start
            // page.
            if(pendingPage > 0)
                pager.setCurrentItem(pendingPage);
            pendingPage = -1;
        }
    }

    @Override
    protected final ImageLoader createComponentHelper()
    {
        return new ImageLoader();
    }

    @Override
    public final void handleBack()
    {
        ActivityNavigator.getInstance().openVoyage((Context) this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        getSupportLoaderManager().destroyLoader(0);
        if(pager != null)
            pager = null;
        pageTitle = null;
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.guide_voyage_documents_activity);
        android.content.res.Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        // The locale from AppPreferences is written into the resources' configuration, so strings
        // resolved from these resources afterwards use it.
        configuration.locale = AppPreferences.getLocale(getApplicationContext());
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        pager = (ViewPager)findViewById(R.id.viewpager);
        pager.setPageMargin(10);
        pager.setPageMarginDrawable(R.drawable.bkg_row_items);
        pager.setOnPageChangeListener(new GuideVoyageDocumentsActivity$1(this));
        findViewById(R.id.shareBtn).setOnClickListener(new GuideVoyageDocumentsActivity$2(this));
        pageTitle = (TextView)findViewById(R.id.titleNumberOfPage);
        pageTitle.setText("");
        // The int extra under this key is taken as the page to open. When it is absent it defaults
        // to 0, which onLoadFinished ignores.
        pendingPage = getIntent().getIntExtra("facebook-session", 0);
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<ArrayList<DocumentItem>> onCreateLoader(int i, Bundle bundle)
    {
        return new GuideVoyageDocumentsActivity$3(this, this);
    }

    @Override
    public void onLoaderReset(Loader loader)
    {
        // A reset loader's data is dropped by clearing the adapter, unless the activity is already
        // finishing.
        if(pager != null && !isFinishing())
            pager.setAdapter(null);
    }

    ViewPager pager;
    private int pendingPage;
    TextView pageTitle;
}
