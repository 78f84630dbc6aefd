/*
 * Builds a one-row in-memory cursor for a single accommodation entry from the stored id and share
 * id, ignoring every filter argument of the query call; any failure is logged and null is
 * returned.
 */
package com.velbevik.storage;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.velbevik.dao.AttractionDao;
import com.velbevik.util.AppUtils;

import java.util.ArrayList;
import java.util.Date;

public final class AccommodationCursor implements CursorQuery {

	private int id;
	private int idShare;
	
	
	public AccommodationCursor(int id, int idShare) {
		this.id = id;
		this.idShare = idShare;
	}
	
	@Override
	public final Cursor query(ArrayList<Integer> filterCategories, int sortMode,
			String categoryFilter, Date date, Date endDate, AttractionDao dao,
			String regionFilter, int mSharedEntityId, Object source, int range, String textFilter) {
		Cursor c = null;
		try {
			// Column names line up by position with the row values added below (_id, ZA_ZIDSHARE,
			// ZTYPE), and the initial capacity of 1 matches the single row.
			MatrixCursor matrixCursor = new MatrixCursor(new String[] {"_id", "ZA_ZIDSHARE", "ZTYPE"}, 1);
			matrixCursor.addRow(new Object[] {id, idShare, "accommodation"});
			c = matrixCursor;
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
		return c;
	}

}
