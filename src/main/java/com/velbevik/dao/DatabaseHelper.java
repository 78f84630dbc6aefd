/*
 * Opens the route cache database and creates its schema: four CREATE TABLE statements are built
 * once in the constructor and run when the database file is first created. The trip and route
 * tables take their id column names from the owning RouteDao. The file name is "rh" plus the
 * suffix passed in, at schema version 2. An upgrade empties the trip, route and instruction tables
 * but keeps stored messages, then tries to add the instruction mode column.
 */
package com.velbevik.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velbevik.util.AppUtils;

final class DatabaseHelper extends SQLiteOpenHelper
{
    private final String createTripTableSql;

    private final String createRouteTableSql;

    private final String createInstructionTableSql;

    private final String createMessageTableSql;

    final RouteDao owner;

    DatabaseHelper(RouteDao param, Context paramContext, String paramString)
    {
        // The file name "rh" + suffix must match the path that RouteDao deletes when it rebuilds
        // the database, or the rebuild would leave the old file in place.
        super(paramContext, "rh" + paramString, null, 2);
        owner = param;
        // The owner's id column fields are already set here, because Java runs field initializers
        // before the owner's constructor body that creates this helper.
        createTripTableSql = ("CREATE TABLE IF NOT EXISTS " + "T_RTRIP" + " (" + param.tripIdColumn + " INTEGER PRIMARY KEY autoincrement," + "useMetro" + " INTEGER NOT NULL," + "startlatitude" + " FLOAT NOT NULL," + "startlongitude" + " FLOAT NOT NULL," + "stoplatitude" + " FLOAT NOT NULL," + "stoplongitude" + " FLOAT NOT NULL," + "totalTravelingTime" + " FLOAT NOT NULL," + "zkey" + " INTEGER NOT NULL " + " );");
        createRouteTableSql = ("CREATE TABLE IF NOT EXISTS " + "T_ROUTE" + " (" + param.routeIdColumn + " INTEGER PRIMARY KEY autoincrement," + "is_station" + " INTEGER NOT NULL," + "latitude" + " FLOAT NOT NULL," + "longitude" + " FLOAT NOT NULL," + "zkey" + " INTEGER NOT NULL " + " );");
        // SQLite skips the space before "instruction", so the column is named instruction, which
        // is the name RouteDao reads and writes.
        createInstructionTableSql = ("CREATE TABLE IF NOT EXISTS " + "T_INSTRUCTION" + " (" + "ID" + " INTEGER PRIMARY KEY autoincrement," + "zkey" + " INTEGER NOT NULL," + "name1" + " VARCHAR NOT NULL," + "name2" + " VARCHAR NOT NULL," + "name3" + " VARCHAR NOT NULL," + "distance" + " FLOAT NOT NULL," + "t_instruction_lat" + " FLOAT NOT NULL," + "t_instruction_lon" + " FLOAT NOT NULL," + "t_instruction_mode" + " VARCHAR NOT NULL," + " instruction" + " VARCHAR NOT NULL " + " );");
        // NOTIFICATION_ID is the only NOT NULL column here, and RouteDao checks for it to decide
        // whether the file needs rebuilding.
        createMessageTableSql = ("CREATE TABLE IF NOT EXISTS " + "T_MESSAGE" + " (" + "ID" + " INTEGER PRIMARY KEY autoincrement," + "NOTIFICATION_ID" + " INTEGER  NOT NULL," + "BROADCAST_MODE" + " INTEGER , " + "TITLE" + " VARCHAR, " + "BUNDLE" + " VARCHAR " + " );");
    }

    public final void onCreate(SQLiteDatabase paramSQLiteDatabase)
    {
        try
        {
            // Every statement uses IF NOT EXISTS, so running them again is harmless, but if one
            // throws, the later ones are skipped and the failure is only logged.
            paramSQLiteDatabase.execSQL(createMessageTableSql);
            paramSQLiteDatabase.execSQL(createInstructionTableSql);
            paramSQLiteDatabase.execSQL(createRouteTableSql);
            paramSQLiteDatabase.execSQL(createTripTableSql);
            return;
        }
        catch (final Exception localException)
        {
            AppUtils.logException(localException, false);
        }
    }

    public final void onUpgrade(SQLiteDatabase paramSQLiteDatabase, int paramInt1, int paramInt2)
    {
        paramSQLiteDatabase.execSQL("delete from T_ROUTE");
        paramSQLiteDatabase.execSQL("delete from T_INSTRUCTION");
        paramSQLiteDatabase.execSQL("delete from T_RTRIP");
        // The helper is at version 2, so the only old version that reaches this method is 1, and
        // this branch runs on every upgrade.
        if (paramInt1 < 4)
        {
            try
            {
                // The empty DEFAULT lets existing rows satisfy NOT NULL; if the column already
                // exists, the ALTER throws and the error is only logged.
                paramSQLiteDatabase.execSQL("ALTER TABLE  T_INSTRUCTION ADD COLUMN  t_instruction_mode VARCHAR NOT NULL DEFAULT '' ");
                return;
            }
            catch (final Exception localException)
            {
                AppUtils.logException(localException, false);
            }
        }
    }
}
