/*
 * Keeps the user's trip journals and their entries (pictures, notes and place check-ins) in a
 * local SQLite file, along with the JPEG files the entries name under the journal picture path.
 * The constructor opens or creates the file and, steered by stored preference flags, runs at most
 * one chain of one-time data migrations on it. Writers fill one shared ContentValues buffer,
 * clearing it before and after use. They save by updating a row by primary key, and insert when no
 * row changed. Most readers see only the main journal (zismain=1) and append userAndPackageFilter,
 * so rows of other users or packages stay hidden. Failures are mostly logged or swallowed and
 * become null, false, -1, empty or default results, and callers must close any cursor they
 * receive.
 */
package com.velbevik.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.depaso.euskadiguide.R;
import com.velbevik.dao.services.AutoSyncHelper;
import com.velbevik.model.ItemType;
import com.velbevik.model.MapMarker;
import com.velbevik.model.PointOfInterest;
import com.velbevik.model.TimedEntry;
import com.velbevik.osm.geo.GeoBounds;
import com.velbevik.osm.geo.OsmLocation;
import com.velbevik.osm.views.overlays.AbstractMarkerMapView;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.util.Utils;
import com.velbevik.view.ActionCallback;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements BitmapLoader through loadBitmap, which returns the downscaled picture from
 * readThumbnail. An instance holds one open database from construction until close. No method is
 * synchronized, so the shared values buffer stays consistent only when calls do not overlap.
 */
public final class JournalDao implements BitmapLoader {

    /**
     * Set in the constructor and nulled by close. Preference, storage-path and string-resource
     * lookups all go through it.
     */
    Context context;
    /**
     * The current user's id, read once at construction. saveJournal stamps it on journal rows and
     * userAndPackageFilter matches rows against it. It stays 0 when the constructor fails before
     * reading it and in the private reader constructor.
     */
    private int userId;
    private SQLiteDatabase database;
    String dbPath;
    /**
     * Scratch buffer shared by every writer (writeEntry, saveJournal and the update methods). Each
     * writer clears it before filling it and again in finally, so keys from one write never leak
     * into the next.
     */
    private final ContentValues values = new ContentValues();
    private final int maxCount = 200;

    /**
     * Opens the journal database file users_article in the current locale data directory. A
     * missing file is created through JournalDbHelper. An existing file whose stored SQLite
     * version is not 29 is reopened through the helper and stamped 29, and IS_PAID_COUPON_PERIOD
     * is raised so the full migration chain runs below. Any failure is only logged, which can
     * leave database null; later calls then fall into their own catch blocks.
     */
    public JournalDao(Context appContext, AttractionDao sourceDao) {
        try {
            this.context = appContext;
            dbPath = StoragePaths.getInstance(appContext).getCurrentLocaleDataDir(appContext) + "/" + "users_article";
            if (!(new File(dbPath)).exists()) {
                database = new JournalDbHelper(this, appContext)
                        .getWritableDatabase();
            } else {
                File dbFile = new File(dbPath);
                // Opening the existing file directly lets its stored version be read before
                // deciding whether the helper must take over.
                database = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
                if (database.getVersion() != 29) {
                    database.close();
                    database = new JournalDbHelper(this, appContext)
                            .getWritableDatabase();
                    // With the version stamped, the next construction takes the plain path and
                    // does not reopen the file.
                    database.setVersion(29);
                    AppPreferences.getInstance(appContext).setBoolPref(
                            "IS_PAID_COUPON_PERIOD", true);
                }
                // one-time data migrations, chosen by the stored flags
                if (AppPreferences.getInstance(appContext)
                        .getBoolPref("IS_PAID_COUPON_PERIOD", false)) {
                    // Only one branch runs per construction. fixPoiIds starts the chain fixPoiIds,
                    // removeOrphanImages, fixJournalEntries, insertSubjects, and the last step
                    // clears both IS_FREE_MTRIP_GUIDES and IS_PAID_COUPON_PERIOD, so a finished
                    // chain does not repeat. With a null sourceDao the chain stops at once and the
                    // flag stays set for the next construction.
                    fixPoiIds(sourceDao);
                } else if (AppPreferences.getInstance(appContext).getBoolPref(
                        "IS_FREE_MTRIP_GUIDES", false)) {
                    // Reached only when IS_PAID_COUPON_PERIOD is off and IS_FREE_MTRIP_GUIDES is
                    // on. It refreshes the subject table alone and then clears both flags.
                    insertSubjects(sourceDao);
                } else if (AppPreferences.getInstance(appContext).getBoolPref(
                        "IS_FREE_MTRIP_GUIDES_V2", true)) {
                    // IS_FREE_MTRIP_GUIDES_V2 defaults to true, so on an existing database with
                    // the other two flags off this runs once. removeThumbnailEntries then stores
                    // false for it.
                    removeThumbnailEntries();
                }

            }

            // Read only after the database is open, so a failure above skips it and userId stays
            // 0.
            userId = AppPreferences.getInstance(context).getUserInfo(context).userId;
            // Stores the guide name from sourceDao under HACK_ZCITY_ZNAME_VALUE.
            // createMainJournalInfo later formats the default journal title from it.
            AppPreferences.getInstance(context).setStringPref(
                    "HACK_ZCITY_ZNAME_VALUE",
                    sourceDao.getGuideName());
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
    }

    /**
     * For every note entry (ztype 2) with a POI id above 0, writes that row's subject id onto all
     * entries that share the POI id, so the entries of one place end up with one subject. When
     * rows of the same place disagree, the row read last wins. It returns false without any work
     * when sourceDao is null.
     */
    private boolean fixPoiIds(AttractionDao sourceDao) {
        Cursor c = null;
        if (sourceDao != null) {
            try {
                c = database.rawQuery(
                        "SELECT ZPOIIDMTRIP,ZSUBJECTIDMTRIP  FROM ZJOURNALENTRY "
                                + " where zjournalentry.ZPOIIDMTRIP>0 and zjournalentry.ztype=2", null);
                // Each update sits in its own try, so one failing row does not stop the rest. Such
                // failures are not logged.
                for (; c != null && c.moveToNext(); ) {
                    try {
                        database.execSQL("UPDATE ZJOURNALENTRY SET  ZSUBJECTIDMTRIP ='"
                                + c.getInt(1) + "' WHERE ZPOIIDMTRIP =" + c.getInt(0));
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
                AppUtils.logException(e, false);
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            // The chain continues even when the query above failed, because the catch only logs.
            return removeOrphanImages(sourceDao);
        }
        return false;
    }

    /**
     * Copies subject rows from sourceDao into ZSUBJECT, with row[0] as id, row[1] as colour and
     * row[2] as symbol. Any row with the same id is deleted first, so each id keeps one row. A
     * failing row is logged and skipped. Both migration flags are cleared afterwards, unless
     * sourceDao itself fails, and the return value is always false.
     */
    private boolean insertSubjects(AttractionDao sourceDao) {
        try {
            // A local buffer, not the shared field, so the migration leaves the entry writer's
            // buffer alone. The same three keys are overwritten for each row, so no clear is
            // needed between rows.
            ContentValues values = new ContentValues();
            for (String[] row : sourceDao.getSubjectColors()) {

                try {
                    values.put("ZIDMTRIP", row[0]);
                    values.put("ZSBJMC", row[1]);
                    values.put("ZSBJSMB", row[2]);
                    database.execSQL("delete from  ZSUBJECT where ZIDMTRIP = " + row[0]);
                    database.insertWithOnConflict("ZSUBJECT", null, values,
                            SQLiteDatabase.CONFLICT_REPLACE);
                } catch (Exception e) {
                    AppUtils.logException(e, false);
                }
            }

            AppPreferences.getInstance(context).setBoolPref(
                    "IS_FREE_MTRIP_GUIDES", false);
            AppPreferences.getInstance(context).setBoolPref(
                    "IS_PAID_COUPON_PERIOD", false);
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }

        return false;
    }

    /**
     * Deletes every entry whose image name starts with thb (SQLite LIKE ignores ASCII case), then
     * turns the V2 flag off. If the delete throws, the flag stays on and the deletion is tried
     * again at the next construction.
     */
    private boolean removeThumbnailEntries() {
        try {
            database.execSQL("delete from  ZJOURNALENTRY where ZIMAGEFILENAME like 'thb%'");
            AppPreferences.getInstance(context).setBoolPref(
                    "IS_FREE_MTRIP_GUIDES_V2", false);
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }

        return false;
    }

    /**
     * For each distinct city recorded on journals, looks in that city's picture directory for a
     * file named after each journal image with its extension removed. When one exists,
     * Utils.copyFile is called with the image's journal picture path and that file's path, and the
     * file in the city directory is then deleted. Per-city failures are swallowed, and the chain
     * then moves on to fixJournalEntries.
     */
    private boolean removeOrphanImages(AttractionDao sourceDao) {
        Cursor c = null;

        try {

            ArrayList<String> imageFileNames = listImageFileNames();
            // With no journal image names there is nothing to look for, so the city scan is
            // skipped entirely.
            if (!imageFileNames.isEmpty()) {

                c = database.rawQuery("SELECT distinct(ZCITY)  FROM ZJOURNAL", null);
                for (; c != null && c.moveToNext(); ) {
                    try {

                        String pictureDir = StoragePaths.getInstance(context)
                                .getPicturesDirFor(c.getString(0));
                        if ((new File(pictureDir)).exists()) {
                            for (String imageUr : imageFileNames) {
                                // For image local_42.jpg the file looked for is named local_42
                                // inside the city's picture directory.
                                File f = new File(pictureDir + "/"
                                       + stripExtension(imageUr));
                                if (f.exists()) {
                                    Utils.copyFile(
                                            new File(StoragePaths
                                                    .getInstance(context)
                                                    .getUserJournalPicPath(
                                                            imageUr)),
                                            pictureDir + "/"
                                            + stripExtension(imageUr));
                                    f.delete();
                                }
                            }
                        }

                    } catch (Exception e) {
                    }
                }
            }

        } catch (Exception e) {
            AppUtils.logException(e, false);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return fixJournalEntries(sourceDao);
    }

    /**
     * Distinct ZIMAGEFILENAME values across all entries of every journal. The list can hold null
     * for entries without an image, and is empty when the query fails.
     */
    private ArrayList<String> listImageFileNames() {
        Cursor c = null;
        ArrayList<String> fileNames = new ArrayList<String>();
        try {
            c = database.rawQuery("SELECT distinct(ZIMAGEFILENAME)  FROM ZJOURNALENTRY ", null);
            for (; c != null && c.moveToNext(); ) {
                fileNames.add(c.getString(0));

            }
        } catch (Exception e) {
            AppUtils.logException(e, false);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return fileNames;
    }

    /**
     * Cuts the text from the last dot on: photo.jpg gives photo and a.b.c gives a.b. A name whose
     * only dot is its first character, such as .hidden, comes back unchanged because lastIndexOf
     * returns 0. A name without a dot, or null, also comes back as is.
     */
    private static String stripExtension(String in) {
        if (in != null && in.lastIndexOf(".") > 0) {
            String newstring = in.substring(0, in.lastIndexOf("."));
            return newstring;
        } else
            return in;

    }

    /**
     * Gives every picture entry (ztype 1) not tied to a POI (ZPOIIDMTRIP below 1) the default
     * subject 900002, one row at a time. It then hands over to insertSubjects to finish the chain.
     */
    private boolean fixJournalEntries(AttractionDao sourceDao) {
        Cursor c = null;
        try {
            c = database.rawQuery(
                    "SELECT Z_PK  FROM ZJOURNALENTRY "
                            + " where zjournalentry.ZPOIIDMTRIP<1 and zjournalentry.ztype=1", null);
            for (; c != null && c.moveToNext(); ) {
                try {
                    int pkId = c.getInt(0);
                    // 900002 is the default subject of picture entries
                    database.execSQL("UPDATE ZJOURNALENTRY SET  ZSUBJECTIDMTRIP ='900002' WHERE z_pk =" + pkId);
                } catch (Exception e) {

                }
            }
        } catch (Exception e) {

            AppUtils.logException(e, false);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return insertSubjects(sourceDao);
    }

    public final int getUserId() {
        return userId;
    }

    /**
     * Reads the full-size image bytes of a journal picture. The name is first brought to its
     * local_ form: thb_12.jpg becomes 12.jpg and then local_12.jpg, while local_12.jpg is used as
     * it is. It returns null for a null or empty name, or when reading fails, and logs the
     * failure.
     */
    public final byte[] readFileBytes(String imageFileName) {
        byte[] results = null;
        try {
            if (imageFileName != null && imageFileName.length() != 0) {
                if (imageFileName.startsWith("thb_")) {
                    imageFileName = imageFileName.replaceFirst("thb_", "");
                }
                String imageFile = imageFileName;
                // The test is for local without the underscore, so any name that begins with local
                // keeps its form.
                if (!imageFile.startsWith("local")) {
                    imageFile = "local_" + imageFileName;

                }
                InputStream in = new BufferedInputStream(new FileInputStream(
                        StoragePaths.getInstance(context).getUserJournalPicPath(
                                imageFile)));
                results = Utils.readAllBytes(in);
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        }
        return results;
    }

    /**
     * Attaches the bitmap to the entry so that writeEntry writes it to the file named by
     * entry.source, then saves the row. Any throwable turns into false.
     */
    public final boolean saveEntryWithBitmap(MapMarker entry, Bitmap bitmap,
                                             ActionCallback call, AttractionDao sourceDao) {
        boolean result = false;
        try {
            clearValues();
            entry.bitmap = bitmap;
            result = writeEntry(entry, call, sourceDao);
        } catch (Throwable e) {
            result = false;
        } finally {
            clearValues();
        }
        return result;
    }

    /**
     * Central entry writer behind every save method. It makes sure a main journal exists, writes
     * the picture file and fills the shared buffer from the entry. It then refreshes the subject
     * row and updates the row whose primary key is entry.markerId, inserting a new row when that
     * touches nothing. Only a fresh insert notifies the callback and may start an automatic sync.
     */
    private boolean writeEntry(MapMarker entry, ActionCallback call,
                               AttractionDao sourceDao) {
        clearValues();
        boolean result = false;
        try {
            // PREF_IS_NEW_JOURNAL asks for a new main journal. saveJournal, given a selected info,
            // takes the main flag from every journal and inserts a fresh one, and the flag is then
            // reset so this happens once.
            if (AppPreferences.getInstance(context).getBoolPrefDefaultFalse(
                    "PREF_IS_NEW_JOURNAL")) {
                saveJournal(createMainJournalInfo(), call);
                AppPreferences.getInstance(context).setBoolPref(
                        "PREF_IS_NEW_JOURNAL", false);
            }
            // maxZoom carries the entry's journal id and is written to ZJOURNAL below. A value of
            // 0 or less attaches the entry to the main journal, which is created if needed.
            if (entry.maxZoom <= 0) {
                TimedEntry mainJournal = getOrCreateMainJournal(true, call);
                entry.maxZoom = mainJournal.id;
            }
            // The picture file is written before the row is saved. A null bitmap writes nothing,
            // and the row is saved anyway.
            writeBitmap(entry.bitmap, entry.source);
            values.put("ZISFULLPICTURE", 1);
            values.put("ZPOINAME", entry.subtitle);
            values.put("ZTEXT", entry.label);
            values.put("ZIMAGEFILENAME",
                    Utils.defaultIfEmpty(entry.source, ""));
            values.put("ZTYPE", entry.type);
            values.put("ZPOIIDMTRIP", entry.index);

            // picture entries without a subject get the default subject
            if (entry.sourceId <= 0 && entry.type == 1) {
                entry.sourceId = 900002;
            }
            try {

                // Copies the subject from sourceDao into the local ZSUBJECT table, so the joins of
                // the read queries find its colour and symbol. A subject without a symbol is not
                // copied. Failures here are logged and do not stop the save.
                if (entry.sourceId > 0) {
                    ItemType sb = sourceDao.getSubjectInfo(entry.sourceId);
                    String smb = sb.code;
                    if (!AppUtils.isNullOrEmpty(smb)) {
                        // Declared locally and shadowing the shared field, so the entry's column
                        // values gathered in the field survive this insert.
                        ContentValues values = new ContentValues();
                        values.put("ZIDMTRIP", entry.sourceId);
                        // Keeps the low 24 bits of level as an RGB colour: level 0x12FF3456 gives
                        // #FF3456, and 255 gives #0000FF.
                        String hex = String
                                .format("#%06X", (0xFFFFFF & sb.level));
                        values.put("ZSBJMC", hex);
                        values.put("ZSBJSMB", smb);
                        // Deleting before inserting keeps exactly one ZSUBJECT row per subject id.
                        database.execSQL("delete from  ZSUBJECT where ZIDMTRIP = " + entry.sourceId);
                        database.insertWithOnConflict(
                                "ZSUBJECT", null, values,
                                SQLiteDatabase.CONFLICT_REPLACE);
                    }
                }
            } catch (Exception e) {
                AppUtils.logException(e, false);
            }
            values.put("ZPOIIDSHARE", entry.style);
            values.put("ZSUBJECTIDMTRIP", entry.sourceId);
            values.put("ZIDSHARE", entry.priority);
            values.put("ZCATEGORYNAME", entry.title);
            values.put("ZCATEGORYIDMTRIP", entry.mode);
            values.put("ZSHOULDSHAREONFACEBOOK", entry.selected);
            // The journal foreign key comes from maxZoom, which was set to the main journal above
            // when it was not positive.
            values.put("ZJOURNAL", entry.maxZoom);
            values.put("ZDATE", entry.getTimeMillis());
            values.put("ZLATITUDE", entry.getLatitude());
            values.put("ZLONGITUDE", entry.getLongitude());
            // ZSHAREDAT is written only when the entry carries a share date. Otherwise an update
            // leaves the stored value unchanged and an insert leaves the column unset.
            if (entry.date!=null) {
                values.put("ZSHAREDAT", entry.date.getTime());
            }
                // Every save stamps ZUPDATEDAT with the current time passed through
                // Utils.convertTimezone. getSharableEntries compares this value with ZSHAREDAT to
                // find entries changed after sharing.
                long updatedAt = Utils.convertTimezone(
                        System.currentTimeMillis(), false);
                values.put("ZUPDATEDAT", updatedAt);

            // Local ids already carried in timeFormat and dateFormat are kept, so an update keeps
            // the row's identity. New entries get random ids from Utils.
            String timeFormat = entry.timeFormat;
            if (timeFormat != null && timeFormat.length() > 0) {
                values.put("ZPOIIDLOCAL", timeFormat);
            } else {
                values.put("ZPOIIDLOCAL", Utils.randomApoiId());
            }
            String dateformat = entry.dateFormat;
            if (dateformat != null && dateformat.length() > 0) {
                values.put("ZIDLOCAL", dateformat);
            } else {
                values.put("ZIDLOCAL", Utils.randomLocalId());
            }


            // ZCREATEDAT and ZDATE both take the entry's time, so saving an edited entry sets its
            // creation time to that time again.
            values.put("ZCREATEDAT", entry.getTimeMillis());
            // An update is tried only for a positive markerId. When it matches no row, for example
            // because the row was deleted in the meantime, the code falls through to an insert.
            if (entry.markerId > 0
                    && database.update("ZJOURNALENTRY",
                    values, "z_pk=" + entry.markerId, null) > 0) {
                result = true;
            }
            // The journal is marked as needing sync whether the row was updated or inserted.
            AppPreferences.setUserAskSyncJ(context, true);
            if (!result) {
                result = database
                        .insert("ZJOURNALENTRY",
                                null, values) > 0;

                // The callback receives an action label. A positive POI id (index) means Check-in
                // whatever the type; otherwise type 1 is Picture, type 2 is Note and any other
                // type gets an empty label.
                if (call != null) {
                    String actionType = "";
                    switch (entry.type) {
                        case 1:
                            actionType = "Picture";
                            break;
                        case 2:
                            actionType = "Note";
                            break;

                    }
                    call.validate("add", entry.index > 0 ? "Check-in"
                            : actionType, null, true);
                    // An automatic sync can start only when the callback is also an activity.
                    if (call instanceof FragmentActivity) {
                        AutoSyncHelper
                                .startSyncIfEnabled((FragmentActivity) call);
                    }
                }

            }
        } catch (Throwable e) {
            // A failure returns the result reached so far, so an update that succeeded before a
            // later throw still reports true.
            return result;
        } finally {
            clearValues();
        }
        return result;
    }

    /**
     * Sets latitude and longitude on every entry whose image name contains the given name with
     * thb_ and local_ removed, so full-size and thumbnail rows move together: local_abc.jpg
     * matches '%abc.jpg%'. Quotes are doubled for SQL. The sync flag is set before the update,
     * even when no row matches. A null name ends in false.
     */
    public final boolean updateEntryLocation(String imageFileName,
                                             double latitude, double longitude) {
        boolean result = false;
        clearValues();
        try {
            AppPreferences.setUserAskSyncJ(context, true);
            values.put("ZLATITUDE", latitude);
            values.put("ZLONGITUDE", longitude);

            if (database.update("ZJOURNALENTRY", values,
                    " ZIMAGEFILENAME like '%"
                            + imageFileName.replace("thb_", "")
                            .replace("local_", "").replaceAll("'", "''") + "%'", null) > 0)
                result = true;
        } catch (Throwable th) {
            result = false;
        } finally {
            clearValues();
        }
        return result;
    }

    /**
     * The field is final and never null, and the size test only skips clearing a buffer that is
     * already empty.
     */
    private void clearValues() {
        if (values != null && values.size() > 0)
            values.clear();
    }

    /**
     * Primary key of the main journal visible to this user and package, or -1 when there is none
     * or the query fails.
     */
    public final int getMainJournalId() {
        Cursor c = null;
        try {
            c = database.query(true, "ZJOURNAL",
                    new String[] { "Z_PK" },
                    "ZISMAIN=1"
                            + userAndPackageFilter(), new String[0], null,
                    null, null, null);
            if (c != null && c.moveToFirst()) {
                return c.getInt(0);
            }

        } catch (Throwable e) {

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return -1;
    }

    /**
     * SQL fragment that begins with " and", so it must follow another condition. It admits
     * journals owned by userId or by nobody (zuserid null, 0 or -1) and adds packageFilter. It
     * names the ZJOURNAL table, so any query using it needs ZJOURNAL in its FROM or join.
     */
    public final String userAndPackageFilter() {
        return " and (ZJOURNAL.zuserid=" + userId
                + " or ZJOURNAL.zuserid is null or ZJOURNAL.zuserid =0 or ZJOURNAL.zuserid =-1 )  "
                + packageFilter();

    }

    /**
     * Admits journals whose zpkg contains this app's package name, and journals whose zpkg is null
     * or empty, so rows without a package stay visible to every package.
     */
    private String packageFilter() {
        return " and (ZJOURNAL.zpkg like '%"
                + context.getPackageName()
                + "%' or ZJOURNAL.zpkg is null or ZJOURNAL.zpkg like '' )";
    }

    /**
     * ZIDSHARE of the main journal, or -1 when no main journal is found or the query fails. The
     * limit is written into the selection text itself.
     */
    public final int getMainShareId() {
        Cursor c = null;
        try {
            c = database.query(true, "ZJOURNAL",
                    new String[] { "ZIDSHARE" },
                    "ZISMAIN=1"
                            + userAndPackageFilter() + " limit 1 ",
                    new String[0], null, null, null, null);
            if (c != null && c.moveToFirst()) {
                return c.getInt(0);
            }

        } catch (Throwable e) {

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return -1;
    }

    /**
     * Privacy value of the main journal, or 0 when none is found or the query fails.
     */
    public final int getMainPrivacy() {

        Cursor c = null;
        try {
            c = database.query(true, "ZJOURNAL",
                    new String[] { "ZTRIPJOURNALPRIVACY" },
                    "ZISMAIN=1"
                            + userAndPackageFilter() + " limit 1 ",
                    new String[0], null, null, null, null);
            if (c != null && c.moveToFirst()) {
                return c.getInt(0);
            }

        } catch (Throwable e) {

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return 0;

    }

    /**
     * One row per journal with _id (the column name CursorAdapter needs), the journal name, counts
     * of non-empty notes, pictures and notes tied to a POI, the first and last entry dates, and
     * the image name of the newest picture. The caller owns and must close the cursor, and gets
     * null on failure.
     */
    public final Cursor getJournalSummaries() {
        Cursor c = null;
        try {

            // The left join plus ZJOURNALENTRY.z_pk>0 drops journals without entries, since their
            // joined key is null. GROUP BY and ORDER BY travel inside the where text because
            // orderBy is passed as null here.
            c = buildQuery(
                    "ZJOURNAL",
                    "left join ZJOURNALENTRY on ZJOURNALENTRY.zjournal=zjournal.z_pk",
                    new String[] {
                            "distinct(ZJOURNAL.Z_PK)  as _id",
                            "ZJOURNAL.zname",
                            "(select count(*) from zjournalentry where zjournalentry.zjournal=zjournal.z_pk"
                                    + " and zjournalentry.ztype=2  and zjournalentry.ztext not null"
                                    + " and zjournalentry.ztext not like ''  ) as numberNote",
                            "(select count(*) from zjournalentry where zjournalentry.zjournal=zjournal.z_pk"
                                    + " and zjournalentry.ztype=1) as numberNotePicture",
                            "(select min(zjournalentry.zdate) from zjournalentry where "
                                    + " zjournalentry.zjournal=zjournal.z_pk ) as minDate",
                            "(select  max(zjournalentry.zdate) from zjournalentry where "
                                    + " zjournalentry.zjournal=zjournal.z_pk ) as maxDate",
                            "(select zjournalentry.ZIMAGEFILENAME from zjournalentry where"
                                    + " zjournalentry.zjournal=zjournal.z_pk and zjournalentry.ztype=1"
                                    + " order by zjournalentry.zdate desc limit 1) as picture",
                            "(select count(*) from zjournalentry where zjournalentry.zjournal=zjournal.z_pk"
                                    + " and zjournalentry.ZPOIIDMTRIP>0 and zjournalentry.ztype=2     ) as numberNotePlace"

                    }, "ZJOURNALENTRY.z_pk>0  "
                            + userAndPackageFilter()
                            + " group by ZJOURNAL.Z_PK ORDER BY zjournal.zcreatedat desc", null);

        } catch (Throwable e) {

        }
        return c;
    }

    /**
     * Assembles "select c1,c2 from T <join> where W ORDER BY O" and runs it raw. Columns {a, b},
     * table ZJOURNAL, join "left join X on ...", where "w" and orderBy "o" give "select a,b from
     * ZJOURNAL left join X on ... where w ORDER BY o". A null where or orderBy drops that clause.
     * The join is always appended, so pass an empty string for none. Failures are logged and yield
     * null.
     */
    private Cursor buildQuery(String tableName, String join,
                              String[] selectColumns, String where, String orderBy) {
        Cursor c = null;
        try {
            StringBuffer query = new StringBuffer();
            query.append("select ");
            int len = selectColumns.length;
            for (int i = 0; i < len; i++) {
                query.append(selectColumns[i]);
                if (i != len - 1) {
                    query.append(",");
                }
            }
            query.append(" from ");
            query.append(tableName);
            query.append(" " + join);
            if (where != null) {
                query.append(" where ");
                query.append(where);
            }
            if (orderBy != null) {
                query.append(" ORDER BY ").append(orderBy);
            }

            String q = query.toString();
            c = database.rawQuery(q, null);
        } catch (Throwable th) {
            AppUtils.logException(th, false);
        }
        return c;
    }

    /**
     * Counts the main journal's located entries on the day of currentTime. Index 0 holds notes
     * tied to a place (POI id above 0 and a POI name), index 1 pictures, and index 2 notes with
     * text. The day bounds are used as local times without conversion. It returns {0, 0, 0} when
     * no main journal is visible or the query fails.
     */
    public final int[] getDayCounts(long currentTime) {
        Cursor c = null;
        try {

            Calendar calndrStart = Calendar.getInstance();
            calndrStart.setTimeInMillis(currentTime);
            Utils.clearTimeFields(calndrStart);
            // The window runs from local midnight to 23:59 of the same day, and BETWEEN includes
            // both ends. For a day starting at 00:00 the last counted moment is therefore
            // 23:59:00.000.
            long start = calndrStart.getTimeInMillis();
            calndrStart.add(Calendar.HOUR, 23);
            calndrStart.add(Calendar.MINUTE, 59);
            String between = "  and ZJOURNALENTRY.z_pk>0 and ZJOURNALENTRY.ZCREATEDAT BETWEEN "
                    + start + " AND " + calndrStart.getTimeInMillis();

            // -500.0 marks entries without a location
            c = buildQuery(
                    "ZJOURNAL",
                    "left join ZJOURNALENTRY on ZJOURNALENTRY.zjournal=zjournal.z_pk",
                    new String[] {
                            "(select count(*) from zjournalentry where zjournalentry.zjournal=zjournal.z_pk"
                                    + " and zjournalentry.ZPOIIDMTRIP >0  and zjournalentry.ztype=2"
                                    + between
                                    + " and  zjournalentry.ztext not null and zjournalentry.zpoiname not like ''"
                                    + " and zjournalentry.ZLATITUDE !=-500.0 and zjournalentry.ZLONGITUDE !=-500.0) as numberNotePlace",

                            "(select count(*) from zjournalentry where zjournalentry.zjournal=zjournal.z_pk"
                                    + " and  zjournalentry.ztype=1"
                                    + between
                                    + " and zjournalentry.ZLATITUDE !=-500.0 and zjournalentry.ZLONGITUDE !=-500.0) as numberNotePicture",
                            "(select count(*) from zjournalentry where zjournalentry.zjournal=zjournal.z_pk"
                                    + " and  zjournalentry.ztype=2"
                                    + between
                                    + " and  zjournalentry.ztext not null and zjournalentry.ztext not like ''"
                                    + " and zjournalentry.ZLATITUDE !=-500.0 and zjournalentry.ZLONGITUDE !=-500.0) as numberNote",

                    }, " ZJOURNAL.zismain=1"
                            + userAndPackageFilter(),
                    "zjournal.zcreatedat");
            // The subqueries do not depend on the outer entry row, so every row carries the same
            // counts and reading the first row is enough.
            if (c != null && c.moveToFirst()) {
                return new int[] { c.getInt(0), c.getInt(1), c.getInt(2) };
            }
        } catch (Throwable e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return new int[] { 0, 0, 0 };
    }

    /**
     * Builds the info of a default main journal without saving it. isSelected true makes
     * saveJournal turn it into the main journal, and the title is the My_Trip_Journal string
     * formatted with the guide name the constructor stored. count carries userId, while
     * saveJournal writes zuserid from the field.
     */
    private TimedEntry createMainJournalInfo() {
        TimedEntry entry = new TimedEntry();
        entry.isSelected = true;
        String cityName = AppPreferences.getInstance(context).getStringPref(
                "HACK_ZCITY_ZNAME_VALUE");
        entry.title = context.getString(R.string.My_Trip_Journal___STRING,
                cityName);
        entry.count = userId;

        return entry;
    }

    /**
     * Returns the main journal with its stored id and name. When none is visible and shouldSave is
     * true, the default info is saved and the lookup repeats once with shouldSave false, which
     * stops any further recursion. Otherwise, or on failure, the unsaved default info comes back
     * with the id it was built with, so check the id before using it as a key.
     */
    public final TimedEntry getOrCreateMainJournal(boolean shouldSave,
                                                   ActionCallback action) {
        TimedEntry entry = createMainJournalInfo();
        Cursor c = null;
        try {
            c = database.query(true, "ZJOURNAL",
                    new String[] { "Z_PK", "ZNAME" },
                    "zismain=1" + userAndPackageFilter(), new String[0],
                    null, null, null, null);
            if (c != null && c.moveToFirst()) {
                entry.id = c.getInt(0);
                entry.title = c.getString(1);
            } else if (shouldSave) {
                saveJournal(entry, action);
                entry = getOrCreateMainJournal(false, null);
            }

        } catch (Throwable e) {

        } finally {
            if (c != null) {
                c.close();
            }
        }

        return entry;
    }

    /**
     * Writes a journal row from the info. A selected info first takes the main flag from every
     * journal, so this row becomes the only main one. The row is updated by id when the id is
     * positive and that update touches a row, and inserted otherwise; only an insert notifies the
     * callback. ZPKG, ZCITY and zuserid record the app package, the session's city and the current
     * user.
     */
    private boolean saveJournal(TimedEntry entry, ActionCallback callback) {
        boolean result = false;
        try {
            if (entry.isSelected) {
                clearMainFlag();
            }
            clearValues();
            values.put("ZNAME", entry.title);
            values.put("ZIDSHARE", entry.poiId);
            values.put("zuserid", userId);
            values.put("zismain",
                    entry.isSelected ? 1 : 0);
            if (entry.day!=null) {
                values.put("ZSHAREDAT", entry.day.getTime());
            }

            long updatedAt = Utils.convertTimezone(
                    System.currentTimeMillis(), false);
            values.put("ZUPDATEDAT", updatedAt);
            values.put("ZCREATEDAT",
                    entry.getTimeMillis());
            values.put("ZPKG",
                    context.getPackageName());
            // ensureSession runs first so that the session holding the city name exists when
            // getCityName reads it.
            SessionUtils.ensureSession(context);
            String cityName = SessionUtils.getCityName();
            values.put("ZCITY",
                    cityName);
            if (entry.id > 0
                    && database.update("ZJOURNAL", values, "z_pk="
                    + entry.id, null) > 0) {
                result = true;
            }
            if (!result) {
                result = database.insert("ZJOURNAL", null,
                        values) > 0;
                if (callback != null) {
                    callback.validate("Journal", "create",
                            "",
                            true);
                }
            }
        } catch (Throwable e) {
            return result;
        } finally {
            clearValues();
        }
        return result;
    }

    /**
     * Decodes the picture at uri at half size, turns it upright from its EXIF orientation and
     * saves it with the entry through writeEntry. EXIF is read from uri.getPath(), so an
     * orientation is found only for a readable file path; otherwise it stays normal. An input
     * stream that cannot be opened, or any failure, gives false. A null uri skips decoding and
     * saves the entry with whatever bitmap it already holds.
     */
    public final boolean saveEntryFromUri(MapMarker entry, Uri uri,
                                          Context context, ActionCallback actionCall,
                                          AttractionDao sourceDao) {
        try {
            int orientation = ExifInterface.ORIENTATION_NORMAL;
            try {
                if (uri != null) {
                    ExifInterface exif = new ExifInterface(uri.getPath());
                    orientation = exif.getAttributeInt(
                            ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                }
            } catch (Exception e) {
                // the path is not a readable file, keep the normal orientation
            }

            int angle = 0;

            // Only the three plain rotations are handled: ROTATE_90 gives a 90 degree turn, and
            // mirrored orientations are left unrotated.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                angle = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                angle = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                angle = 270;
            }

            Matrix mat = new Matrix();
            mat.postRotate(angle);

            if (uri != null) {
                InputStream is = context.getContentResolver().openInputStream(
                        uri);
                if (is == null) {
                    clearValues();
                    return false;
                }
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inJustDecodeBounds = true;
                // This pass only reads the bounds and uses up the stream, which is why the stream
                // is closed and opened again before the real decode.
                BitmapFactory.decodeStream(is, null, opt);
                opt.inTempStorage = new byte[16 * 1024];
                // A sample size of 2 halves both sides, so a 4000 by 3000 picture decodes to 2000
                // by 1500 before rotation.
                opt.inSampleSize = 2;
                opt.inPurgeable = true;
                opt.inInputShareable = true;
                opt.inJustDecodeBounds = false;
                opt.inDither = true;

                if (is != null) {
                    is.close();
                }
                is = context.getContentResolver().openInputStream(uri);

                entry.bitmap = BitmapFactory.decodeStream(is, null, opt);
                // createBitmap with the rotation matrix builds a rotated bitmap: a 2000 by 1500
                // image turned 90 degrees becomes 1500 by 2000. A failed decode leaves bitmap
                // null, getWidth then throws, and the method returns false.
                entry.bitmap = Bitmap.createBitmap(entry.bitmap, 0, 0,
                        entry.bitmap.getWidth(), entry.bitmap.getHeight(), mat,
                        true);
                if (is != null) {
                    is.close();
                }
            }
            return writeEntry(entry, actionCall, sourceDao);
        } catch (Throwable e) {

        } finally {
            clearValues();
        }
        return false;
    }

    /**
     * Saves the entry through writeEntry with whatever bitmap it holds, clearing the shared buffer
     * before and after. Any throwable gives false.
     */
    public final boolean saveEntry(MapMarker entry, ActionCallback callback,
                                   AttractionDao sourceDao) {
        try {
            clearValues();
            return writeEntry(entry, callback, sourceDao);
        } catch (Throwable e) {

        } finally {
            clearValues();
        }
        return false;
    }

    /**
     * Compresses the bitmap as JPEG at quality 100 into the journal picture path of fileName,
     * replacing any file already there. It returns true only when a bitmap was written and the
     * stream closed. A null bitmap writes nothing and returns false.
     */
    private boolean writeBitmap(Bitmap bmp, String fileName) {
        boolean result = false;
        FileOutputStream out = null;

        try {
            if (bmp != null) {
                out = new FileOutputStream(new File(StoragePaths.getInstance(
                        context).getUserJournalPicPath(fileName)));
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                result = true;
            }
        } catch (Throwable e) {
            AppUtils.logException(e, false);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Throwable ex) {
                result = false;
            }
        }
        return result;
    }

    /**
     * True when the first visible main journal has a share id above 0. False when the id is 0 or
     * less, when no main journal exists, or when the query fails.
     */
    public final boolean hasSharedMainJournal() {
        Cursor c = null;
        try {
            c = database.query("ZJOURNAL",
                    new String[] { "ZIDSHARE" },
                    "zjournal.zismain=1"
                            + userAndPackageFilter(), null, null, null, null);
            if (c != null && c.moveToFirst()) {
                return c.getInt(0) > 0;
            }
        } catch (Exception ex) {
            AppUtils.logException(ex, false);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return false;
    }

    /**
     * Name of the main journal, or an empty string when none is visible or the query fails.
     */
    public final String getMainJournalName() {
        Cursor c = null;
        String name = "";
        try {
            c = database.query("ZJOURNAL",
                    new String[] { "ZNAME" },
                    "zjournal.zismain=1"
                            + userAndPackageFilter(), null, null, null, null);
            if (c != null && c.moveToFirst()) {
                return c.getString(0);
            }
        } catch (Exception ex) {
            AppUtils.logException(ex, false);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return name;
    }

    /**
     * Renames the main journal, and a null or empty name changes nothing and returns false. The
     * row is also assigned to the current user and the journal is flagged for sync.
     */
    public final boolean setMainJournalName(String text) {
        boolean result = false;
        if (text != null && text.length() > 0) {
            try {
                clearValues();
                values.put("zuserid", userId);
                values.put("zname", text);
                AppPreferences.setUserAskSyncJ(context, true);
                result = database
                        .update("ZJOURNAL", values, "zismain=1" + userAndPackageFilter(),
                                null) > 0;
            } catch (Exception ex) {

            } finally {
                clearValues();
            }
        }
        return result;
    }

    /**
     * Stores the privacy value on the main journal and returns true when a row changed. Unlike the
     * rename, it does not set the sync flag.
     */
    public final boolean setMainPrivacy(int privacy) {
        boolean result = false;
        try {
            clearValues();
            values.put("ZTRIPJOURNALPRIVACY",
                    privacy);
            if (database.update("ZJOURNAL", values,
                    "zismain=1"
                            + userAndPackageFilter(), null) > 0)
                result = true;
        } catch (Exception ex) {

        } finally {
            clearValues();
        }
        return result;
    }

    /**
     * Sets the text and the creation time on every entry whose image name contains the given name
     * without thb_ and local_, so picture and thumbnail rows stay in step. Both the name and the
     * text must be non-empty; otherwise nothing happens and false is returned.
     */
    public final boolean updateEntryText(String imageFileName, String text,
                                         long createdAt) {
        boolean result = false;

        if (imageFileName != null && imageFileName.length() > 0) {
            if (text != null && text.length() > 0) {
                try {
                    clearValues();
                    values.put("ZCREATEDAT",
                            createdAt);
                    values.put("ztext", text);
                    if (database.update(
                            "ZJOURNALENTRY",
                            values,
                            "ZIMAGEFILENAME like '%"
                                    + imageFileName
                                    .replace("thb_", "")
                                    .replace("local_", "")
                                    .replaceAll("'", "''") + "%'", null) > 0)

                        result = true;
                } catch (Exception ex) {

                } finally {
                    clearValues();
                }
            }
        }
        return result;
    }

    /**
     * Distinct calendar days on which main-journal entries were created, as Dates at local
     * midnight, oldest first. One MapMarker is reused to turn each stored millisecond value into a
     * Date before its time fields are cleared. The list is empty when there are no entries or the
     * query fails.
     */
    public final ArrayList<Date> getEntryDates() {
        ArrayList<Date> dates = new ArrayList<Date>();
        Cursor c = null;
        try {
            c = buildQuery(
                    "ZJOURNALENTRY",
                    "left join zjournal on ZJOURNALENTRY.zjournal=zjournal.z_pk ",
                    new String[] {
                            "ZJOURNALENTRY.Z_PK",
                            "ZJOURNALENTRY.zcreatedat" },
                    "zjournal.zismain=1"
                            + userAndPackageFilter(),
                    "ZJOURNALENTRY.ZCREATEDAT asc");
            MapMarker entry = new MapMarker(0);
            Calendar c1 = Calendar.getInstance();
            for (; c != null && c.moveToNext(); ) {
                entry.setTimeMillis(c.getLong(1));
                c1.setTimeInMillis(entry.getDate().getTime());
                Utils.clearTimeFields(c1);
                Date d = c1.getTime();
                // Rows arrive sorted by creation time, so the list keeps ascending day order, and
                // contains drops repeats of the same day.
                if (!dates.contains(d)) {
                    dates.add(d);
                }
            }
        } catch (Throwable th) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return dates;
    }

    /**
     * True when the main journal has at least one visible entry. The condition on zjournal drops
     * entries that have no journal, despite the left join.
     */
    public final boolean hasEntries() {
        Cursor c = null;
        try {
            c = buildQuery(
                    "ZJOURNALENTRY",
                    "left join zjournal on ZJOURNALENTRY.zjournal=zjournal.z_pk ",
                    new String[] { "ZJOURNALENTRY.Z_PK" },
                    "zjournal.zismain=1"
                            + userAndPackageFilter(), "ZJOURNALENTRY.ZCREATEDAT asc");
            if (c != null && c.moveToFirst()) {
                return true;
            }
        } catch (Throwable th) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return false;
    }

    /**
     * Built from the first main-journal entry: {true, whether the journal records a package,
     * whether it has a share id above 0}. It returns null, not an array of false, when the journal
     * has no entries or the query fails, so callers must check for null.
     */
    public final Boolean[] getMainJournalSummary() {
        Cursor c = null;
        try {
            c = buildQuery(
                    "ZJOURNALENTRY",
                    "left join zjournal on ZJOURNALENTRY.zjournal=zjournal.z_pk ",
                    new String[] {
                            "ZJOURNALENTRY.Z_PK",
                            "ZJOURNAL.zpkg",
                            "ZJOURNAL.ZIDSHARE" },
                    "zjournal.zismain=1 "
                            + userAndPackageFilter(),
                    "ZJOURNALENTRY.ZCREATEDAT asc");
            if (c != null && c.moveToFirst()) {
                return new Boolean[] { true,
                        !AppUtils.isNullOrEmpty(c.getString(1)), c.getInt(2) > 0, };
            }
        } catch (Throwable th) {

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    /**
     * Cursor over the main journal's entries created on the day of currentTime, oldest first.
     * Subject colour and symbol are joined in, and the journal's share id is added as
     * ZJOURNAL_ZIDSHARE. The caller closes it, and gets null on failure.
     */
    public final Cursor getEntriesCursorForDay(long currentTime) {

        Cursor c = null;
        try {
            Calendar calndrStart = Calendar.getInstance();
            calndrStart.setTimeInMillis(currentTime);
            Utils.clearTimeFields(calndrStart);
            // Both day bounds go through the same Utils.convertTimezone(..., false) call that
            // writeEntry applies to ZUPDATEDAT.
            long start = Utils.convertTimezone(calndrStart.getTimeInMillis(),
                    false);
            calndrStart.add(Calendar.HOUR, 23);
            calndrStart.add(Calendar.MINUTE, 59);
            long end = Utils.convertTimezone(calndrStart.getTimeInMillis(),
                    false);

            c = buildQuery(
                    "ZJOURNALENTRY",
                    "left join ZJOURNAL on ZJOURNALENTRY.zjournal=zjournal.z_pk"
                            + " left join zsubject on ZJOURNALENTRY.zsubjectidmtrip=zsubject.zidmtrip",
                    QueryColumns.concatColumns(QueryColumns.journalEntryColumns,
                            "ZJOURNAL.ZIDSHARE as ZJOURNAL_ZIDSHARE"),
                    "ZJOURNAL.zismain=1 and ZJOURNALENTRY.ZCREATEDAT BETWEEN "
                            + start + " AND " + end
                            + userAndPackageFilter(), "ZJOURNALENTRY.ZCREATEDAT asc");

        } catch (Throwable th) {
        }
        return c;
    }

    /**
     * Picture entries of the main journal that still need sharing. These are entries never shared
     * (ZIDSHARE null or below 1), or shared and then changed, which shows as ZUPDATEDAT later than
     * ZSHAREDAT. No order is applied. buildQuery catches its own failures, so this returns null
     * rather than throwing.
     */
    public final Cursor getSharableEntries() {
        return buildQuery(
                "ZJOURNALENTRY",
                "left join ZJOURNAL on ZJOURNALENTRY.zjournal=zjournal.z_pk"
                        + " left join zsubject on ZJOURNALENTRY.zsubjectidmtrip=zsubject.zidmtrip",
                QueryColumns.journalEntryColumns,
                "ZJOURNAL.ZISMAIN=1 and ZJOURNALENTRY.ZTYPE=1 and ("
                        + "(ZJOURNALENTRY.ZIDSHARE is null or ZJOURNALENTRY.ZIDSHARE<1)"
                        + " OR (ZJOURNALENTRY.ZIDSHARE is not null AND ZJOURNALENTRY.ZUPDATEDAT is not null"
                        + " AND ZJOURNALENTRY.ZUPDATEDAT > ZJOURNALENTRY.ZSHAREDAT))"
                        + userAndPackageFilter(), null);
    }

    /**
     * Reads into MapMarkers the main journal's entries created on the day of currentTime whose
     * position lies inside bounds, newest first. Entries at -500.0 are left out. Longitude is
     * compared from west to east and latitude from south to north, both with inclusive BETWEEN.
     * The list is empty on failure.
     */
    public final ArrayList<MapMarker> getEntriesInArea(long currentTime,
                                                       GeoBounds bounds) {
        ArrayList<MapMarker> items = new ArrayList<MapMarker>();
        Cursor c = null;
        try {
            double minLng = bounds.west;
            double maxLng = bounds.east;
            double minLat = bounds.south;
            double maxLat = bounds.north;
            Calendar calndrStart = Calendar.getInstance();
            calndrStart.setTimeInMillis(currentTime);
            Utils.clearTimeFields(calndrStart);
            // As in getDayCounts, the day bounds here are local times used without
            // Utils.convertTimezone.
            long start = calndrStart.getTimeInMillis();
            calndrStart.add(Calendar.HOUR, 23);
            calndrStart.add(Calendar.MINUTE, 59);
            long end = calndrStart.getTimeInMillis();

            c = buildQuery(
                    "ZJOURNALENTRY",
                    "left join ZJOURNAL on ZJOURNALENTRY.zjournal=zjournal.z_pk"
                            + " left join zsubject on ZJOURNALENTRY.zsubjectidmtrip=zsubject.zidmtrip",
                    QueryColumns.journalEntryColumns,
                    "ZJOURNAL.zismain=1 and ZJOURNALENTRY.ZCREATEDAT BETWEEN "
                            + start + " AND " + end
                            + " and zjournalentry.ZLATITUDE !=-500.0 and zjournalentry.ZLONGITUDE !=-500.0"
                            + " and (ZJOURNALENTRY.zlongitude BETWEEN " + minLng + " and " + maxLng + ")"
                            + " and (ZJOURNALENTRY.zlatitude BETWEEN " + minLat + " and  " + maxLat
                            + ") " + userAndPackageFilter(),
                    "ZJOURNALENTRY.ZCREATEDAT desc");
            MapMarker entry = null;
            while (c != null && c.moveToNext()) {
                entry = readEntry(c);
                // Notes without a subject get the prefix Y in place of whatever subject symbol
                // readEntry found.
                if (entry.type == 2) {
                    if (entry.sourceId <= 0) {
                        entry.prefix = "Y";
                    }
                }
                items.add(entry);
            }
        } catch (Throwable th) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return items;
    }

    /**
     * Builds a MapMarker from a cursor carrying the aliases of QueryColumns.journalEntryColumns.
     * The columns are looked up by name, so their order does not matter. Fields mirror writeEntry:
     * index is the POI id, priority the share id, style the POI share id and maxZoom the journal
     * id. sourceId is the subject, timeFormat and dateFormat are the local ids, and prefix and
     * offset are the subject symbol and parsed colour. markerId comes from _id.
     */
    private static MapMarker readEntry(Cursor cursor) {
        MapMarker entry = new MapMarker(
                cursor.getInt(cursor
                        .getColumnIndex("ZTRIPJOURNALENTRY_ZTYPE")));
        entry.markerId = cursor
                .getInt(cursor.getColumnIndex("_id"));
        entry.source = cursor
                .getString(cursor
                        .getColumnIndex("ZTRIPJOURNALENTRY_ZIMAGEFILENAME"));
        entry.label = cursor.getString(cursor
                .getColumnIndex("ZTRIPJOURNALENTRY_ZTEXT"));
        entry.subtitle = (cursor.getString(cursor
                .getColumnIndex("ZTRIPJOURNALENTRY_ZPOINAME")));
        entry.index = (cursor.getInt(cursor
                .getColumnIndex("ZTRIPJOURNALENTRY_ZPOIIDMTRIP")));
        entry.priority = (cursor.getInt(cursor
                .getColumnIndex("ZTRIPJOURNALENTRY_ZIDSHARE")));
        entry.style = (cursor.getInt(cursor
                .getColumnIndex("ZTRIPJOURNALENTRY_ZPOIIDSHARE")));
        // Only the stored value 1 counts as selected; 0, 2 or any other value reads as false.
        entry.selected = (cursor.getInt(cursor
                .getColumnIndex("ZTRIPJOURNALENTRY_ZSHOULDSHAREONFACEBOOK")) == 1);
        entry.maxZoom = (cursor.getInt(cursor
                .getColumnIndex("ZTRIPJOURNALENTRY_ZJOURNAL")));
        entry.setTimeMillis((cursor.getLong(cursor
                .getColumnIndex("ZTRIPJOURNALENTRY_ZDATE"))));
        entry.setLatitude(cursor.getDouble(cursor
                .getColumnIndex("ZTRIPJOURNALENTRY_ZLATITUDE")));
        entry.setLongitude(cursor.getDouble(cursor
                .getColumnIndex("ZTRIPJOURNALENTRY_ZLONGITUDE")));
        entry.date =new Date( cursor.getLong(cursor
                .getColumnIndex("ZTRIPJOURNALENTRY_ZSHAREDAT")));
        entry.timeFormat = cursor.getString(cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZPOIIDLOCAL"));
        entry.sourceId=(cursor.getInt(cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZSUBJECTIDMTRIP")));

        entry.prefix=cursor.getString(cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZSBJSMB"));
        entry.offset=AppUtils.parseColor(cursor.getString(cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZSBJMC")));
        entry.title=cursor.getString(cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZCATEGORYNAME"));
        entry.dateFormat = cursor.getString(cursor.getColumnIndex("ZTRIPJOURNALENTRY_ZIDLOCAL"));
        return entry;
    }

    /**
     * Entries of the given journal, newest first, leaving out rows whose image name matches
     * 'thb_%'. No user or package filter is applied, so any journal id can be read. The caller
     * closes the cursor.
     */
    public final Cursor getEntriesForJournal(int journalId) {
        Cursor c = null;
        try {

            c = buildQuery(
                    "ZJOURNALENTRY",
                    "left join ZJOURNAL on ZJOURNALENTRY.zjournal=zjournal.z_pk"
                            + " left join zsubject on ZJOURNALENTRY.zsubjectidmtrip=zsubject.zidmtrip",
                    QueryColumns.journalEntryColumns,
                    "zjournalentry.ZIMAGEFILENAME not like 'thb_%' and zjournal.z_pk="
                            + journalId,
                    "ZJOURNALENTRY.ZCREATEDAT desc");
        } catch (Throwable th) {
        }
        return c;
    }

    /**
     * Cursor over the main journal row visible to this user and package, with its sharing, date,
     * name, privacy and local id columns. The caller closes it.
     */
    public final Cursor getJournalsCursor() {
        Cursor c = null;
        try {
            c = database.query(true, "ZJOURNAL",
                    new String[] { "Z_PK",
                            "ZIDSHARE",
                            "ZCREATEDAT",
                            "ZSHAREDAT",
                            "ZUPDATEDAT",
                            "ZNAME",
                            "ZISMAIN",
                            "ZTRIPJOURNALPRIVACY",
                            "ZIDLOCAL"
                            }, "zismain=1" + userAndPackageFilter(), new String[0],
                    null, null, null, null);
        } catch (Throwable th) {
        }
        return c;
    }

    /**
     * Main-journal entries attached to the POI id, newest first. The explicit column list gives
     * _id plus the ZJOURNALENTRY_ZIMAGEFILENAME and ZTRIPJOURNALENTRY_ZIDLOCAL aliases but lacks
     * most aliases readEntry looks up, so readEntry cannot read this cursor.
     */
    public final Cursor getEntriesForPoi(int poiId) {
        Cursor c = null;
        try {
            c = buildQuery(
                    "ZJOURNALENTRY",
                    "left join ZJOURNAL on ZJOURNALENTRY.zjournal=zjournal.z_pk",
                    new String[] {
                            "ZJOURNALENTRY.Z_PK as _id",
                            "ZJOURNALENTRY.zcreatedat",
                            "ZJOURNALENTRY.ZTYPE",
                            "ZJOURNALENTRY.ZIMAGEFILENAME as ZJOURNALENTRY_ZIMAGEFILENAME",
                            "ZJOURNALENTRY.ZTEXT",
                            "ZJOURNALENTRY.ZPOINAME",
                            "ZJOURNALENTRY.ZPOIIDMTRIP",
                            "ZJOURNALENTRY.ZIDSHARE",
                            "ZJOURNALENTRY.ZSHOULDSHAREONFACEBOOK",
                            "ZJOURNALENTRY.ZJOURNAL",
                            "ZJOURNALENTRY.ZLATITUDE",
                            "ZJOURNALENTRY.ZLONGITUDE",
                            "ZJOURNALENTRY.ZSHAREDAT",
                            "ZJOURNALENTRY.ZUPDATEDAT",
                            "ZJOURNALENTRY.ZPOIIDLOCAL",
                            "ZJOURNALENTRY.ZSUBJECTIDMTRIP",
                            "ZJOURNALENTRY.ZIDLOCAL as ZTRIPJOURNALENTRY_ZIDLOCAL"
                    }, "ZJOURNAL.zismain=1  and zjournalentry.ZPOIIDMTRIP= "
                            + poiId + userAndPackageFilter(),
                    "ZJOURNALENTRY.ZCREATEDAT desc");
        } catch (Throwable th) {
        }
        return c;

    }

    /**
     * Same columns as getEntriesForPoi, for main-journal entries whose POI name contains search,
     * with quotes doubled. A null search ends in a null cursor.
     */
    public final Cursor searchEntries(String search) {
        Cursor c = null;
        try {
            c = buildQuery(
                    "ZJOURNALENTRY",
                    "left join ZJOURNAL on ZJOURNALENTRY.zjournal=zjournal.z_pk",
                    new String[] {
                            "ZJOURNALENTRY.Z_PK as _id",
                            "ZJOURNALENTRY.zcreatedat",
                            "ZJOURNALENTRY.ZTYPE",
                            "ZJOURNALENTRY.ZIMAGEFILENAME as ZJOURNALENTRY_ZIMAGEFILENAME",
                            "ZJOURNALENTRY.ZTEXT",
                            "ZJOURNALENTRY.ZPOINAME",
                            "ZJOURNALENTRY.ZPOIIDMTRIP",
                            "ZJOURNALENTRY.ZIDSHARE",
                            "ZJOURNALENTRY.ZSHOULDSHAREONFACEBOOK",
                            "ZJOURNALENTRY.ZJOURNAL",
                            "ZJOURNALENTRY.ZLATITUDE",
                            "ZJOURNALENTRY.ZLONGITUDE",
                            "ZJOURNALENTRY.ZSHAREDAT",
                            "ZJOURNALENTRY.ZUPDATEDAT",
                            "ZJOURNALENTRY.ZPOIIDLOCAL",
                            "ZJOURNALENTRY.ZSUBJECTIDMTRIP",
                            "ZJOURNALENTRY.ZIDLOCAL as ZTRIPJOURNALENTRY_ZIDLOCAL"
                    }, "ZJOURNAL.zismain=1  and zjournalentry.ZPOINAME like '%"
                            + search.replaceAll("'", "''")
                            + "%'" + userAndPackageFilter(),
                    "ZJOURNALENTRY.ZCREATEDAT desc");
        } catch (Throwable th) {
        }
        return c;
    }

    /**
     * Turns the main journal's located entries on the day of currentTime into map markers through
     * mapView.createMarker, appending them to items, which is also returned. Columns are read by
     * position, so the select list must keep its order: 0 key, 2 type, 3 image name, 5 POI name,
     * 10 and 11 latitude and longitude, 15 subject id, 17 colour, 18 symbol.
     */
    public final List<org.mapsforge.android.maps.c.f> getMarkersForDay(long currentTime,
                                                       List<org.mapsforge.android.maps.c.f> items,
                                                       AbstractMarkerMapView mapView) {
        Cursor c = null;
        try {

            Calendar calndrStart = Calendar.getInstance();
            calndrStart.setTimeInMillis(currentTime);
            Utils.clearTimeFields(calndrStart);
            long start = Utils.convertTimezone(
                    calndrStart.getTimeInMillis(), false);
            calndrStart.add(Calendar.HOUR, 23);
            calndrStart.add(Calendar.MINUTE, 59);
            long end = Utils.convertTimezone(calndrStart.getTimeInMillis(),
                    false);
            c = buildQuery(
                    "ZJOURNALENTRY",
                    "left join ZJOURNAL on ZJOURNALENTRY.zjournal=zjournal.z_pk"
                            + " left join zsubject on ZJOURNALENTRY.zsubjectidmtrip=zsubject.zidmtrip",

                    new String[] {
                            "ZJOURNALENTRY.Z_PK",
                            "ZJOURNALENTRY.zcreatedat",
                            "ZJOURNALENTRY.ZTYPE",
                            "ZJOURNALENTRY.ZIMAGEFILENAME",
                            "ZJOURNALENTRY.ZTEXT",
                            "ZJOURNALENTRY.ZPOINAME",
                            "ZJOURNALENTRY.ZPOIIDMTRIP",
                            "ZJOURNALENTRY.ZIDSHARE",
                            "ZJOURNALENTRY.ZSHOULDSHAREONFACEBOOK",
                            "ZJOURNALENTRY.ZJOURNAL",
                            "ZJOURNALENTRY.ZLATITUDE",
                            "ZJOURNALENTRY.ZLONGITUDE",
                            "ZJOURNALENTRY.ZSHAREDAT",
                            "ZJOURNALENTRY.ZUPDATEDAT",
                            "ZJOURNALENTRY.ZPOIIDLOCAL",
                            "ZJOURNALENTRY.ZSUBJECTIDMTRIP",
                            "ZJOURNALENTRY.ZIDLOCAL as ZTRIPJOURNALENTRY_ZIDLOCAL",
                            "zsubject.ZSBJMC",
                            "zsubject.ZSBJSMB"

                    }, " ZJOURNAL.ZISMAIN=1 and zjournalentry.ZLATITUDE !=-500.0"
                            + " and zjournalentry.ZLONGITUDE !=-500.0 and ZJOURNALENTRY.ZCREATEDAT BETWEEN "
                            + start + " AND " + end
                            + userAndPackageFilter() + packageFilter(),
                    "ZJOURNALENTRY.ZCREATEDAT desc");
            while (c != null && c.moveToNext()) {

                // Columns 10 and 11 hold latitude and longitude in that order.
                OsmLocation location = new OsmLocation(c.getDouble(10), c.getDouble(11));
                location.id = c.getInt(0);
                location.rank = c.getInt(2);

                // Title choice: a picture (type 1) shows its image name. Any other type shows the
                // POI name, except that an entry with the default subject 900002 shows its image
                // name.
                switch (location.rank) {
                    case 1:
                        location.subjectId = c.getInt(15);
                        location.color = AppUtils.parseColor(c
                                .getString(17));
                        location.symbol = c.getString(18);
                        location.title = c.getString(3);
                        break;
                    case 2:
                        location.subjectId = c.getInt(15);
                        location.color = AppUtils.parseColor(c
                                .getString(17));
                        location.symbol = c.getString(18);
                        location.title = c.getString(5);
                        if (location.subjectId == 900002) {
                            location.title = c.getString(3);
                        }
                        break;
                    default:
                        location.subjectId = c.getInt(15);
                        location.color = AppUtils.parseColor(c
                                .getString(17));
                        location.symbol = c.getString(18);
                        location.subjectId = c.getInt(15);
                        if (location.subjectId == 900002) {
                            location.title = c.getString(3);
                        } else {
                            location.title = c.getString(5);
                        }
                }

                items.add(mapView.createMarker(location));
            }

        } catch (Throwable th) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return items;
    }

    /**
     * Text of the newest entry whose image name equals imageUrl; LIKE without added wildcards
     * matches the whole name, ignoring ASCII case. It returns an empty string when nothing matches
     * or on failure.
     */
    public final String getEntryText(String imageUrl) {
        Cursor c = null;
        try {
            c = database.query("ZJOURNALENTRY",
                    new String[] { "ZTEXT" },
                    "ZJOURNALENTRY.ZIMAGEFILENAME like '"
                            + imageUrl.replaceAll("'", "''") + "'", null, null, null,
                    "ZJOURNALENTRY.ZCREATEDAT desc");
            if (c != null && c.moveToFirst()) {
                return c.getString(0);
            }
        } catch (Throwable th) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return "";
    }

    /**
     * Reads one entry into a PointOfInterest: by primary key when isLocal is true, otherwise by
     * exact image name, with the newest row winning. distance receives the update time, poiId the
     * share id and legend the text. It returns null when nothing matches or on failure, which
     * includes a null name with isLocal false.
     */
    public final PointOfInterest readPointOfInterest(String imageFileName, int pk, boolean isLocal) {
        Cursor c = null;
        try {
            c = database.query("ZJOURNALENTRY",
                    new String[] { "Z_PK",
                            "ZUPDATEDAT as ZIMAGEUPDATEDAT",
                            "ZLONGITUDE",
                            "ZLATITUDE",
                            "ZCREATEDAT",
                            "ZIMAGEFILENAME",
                            "ZTEXT AS ZCAPTION",
                            "ZDATE",
                            "ZIDSHARE" },
                    isLocal ? "Z_PK =" + pk : "ZIMAGEFILENAME like '"
                            + imageFileName.replaceAll("'", "''") + "'", null, null, null,
                    "ZCREATEDAT desc ");

            if (c != null && c.moveToFirst()) {
                PointOfInterest poi = new PointOfInterest();
                poi.localId = c
                        .getInt(c
                                .getColumnIndex("Z_PK"));
                poi.imageFileName = c
                        .getString(c
                                .getColumnIndex("ZIMAGEFILENAME"));
                poi.setLongitude(c.getDouble(c
                        .getColumnIndex("ZLONGITUDE")));
                poi.setLatitude(c.getDouble(c
                        .getColumnIndex("ZLATITUDE")));
                poi.distance = c
                        .getDouble(c
                                .getColumnIndex("ZIMAGEUPDATEDAT"));
                poi.setTimeMillis(c.getLong(c
                        .getColumnIndex("ZDATE")));
                poi.legend = c.getString(c
                        .getColumnIndex("ZCAPTION"));
                poi.poiId = c
                        .getInt(c
                                .getColumnIndex("ZIDSHARE"));

                return poi;
            }

        } catch (Throwable th) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    /**
     * Newest note (type 2) of the main journal for the POI id, read with readEntry, or null.
     */
    public final MapMarker getEntryForPoi(int poiId) {
        Cursor c = null;
        try {
            c = buildQuery(
                    "ZJOURNALENTRY",
                    "left join ZJOURNAL on ZJOURNALENTRY.zjournal=zjournal.z_pk"
                            + " left join zsubject on ZJOURNALENTRY.zsubjectidmtrip=zsubject.zidmtrip",
                    QueryColumns.journalEntryColumns,
                    "ZJOURNAL.ZISMAIN=1 and ZJOURNALENTRY.ZPOIIDMTRIP = " + poiId
                            + " and ZJOURNALENTRY.ZTYPE = 2" + userAndPackageFilter(),
                    "ZJOURNALENTRY.ZCREATEDAT desc");
            if (c != null && c.moveToFirst()) {

                return readEntry(c);
            }

        } catch (Throwable th) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    /**
     * Newest main-journal note whose POI name contains name, with quotes doubled. It returns null
     * when nothing matches or name is null.
     */
    public final MapMarker getEntryByPoiName(String name) {
        Cursor c = null;
        try {
            c = buildQuery(
                    "ZJOURNALENTRY",
                    "left join ZJOURNAL on ZJOURNALENTRY.zjournal=zjournal.z_pk"
                            + " left join zsubject on ZJOURNALENTRY.zsubjectidmtrip=zsubject.zidmtrip ",
                    QueryColumns.journalEntryColumns,
                    "ZJOURNAL.ZISMAIN=1 and ZJOURNALENTRY.ZPOINAME like '%"
                            + name.replaceAll("'", "''")
                            + "%' and ZJOURNALENTRY.ZTYPE = 2"
                            + userAndPackageFilter(),
                    "ZJOURNALENTRY.ZCREATEDAT desc");
            if (c != null && c.moveToFirst()) {

                return readEntry(c);
            }

        } catch (Throwable th) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    /**
     * Closes the database and drops the context. Later calls find a null database, and most of
     * them fall into their catch blocks and return defaults. releaseMemory asks SQLite to free the
     * memory it can spare.
     */
    public final void close() {
        if (database != null) {
            database.close();
            database = null;
        }
        if (context != null) {
            context = null;
        }
        SQLiteDatabase.releaseMemory();
    }

    /**
     * Deletes an entry by primary key. For a local_ or thb_ picture it also deletes both image
     * files and every entry whose name contains the part after the first underscore. For
     * local_abc.jpg that means files local_abc.jpg and thb_abc.jpg and rows matching '%abc.jpg%'.
     * The returned value comes only from the final delete by key.
     */
    public final boolean deleteEntry(int id) {
        MapMarker entry = getEntryById(id);
        if (entry != null && (!AppUtils.isNullOrEmpty(entry.source))) {
            // Only names containing local_ or thb_ have a file pair. Any other entry loses just
            // its own row.
            if (entry.source.contains("local_")|| entry.source.contains("thb_")) {
                deleteImageFiles(entry.source);
                try {
                    // indexOf finds the first underscore, so local_abc.jpg yields abc.jpg.
                    deleteWhere(
                            "ZJOURNALENTRY",
                            " ZIMAGEFILENAME like '%"
                                    + entry.source.substring(
                                    entry.source.indexOf("_") + 1,
                                    entry.source.length()) + "%'");
                } catch (Exception ex) {
                    AppUtils.logException(ex, false);
                }
            }

        }
        return deleteWhere("ZJOURNALENTRY", " z_pk=" + id);
    }

    /**
     * Entry by primary key with subject colour and symbol, without any main-journal, user or
     * package filter. It returns null when absent or on failure.
     */
    public final MapMarker getEntryById(int id) {
        Cursor c = null;
        try {
            c = buildQuery(
                    "ZJOURNALENTRY",
                    "left join zsubject on ZJOURNALENTRY.zsubjectidmtrip=zsubject.zidmtrip",
                    QueryColumns.journalEntryColumns,
                    "ZJOURNALENTRY.Z_PK = " + id, "ZJOURNALENTRY.ZCREATEDAT desc");
            if (c != null && c.moveToFirst()) {

                return readEntry(c);
            }
        } catch (Throwable th) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    /**
     * Deletes a picture and its counterpart: local_x.jpg also removes thb_x.jpg, and thb_x.jpg
     * also removes local_x.jpg. A name with neither prefix is deleted twice, and the second call
     * reports true because the file is already gone. The result reflects only the counterpart, and
     * a blank or null name returns false.
     */
    public final boolean deleteImageFiles(String imagePath) {
        boolean result = false;
        if (imagePath != null && !imagePath.trim().isEmpty()) {
            try {
                deleteFile(imagePath);
                // also delete the matching thumbnail or full-size file
                result = imagePath.startsWith("local_") ? deleteFile(imagePath
                        .replace("local_", "thb_")) : deleteFile(imagePath
                        .replace("thb_", "local_"));
            } catch (Throwable ex) {
                AppUtils.logException(ex, false);
            }
        }
        return result;
    }

    /**
     * Deletes rows matching the raw where text. It returns true when at least one row was removed,
     * and false when none matched or on failure.
     */
    public final boolean deleteWhere(String table, String whereClause) {
        boolean result = false;
        try {

            if (database.delete(table, whereClause, null) > 0) {
                result = true;
            }
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
        return result;
    }

    /**
     * True when the file is gone afterwards, whether it was deleted now or never existed. False
     * for a null name, a failed delete or an error.
     */
    private boolean deleteFile(String imagePath) {
        boolean result = false;
        try {
            if (imagePath != null) {

                File f = new File(StoragePaths.getInstance(context)
                        .getUserJournalPicPath(imagePath));
                if (f.exists()) {
                    if (!(result = f.delete())) {
                        return result;
                    }
                }
                result = true;
            }
        } catch (Throwable th) {
            AppUtils.logException(th, false);
        }
        return result;
    }

    /**
     * Newest entry whose image name equals imageFileName, read with readEntry. It returns null
     * when absent or when the name is null.
     */
    public final MapMarker getEntryByImageName(String imageFileName) {
        Cursor c = null;
        try {
            c = buildQuery(
                    "ZJOURNALENTRY",
                    "left join zsubject on ZJOURNALENTRY.zsubjectidmtrip=zsubject.zidmtrip",
                    QueryColumns.journalEntryColumns,
                    "ZJOURNALENTRY.ZIMAGEFILENAME like '"
                            + imageFileName.replaceAll("'", "''") + "'",
                    "ZJOURNALENTRY.ZCREATEDAT desc");
            if (c != null && c.moveToFirst()) {
                return readEntry(c);
            }
        } catch (Throwable th) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    /**
     * Deletes a journal with its entries. The image files of every entry go first, since they are
     * found through the entry rows, then the entry rows, then the journal row, whose delete alone
     * decides the result. A negative id does nothing and returns false.
     */
    public final boolean deleteJournal(int id) {
        boolean result = false;
        if (id >= 0) {
            Cursor c = null;
            try {
                c = database.query("ZJOURNALENTRY", new String[] { "ZIMAGEFILENAME" },
                        "ZJOURNAL=" + id, null, null,
                        null, null);
                while (c != null && c.moveToNext()) {
                    String imgName = c.getString(0);

                    // deleteImageFiles ignores null or blank names, so entries without pictures
                    // are passed over.
                    deleteImageFiles(imgName);
                }
            } catch (Exception ex) {
                AppUtils.logException(ex, false);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            // Entry rows are removed before the journal row, so no entry is left pointing at a
            // deleted journal.
            deleteWhere("ZJOURNALENTRY", " ZJOURNAL=" + id);
            result = deleteWhere("ZJOURNAL", " z_pk=" + id);
        }
        return result;
    }

    /**
     * Cursor of _id and image name for the given keys, oldest first. Unlike most readers it has no
     * catch, so a failed query or a closed DAO throws to the caller.
     */
    public final Cursor getEntriesByIds(int[] ids) {
        return database.query(
                "ZJOURNALENTRY",
                new String[] {
                        "Z_PK as _id",
                        "ZIMAGEFILENAME" },
                "Z_PK in "

                        + ("(" + joinIds(ids) + ")"), null, null, null,
                "ZJOURNALENTRY.ZCREATEDAT asc");

    }

    /**
     * Joins the ids with a comma after each one: {3, 5, 8} builds 3,5,8, which is then handed to
     * Utils.removeTrailingSeparator with ",". A null array is caught and logged, leaving an empty
     * string.
     */
    private static String joinIds(int[] ids) {
        StringBuffer buffer = new StringBuffer();
        try {
            for (int i = 0; i < ids.length; i++) {
                buffer.append(ids[i] + ",");
            }
        } catch (Exception ex) {
            AppUtils.logException(ex, false);
        }
        return Utils.removeTrailingSeparator(",", buffer.toString());
    }

    /**
     * Makes the journal with this id the only main one: every main flag is cleared first, then
     * this row is flagged. If the id matches no row, the result is false and no journal is left
     * main.
     */
    public final boolean setMainJournal(int id) {
        boolean result = false;
        try {
            clearMainFlag();
            clearValues();
            values.put("zismain", 1);
            if (database.update("ZJOURNAL", values,
                    "z_pk=" + id, null) > 0)
                result = true;
        } catch (Exception ex) {
            AppUtils.logException(ex, false);
        } finally {
            clearValues();
        }
        return result;
    }

    /**
     * Clears zismain on every journal, across all users and packages, since no filter is applied.
     * It returns true once the update ran, even when no row changed; failures give false.
     */
    private boolean clearMainFlag() {
        boolean result = false;
        clearValues();
        try {
            values.put("zismain", 0);
            database.update("ZJOURNAL", values,
                    "zismain=1", null);
            result = true;
        } catch (Throwable e) {

        } finally {
            clearValues();
        }
        return result;
    }

    /**
     * For a POI id above 0, reports whether one entry attached to it has the already-shared column
     * set to exactly 1. It returns false for other ids, for POIs without entries and on failure.
     * No order is given, so with several entries which one is read is not fixed.
     */
    public final boolean hasSharedOnFacebook(int poiId) {
        Cursor c = null;
        boolean result = false;
        try {
            if (poiId > 0) {
                clearValues();
                c = database
                        .query("ZJOURNALENTRY",
                                new String[] { "ZALREADYSHAREONFACEBOOK" },
                                "ZPOIIDMTRIP=" + poiId + " limit 1 ",
                                null, null, null, null);
                if (c != null && c.moveToFirst()) {
                    result = c.getInt(0) == 1;
                } else {
                    result = false;
                }
            }
        } catch (Exception ex) {
            AppUtils.logException(ex, false);
        } finally {
            if (c != null) {
                c.close();
            }
            clearValues();
        }

        return result;
    }

    /**
     * Passes straight to database.update with a raw where clause and no arguments. It returns the
     * changed row count and lets any failure reach the caller.
     */
    public final int updateTable(String tableName, String whereClause,
                           ContentValues values2) throws Throwable {
        int result = database.update(tableName, values2, whereClause, null);

        return result;
    }

    /**
     * Decodes a journal picture shrunk to a power-of-two sample size that brings its longer side
     * to 200 or below. For 1600 by 1200, 200/1600 = 0.125 and its log base 0.5 is 3, so size 8
     * gives 200 by 150. A 1000 pixel side gives 2.32, rounded up to 3, so size 8 gives 125.
     * Pictures within 200 pixels decode at full size. It returns null for empty names, a closed
     * DAO or failures.
     */
    public final Bitmap readThumbnail(String imageFileName) {
        Bitmap img = null;
        if (imageFileName != null && imageFileName.length() > 0) {
            try {
                // The open database only serves as a sign that the DAO is still open; the picture
                // itself is read from its file.
                if (database != null && database.isOpen()) {
                    int resizedWidth = 200;
                    String imageFilePath = StoragePaths.getInstance(context)
                            .getUserJournalPicPath(imageFileName);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(imageFilePath, options);

                    int aspectRatio = 1;

                    if (options.outHeight > resizedWidth
                            || options.outWidth > resizedWidth) {

                        int width = Math.max(options.outHeight, options.outWidth);
                        aspectRatio = (int) Math.pow(2, Math.ceil(Math.log(resizedWidth
                                / (double) width) / Math.log(0.5)));
                    }

                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inSampleSize = aspectRatio;
                    opt.inTempStorage = new byte[16 * 1024];
                    opt.inPurgeable = true;
                    opt.inInputShareable = true;
                    opt.inJustDecodeBounds = false;
                    opt.inDither = true;
                    img = BitmapFactory.decodeFile(imageFilePath, opt);
                }
            } catch (Throwable e) {
                AppUtils.logException(e, false);
            }
        }
        return img;
    }

    /**
     * Resets ZIDSHARE and ZSHAREDAT to 0 on every row of the named table, so all of its rows count
     * as unshared again. It returns true when any row changed.
     */
    public final boolean clearShareFlags(String tableName) {
        boolean result = false;
        try {
            clearValues();
            values.put("ZIDSHARE", 0);
            values.put("ZSHAREDAT", 0);
            if (database.update(tableName, values, null, null) > 0) {
                result = true;
            }
        } catch (Throwable e) {

        } finally {
            clearValues();
        }
        return result;

    }

    /**
     * BitmapLoader hook; it returns the downscaled picture from readThumbnail, not the full image.
     */
    @Override
    public final Bitmap loadBitmap(String imageFileName) {
        return readThumbnail(imageFileName);
    }

    // Journal lookups the screens and overlays ask for by these names

    public final Bitmap loadThumbnail(String imageFileName) {
        return readThumbnail(imageFileName);
    }

    /**
     * Same as getOrCreateMainJournal; with shouldSave false a missing main journal is not created.
     */
    public final TimedEntry getTrip(boolean shouldSave, ActionCallback action) {
        return getOrCreateMainJournal(shouldSave, action);
    }

    /**
     * True when the visible main journal has a share id above 0.
     */
    public final boolean isPublished() {
        return hasSharedMainJournal();
    }

    /**
     * Whether an entry of this POI is marked as already shared; false for ids of 0 or below.
     */
    public final boolean isPublished(int poiIdMtrip) {
        return hasSharedOnFacebook(poiIdMtrip);
    }

    /**
     * Overload that decodes and rotates the picture from uri before saving, unlike saveEntry
     * without a uri, which keeps the entry's bitmap.
     */
    public final boolean saveEntry(MapMarker entry, Uri uri, Context context, ActionCallback actionCall, AttractionDao sourceDao) {
        return saveEntryFromUri(entry, uri, context, actionCall, sourceDao);
    }

    /**
     * Same lookup as loadEntry and getEntryById: by primary key, without any journal or user
     * filter.
     */
    public final MapMarker getEntry(int id) {
        return getEntryById(id);
    }

    public final MapMarker loadEntry(int id) {
        return getEntryById(id);
    }

    /**
     * Looks up by primary key when isLocal is true, and otherwise by exact image name.
     */
    public final PointOfInterest getEntry(String imageFileName, int pk, boolean isLocal) {
        return readPointOfInterest(imageFileName, pk, isLocal);
    }

    /** The entries of the main journal attached to a place the user added (by its local id). */
    public final Cursor getPicturesByName(String poiIdLocal) {
        Cursor c = null;
        try {
            // Matches ZPOIIDLOCAL exactly, with quotes doubled, newest first, and gives an _id
            // column for adapters. String.valueOf turns a null id into the text null instead of
            // failing. The caller closes the cursor, and gets null on failure after the error is
            // logged.
            c = buildQuery(
                    "ZJOURNALENTRY",
                    "left join ZJOURNAL on ZJOURNALENTRY.zjournal=zjournal.z_pk",
                    new String[] {
                            "ZJOURNALENTRY.Z_PK as _id",
                            "ZJOURNALENTRY.zcreatedat",
                            "ZJOURNALENTRY.ZTYPE",
                            "ZJOURNALENTRY.ZIMAGEFILENAME as ZJOURNALENTRY_ZIMAGEFILENAME",
                            "ZJOURNALENTRY.ZTEXT",
                            "ZJOURNALENTRY.ZPOINAME",
                            "ZJOURNALENTRY.ZLATITUDE",
                            "ZJOURNALENTRY.ZLONGITUDE",
                            "ZJOURNALENTRY.ZPOIIDLOCAL",
                            "ZJOURNALENTRY.ZIDLOCAL as ZTRIPJOURNALENTRY_ZIDLOCAL"
                    }, "ZJOURNAL.zismain=1  and zjournalentry.ZPOIIDLOCAL like '"
                            + String.valueOf(poiIdLocal).replaceAll("'", "''") + "'" + userAndPackageFilter(),
                    "ZJOURNALENTRY.ZCREATEDAT desc");
        } catch (Throwable th) {
            AppUtils.logException(th, false);
        }
        return c;
    }

    /** The image file of the entry whose image or local id is src. */
    public final String getFileName(String src) {
        Cursor c = null;
        try {
            // src travels as a bound argument, so no quote doubling is needed. When nothing
            // matches or the query fails, src itself is returned.
            c = database.query("ZJOURNALENTRY", new String[] { "ZIMAGEFILENAME" },
                    "ZIMAGEFILENAME like ? or ZIDLOCAL like ?", new String[] { String.valueOf(src), String.valueOf(src) },
                    null, null, null);
            if (c != null && c.moveToFirst()) {
                return c.getString(0);
            }
        } catch (Throwable th) {
            AppUtils.logException(th, false);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return src;
    }

    /** A picture can be deleted as long as it has not been shared. */
    public final boolean isPictureDeletable(String imageFileName) {
        Cursor c = null;
        try {
            c = database.query("ZJOURNALENTRY", new String[] { "ZIDSHARE" },
                    "ZIMAGEFILENAME like ?", new String[] { String.valueOf(imageFileName) }, null, null, null);
            // Having no row, or a share id of 0 or less, counts as never shared. A failed check
            // answers false, so it never allows a deletion.
            return c == null || !c.moveToFirst() || c.getInt(0) <= 0;
        } catch (Throwable th) {
            AppUtils.logException(th, false);
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Same as updateEntryLocation: every entry whose image name contains the name stripped of thb_
     * and local_ gets the new position.
     */
    public final boolean setLocation(String imageFileName, double latitude, double longitude) {
        return updateEntryLocation(imageFileName, latitude, longitude);
    }

    /** A reader on an already opened journal database (no creation, no migration). */
    private JournalDao(Context appContext, SQLiteDatabase openDatabase) {
        // Only context and database are set: userId stays 0 and no file is created or migrated.
        // The instance therefore only fits reads that apply no user filter, such as
        // readPointOfInterest by key.
        this.context = appContext;
        this.database = openDatabase;
    }

    /**
     * The journal entry of a primary key, read from the journal database file
     * without creating it (for the map screens, which hold no JournalDao).
     */
    public static PointOfInterest readJournalEntry(Context appContext, int pk) {
        // Uses the same path as the main constructor, but returns null when the file does not
        // exist instead of creating it.
        final String path = StoragePaths.getInstance(appContext).getCurrentLocaleDataDir(appContext) + "/" + "users_article";
        if (!new File(path).exists()) {
            return null;
        }
        SQLiteDatabase db = null;
        try {
            // The file is opened read-only, so nothing is written. The temporary DAO is discarded,
            // and the connection is closed in finally whatever the outcome.
            db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
            return new JournalDao(appContext, db).readPointOfInterest(null, pk, true);
        } catch (Throwable t) {
            AppUtils.logException(t, false);
            return null;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }
}
