/*
 * Answers a cursor query by searching attractions for the search string. The search is anchored at
 * the location given at construction, if there is one.
 */
package com.velbevik.storage;

import android.database.Cursor;
import android.location.Location;

import com.velbevik.dao.AttractionDao;
import com.velbevik.util.AppUtils;

import org.mapsforge.a.a.a_2;

import java.util.ArrayList;
import java.util.Date;

@SuppressWarnings("FieldCanBeLocal")
public final class LocationCursorSource implements CursorQuery {
    private Location location;

    public LocationCursorSource(Location location) {
        super();
        this.location = location;
    }

    @Override
    public final Cursor query(ArrayList<Integer> arraylist, int maxDays, String s, Date startDate, Date endDate,
                              AttractionDao attractionDao, String searchString, int offset, Object obj, int maxResults, String tabName) {
        Cursor cursor;
        try {
            // A null location passes null in place of an a_2, so the DAO searches without a
            // position.
            cursor = attractionDao.searchAttractions(searchString, location != null ? new a_2(location) : null);
        } catch (Exception exception) {
            // Any failure is logged and yields a null cursor, so callers must handle null.
            AppUtils.logException(exception, false);
            cursor = null;
        }
        return cursor;
    }
}
