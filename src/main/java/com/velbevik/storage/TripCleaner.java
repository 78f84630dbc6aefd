/*
 * Copies a user's trip data from the database behind tripDatabase into the one behind poiDatabase,
 * table by table, and rewrites the foreign keys that cannot carry over unchanged. cleanUp drives
 * the run: it tidies attraction flags in tripDatabase, inserts attractions first, then inserts
 * each dependent table through copyRows and re-points its zattraction column with
 * copyAttractionNames. That re-pointing finds attractions in poiDatabase by name, so the
 * attraction rows must already have been copied. Writes built in this class share the values
 * buffer, and close releases the DAOs when the caller is done.
 */
package com.velbevik.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.JournalDao;
import com.velbevik.dao.LocalDao;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GeoUtils;
import com.velbevik.util.ProgressListener;
import com.velbevik.util.Utils;
import com.velbevik.view.ActionCallback;

import java.util.ArrayList;

public final class TripCleaner {
    /**
     * Read side of every copy: rows are queried here and written into poiDatabase.
     */
    private LocalDao tripDatabase;
    /**
     * Write side of every copy, and the database in which keys such as the active trip, the main
     * city and attraction ids are resolved.
     */
    private AttractionDao poiDatabase;
    private JournalDao migrator;
    /**
     * One buffer reused by every write in this class; each method clears it before filling and
     * again on exit, so two methods must not run on one instance at the same time.
     */
    final ContentValues values = new ContentValues();

    /**
     * The source path opens poiDatabase and the target path opens tripDatabase, so data flows from
     * the target-side DAO into the source-side one.
     */
    public TripCleaner(Context ctx, String source, String target) {
        tripDatabase = new LocalDao(ctx, target);
        poiDatabase = new AttractionDao(ctx, source, (byte) 0);
        migrator = new JournalDao(ctx, poiDatabase);
    }

    private int findActiveTripId() {
        Cursor rows = null;
        try {
            // Ascending ZISMAIN puts active trips with a lower ZISMAIN first, and among those the
            // highest Z_PK wins.
            rows = this.poiDatabase.query("ztrip", new String[]{"Z_PK"}, "ZISACTIVE=1", "ZISMAIN, Z_PK desc");
            if (rows != null && rows.moveToFirst()) {
                int tripId = rows.getInt(0);
                if (tripId > 0) {
                    if (rows != null) {
                        rows.close();
                        rows = null;
                    }
                    return tripId;
                }
            }
            if (rows != null) {
                rows.close();
                rows = null;
            }
            // With no active trip, a non-positive key or any failure, trip 1 is used as the
            // fallback.
            return 1;
        } catch (Throwable t) {
            if (rows != null) {
                rows.close();
                rows = null;
            }
            return 1;
        }
    }

    /**
     * Steps are combined with the non-short-circuiting & operator, so every step still runs after
     * an earlier one fails; the result is false if any step fails or any table copy writes zero
     * rows.
     */
    public final boolean cleanUp(ProgressListener progress) {
        boolean success = true;
        if (progress != null) {
            // Announces 17 steps; the updates below report 1 to 17 in order.
            progress.onExtracting(17);
        }
        try {
            this.values.clear();
            // Results of these three calls are not used.
            this.tripDatabase.tableExists("ZVISIT", "ztrip in (select z_pk from ztrip where ZISTEMPLATE=1)");
            this.tripDatabase.tableExists("ztrip", "ZISTEMPLATE=1");
            this.tripDatabase.tableExists("ZTRIPINFO", null);
            this.values.put("ZUSEDINTRIP", Integer.valueOf(0));
            // Clears the used flag on tripDatabase attractions that no ZVISIT row references; any
            // failure in this block is ignored and does not affect the result.
            this.tripDatabase.update("ZATTRACTION", "ZUSEDINTRIP=1 and z_pk not in (select zattraction from ZVISIT)", this.values);
        } catch (Throwable th) {
        }
        // Inserts into poiDatabase the tripDatabase attractions with zidmtrip 0 other than those
        // named 'City Center'; later steps look attractions up by name, so this copy must come
        // before them.
        success = (countRows("ZATTRACTION", "zidmtrip=0 AND zname not like 'City Center'") > 0) & true;
        int step = 1;
        if (progress != null) {
            // The step counter moves only when a listener is present; it always holds one more
            // than the last value reported.
            step = 1 + 1;
            progress.onProgressUpdate(1, 17);
        }
        // Re-applies positive ratings to the rows just inserted, through rateAttraction rather
        // than as plain column values.
        success = syncUserRatings("zidmtrip=0 AND zname not like 'City Center'") & success;
        if (progress != null) {
            step++;
            progress.onProgressUpdate(step - 1, 17);
        }
        success &= resetAttractionFlags();
        if (progress != null) {
            step++;
            progress.onProgressUpdate(step - 1, 17);
        }
        success &= refreshAttractionNames();
        if (progress != null) {
            step++;
            progress.onProgressUpdate(step - 1, 17);
        }
        // Reviews are copied next, then their zattraction keys are rewritten from tripDatabase ids
        // to poiDatabase ids.
        success = success & (countRows("ZREVIEW", "zidmtrip=0 or zidmtrip is null") > 0);
        if (progress != null) {
            step++;
            progress.onProgressUpdate(step - 1, 17);
        }
        success = copyAttractionNames("ZREVIEW", "zidmtrip=0 or zidmtrip is null") & success;
        if (progress != null) {
            step++;
            progress.onProgressUpdate(step - 1, 17);
        }
        // Each active trip row in tripDatabase overwrites the current trip of poiDatabase, with
        // zisactive forced to 1; visits are copied only when at least one such row is written.
        if (copyRows("ztrip", "zisactive=1", true, "z_pk=" + this.poiDatabase.getCurrentTrip(true, true, true).id) > 0) {
            // Visit rows are inserted with ZTRIP replaced by the active trip of poiDatabase, then
            // relinked to attractions, then period-type-4 visits are handled.
            success = ((countRows("ZVISIT", null) > 0) & success) & copyAttractionNames("ZVISIT", null);
            notifyPeriodVisits();
        }
        if (progress != null) {
            step++;
            progress.onProgressUpdate(step - 1, 17);
        }
        success = success & (countRows("ZNOTE", null) > 0);
        if (progress != null) {
            step++;
            progress.onProgressUpdate(step - 1, 17);
        }
        success = copyAttractionNames("ZNOTE", null) & success;
        if (progress != null) {
            step++;
            progress.onProgressUpdate(step - 1, 17);
        }
        success = success & (countRows("ZPOIVISIT", null) > 0);
        if (progress != null) {
            step++;
            progress.onProgressUpdate(step - 1, 17);
        }
        success = copyAttractionNames("ZPOIVISIT", null) & success;
        if (progress != null) {
            step++;
            progress.onProgressUpdate(step - 1, 17);
        }
        success = success & (countRows("ZPICTURE", "zidmtrip=0 or zidmtrip is null") > 0);
        if (progress != null) {
            step++;
            progress.onProgressUpdate(step - 1, 17);
        }
        success = copyAttractionNames("ZPICTURE", "zidmtrip=0 or zidmtrip is null") & success;
        if (progress != null) {
            step++;
            progress.onProgressUpdate(step - 1, 17);
        }
        success = success & (countRows("ZPOSTCARD", null) > 0);
        if (progress != null) {
            step++;
            progress.onProgressUpdate(step - 1, 17);
        }
        success = success & (countRows("ZSUGGESTPOICORRECTION", null) > 0);
        if (progress != null) {
            step++;
            progress.onProgressUpdate(step - 1, 17);
        }
        success = success & (countRows("ZUSERRATING", null) > 0);
        if (progress != null) {
            step++;
            progress.onProgressUpdate(step - 1, 17);
        }
        success = copyAttractionNames("ZUSERRATING", null) & success;
        // Descriptions are copied with a slightly different condition than the relink step below,
        // which filters only on zidmtrip.
        success = (countRows("ZDESCRIPTION", "zidmtrip=0 or zidmtrip is null and zattraction>0") > 0) & success;
        if (progress != null) {
            step++;
            progress.onProgressUpdate(step - 1, 17);
        }
        success = copyAttractionNames("ZDESCRIPTION", "zidmtrip=0 or zidmtrip is null") & success;
        if (progress != null) {
            // The loop above already reports 17 on its last pass, so this repeats the final value.
            progress.onProgressUpdate(17, 17);
        }
        return success;
    }

    /**
     * Only the first zvisit row with zperiodtype 4 is used, and its attraction is handed to
     * addToAllDays; cleanUp ignores the returned flag.
     */
    private boolean notifyPeriodVisits() {
        Cursor periodVisits = null;
        try {
            periodVisits = this.poiDatabase.query("zvisit", new String[]{"zattraction"}, "zperiodtype=4", null);
            if (periodVisits != null && periodVisits.moveToFirst()) {
                int attractionId = periodVisits.getInt(0);
                this.poiDatabase.addToAllDays(attractionId, (ActionCallback) null);
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (periodVisits != null) {
                periodVisits.close();
            }
        }
        return true;
    }

    /**
     * Each positive rating in poiDatabase rows matching the condition is passed back through
     * rateAttraction; ratings of zero or less are skipped.
     */
    private boolean syncUserRatings(String whereCondition) {
        boolean success = true;
        Cursor ratings = null;
        try {
            ratings = this.poiDatabase.query("ZATTRACTION", new String[]{"ZUSERRATING", "z_pk"}, whereCondition, null);
            while (ratings != null && ratings.moveToNext()) {
                // The rating is read as an int and passed on as a float.
                int rating = ratings.getInt(0);
                if (rating > 0) {
                    this.poiDatabase.rateAttraction(ratings.getInt(1), (float) rating);
                }
            }
        } catch (Throwable t) {
            success = false;
        } finally {
            if (ratings != null) {
                ratings.close();
            }
        }
        return success;
    }

    /**
     * Each poiDatabase attraction with zidmtrip 0 other than 'City Center' has its current name
     * passed to saveTranslation; any failure stops the loop and returns false.
     */
    private boolean refreshAttractionNames() {
        boolean success = true;
        Cursor attractions = null;
        try {
            attractions = this.poiDatabase.query("zattraction", new String[]{"Z_PK", "ZNAME"}, "zidmtrip=0 AND zname not like 'City Center'", null);
            this.values.clear();
            while (attractions != null && attractions.moveToNext()) {
                this.poiDatabase.saveTranslation(attractions.getInt(0), attractions.getString(1), false);
            }
        } catch (Throwable t) {
            success = false;
        } finally {
            if (attractions != null) {
                attractions.close();
            }
            this.values.clear();
        }
        return success;
    }

    /**
     * Carries user state (favorite, deleted-from-trip, used, rating, local picture) from
     * tripDatabase attractions that have a zidmtrip onto poiDatabase attractions with the same
     * name, then normalizes ZFEATURED.
     */
    private boolean resetAttractionFlags() {
        Cursor cursor = null;
        try {
            String[] columns = new String[]{"ZNAME", "ZFAVORITE", "ZMANUALLYDELETEDFROMTRIP", "ZUSEDINTRIP", "ZUSERRATING", "ZPICTURE"};
            // Column names of the poiDatabase table decide which of the six columns can be
            // written.
            ArrayList<String> columnNames = this.poiDatabase.listNames("zattraction");
            cursor = this.tripDatabase.queryGrouped("zattraction", columns, "(ZIDMTRIP > 0  AND (ZFAVORITE == 1 OR ZMANUALLYDELETEDFROMTRIP == 1 OR ZUSEDINTRIP == 1 OR ZUSERRATING > 0 OR ZPICTURE like 'local%'))", null, null);
            this.values.clear();
            while (cursor != null && cursor.moveToNext()) {
                this.values.clear();
                // copy only the user flags that exist in the target table
                for (int i = 0; i < 6; i++) {
                    // ArrayList.contains compares with equals, so a column is copied only when its
                    // name matches in exact case.
                    String column = columns[i];
                    if (columnNames.contains(column)) {
                        this.values.put(column, cursor.getString(cursor.getColumnIndex(column)));
                    }
                }
                // Single quotes are doubled so the name can be embedded in the SQL literal; for
                // example Joe's Bar becomes Joe''s Bar.
                String attractionName = cursor.getString(0).replaceAll("'", "''");
                // SQLite LIKE compares ASCII letters without case, so every poiDatabase attraction
                // whose name matches this way receives the flags.
                this.poiDatabase.update("zattraction", "ZNAME like '" + attractionName + "'", this.values, new String[0]);
            }
            // Ratings just written as plain columns are re-applied through rateAttraction; a
            // failure here does not change the result.
            syncUserRatings("(ZIDMTRIP > 0  AND (ZFAVORITE == 1 OR ZMANUALLYDELETEDFROMTRIP == 1 OR ZUSEDINTRIP == 1 OR ZUSERRATING > 0 OR ZPICTURE like 'local%'))");
            try {
                this.values.clear();
                this.values.put("ZFEATURED", Integer.valueOf(0));
                // Each ZFEATURED update is in its own try so one failing does not skip the other
                // or fail the method.
                this.poiDatabase.update("ZATTRACTION", "ZFEATURED is null", this.values);
            } catch (Throwable th) {
            }
            try {
                this.values.clear();
                this.values.put("ZFEATURED", Integer.valueOf(0));
                // Attractions without a city and without a zidmtrip are also marked not featured.
                this.poiDatabase.update("ZATTRACTION", " (zcity is null or zcity=0) and (zidmtrip=0 or zidmtrip is null) ", this.values);
            } catch (Throwable th2) {
            }
        } catch (Throwable th3) {
            // Only a failure outside the two ZFEATURED updates returns false.
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            this.values.clear();
        }
        return true;
    }

    /**
     * Re-links rows of the given table to attractions by looking up each attraction's name;
     * rows whose attraction no longer exists are deleted.
     */
    private boolean copyAttractionNames(String tableName, String whereCondition) {
        boolean success = true;
        Cursor linkedRows = null;
        try {
            // The zattraction values here were copied unchanged from tripDatabase, so they are
            // still keys from that database.
            linkedRows = this.poiDatabase.query(tableName, new String[]{"zattraction", "Z_PK"}, whereCondition, null);
            while (linkedRows != null && linkedRows.moveToNext()) {
                this.values.clear();
                int attractionId = linkedRows.getInt(0);
                Cursor attractionName = null;
                try {
                    // Resolves the old key to a name in tripDatabase; for example, zattraction 12
                    // named Old Bridge becomes whatever id getAttractionIdByName returns for Old
                    // Bridge in poiDatabase.
                    attractionName = this.tripDatabase.query("zattraction", new String[]{"zname"}, "z_pk=?", new String[]{String.valueOf(attractionId)});
                    if (attractionName != null && attractionName.moveToFirst()) {
                        this.values.put("zattraction", "" + this.poiDatabase.getAttractionIdByName(attractionName.getString(0)));
                        this.poiDatabase.update(tableName, "Z_PK=?", this.values, new String[]{String.valueOf(linkedRows.getInt(1))});
                    } else {
                        // No attraction with that key in tripDatabase means the row cannot be
                        // relinked, so it is removed from poiDatabase.
                        this.poiDatabase.deleteRecords(tableName, "Z_PK=" + linkedRows.getInt(1));
                    }
                } catch (Exception ex) {
                    // a failing row is skipped
                } finally {
                    if (attractionName != null) {
                        attractionName.close();
                    }
                }
            }
        } catch (Throwable t) {
            // Only failures outside the per-row handling, such as in the outer query, return
            // false.
            success = false;
        } finally {
            if (linkedRows != null) {
                linkedRows.close();
            }
            this.values.clear();
        }
        return success;
    }

    /**
     * Inserts every matching tripDatabase row into poiDatabase and returns how many were written,
     * or -1 on failure.
     */
    private int countRows(String tableName, String whereCondition) {
        return copyRows(tableName, whereCondition, false, null);
    }

    /**
     * Reads matching rows from tripDatabase and writes each into poiDatabase, as an insert or,
     * when shouldUpdate is set, as an update of the rows matching updateCondition, translating
     * columns that hold database-specific values on the way.
     */
    private int copyRows(String tableName, String whereCondition, boolean shouldUpdate, String updateCondition) {
        Cursor cursor = null;
        ArrayList<String> targetColumns = this.poiDatabase.listNames(tableName);
        // Z_PK is never copied, so inserted rows receive fresh keys in poiDatabase.
        targetColumns.remove("Z_PK");
        try {
            cursor = this.tripDatabase.queryGrouped(tableName, null, whereCondition, null, null);
            this.values.clear();
            // Only the columns getColumns returns for the poiDatabase column list are read from
            // each row.
            ArrayList<String> matchingColumns = this.tripDatabase.getColumns(tableName, targetColumns);
            int totalRows = 0;
            while (cursor != null && cursor.moveToNext()) {
                this.values.clear();
                for (String column : matchingColumns) {
                    // Values that come out empty are not written by the checks below.
                    String value = Utils.defaultIfEmpty(cursor.getString(cursor.getColumnIndex(column)), "");
                    if (tableName.equalsIgnoreCase("ZVISIT") && column.equalsIgnoreCase("ZDAYPERIOD")) {
                        // ZDAYPERIOD becomes zperiodtype: "0" gives 1, and any other value,
                        // including an empty one, gives 2.
                        this.values.put("zperiodtype", Integer.valueOf("0".equalsIgnoreCase(value) ? 1 : 2));
                    }
                    if (tableName.equalsIgnoreCase("ZTRIP")) {
                        this.values.put("zisactive", 1);
                    }
                    // sin/cos columns are recomputed from latitude and longitude below
                    if (value.length() > 0 && !column.equalsIgnoreCase("ZSINLAT") && !column.equalsIgnoreCase("ZCOSLAT") && !column.equalsIgnoreCase("ZSINLON") && !column.equalsIgnoreCase("ZCOSLON")) {
                        // Non-empty values are copied as text except the four sin/cos columns,
                        // which are recomputed from latitude and longitude.
                        this.values.put(column, value);
                    }
                    if (tableName.equalsIgnoreCase("ZATTRACTION")) {
                        Double dLatitude;
                        if (column.equalsIgnoreCase("ZCITY") && value.length() <= 0) {
                            // An attraction without a city is assigned the main city of
                            // poiDatabase.
                            value = this.poiDatabase.getMainCityId() + "";
                            this.values.put(column, value);
                        }
                        try {
                            if (!AppUtils.isNullOrEmpty(value)) {
                                // A coordinate that fails to parse is logged and the row is still
                                // written, without the derived sin/cos values.
                                if (column.equalsIgnoreCase("ZLATITUDE") && (dLatitude = Double.valueOf(Double.parseDouble(value))) != null) {
                                    this.values.put("ZSINLAT", Math.sin(GeoUtils.toRadians(dLatitude.doubleValue())));
                                    this.values.put("ZCOSLAT", Math.cos(GeoUtils.toRadians(dLatitude.doubleValue())));
                                }
                                if (column.equalsIgnoreCase("ZLONGITUDE")) {
                                    Double dLongitude = Double.valueOf(Double.parseDouble(value));
                                    if (dLongitude != null) {
                                        this.values.put("ZSINLON", Math.sin(GeoUtils.toRadians(dLongitude.doubleValue())));
                                        this.values.put("ZCOSLON", Math.cos(GeoUtils.toRadians(dLongitude.doubleValue())));
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            AppUtils.logException(ex, false);
                        }
                        if (column.equalsIgnoreCase("ZSUBJECT")) {
                            Cursor subjectRef = null;
                            try {
                                // Subject keys differ between databases, so the source subject's
                                // zidmtrip is mapped to the poiDatabase key through getPrimaryKey;
                                // an empty value gives the condition "z_pk=", whose failure is
                                // logged and the column is left out.
                                subjectRef = this.tripDatabase.queryGrouped("ZSUBJECT", new String[]{"zidmtrip"}, "z_pk=" + value, null, null);
                                if (subjectRef != null) {
                                    if (subjectRef.moveToFirst()) {
                                        this.values.put("ZSUBJECT", this.poiDatabase.getPrimaryKey(subjectRef.getInt(0), "ZSUBJECT") + "");
                                    }
                                }
                            } catch (Exception ex2) {
                                AppUtils.logException(ex2, false);
                            } finally {
                                if (subjectRef != null) {
                                    subjectRef.close();
                                }
                            }
                        }
                        if (column.equalsIgnoreCase("ZCATEGORY")) {
                            Cursor categoryRef = null;
                            try {
                                // Categories are translated the same way as subjects, through
                                // their zidmtrip.
                                categoryRef = this.tripDatabase.queryGrouped("ZCATEGORY", new String[]{"zidmtrip"}, "z_pk=" + value, null, null);
                                if (categoryRef != null) {
                                    if (categoryRef.moveToFirst()) {
                                        this.values.put("ZCATEGORY", this.poiDatabase.getPrimaryKey(categoryRef.getInt(0), "ZCATEGORY") + "");
                                    }
                                }
                            } catch (Exception ex22) {
                                AppUtils.logException(ex22, false);
                            } finally {
                                if (categoryRef != null) {
                                    categoryRef.close();
                                }
                            }
                        }
                    }
                    if (tableName.equalsIgnoreCase("ZVISIT") && column.equalsIgnoreCase("ZTRIP")) {
                        // Every copied visit is attached to the active trip of poiDatabase, which
                        // is queried once per visit row.
                        this.values.put("ZTRIP", findActiveTripId());
                    }
                }
                // A row with nothing to write is neither stored nor counted.
                if (this.values.size() > 0) {
                    if (shouldUpdate) {
                        // In update mode the same updateCondition applies to every source row, so
                        // several source rows overwrite the same target row in turn, and each
                        // counts.
                        this.poiDatabase.update(tableName, updateCondition, this.values);
                    } else {
                        this.poiDatabase.insert(tableName, this.values);
                    }
                    // Counts writes attempted; the results of insert and update are not checked.
                    totalRows++;
                }
            }
            return totalRows;
        } catch (Throwable th3) {
            // -1 makes every > 0 check in cleanUp fail.
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            this.values.clear();
        }
    }

    /**
     * Each DAO is closed once and set to null, so a second call does nothing; the other methods
     * need these fields and must not be called afterwards.
     */
    public final void close() {
        if (this.tripDatabase != null) {
            this.tripDatabase.close();
            this.tripDatabase = null;
        }
        if (this.poiDatabase != null) {
            this.poiDatabase.close();
            this.poiDatabase = null;
        }
        if (this.migrator != null) {
            this.migrator.close();
            this.migrator = null;
        }
    }
}
