/*
 * Returns the DAO's visits cursor for the shared entity id passed to query, ignoring all other
 * arguments; exceptions are logged and null is returned instead.
 */
package com.velbevik.storage;

import android.database.Cursor;

import com.velbevik.dao.AttractionDao;
import com.velbevik.util.AppUtils;

import java.util.ArrayList;
import java.util.Date;

public final class TripQuery implements CursorQuery {
	
	@Override
	public final Cursor query(ArrayList<Integer> filterCategories, int sortMode,
			String categoryFilter, Date date, Date endDate, AttractionDao dao,
			String regionFilter, int mSharedEntityId, Object source,
			int range, String textFilter) {
		Cursor c = null;
		try {
			// A null dao throws here and is caught, so null is returned.
			c = dao.getVisitsOrderedByPeriod(mSharedEntityId);
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
		return c;
	}

	
}
