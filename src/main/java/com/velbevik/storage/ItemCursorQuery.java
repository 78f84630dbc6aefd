/*
 * Implements CursorQuery for one item id fixed at construction; query ignores every argument
 * except the DAO and asks it for that item's coupon attractions.
 */
package com.velbevik.storage;

import android.database.Cursor;

import com.velbevik.dao.AttractionDao;
import com.velbevik.util.AppUtils;

import java.util.ArrayList;
import java.util.Date;

public final class ItemCursorQuery implements CursorQuery
{
	private final int itemId;

	public ItemCursorQuery(final int itemId)
	{
		this.itemId = itemId;
	}

	@Override
	public Cursor query(final ArrayList<Integer> syncIds, final int tripType, final String sortKey, final Date fromDate, final Date toDate, final AttractionDao gd, final String language, final int visitedPoi, final Object o, final int remark, final String hotelType)
	{
		// Stays null when the DAO call throws, which is only logged, so callers must handle a null
		// cursor.
		Cursor cursor = null;
		try
		{
			cursor = gd.queryCouponAttractions(itemId);
		}
		catch(Exception e)
		{
			AppUtils.logException(e, false);
		}

		return cursor;
	}
}
