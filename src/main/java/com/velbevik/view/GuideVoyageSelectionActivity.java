/*
 * Screen where the user picks free guides. onCreate applies the saved locale, wires the save
 * button and the scroll listener, starts a task that loads the already saved guides, and starts
 * loader 0 to fetch the selectable guides. The loader's result fills the list through
 * GuideVoyageSelectionAdapter. When nothing comes back, a toast is shown and the voyage screen is
 * opened. savedGuides and pendingGuides together drive the counter of up to four free guides,
 * updated by the load task and by updateFindGuidesVisibility.
 */
package com.velbevik.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.model.GuideInfo;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.GuideUtils;
import com.velbevik.view.component.ImageLoader;

import java.util.ArrayList;

/** Activity letting users pick their free guides from the list of available guides */
public class GuideVoyageSelectionActivity extends AbstractMtripActivity implements LoaderManager.LoaderCallbacks<ArrayList<GuideInfo>>, OnScrollListener
{
    private ListView itemsListView;
    /**
     * Scroll window recorded by onScroll and read in onScrollStateChanged to tell whether the
     * visible range runs past the list.
     */
    private int firstVisibleItem;
    private int visibleItemCount;
    private int scrollState;
    
    /**
     * Counts toward the limit of four free guides together with savedGuides. Both lists are
     * package-private so the helper classes can reach them, and both are cleared and nulled in
     * onDestroy.
     */
    ArrayList<String> pendingGuides = new ArrayList<String>();
    ArrayList<String> savedGuides = new ArrayList<String>();
    
    TextView guideNumberView;
    
    int retryCount = 0;
    
    @Override
    protected final ImageLoader createComponentHelper()
    {
        return new ImageLoader();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Resources res = getResources();
        Configuration conf = res.getConfiguration();
        // The locale is applied before setContentView, so the layout inflates with strings in the
        // user's chosen language.
        conf.locale = AppPreferences.getLocale(getApplicationContext());
        res.updateConfiguration(conf,res.getDisplayMetrics());

        setContentView(R.layout.guide_voyage_selection_activity);

        View saveBtn = this.findViewById(R.id.saveBtn);
        saveBtn.setOnClickListener(new GuideVoyageSelectionActivity$1(this));
        
        guideNumberView = (TextView)findViewById(R.id.guideNumberTV);
        
        // Get a reference to the ListView and hook up the listeners
        itemsListView = (ListView)findViewById(R.id.itemsLV);
        itemsListView.setOnScrollListener(this);
        
        // Load the number of saved guides from the database and display it
        new GuideVoyageSelectionActivity$4(this).execute();
        // Loader id 0 matches the destroyLoader call in onDestroy, and this activity itself
        // receives the callbacks.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<ArrayList<GuideInfo>> onCreateLoader(final int pId, final Bundle pArgs) 
    {
        return new GuideVoyageSelectionActivity$3(this, this);
    }

    @Override
    public void onLoadFinished(final Loader<ArrayList<GuideInfo>> pLoader, final ArrayList<GuideInfo> pData) 
    {
        if (!this.isFinishing())
        {
            ArrayList<GuideInfo> items = pData;
            if (items != null && !items.isEmpty())
            {
                // Assign the new entries to the list
                itemsListView.setAdapter(null);
                itemsListView.setAdapter(new GuideVoyageSelectionAdapter(GuideVoyageSelectionActivity.this, items));     
            }
    
            // Nothing to select: tell the user and leave the screen
            if (items == null || items.isEmpty())
            {
                GuideUtils.showShortToast(GuideVoyageSelectionActivity.this, R.string.None);
                
                // A null result from a failed load is handled the same way as an empty one.
                ActivityNavigator.getInstance().openVoyage((Context) this);
            }   
        }
    }

    @Override
    public void onLoaderReset(final Loader<ArrayList<GuideInfo>> pLoader) 
    {
        // Set the list to null
        if (!this.isFinishing())
        {
            itemsListView.setAdapter(null);
        }
    }

    @Override
    public void onScroll(final AbsListView view, final int first, final int total, final int finl)
    {
        firstVisibleItem = first;
        visibleItemCount = total;
    }
    
    @Override
    public void onScrollStateChanged(final AbsListView view, final int state) 
    {
        scrollState = state;
        
        boolean idle = scrollState == OnScrollListener.SCROLL_STATE_IDLE;
        // True only when the first visible index plus the visible count exceeds the item count,
        // e.g. 0 + 6 > 5.
        boolean wholeList = itemsListView != null && (firstVisibleItem + visibleItemCount) > itemsListView.getCount();
        
        if (idle || wholeList)
        {
            if (itemsListView != null)
            {
                itemsListView.invalidate();
            }
        }
    }
    
    /** Shows how many free guides are left to select, at most 4 */
    final void updateFindGuidesVisibility()
    {
        if (guideNumberView != null && !isFinishing())
        {
            int selected = savedGuides.size() + pendingGuides.size();
            // Example: 2 saved and 1 pending give 3, so the text asks for 4 - 3 = 1 more. At 4 or
            // more, the text shows the fixed value 4.
            if (selected >= 4)
            {
                guideNumberView.setText(getString(R.string.You_have_selected_your_decimalValue__free_guides, 4));
            }
            else
            {
                guideNumberView.setText(getString(R.string.Select_your_decimalValue__free_guide_s_, Math.max(0, 4 - selected)));
            }
        }
    }

    @Override
    public final void handleBack()
    {
        // Back goes to the voyage screen through ActivityNavigator rather than simply finishing
        // this activity.
        ActivityNavigator.getInstance().openVoyage((Context) this);
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops loader 0, started in onCreate, so that no further result is delivered to this
        // destroyed activity.
        getSupportLoaderManager().destroyLoader(0);
        if (itemsListView != null)
        {
            itemsListView = null;
        }
        if (pendingGuides != null)
        {
            pendingGuides.clear();
            pendingGuides = null;
        }
        if (savedGuides != null)
        {
            savedGuides.clear();
            savedGuides = null;
        }
        guideNumberView = null;
    }
}
