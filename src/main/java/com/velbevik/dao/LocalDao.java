/*
 * Wraps one Database opened from a given path and passes queries, updates, inserts and transaction
 * calls through to it. The first three query methods, along with getColumnNames and getColumns,
 * catch every Throwable, log it and return null or an empty list. The other query methods and the
 * writers pass errors on to the caller. Each Cursor that is returned belongs to the caller, who
 * must close it. After close, the field is null, isOpen reports false, and the transaction methods
 * do nothing.
 */
package com.velbevik.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.velbevik.util.AppUtils;
import com.velbevik.util.Utils;

import java.util.ArrayList;

public final class LocalDao
{
	private Database database;

	public LocalDao (Context context, String databasePath)
	{
		database = new Database (context, databasePath);
	}

	public final Cursor query (String commonTable, String countryTable, String[] columns, String where, String[] selectionArgs, String orderBy)
	{
		Cursor cursor = null;
		try
		{
			// An empty or null orderBy is passed on as null.
			cursor = database.queryWithJoin
			(commonTable
			, countryTable
			, columns
			, where
			, selectionArgs
			, AppUtils.isNullOrEmpty (orderBy) ? null : orderBy
			);
		}
		catch (Throwable ex)
		{
			AppUtils.logException (ex, false);
		}
		return cursor;
	}

	public final Cursor queryWithFlag (String commonTable, String countryTable, String[] columns, String where, String[] selectionArgs, String orderBy, boolean flag)
	{
		Cursor cursor = null;
		try
		{
			cursor = database.buildSelect (commonTable, countryTable, columns, where, selectionArgs, orderBy, flag);
		}
		catch (Throwable ex)
		{
			AppUtils.logException (ex, false);
		}
		return cursor;
	}

	public final Cursor rawQuery (String sql)
	{
		Cursor cursor = null;
		try
		{
			cursor = database.rawQuery2 (sql);
		}
		catch (Throwable ex)
		{
			AppUtils.logException (ex, false);
		}
		return cursor;
	}

	public final Cursor query (String table, String[] column, String where, String orderBy)
	{
		return database.queryDistinct (table, column, where, orderBy);
	}

	public final Cursor query (String table, String[] columns, String where, String[] selectionArgs, String groupBy)
	{
		return database.query2 (table, columns, where, selectionArgs, groupBy);
	}

	public final Cursor query (String table, String[] columns, String where, String[] selectionArgs)
	{
		return database.query2 (table, columns, where, selectionArgs, null);
	}

	/**
	 * Returns whatever update2 returns, and lets any failure propagate.
	 */
	public final int update (String table, String where, ContentValues values) throws Throwable
	{
		return database.update2 (table, where, values);
	}

	public final int update (String table, String where, ContentValues values, String[] selectionArgs) throws Throwable
	{
		return database.updateWithArgs (table, where, values, selectionArgs);
	}

	public final long insert (String table, ContentValues values) throws Throwable
	{
		return database.insert2 (table, values);
	}

	public final boolean tableExists (String table, String key)
	{
		return database.delete2 (table, key);
	}

	/**
	 * Reads the header of the whole table, with null columns and no filter, and keeps each name
	 * once in first-seen order. The cursor is closed in finally even when reading fails, and the
	 * result is an empty list if the query fails or returns null.
	 */
	public final ArrayList<String> getColumnNames (String table)
	{
		Cursor cursor = null;
		ArrayList<String> result = new ArrayList<String> ();
		try
		{
			cursor = queryGrouped (table, null, null, null);
			if (cursor != null)
			{
				for (String s : cursor.getColumnNames ())
				{
					if (!result.contains (s))
						result.add (s);
				}
			}
		}
		catch (Throwable ex)
		{
			AppUtils.logException (ex, false);
		}
		finally
		{
			if (cursor != null)
				cursor.close ();
		}
		return result;
	}

	public final Cursor queryGrouped (String table, String[] columns, String where, String[] selectionArgs)
	{
		return database.queryFirst (table, columns, where, selectionArgs);
	}

	public final Cursor queryGrouped (String table, String[] columns, String where, String[] selectionArgs, String orderBy)
	{
		// The caller's orderBy is passed on as the last argument of query, which that method
		// forwards to query2 as groupBy.
		return query (table, columns, where, selectionArgs, orderBy);
	}

	/**
	 * Uses the same whole-table query as getColumnNames. It then hands the requested names, the
	 * output list and the table's column names to Utils.copyContained, and closes the cursor in
	 * finally.
	 */
	public final ArrayList<String> getColumns (String table, ArrayList<String> columns)
	{
		Cursor cursor = null;
		ArrayList<String> found = new ArrayList<String> ();
		try
		{
			cursor = queryGrouped (table, null, null, null);
			if (cursor != null)
			{
				Utils.copyContained (columns, found, cursor.getColumnNames ());
			}
		}
		catch (Throwable ex)
		{
			AppUtils.logException (ex, false);
		}
		finally
		{
			if (cursor != null)
				cursor.close ();
		}
		return found;
	}

	public final void close ()
	{
		if (database != null)
			database.close2 ();
		// Nulling the field makes any later close call and all transaction calls no-ops.
		database = null;
	}

	public final boolean isOpen ()
	{
		// Also needs Database.hasTables to be true, so an opened file with no tables still counts
		// as not open.
		return database != null && database.hasTables ();
	}

	public final void beginTransaction ()
	{
		if (database != null)
			database.beginTransaction2 ();
	}

	public final void endTransaction ()
	{
		if (database != null)
			database.endTransaction2 ();
	}

	/**
	 * Only calls setTransactionSuccessful2 and does not end the transaction. endTransaction must
	 * still be called on its own.
	 */
	public final void commit ()
	{
		if (database != null)
			database.setTransactionSuccessful2 ();
	}

}
