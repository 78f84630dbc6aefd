/*
 * Declares one query signature that builds a Cursor from a fixed set of filter arguments and an
 * AttractionDao, so implementations can be swapped.
 */
package com.velbevik.storage;

import android.database.Cursor;

import com.velbevik.dao.AttractionDao;

import java.util.ArrayList;
import java.util.Date;

public interface CursorQuery
{
	Cursor query(ArrayList<Integer> syncIds, int tripType, String sortKey, Date fromDate, Date toDate, AttractionDao gd, String language, int visitedPoi, Object o, int remark, String hotelType);
}
