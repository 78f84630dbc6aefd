/*
 * Creates and migrates the SQLite schema for journals, journal entries and subjects at schema
 * version 29, opening the database file at the path held by the owning JournalDao. onCreate builds
 * all three tables with their current columns. onUpgrade runs version-gated steps in ascending
 * order, and each step has its own try, so a step that fails, such as adding a column that already
 * exists, is logged and the later steps still run. One step moves picture blobs out to files and
 * clears the blob only for rows whose file was written.
 */
package com.velbevik.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class JournalDbHelper extends SQLiteOpenHelper {
    /**
     * Supplies dbPath to the constructor, and the context used by the picture-file step and the
     * preference step in onUpgrade.
     */
    final JournalDao owner;

    JournalDbHelper(JournalDao journalDao, Context context) {
        // Passing null for the cursor factory uses the default cursor, and raising 29 is what
        // makes existing databases go through onUpgrade.
        super(context, journalDao.dbPath, null, 29);
        owner = journalDao;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // All three tables share one try, so if one statement throws, the tables after it are not
        // created and the error is only logged.
        try {
            db.execSQL("CREATE TABLE ZJOURNALENTRY ( Z_PK INTEGER PRIMARY KEY NOT NULL,   ZIDSHARE INTEGER  , ZPOIIDMTRIP INTEGER,  ZSUBJECTIDMTRIP INTEGER,  ZSHOULDSHAREONFACEBOOK INTEGER, ZALREADYSHAREONFACEBOOK INTEGER DEFAULT 0, ZJOURNAL INTEGER, ZCREATEDAT TIMESTAMP, ZDATE TIMESTAMP, ZLATITUDE FLOAT, ZLONGITUDE FLOAT, ZSHAREDAT TIMESTAMP, ZUPDATEDAT TIMESTAMP, ZIMAGEFILENAME VARCHAR, ZPOIIDLOCAL VARCHAR, ZPOINAME VARCHAR, ZTEXT VARCHAR, ZTYPE VARCHAR " + ", " + "ZPICTURE BLOB, ZISFULLPICTURE INTEGER DEFAULT 0, ZCATEGORYNAME VARCHAR, ZCATEGORYIDMTRIP INTEGER ,   ZIDLOCAL VARCHAR, ZPOIIDSHARE INTEGER )");
            db.execSQL("CREATE TABLE ZJOURNAL ( Z_PK INTEGER PRIMARY KEY,   ZIDSHARE INTEGER , ZCREATEDAT TIMESTAMP, ZSHAREDAT TIMESTAMP, ZUPDATEDAT TIMESTAMP, ZNAME VARCHAR,ZISMAIN INTEGER,ZTRIPJOURNALPRIVACY INTEGER DEFAULT 2,ZUSERID INTEGER ,ZIDLOCAL VARCHAR,ZPKG VARCHAR,ZCITY VARCHAR )");
            db.execSQL("CREATE TABLE ZSUBJECT ( Z_PK INTEGER PRIMARY KEY NOT NULL, ZIDMTRIP INTEGER NOT NULL ,  ZSBJMC VARCHAR, ZSBJSMB VARCHAR)");
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // The second test adds nothing, so this block runs exactly when oldVersion is 1 or
            // lower.
            if ((oldVersion <= 1) && (oldVersion < 2)) {
                try {
                    db.execSQL("ALTER TABLE \"ZJOURNAL\" ADD COLUMN \"ZTRIPJOURNALPRIVACY\" INTEGER DEFAULT 2");
                } catch (Exception e) {
                    AppUtils.logException(e, false);
                }
            }
            // The steps add up: a database at version 2 runs this block and every later block
            // whose bound is 2 or more. Both columns share one try, so if the first ALTER fails
            // the second is skipped.
            if (oldVersion <= 2) {
                try {
                    db.execSQL("ALTER TABLE \"ZJOURNALENTRY\" ADD COLUMN \"ZCATEGORYNAME\" VARCHAR ");
                    db.execSQL("ALTER TABLE \"ZJOURNALENTRY\" ADD COLUMN \"ZCATEGORYIDMTRIP\" INTEGER ");
                } catch (Exception e) {
                    AppUtils.logException(e, false);
                }
            }
            if (oldVersion <= 4) {
                try {
                    db.execSQL("ALTER TABLE \"ZJOURNALENTRY\" ADD COLUMN \"ZALREADYSHAREONFACEBOOK\" INTEGER DEFAULT 0 ");
                } catch (Exception e) {
                    AppUtils.logException(e, false);
                }
            }
            if (oldVersion <= 8) {
                try {
                    db.execSQL("ALTER TABLE \"ZJOURNALENTRY\" ADD COLUMN \"ZIDLOCAL\"  VARCHAR ");
                    db.execSQL("ALTER TABLE \"ZJOURNALENTRY\" ADD COLUMN \"ZPOIIDSHARE\"  INTEGER ");
                    db.execSQL("ALTER TABLE \"ZJOURNAL\" ADD COLUMN \"ZIDLOCAL\"  VARCHAR ");
                } catch (Exception e) {
                    AppUtils.logException(e, false);
                }
            }
            if (oldVersion <= 9) {
                try {
                    db.execSQL("ALTER TABLE \"ZJOURNAL\" ADD COLUMN \"ZPKG\"  VARCHAR ");
                } catch (Exception e) {
                    AppUtils.logException(e, false);
                }
            }
            if (oldVersion <= 10) {
                // Reset the share id of one journal for each share id used more than once
                Cursor duplicates = null;
                try {
                    try {
                        // Returns one z_pk for each positive share id held by two or more
                        // journals. If three journals share an id, only one of them is reset to 0
                        // and two still share it.
                        duplicates = db.rawQuery("SELECT z_pk FROM ZJOURNAL where zidshare>0 GROUP BY zidshare HAVING COUNT(*) > 1 order by z_pk asc", null);
                        while ((duplicates != null) && (duplicates.moveToNext())) {
                            db.execSQL("update ZJOURNAL set zidshare=0 where z_pk=" + duplicates.getInt(0));
                        }
                    } catch (Exception ignored) {
                    }
                    try {
                        // Databases that already got ZPKG in the step above hit a duplicate-column
                        // error here, which is logged and does not stop later steps.
                        db.execSQL("ALTER TABLE \"ZJOURNAL\" ADD COLUMN \"ZPKG\"  VARCHAR ");
                    } catch (Exception e) {
                        AppUtils.logException(e, false);
                    }
                } finally {
                    if (duplicates != null) {
                        duplicates.close();
                    }
                }
            }
            if (oldVersion <= 11) {
                // Move pictures stored in the database out to files
                Cursor cursor = null;
                // Holds the keys of entries whose file was written, so their blobs are only
                // cleared after the cursor loop is done.
                List<Integer> migrated = new ArrayList<Integer>();
                try {
                    cursor = db.rawQuery("SELECT ZIMAGEFILENAME,ZPICTURE,z_pk FROM ZJOURNALENTRY where ZPICTURE is not null and ZIMAGEFILENAME is not null", null);
                    while ((cursor != null) && (cursor.moveToNext())) {
                        // The try for each row catches OutOfMemoryError from reading a large blob,
                        // so that row keeps its blob and the loop moves on.
                        try {
                            String fileName = cursor.getString(0);
                            // The extension is stripped only when the dot is not the first
                            // character: "abc.jpg" becomes "abc", but ".jpg" stays unchanged.
                            if ((fileName != null) && (fileName.lastIndexOf(".") > 0)) {
                                fileName = fileName.substring(0, fileName.lastIndexOf("."));
                            }
                            byte[] picture = cursor.getBlob(1);
                            String path = StoragePaths.getInstance(owner.context).getCurrentPicturesDir(owner.context) + "/" + fileName;
                            FileOutputStream fos = null;
                            boolean written = false;
                            try {
                                // Creates the parent directories before the stream opens, so
                                // opening does not fail on a missing pictures directory.
                                Utils.ensureParentDir(new File(path));
                                fos = new FileOutputStream(path);
                                fos.write(picture);
                                written = true;
                            } catch (Exception e) {
                                AppUtils.logException(e, false);
                            } finally {
                                if (fos != null) {
                                    try {
                                        fos.close();
                                    } catch (IOException ignored) {
                                    }
                                }
                            }
                            // A failed write leaves the row out of the list, so its picture stays
                            // in the database.
                            if (written) {
                                migrated.add(cursor.getInt(2));
                            }
                        } catch (OutOfMemoryError ignored) {
                            // skip this entry
                        }
                    }
                    for (Integer pk : migrated) {
                        // Runs after the loop, and clears only the blob, keeping ZIMAGEFILENAME.
                        db.execSQL("UPDATE ZJOURNALENTRY SET  ZPICTURE =null WHERE z_pk =" + pk);
                    }
                } catch (Exception e) {
                    AppUtils.logException(e, false);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            if (oldVersion <= 14) {
                try {
                    // After this step no entry has a null ZIMAGEFILENAME; those that were null now
                    // hold an empty string.
                    db.execSQL("UPDATE ZJOURNALENTRY SET  ZIMAGEFILENAME ='' WHERE ZIMAGEFILENAME is null ");
                } catch (Exception e) {
                    AppUtils.logException(e, false);
                }
            }
            if (oldVersion <= 21) {
                try {
                    // The preference flag is set only if the CREATE succeeds, because both calls
                    // share one try; if ZSUBJECT already exists, the flag stays unset.
                    db.execSQL("CREATE TABLE ZSUBJECT ( Z_PK INTEGER PRIMARY KEY NOT NULL,     ZIDMTRIP INTEGER NOT NULL  UNIQUE , ZSBJMC VARCHAR, ZSBJSMB VARCHAR)");
                    AppPreferences.getInstance(owner.context).setBoolPref("KY_NEED_MIGRATION", true);
                } catch (Exception e) {
                    AppUtils.logException(e, false);
                }
            }
            // A database at version 23 or higher returns here without changes, while versions 22
            // and lower also get the ZCITY column.
            if (oldVersion > 22) {
                return;
            }
            try {
                db.execSQL("ALTER TABLE \"ZJOURNAL\" ADD COLUMN \"ZCITY\"  VARCHAR ");
            } catch (Exception e) {
                AppUtils.logException(e, false);
            }
        } catch (Exception e) {
            // The outer catch logs any error the inner tries did not catch, so onUpgrade itself
            // never throws.
            AppUtils.logException(e, false);
        }
    }
}
