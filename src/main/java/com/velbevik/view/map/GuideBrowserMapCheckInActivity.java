/*
 * Shows check-in points on a map, where a tap on a point or its button opens the journal note
 * editor for it, and the list and back actions return to the check-in list. The loader fetches
 * attractions ordered by distance from the current location. It filters them by text stored under
 * getMessKey and by category ids stored under getImageUrl. A successful result for request 249
 * records the point id and opens the trip journal.
 */
package com.velbevik.view.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;

import com.velbevik.ActivityNavigator;
import com.velbevik.dao.AttractionDao;
import com.velbevik.storage.CursorQuery;
import com.velbevik.storage.LocationCursorQuery;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Utils;
import com.velbevik.view.browse.GuideBrowserCheckInListActivity;
import com.velbevik.view.CursorLoaderBase;

import java.util.ArrayList;

public class GuideBrowserMapCheckInActivity extends AbstractGuideBrowserMapActivity {
    @Override
    public final Class getActivityClass() {
        return GuideBrowserCheckInListActivity.class;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a successful result with code 249 is handled here. Every other result goes to
        // super.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 249:
                    if (intent != null && "send_by_fbk".equalsIgnoreCase(intent.getAction())) {
                        int itemId = intent.getIntExtra("ID_POI_KEY", -1);
                        // Ids of zero or less, including the -1 default, are not saved. The
                        // journal opens either way.
                        if (itemId > 0) {
                            appSettings.savePoiId(itemId);
                        }
                    }
                    ActivityNavigator.getInstance().openTripJournalByMode(this);
                    return;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public final void handleBack() {
        ActivityNavigator.getInstance().openCheckInList((Context) this);
    }

    @Override
    protected final boolean initState() {
        // Before base initialisation, sets a flag stored under the getSubtitle key, which is
        // "KY_MAP_MODE_" followed by this class's fully qualified name.
        appSettings.setBoolPref(getSubtitle(), true);
        return super.initState();
    }

    @Override
    public final String getSubtitle() {
        return "KY_MAP_MODE_" + GuideBrowserMapCheckInActivity.class.getName();
    }

    @Override
    final void onListButtonClick() {
        ActivityNavigator.getInstance().openCheckInList((Context) this);
    }

    @Override
    protected final void setupHeader(View view) {
        final MapPoiEntry entry = (MapPoiEntry) view.getTag(-111);
        final int id = entry.id;
        // A negative id opens nothing, matching the other map screens.
        if (id >= 0) {
            ActivityNavigator.getInstance();
            ActivityNavigator.openJournalEditNoteWithFlags(this, false, id, true, -1);
        }
    }

    @Override
    public final void onRouteChanged(PoiViewHolder holder) {
        ActivityNavigator.getInstance();
        ActivityNavigator.openJournalEditNoteWithFlags(this, false, holder.id, true, -1);
    }

    @Override
    protected final void showPoi(int poiId) { }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        return new CursorLoaderBase(this) {
            final GuideBrowserMapCheckInActivity activity = GuideBrowserMapCheckInActivity.this;

            @Override
            public final Object loadInBackground() {
                return loadCursor();
            }

            @Override
            public final Cursor loadCursor() {
                Cursor cursor = null;
                try {
                    final AttractionDao guideDao = activity.getGuideDao();
                    final int tripId = activity.tripId;
                    // Coordinates are null when there is no current location.
                    final org.mapsforge.a.a.a_2 coords = activity.currentLocation != null ? new org.mapsforge.a.a.a_2(activity.currentLocation) : null;
                    final String filter = activity.appSettings.getStringPrefOr(activity.getMessKey(), "");
                    final String municipalities = activity.appSettings.getStringPrefOr(activity.getImageUrl(), "");
                    // The stored text is parsed into a list of integer ids, with null as the
                    // fallback.
                    final ArrayList<Integer> categories = Utils.parseIntList(municipalities, (ArrayList) null);
                    // The value read under getCode is discarded.
                    activity.appSettings.getStringPrefOr(activity.getCode(), "");
                    cursor = guideDao.queryAttractionsByDistance(tripId, coords, filter, categories);
                } catch (final Exception e) {
                    // Any failure is logged, and the cursor stays null.
                    AppUtils.logException(e, false);
                }
                return cursor;
            }
        };
    }

    @Override
    public final CursorQuery reloadItinerary() {
        return new LocationCursorQuery(currentLocation);
    }
}
