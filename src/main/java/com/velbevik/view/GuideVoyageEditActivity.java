/*
 * Lists the guides whose local data the user can clear. checkServices sets the layout, applies the
 * saved locale, registers itself as the scroll listener and starts loader 0. onLoadFinished fills
 * the list with a GuideVoyageEditAdapter, or shows a toast and finishes when nothing loaded.
 * Action code 955 runs GuideVoyageEditActivity$1 for that guide, which restarts the loader so the
 * list reloads.
 */
package com.velbevik.view;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.widget.AbsListView;
import android.widget.ListView;

import com.depaso.euskadiguide.R;
import com.velbevik.model.GuideInfo;
import com.velbevik.util.AppPreferences;
import com.velbevik.view.component.ImageLoader;

import java.util.ArrayList;

public class GuideVoyageEditActivity extends AbstractMtripActivity
implements android.support.v4.app.LoaderManager.LoaderCallbacks, android.widget.AbsListView.OnScrollListener
{

    @Override
    public void onLoadFinished(Loader loader, Object obj)
    {
        ArrayList arraylist = (ArrayList)obj;
        if(!isFinishing())
        {
            if(arraylist != null && !arraylist.isEmpty())
            {
                itemList.setAdapter(null);
                GuideVoyageEditAdapter guidevoyageeditadapter = new GuideVoyageEditAdapter(this, arraylist);
                itemList.setAdapter(guidevoyageeditadapter);
            }
            if(arraylist == null || arraylist.isEmpty())
            {
                // A null result comes from an exception in the loader. Both null and empty show
                // the None toast and close the screen.
                runOnUiThread(new GuideVoyageEditActivity$3(this));
                finish();
            }
        }
    }

    @Override
    public void onScroll(AbsListView abslistview, int i, int j, int k)
    {
        firstVisibleItem = i;
        visibleItemCount = j;
    }

    @Override
    public void onScrollStateChanged(AbsListView abslistview, int i)
    {
        scrollState = i;
        // flag is true when the list is idle (state 0), or when it is scrolling and
        // firstVisibleItem + visibleItemCount exceeds the item count. For example, 5 + 10 with 12
        // items invalidates while scrolling, but 5 + 10 with 20 items does not.
        boolean flag = !(scrollState != 0 && (itemList == null || firstVisibleItem + visibleItemCount <= itemList.getCount()));
        if(flag && itemList != null)
            itemList.invalidate();
    }

    @Override
    protected final ImageLoader createComponentHelper()
    {
        return new ImageLoader();
    }

    @Override
    public final void handleBack()
    {
        finish();
    }

    @Override
    public final void onItemAction(int i, String s)
    {
        super.onItemAction(i, s);
        // Other action codes are left to the base class handler called just above.
        if(955 == i)
            clearGuideData(s);
    }

    final void clearGuideData(String s)
    {
        // A null or empty guide id starts no task.
        if(s != null && s.length() > 0)
            (new GuideVoyageEditActivity$1(this, s)).execute(new Void[0]);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        getSupportLoaderManager().destroyLoader(0);
        if(itemList != null)
            itemList = null;
    }

    @Override
    protected final void checkServices(Bundle bundle)
    {
        super.checkServices(bundle);
        setContentView(R.layout.guide_voyage_edit_activity);
        android.content.res.Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = AppPreferences.getLocale(getApplicationContext());
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        itemList = (ListView)findViewById(R.id.itemsLV);
        itemList.setOnScrollListener(this);
        // The loader is started last, after itemList is assigned, because onLoadFinished writes
        // into it.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<ArrayList<GuideInfo>> onCreateLoader(int i, Bundle bundle)
    {
        return new GuideVoyageEditActivity$2(this, this);
    }

    @Override
    public void onLoaderReset(Loader loader)
    {
        // The list is emptied when the loader's data is reset, unless the activity is finishing.
        if(!isFinishing())
            itemList.setAdapter(null);
    }

    ListView itemList;
    private int scrollState;
    private int visibleItemCount;
    private int firstVisibleItem;
}
