/*
 * Delegates to the DAO's nearby-attractions query, passing the stored a_2 value, the caller's sort
 * mode and a radius chosen by the stored mode; every other query argument is ignored.
 */
package com.velbevik.storage;

import android.database.Cursor;

import com.velbevik.dao.AttractionDao;
import com.velbevik.util.AppUtils;

import org.mapsforge.a.a.a_2;

import java.util.ArrayList;
import java.util.Date;

public final class MapFileQuery implements CursorQuery {

	private a_2 mapFile;
	private int radius;
	private int mode;
	
	public MapFileQuery(a_2 mapFile, int radius, int mode) {
		this.mapFile = mapFile;
		this.radius = radius;
		this.mode = mode;
	}
	
	@Override
	public final Cursor query(ArrayList<Integer> filterCategories, int sortMode,
			String categoryFilter, Date date, Date endDate, AttractionDao dao,
			String regionFilter, int mSharedEntityId, Object source, int range, String textFilter) {
		Cursor c = null;
		try {
			// A null a_2 value, or a mode other than 0 or 1, skips the query, so null is returned.
			if(mapFile != null) {
				switch (this.mode) {
				case 0:
					// Mode 0 passes -1 in place of the stored radius.
					c = dao.queryNearbyAttractions(sortMode, this.mapFile, -1);
					break;
				case 1:
					c = dao.queryNearbyAttractions(sortMode, this.mapFile, this.radius);
					break;
				}
			}
		} catch (Exception e) {
			// An exception from the DAO is logged here and also ends with null.
			AppUtils.logException(e, false);
		}
		return c;
	}
}
