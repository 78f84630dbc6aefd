/*
 * Caches computed routes in a local SQLite database and stores pending messages beside them. A
 * trip row holds the start and stop coordinates, a metro flag, the total cost and a text key.
 * Route points and turn instructions are stored in their own tables under that same key. findTrip
 * looks up a trip and fills a RouteCalculator with its key and cost, and the key is then used to
 * load the points or instructions. Every insert goes through the shared columnNames/columnValues
 * scratch lists and the single ContentValues, so save calls must not overlap.
 */
package com.velbevik.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.velbevik.model.GeoTile;
import com.velbevik.osm.geo.GeoBounds;
import com.velbevik.storage.RouteCalculator;
import com.velbevik.storage.RouteStep;
import com.velbevik.storage.StoragePaths;
import com.velbevik.time.InstructionType;
import com.velbevik.time.TransportMode;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.SessionUtils;

import org.mapsforge.a.a.a_2;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public final class RouteDao
{
  private final int dbVersion = 2;
  private final String tripTable = "T_RTRIP";
  /**
   * Package-visible because DatabaseHelper reads it to name the trip table's primary key column.
   */
  String tripIdColumn = "ID";
  private final String startLatitudeColumn = "startlatitude";
  private final String startLongitudeColumn = "startlongitude";
  private final String stopLatitudeColumn = "stoplatitude";
  private final String stopLongitudeColumn = "stoplongitude";
  private final String useMetroColumn = "useMetro";
  private final String totalTravelingTimeColumn = "totalTravelingTime";
  private final String routeTable = "T_ROUTE";
  /**
   * Read by DatabaseHelper to name the route table's primary key column.
   */
  String routeIdColumn = "ID";
  private final String latitudeColumn = "latitude";
  private final String longitudeColumn = "longitude";
  private final String zkeyColumn = "zkey";
  private final String isStationColumn = "is_station";
  private final String zkeyField = "zkey";
  private final String instructionTable = "T_INSTRUCTION";
  private final String messageTable = "T_MESSAGE";
  private final String idColumn = "ID";
  private final String name1Column = "name1";
  private final String name2Column = "name2";
  private final String name3Column = "name3";
  private final String distanceColumn = "distance";
  private final String instructionColumn = "instruction";
  private final String instructionLatitudeColumn = "t_instruction_lat";
  private final String instructionLongitudeColumn = "t_instruction_lon";
  private final String instructionModeColumn = "t_instruction_mode";
  final String providerName = "DB_PROVIDER";
  /**
   * Parallel to columnValues, paired by index: insertRow takes the name at i and the value at i,
   * so both must be filled in the same order.
   */
  final ArrayList<String> columnNames = new ArrayList();
  final ArrayList<String> columnValues = new ArrayList();
  /**
   * Reused for every insert, and set to null by releaseDatabase.
   */
  ContentValues values = new ContentValues();
  /**
   * Set to null by releaseDatabase, after which any method that goes through it fails.
   */
  protected DatabaseHelper dbHelper;

  public RouteDao(Context paramContext) {
    // The database file name suffix comes from the session, so each session suffix gets its own
    // file.
    this(paramContext, resolveDatabaseSuffix(paramContext));
  }

  // The session helper is initialized before its database name suffix is read.
  private static String resolveDatabaseSuffix(Context paramContext) {
    SessionUtils.ensureSession(paramContext);
    return SessionUtils.getDatabaseSuffix();
  }

  public RouteDao(Context paramContext, String paramString)
  {
    try
    {
      // Constructing the helper does not open the file; the first getWritableDatabase call, made
      // in hasNotificationColumn, opens it and runs onCreate or onUpgrade.
      this.dbHelper = new DatabaseHelper(this, paramContext, paramString);
      // A database without the expected message schema is deleted and created anew.
      if (!hasNotificationColumn()) {
        try
        {
          if (this.dbHelper != null) {
            this.dbHelper.close();
            this.dbHelper = null;
          }
        } catch (Exception localException1) {
        }
        // Deleting the file lets the next helper start from an empty file, so onCreate builds the
        // current schema.
        new File(StoragePaths.getInstance(paramContext).getDatabaseDir() + "/rh" + paramString).delete();
        this.dbHelper = new DatabaseHelper(this, paramContext, paramString);
      }
    }
    catch (Exception localException2)
    {
      AppUtils.logException(localException2, false);
      try
      {
        new File(StoragePaths.getInstance(paramContext).getDatabaseDir() + "/rh" + paramString).delete();
        this.dbHelper = new DatabaseHelper(this, paramContext, paramString);
      }
      catch (Exception localException3)
      {
        AppUtils.logException(localException3, false);
      }
    }
  }

  /**
   * Any error counts as false, and getMessageColumns returns an empty list on error, so an
   * unreadable database is treated like an outdated one and recreated.
   */
  private boolean hasNotificationColumn()
  {
    boolean bool = false;
    try
    {
      ArrayList localArrayList = getMessageColumns();
      bool = localArrayList.contains("NOTIFICATION_ID");
    }
    catch (Exception localException)
    {
      AppUtils.logException(localException, false);
    }
    return bool;
  }

  private ArrayList<String> getMessageColumns()
  {
    ArrayList localArrayList = new ArrayList();
    Cursor localCursor = null;
    try
    {
      String[] arrayOfString;
      SQLiteDatabase localSQLiteDatabase = this.dbHelper.getWritableDatabase();
      // A distinct query on all columns is used only for its column names, which the cursor
      // reports even when the table has no rows; a missing table throws and leaves the list empty.
      localCursor = localSQLiteDatabase.query(true, "T_MESSAGE", null, null, null, null, null, null, null);
      if (localCursor != null)
      {
        arrayOfString = localCursor.getColumnNames();
        int i = arrayOfString.length;
        for (int j = 0; j < i; j++) {
          String str = arrayOfString[j];
          if (!localArrayList.contains(str)) localArrayList.add(str);
        }
      }
    }
    catch (Throwable localThrowable)
    {
      AppUtils.logException(localThrowable, false);
    }
    finally {
      if (localCursor != null) localCursor.close();
    }
    return localArrayList;
  }

  /**
   * Clears the route cache but keeps T_MESSAGE. Closing the database here means the next
   * getWritableDatabase call reopens it.
   */
  public final void deleteAllData()
  {
    SQLiteDatabase localSQLiteDatabase = this.dbHelper.getWritableDatabase();
    localSQLiteDatabase.delete("T_RTRIP", null, null);
    localSQLiteDatabase.delete("T_ROUTE", null, null);
    localSQLiteDatabase.delete("T_INSTRUCTION", null, null);
    localSQLiteDatabase.close();
  }

  /**
   * No selection arguments are passed, so callers put the full WHERE text, with literals already
   * in it.
   */
  private Cursor query(String paramString1, String[] paramArrayOfString, String paramString2)
  {
    return this.dbHelper.getWritableDatabase().query(paramString1, paramArrayOfString, paramString2, null, null, null, null);
  }

  /**
   * The start columns must fall inside the bounds around paramGeoPoint1, while the stop columns
   * must equal paramGeoPoint2 exactly, with no tolerance. Only the first matching row is used, and
   * only if route points exist under its key. When nothing matches, the calculator is left
   * unchanged.
   */
  public final void findTrip(a_2 paramGeoPoint1, a_2 paramGeoPoint2, boolean paramBoolean, RouteCalculator paramRouteCalculator)
  {
    Cursor localCursor = null;
    try
    {
      // The 4.0 is passed through to GeoUtils.boundsAround, which sets its meaning. The result
      // gives the south/north and west/east ranges used in the BETWEEN clauses.
      GeoBounds localGeoBounds = GeoUtils.boundsAround(paramGeoPoint1, 4.0D);
      String[] arrayOfString = new String[3];
      arrayOfString[0] = "useMetro";
      arrayOfString[1] = "zkey";
      arrayOfString[2] = "totalTravelingTime";
      StringBuilder localStringBuilder = new StringBuilder();
      localStringBuilder.append("(").append("startlatitude").append(" BETWEEN ").append(localGeoBounds.south).append(" and ").append(localGeoBounds.north).append(") ");
      localStringBuilder.append("and ");
      localStringBuilder.append("(").append("startlongitude").append(" BETWEEN ").append(localGeoBounds.west).append(" and ").append(localGeoBounds.east).append(") ");
      localStringBuilder.append("and ");
      localStringBuilder.append("stoplatitude").append("=").append(paramGeoPoint2.getLatitude()).append(" ");
      localStringBuilder.append("and ");
      localStringBuilder.append("stoplongitude").append("=").append(paramGeoPoint2.getLongitude()).append(" ");
      localStringBuilder.append("and ");
      // The flag is stored as 1 or 0, the same encoding saveTrip writes.
      localStringBuilder.append("useMetro").append("=").append(paramBoolean ? 1 : 0);
      localCursor = query("T_RTRIP", arrayOfString, localStringBuilder.toString());
      // Cursor indices follow arrayOfString: 1 is zkey and 2 is totalTravelingTime.
      if ((localCursor != null) && (localCursor.moveToFirst()) && (hasRoute(localCursor.getString(1))))
      {
        paramRouteCalculator.routeId = localCursor.getString(1);
        paramRouteCalculator.totalCost = localCursor.getFloat(2);
      }
    }
    catch (Throwable localThrowable)
    {
      AppUtils.logException(localThrowable, false);
    }
    finally {
      if (localCursor != null) localCursor.close();
    }
  }

  public final boolean hasRoute(String paramString)
  {
    Cursor localCursor = null;
    boolean bool = false;
    try
    {
      // LIKE with % on both sides matches any key containing paramString. For example, "12" also
      // matches rows keyed "312" or "120". sqlEscapeString quotes the text, but % or _ inside the
      // key still act as wildcards.
      localCursor = query("T_ROUTE", new String[] { "zkey" }, "zkey like " + DatabaseUtils.sqlEscapeString("%" + paramString + "%"));
      if ((localCursor != null) && (localCursor.getCount() > 0)) bool = true;
    }
    catch (Exception localException)
    {
      AppUtils.logException(localException, false);
    }
    finally {
      if (localCursor != null) localCursor.close();
    }
    return bool;
  }

  /**
   * Uses the same substring match as hasRoute. Returns an empty list when no rows match and null
   * when reading fails.
   */
  public final ArrayList<a_2> getRoutePoints(String paramString)
  {
    Cursor localCursor = null;
    ArrayList localArrayList = null;
    try
    {
      localCursor = query("T_ROUTE", new String[] { "latitude", "longitude", "is_station" }, "zkey" + " like " + DatabaseUtils.sqlEscapeString("%" + paramString + "%"));
      localArrayList = new ArrayList();
      // Placing the cursor before the first row lets the moveToNext loop start at row 0.
      if (localCursor != null) localCursor.moveToPosition(-1);
      while ((localCursor != null) && (localCursor.moveToNext()))
      {
        // is_station 1 rebuilds a GeoTile and anything else rebuilds a plain a_2, the reverse of
        // the instanceof test in saveRoute.
        if (localCursor.getInt(2) == 1)
          localArrayList.add(new GeoTile(localCursor.getDouble(0), localCursor.getDouble(1)));
        else
          localArrayList.add(new a_2(localCursor.getDouble(0), localCursor.getDouble(1)));
      }
    }
    catch (Throwable localThrowable)
    {
      AppUtils.logException(localThrowable, false);
      localArrayList = null;
    }
    finally {
      if (localCursor != null) localCursor.close();
    }
    return localArrayList;
  }

  /**
   * Unlike the route lookup, the key has no % added, so it must match the whole stored key, apart
   * from any % or _ it contains. The column order fixes the indices readInstruction uses. Returns
   * null on failure, and the caller must close the cursor it gets.
   */
  private Cursor queryInstructions(String paramString)
  {
    Cursor localCursor = null;
    try
    {
      String[] arrayOfString = new String[10];
      arrayOfString[0] = "instruction";
      arrayOfString[1] = "distance";
      arrayOfString[2] = "name1";
      arrayOfString[3] = "name2";
      arrayOfString[4] = "name3";
      arrayOfString[5] = "t_instruction_lat";
      arrayOfString[6] = "t_instruction_lon";
      arrayOfString[7] = "zkey";
      // Aliasing ID as _id keeps the row id in the result under the _id name.
      arrayOfString[8] = (this.idColumn + " as _id");
      arrayOfString[9] = "t_instruction_mode";
      String str = this.zkeyField + " like " + DatabaseUtils.sqlEscapeString(String.valueOf(paramString));
      localCursor = query("T_INSTRUCTION", arrayOfString, str);
    }
    catch (Throwable localThrowable)
    {
      AppUtils.logException(localThrowable, false);
    }
    return localCursor;
  }

  /**
   * Reads by the fixed indices from queryInstructions: 0 instruction, 1 distance, 2 to 4 names, 5
   * and 6 coordinates, 9 mode. Any failure, such as valueOf on an unknown name, returns null
   * instead of a step.
   */
  private static RouteStep readInstruction(Cursor paramCursor)
  {
    RouteStep localRouteStep = null;
    if (paramCursor != null)
      try
      {
        localRouteStep = new RouteStep();
        localRouteStep.distance = paramCursor.getDouble(1);
        localRouteStep.point = new a_2(paramCursor.getDouble(5), paramCursor.getDouble(6));
        String turnName = paramCursor.getString(0);
        // saveInstructions writes "" for a missing turn type, and this maps it back to null.
        localRouteStep.turnType = AppUtils.isNullOrEmpty(turnName) ? null : InstructionType.valueOf(turnName);
        String modeName = paramCursor.getString(9);
        localRouteStep.travelMode = AppUtils.isNullOrEmpty(modeName) ? null : TransportMode.valueOf(modeName);
        // The name columns are VARCHAR, but saveInstructions stores int text in them, so they are
        // read back as ints.
        localRouteStep.name1ResId = paramCursor.getInt(2);
        localRouteStep.name2Id = paramCursor.getInt(3);
        localRouteStep.name3Id = paramCursor.getInt(4);
      }
      catch (Throwable localThrowable)
      {
        AppUtils.logException(localThrowable, false);
        localRouteStep = null;
      }
    return localRouteStep;
  }

  /**
   * Returns an empty list when nothing matches and null on failure. It may contain null entries
   * for rows readInstruction could not parse.
   */
  public final ArrayList<RouteStep> getInstructions(String paramString)
  {
    Cursor localCursor = null;
    ArrayList localArrayList = null;
    try
    {
      localCursor = queryInstructions(paramString);
      localArrayList = new ArrayList();
      while ((localCursor != null) && (localCursor.moveToNext()))
        localArrayList.add(readInstruction(localCursor));
    }
    catch (Throwable localThrowable)
    {
      AppUtils.logException(localThrowable, false);
      localArrayList = null;
    }
    finally {
      if (localCursor != null) localCursor.close();
    }
    return localArrayList;
  }

  /**
   * Meant as the last call on this object: afterwards dbHelper and values are null, so queries and
   * saves through this instance fail. releaseMemory asks SQLite to free memory it can spare.
   */
  public final void releaseDatabase()
  {
    try
    {
      SQLiteDatabase localSQLiteDatabase;
      if (this.dbHelper != null)
      {
        localSQLiteDatabase = this.dbHelper.getWritableDatabase();
        localSQLiteDatabase.close();
        this.dbHelper.close();
        this.dbHelper = null;
        SQLiteDatabase.releaseMemory();
      }
      if (this.values != null) this.values.clear();
      this.values = null;
    }
    catch (Exception localException)
    {
      AppUtils.logException(localException, false);
    }
  }

  /**
   * A null list writes nothing. Each point becomes one T_ROUTE row under paramString, and all
   * inserts go through getWritableDatabase, so they join the transaction begun here.
   */
  public final void saveRoute(ArrayList<a_2> paramArrayList, String paramString)
  {
    SQLiteDatabase localSQLiteDatabase;
    if (paramArrayList != null)
    {
      localSQLiteDatabase = this.dbHelper.getWritableDatabase();
      try
      {
        localSQLiteDatabase.beginTransaction();
        Iterator localIterator = paramArrayList.iterator();
        while (localIterator.hasNext())
        {
          a_2 localGeoPoint = (a_2)localIterator.next();
          this.columnNames.clear();
          this.columnValues.clear();
          this.columnNames.add("zkey");
          this.columnNames.add("latitude");
          this.columnNames.add("longitude");
          this.columnNames.add("is_station");
          this.columnValues.add(paramString);
          this.columnValues.add(localGeoPoint.getLatitude() + "");
          this.columnValues.add(localGeoPoint.getLongitude() + "");
          if ((localGeoPoint instanceof GeoTile))
            this.columnValues.add("1");
          else
            this.columnValues.add("0");
          insertRow("T_ROUTE", this.columnNames, this.columnValues);
        }
      }
      catch (Exception localException)
      {
        AppUtils.logException(localException, false);
      }
      finally
      {
        if (localSQLiteDatabase != null)
        {
          // The transaction is marked successful even after an exception, so rows inserted before
          // a failure are committed.
          localSQLiteDatabase.setTransactionSuccessful();
          localSQLiteDatabase.endTransaction();
        }
      }
    }
  }

  /**
   * Fills the shared lists index by index in column order, and clears them both after the insert
   * and in finally, so a failure does not leave stale entries for the next save.
   */
  public final boolean saveTrip(RouteCalculator paramRouteCalculator, String paramString, boolean paramBoolean)
  {
    boolean bool = false;
    try
    {
      this.columnNames.clear();
      this.columnValues.clear();
      this.columnNames.add("useMetro");
      this.columnNames.add("startlatitude");
      this.columnNames.add("startlongitude");
      this.columnNames.add("stoplatitude");
      this.columnNames.add("stoplongitude");
      this.columnNames.add("zkey");
      this.columnNames.add("totalTravelingTime");
      if (paramBoolean)
        this.columnValues.add("1");
      else
        this.columnValues.add("0");
      // The calculator's endPoint is written to the start columns and its startPoint to the stop
      // columns. findTrip therefore matches its first point against a stored endPoint and its
      // second point against a stored startPoint.
      this.columnValues.add(paramRouteCalculator.endPoint.getLatitude() + "");
      this.columnValues.add(paramRouteCalculator.endPoint.getLongitude() + "");
      this.columnValues.add(paramRouteCalculator.startPoint.getLatitude() + "");
      this.columnValues.add(paramRouteCalculator.startPoint.getLongitude() + "");
      this.columnValues.add(paramString);
      // totalCost is stored as totalTravelingTime, which findTrip reads back into totalCost.
      this.columnValues.add(paramRouteCalculator.totalCost + "");
      insertRow("T_RTRIP", this.columnNames, this.columnValues);
      this.columnNames.clear();
      this.columnValues.clear();
    }
    catch (Throwable localThrowable)
    {
      AppUtils.logException(localThrowable, false);
    }
    finally {
      this.columnNames.clear();
      this.columnValues.clear();
    }
    return bool;
  }

  public final void saveMessage(int paramInt1, int paramInt2, String paramString1, String paramString2)
  {
    // A message with both title and bundle empty is dropped without an insert.
    if ((AppUtils.isNullOrEmpty(paramString1)) && (AppUtils.isNullOrEmpty(paramString2))) return;
    SQLiteDatabase localSQLiteDatabase = this.dbHelper.getWritableDatabase();
    try
    {
      this.columnNames.clear();
      this.columnValues.clear();
      this.columnNames.add("NOTIFICATION_ID");
      this.columnNames.add("BROADCAST_MODE");
      this.columnNames.add("TITLE");
      this.columnNames.add("BUNDLE");
      this.columnValues.add(String.valueOf(paramInt1));
      this.columnValues.add(String.valueOf(paramInt2));
      this.columnValues.add(paramString1);
      this.columnValues.add(paramString2);
      insertRow("T_MESSAGE", this.columnNames, this.columnValues);
    }
    catch (Exception localException)
    {
      AppUtils.logException(localException, false);
    }
    finally {
      this.columnNames.clear();
      this.columnValues.clear();
      // Closing the database here means the next call through dbHelper reopens it.
      if (localSQLiteDatabase != null) localSQLiteDatabase.close();
    }
  }

  /**
   * Returns an open cursor over every message, which the caller must close, or null if the query
   * fails.
   */
  public final Cursor getMessages()
  {
    Cursor localCursor = null;
    try
    {
      localCursor = query("T_MESSAGE", new String[] { "NOTIFICATION_ID", "BROADCAST_MODE", "TITLE", "BUNDLE" }, null);
    }
    catch (Exception localException)
    {
      AppUtils.logException(localException, false);
    }
    return localCursor;
  }

  public final void deleteMessage(int paramInt)
  {
    try
    {
      // Removes every row with this notification id. Any failure is ignored without logging.
      String str = "NOTIFICATION_ID=" + paramInt;
      this.dbHelper.getWritableDatabase().delete("T_MESSAGE", str, null);
    }
    catch (Exception localException)
    {
    }
  }

  /**
   * All rows go in one transaction. The result is true only if every insert returned a positive
   * row id, but the transaction is committed even when some inserts failed. A thrown error,
   * including one from a null list, skips setTransactionSuccessful, so endTransaction rolls back
   * every row.
   */
  public final boolean saveInstructions(ArrayList<RouteStep> paramArrayList, String paramString)
  {
    boolean bool = false;
    SQLiteDatabase localSQLiteDatabase = this.dbHelper.getWritableDatabase();
    try
    {
      localSQLiteDatabase.beginTransaction();
      Iterator localIterator = paramArrayList.iterator();
      bool = true;
      while (localIterator.hasNext())
      {
        RouteStep localRouteStep = (RouteStep)localIterator.next();
        this.columnNames.clear();
        this.columnValues.clear();
        this.columnNames.add("zkey");
        this.columnNames.add("instruction");
        this.columnNames.add("distance");
        this.columnNames.add("name1");
        this.columnNames.add("name2");
        this.columnNames.add("name3");
        this.columnNames.add("t_instruction_lat");
        this.columnNames.add("t_instruction_lon");
        this.columnNames.add("t_instruction_mode");
        this.columnValues.add(paramString);
        if (localRouteStep.turnType != null) {
          // readInstruction rebuilds the turn type with valueOf, so the stored text must be the
          // enum constant's name.
          this.columnValues.add(localRouteStep.turnType.toString());
        } else {
          this.columnValues.add("");
        }
        this.columnValues.add(localRouteStep.distance + "");
        this.columnValues.add(localRouteStep.name1ResId + "");
        this.columnValues.add(localRouteStep.name2Id + "");
        this.columnValues.add(localRouteStep.name3Id + "");
        a_2 localGeoPoint = localRouteStep.point;
        this.columnValues.add(localGeoPoint.getLatitude() + "");
        this.columnValues.add(localGeoPoint.getLongitude() + "");
        if (localRouteStep.travelMode != null)
          this.columnValues.add(localRouteStep.travelMode.toString() + "");
        else {
          this.columnValues.add("");
        }
        // SQLiteDatabase.insert returns -1 on failure, which clears the result flag without
        // stopping the loop.
        if (insertRow("T_INSTRUCTION", this.columnNames, this.columnValues) <= 0L) bool = false;
      }
      localSQLiteDatabase.setTransactionSuccessful();
    }
    catch (Throwable localThrowable)
    {
      AppUtils.logException(localThrowable, false);
      bool = false;
    }
    finally {
      if (localSQLiteDatabase != null) localSQLiteDatabase.endTransaction();
      this.columnNames.clear();
      this.columnValues.clear();
    }
    return bool;
  }

  /**
   * Copies the parallel lists into the shared ContentValues, with every value given as a string.
   * The INTEGER and FLOAT columns' affinity turns numeric text into numbers. The values list must
   * be at least as long as the names list.
   */
  private long insertRow(String paramString, ArrayList<String> paramArrayList1, ArrayList<String> paramArrayList2)
  {
    this.values.clear();
    for (int i = 0; paramArrayList1.size() > i; i++) this.values.put((String)paramArrayList1.get(i), (String)paramArrayList2.get(i));
    return this.dbHelper.getWritableDatabase().insert(paramString, null, this.values);
  }

  /**
   * Same substring-key test as hasRoute.
   */
  public final boolean isRouteStored(String paramString)
  {
    return hasRoute(paramString);
  }

  /**
   * Returns the stored points, not instruction steps, with the same null and empty results as
   * getRoutePoints.
   */
  public final ArrayList<a_2> getRouteSteps(String paramString)
  {
    return getRoutePoints(paramString);
  }
}
