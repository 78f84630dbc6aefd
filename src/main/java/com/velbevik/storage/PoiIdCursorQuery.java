/*
 * Implements CursorQuery by returning the DAO's related attractions for the poi id fixed at
 * construction. Every query argument except the DAO is ignored. A failing query is logged and
 * yields null.
 */
package com.velbevik.storage;

import android.database.Cursor;

import com.velbevik.dao.AttractionDao;
import com.velbevik.util.AppUtils;

import java.util.ArrayList;
import java.util.Date;

public final class PoiIdCursorQuery implements CursorQuery
{
	private final int poiId;

	public PoiIdCursorQuery(final int poiId)
	{
		this.poiId = poiId;
	}

	@Override
	public Cursor query(final ArrayList<Integer> syncIds, final int tripType, final String sortKey, final Date fromDate, final Date toDate, final AttractionDao gd, final String language, final int visitedPoi, final Object o, final int remark, final String hotelType)
	{
		Cursor cursor = null;
		try
		{
			cursor = gd.queryRelatedAttractions(poiId);
		}
		catch(Exception e)
		{
			AppUtils.logException(e, false);
		}

		return cursor;
	}
}
