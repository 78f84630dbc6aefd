/*
 * Lists places near one point of interest as tabs, one OsmTag per row of a DAO query, and each tag
 * is turned into a NearByPlaceFragment. prepareSubjects loads the POI from the ID stored in the
 * settings. fetchSubjects and createFragment both dereference poi, so they rely on that load
 * having succeeded. The map action stores a map mode and opens the map for the same POI.
 */
package com.velbevik.view;

import android.content.Context;
import android.database.Cursor;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.osm.geo.OsmTag;
import com.velbevik.time.MapMode;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Constants;
import com.velbevik.view.fragment.NearByPlaceFragment;
import com.velbevik.view.fragment.StickyListFragment;

import java.util.ArrayList;

public class GuideNearByPlaceActivity extends AbstractGuideAroundActivity {
    private PointOfInterest2 poi;

    @Override
    public final boolean isAnalyticsEnabled() {
        return true;
    }

    @Override
    protected final void onMapOpened() {
        // The mode is saved in preferences under slot 2 and also passed to the navigator, so both
        // see the same map mode.
        AppPreferences.setMapMode(2, MapMode.LOCATE_POI_FROM_POI_DETAIL_NEAR_BY_PLACE.code, this.getApplicationContext());
        ActivityNavigator.getInstance().openMapWithPoi(MapMode.LOCATE_POI_FROM_POI_DETAIL_NEAR_BY_PLACE, this, poi.poiId);
    }

    @Override
    protected final boolean prepareSubjects() {
        // A missing settings key gives ID 0; false is returned when no attraction loads.
        this.poi = this.getGuideDao().loadAttraction(appSettings.getIntOrZero(getPoiIdKey()));
        return (this.poi != null);
    }

    @Override
    public final boolean isLocationReady() {
        return false;
    }

    @Override
    protected final ArrayList<OsmTag> fetchSubjects() {
        final ArrayList<OsmTag> tags = new ArrayList<OsmTag>();
        Cursor cursor = null;
        try {
            cursor = GuideNearByPlaceActivity.this.getGuideDao().queryNearByPlaces(poi, poi.poiId);
            final String colorKey = "ZA_MAINCOLOR";
            final String symbolKey = "ZSYMBOL";
            OsmTag tag;
            int zIdMtrip, color;
            String mainColor, symbol;
            while (cursor != null && cursor.moveToNext()) {
                try {
                    tag = new OsmTag();
                    zIdMtrip = cursor.getInt(cursor.getColumnIndex("ZIDMTRIP"));
                    mainColor = cursor.getString(cursor.getColumnIndex(colorKey));
                    symbol = cursor.getString(cursor.getColumnIndex(symbolKey));

                    // A blank colour falls back to the ultra-light grey resource, and a blank
                    // symbol falls back to the default symbol.
                    color = (AppUtils.isBlank(mainColor) ? AppUtils.getColor(this.getApplicationContext(), R.color.TGUltraLightGreyColor)
                            : AppUtils.parseColor(mainColor));
                    symbol = AppUtils.isBlank(symbol) ? Constants.DEFAULT_SYMBOL : symbol;
                    tag.key = symbol;
                    // The colour is carried in minZoom and the symbol in key; weight gets the
                    // cursor's total row count, so every tag from one query has the same weight.
                    tag.minZoom = color;
                    tag.weight = cursor.getCount();
                    tag.typeId = zIdMtrip;
                    tags.add(tag);
                } catch (Exception poiex) {
                }
            }
        } catch (Throwable ce) {
        } finally {
            // The cursor is closed whether or not the query or a row failed, and the tags gathered
            // so far are returned.
            if (cursor != null) {
                cursor.close();
            }
        }
        return tags;
    }

    @Override
    public final void handleBack() {
        super.handleBack();
        try {
            // Returns to the HTML POI activity class passed in the intent; any exception while
            // reading or opening it falls back to the guide screen.
            ActivityNavigator.getInstance().openHtmlPoiActivity(this,
                    (Class) this.getIntent().getSerializableExtra("ON_ACTIVITY_CCCC"));
        } catch (Exception e) {
            ActivityNavigator.getInstance().openGuide((Context) this);
        }
    }

    @Override
    final StickyListFragment createFragment(OsmTag tag) {
        // The tab's typeId and symbol key, plus the POI, choose what the fragment lists.
        return NearByPlaceFragment.newInstance(tag.typeId, poi, poi.poiId, tag.key);
    }
}
