package com.velbevik.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite wrapper of {@link LocalDao}: opens a database file by name from the app's databases folder.
 * The guide tables are never created here: the guide database ships zipped in the assets and is
 * unpacked into the databases folder before it is opened.
 */
final class Database extends SQLiteOpenHelper
{
	private SQLiteDatabase db;

	Database (Context context, String databaseName)
	{
		super (context, databaseName, null, 1);
	}

	public final void onCreate (SQLiteDatabase database)
	{
		// the tables come with the unpacked file
	}

	public final void onUpgrade (SQLiteDatabase database, int oldVersion, int newVersion)
	{
		// the tables come with the unpacked file
	}

	private SQLiteDatabase open ()
	{
		if (db == null || !db.isOpen ())
			db = getWritableDatabase ();
		return db;
	}

	private static String select (boolean distinct, String table, String join, String[] columns, String where, String orderBy)
	{
		StringBuilder sql = new StringBuilder ("select ");
		if (distinct)
			sql.append ("distinct ");
		if (columns == null || columns.length == 0)
			sql.append ("*");
		else
		{
			for (int i = 0; i < columns.length; i++)
			{
				if (i > 0)
					sql.append (", ");
				sql.append (columns[i]);
			}
		}
		sql.append (" from ").append (table);
		if (join != null && join.trim ().length () > 0)
			sql.append (" ").append (join);
		if (where != null && where.trim ().length () > 0)
			sql.append (" where ").append (where);
		if (orderBy != null && orderBy.trim ().length () > 0)
			sql.append (" order by ").append (orderBy);
		return sql.toString ();
	}

	/** select columns from table, joined by the join clause */
	public final Cursor queryWithJoin (String table, String join, String[] columns, String where, String[] selectionArgs, String orderBy)
	{
		return buildSelect (table, join, columns, where, selectionArgs, orderBy, false);
	}

	/** select [distinct] columns from table, joined by the join clause */
	public final Cursor buildSelect (String table, String join, String[] columns, String where, String[] selectionArgs, String orderBy, boolean distinct)
	{
		return open ().rawQuery (select (distinct, table, join, columns, where, orderBy), emptyToNull (selectionArgs));
	}

	public final Cursor rawQuery2 (String sql)
	{
		return open ().rawQuery (sql, null);
	}

	/** select distinct columns from one table */
	public final Cursor queryDistinct (String table, String[] columns, String where, String orderBy)
	{
		return open ().query (true, table, columns, where, null, null, null, orderBy, null);
	}

	public final Cursor query2 (String table, String[] columns, String where, String[] selectionArgs, String orderBy)
	{
		return open ().query (table, columns, where, emptyToNull (selectionArgs), null, null, orderBy);
	}

	public final Cursor queryFirst (String table, String[] columns, String where, String[] selectionArgs)
	{
		return open ().query (table, columns, where, emptyToNull (selectionArgs), null, null, null);
	}

	public final int update2 (String table, String where, ContentValues values)
	{
		return open ().update (table, values, where, null);
	}

	public final int updateWithArgs (String table, String where, ContentValues values, String[] selectionArgs)
	{
		return open ().update (table, values, where, emptyToNull (selectionArgs));
	}

	public final long insert2 (String table, ContentValues values)
	{
		return open ().insertOrThrow (table, null, values);
	}

	/** Deletes the rows matching where; true when any was deleted. */
	public final boolean delete2 (String table, String where)
	{
		return open ().delete (table, where, null) > 0;
	}

	/** Whether the file holds any table, i.e. the guide data was unpacked into it. */
	public final boolean hasTables ()
	{
		Cursor cursor = null;
		try
		{
			cursor = open ().rawQuery ("select count(*) from sqlite_master where type='table' and name not like 'android_metadata'", null);
			return cursor.moveToFirst () && cursor.getInt (0) > 0;
		}
		finally
		{
			if (cursor != null)
				cursor.close ();
		}
	}

	public final void close2 ()
	{
		close ();
		db = null;
	}

	public final void beginTransaction2 ()
	{
		open ().beginTransaction ();
	}

	public final void endTransaction2 ()
	{
		open ().endTransaction ();
	}

	public final void setTransactionSuccessful2 ()
	{
		open ().setTransactionSuccessful ();
	}

	private static String[] emptyToNull (String[] selectionArgs)
	{
		return selectionArgs == null || selectionArgs.length == 0 ? null : selectionArgs;
	}
}
