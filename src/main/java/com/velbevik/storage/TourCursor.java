/*
 * Produces a one-row cursor holding the attraction id that the DAO relates to the stored tour id,
 * typed "tour"; filter arguments are unused and any failure is logged, yielding null.
 */
package com.velbevik.storage;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.velbevik.dao.AttractionDao;
import com.velbevik.util.AppUtils;

import java.util.ArrayList;
import java.util.Date;

public final class TourCursor implements CursorQuery {

	private int id;
	
	public TourCursor(int id) {
		this.id = id;
	}
	
	@Override
	public final Cursor query(ArrayList<Integer> filterCategories, int sortMode,
			String categoryFilter, Date date, Date endDate, AttractionDao dao,
			String regionFilter, int mSharedEntityId, Object source, int range, String textFilter) {
		Cursor c = null;
		try {
			MatrixCursor matrixCursor = new MatrixCursor(new String[] {"_id", "ZTYPE"}, 1);
			// The DAO lookup runs while the row is built, so an exception from it leaves c null.
			matrixCursor.addRow(new Object[] {dao.getRelatedTourAttraction(this.id), "tour"});
			c = matrixCursor;
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
		return c;
	}

}
