/*
 * Supplies the fixed category list for a city-area list dialog under request code 1040. The list
 * has a city-area entry first when one exists, followed by private places and favorites, whose
 * last argument says whether any favorites exist.
 */
package com.velbevik.view.trip;

import com.depaso.euskadiguide.R;
import com.velbevik.view.listener.DataLoadListener;
import com.velbevik.view.model.GuideCategory;

import java.util.Arrays;
import java.util.List;

public class TripCategoriesFragment extends CityAreaListDialog implements DataLoadListener { 

    @Override
    protected final List<GuideCategory> loadItems() {
        // Without a city area the list has two entries instead of three. Arrays.asList returns a
        // fixed-size list, so callers cannot add to or remove from it.
        final List<GuideCategory> cats=getGuideDao().hasCityArea() ?
                Arrays.asList(new GuideCategory(true,getGuideDao().getCityArea()),
                new GuideCategory("=",getString(R.string.Private_Place),12111112),
                new GuideCategory("9",getString(R.string.Favorites),12111113,getGuideDao().hasFavoriteAttractions())):
                    Arrays.asList(new GuideCategory("=",getString(R.string.Private_Place),12111112),new GuideCategory("9",getString(R.string.Favorites),12111113,getGuideDao().hasFavoriteAttractions()));
        return cats;
    }
    
    @Override
    protected final int getRequestCode() {
        
        return 1040;
    }
    
    /**
     * Does nothing, because the list is rebuilt from the DAO each time loadItems runs.
     */
    @Override
    public final void reloadData() {
        
    }

}
