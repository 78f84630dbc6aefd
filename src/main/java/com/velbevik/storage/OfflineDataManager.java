/*
 * Checks and installs a guide's offline data. buildDataState looks at preferences, databases,
 * folders and cache files and records in a ValidationState which parts are present.
 * getStorageWarning turns the missing parts into a space estimate and a message. The install
 * methods copy zipped assets or expansion files, unzip them into StoragePaths locations and report
 * success as a boolean. Methods that open an AttractionDao, to list a guide's pids or read file
 * names, close it in a finally block. Exceptions are mostly caught and logged or turned into a
 * false result, so callers must check the returned value.
 */
package com.velbevik.storage;

import android.content.Context;
import android.database.Cursor;

import com.depaso.euskadiguide.R;
import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.services.DownloadStarter;
import com.velbevik.license.Synchronisation;
import com.velbevik.model.CacheFlag;
import com.velbevik.model.ValidationState;
import com.velbevik.osm.geo.GeoBounds;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DebugFlags;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.util.ProgressListener;
import com.velbevik.util.SessionUtils;
import com.velbevik.util.Tracker2;
import com.velbevik.util.Utils;
import com.velbevik.view.AbstractMainMtripActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Static helpers for checking and installing a guide's offline data.
 */
public final class OfflineDataManager {

    // ═══════════════════════════════════════════════════════════════════════
    // Download service
    // ═══════════════════════════════════════════════════════════════════════

    public static void startDownloadService(AbstractMainMtripActivity activity,
                                             String gid, boolean forzeStartDownloadFlag, int xniKey) {
        // Without an activity nothing happens. Otherwise the guide id, the force flag and the key
        // go to DownloadStarter unchanged.
        if (activity != null) {
            DownloadStarter.startDownloadWithSpeed(activity, gid, forzeStartDownloadFlag, xniKey);
        }
    }

    /**
     * Starts the download of the guide's data again once the user has set up a connection. The screens also hand
     * on two values of their session; the download service reads the session itself.
     */
    public static void sync(Context ctx, String gid, String sessionValue, String otherSessionValue) {
        // Needs both a context and a guide id. The download is never forced here, unlike
        // startDownloadService, which passes the caller's flag on.
        if (ctx != null && gid != null) {
            DownloadStarter.startDownload(ctx, gid, false);
        }
    }

    // ═══════════════════════════════════════════════════════════════════════
    // ValidationState builder
    // ═══════════════════════════════════════════════════════════════════════

    public static ValidationState buildDataState(Context ctx, String gid, boolean pre) {
        new Tracker2();
        // The try below overwrites the flags of s one by one. An exception part-way is only
        // logged, so the caller then gets a partly filled state.
        ValidationState s = new ValidationState(gid, pre);
        try {
            AppPreferences prefs = AppPreferences.getInstance(ctx);

            // True when the version code stored for this guide differs from the running app's.
            // This includes the case where nothing is stored and the default -1 is read. For
            // example, stored 41 and app 42 gives true and takes the reset branch below.
            boolean noVersionFlag = (prefs.getIntPref("app_version_code" + gid, -1) != AppUtils.getAppVersionCode(ctx));

            // FAQ, routes and maps are reported present whichever branch follows.
            s.hasFaq = true;
            s.hasRoutes = true;
            s.hasMaps = true;

            if (noVersionFlag) {
                // The app version changed for this guide, so its POI database is set aside under
                // an _old name. upgradeData later looks for that name.
                String dir = StoragePaths.getInstance(ctx).getDatabaseDir();
                String dbName = StoragePaths.poiDbName(gid, ctx);
                String dbPath = dir + "/" + dbName;

                // Delete the rh file of the guide
                String lockPath = dir + "/rh" + gid;
                // The delete result is ignored, so a missing rh file is not an error.
                new File(lockPath).delete();

                // Rename old DB
                File dbFile = new File(dbPath);
                if (dbFile.exists()) {
                    // Renaming keeps the old data on disk so that upgradeData can run TripCleaner
                    // on the _old file before deleting it.
                    dbFile.renameTo(new File(dir + "/" + dbName + "_old"));
                }

                // With the database moved away the title counts as missing. Video and audio count
                // as present only for a pre guide.
                s.hasTitle = false;
                s.hasVideo = pre;
                s.hasAudio = pre;

                // Storing the current code makes later calls take the else branch, so this reset
                // runs once per version change.
                prefs.setIntPref("app_version_code" + gid, AppUtils.getAppVersionCode(ctx));
            } else {
                // No version change: the guide file decides hasTitle, and the DAO is opened only
                // when that file is valid.
                s.hasTitle = GuideUtils.validateGuideFile(ctx, gid);

                if (s.hasTitle) {
                    AttractionDao db = null;
                    // Stays set when the DAO fails before hasPictures() answers
                    noVersionFlag = true;
                    try {
                        db = new AttractionDao(ctx, s.guideKey, (byte) 0);
                        // A pre guide reports video and audio as present without looking at the
                        // metro and streets files.
                        if (pre) {
                            s.hasVideo = true;
                            s.hasAudio = true;
                        } else {
                            s.hasVideo = GuideUtils.hasAllMetroFiles(ctx, db);
                            s.hasAudio = GuideUtils.hasAllStreetsFiles(ctx, db);
                        }
                        // When the DAO reports no pictures, the alternate version marker is
                        // written and the photo folder check further down is skipped.
                        noVersionFlag = db.hasPictures();
                        if (!noVersionFlag) {
                            GuideUtils.writeVersionMarkerAlt(ctx, s.guideKey);
                        }
                    } catch (Exception e) {
                        // Any DAO failure marks video and audio missing, even if they were set
                        // before the failure.
                        s.hasVideo = false;
                        s.hasAudio = false;
                    } finally {
                        if (db != null) db.close();
                    }
                } else {
                    // No valid guide file: as in the version-change branch, only a pre guide
                    // counts video and audio as present.
                    s.hasVideo = pre;
                    s.hasAudio = pre;
                    noVersionFlag = true;
                }
            }

            AppPreferences prefs2 = AppPreferences.getInstance(ctx);
            String headerName = s.guideKey + "_header_img" + (prefs2.isHighDensityFlag() ? "@2x" : "");

            s.hasLinks = true;
            s.hasTips = true;
            // A pre guide skips the description check. Otherwise GuideUtils.isGuideReady decides,
            // with its flag false.
            s.hasDescription = pre || GuideUtils.isGuideReady(ctx, false, gid);

            // The secure KY_FORCE_SYNC_PIC flag for this guide forces hasPois to false.
            // downloadPictures clears that flag once its loop ends.
            if (prefs2.isSecureFlag("KY_FORCE_SYNC_PIC" + gid)) {
                s.hasPois = false;
            } else {
                s.hasPois = s.hasTitle;
            }

            // noVersionFlag now means something else. It is true after a version reset, a missing
            // guide file, a DAO failure, or when db.hasPictures() returned true. Only in those
            // cases are the photo folders checked on disk.
            if (noVersionFlag) {
                s.hasPhotos = GuideUtils.isGuideFolderReady(ctx, false, gid);
            } else {
                s.hasPhotos = true;
            }

            // Delete the data db path if present
            File sqlDir = new File(StoragePaths.getInstance(ctx).getDataDbDir(gid));
            // File.delete removes only a file or an empty directory, and its result is ignored
            // here.
            if (sqlDir.exists()) {
                sqlDir.delete();
            }

            // Premium guides count as available offline without the archive check.
            s.hasOffline = (s.premium || GuideUtils.hasGuideArchive(ctx, s.guideKey));

            // The notes get five digits in the order title, audio, video, photos, offline. For
            // example, everything present except audio gives 10111.
            String code = " validation code found : " + (s.hasTitle ? "1" : "0");
            code += (s.hasAudio ? "1" : "0") + (s.hasVideo ? "1" : "0");
            code += (s.hasPhotos ? "1" : "0") + (s.hasOffline ? "1" : "0");
            s.notes += "\n " + code;

            final String lng = AppPreferences.getInstance(ctx).locale.getLanguage();
            String fakeLocale = lng;
            // Arabic uses the English weather cache file, and every other language uses its own
            // code. For example, guide g1 in French looks for g1_weather_fr.
            if ("ar".equalsIgnoreCase(lng)) {
                fakeLocale = "en";
            }
            File cachedWeatherFile = new File(
                    StoragePaths.getInstance(ctx).weatherCacheFile(gid + "_weather_" + fakeLocale));
            // hasEvents only reflects whether that cached file exists.
            s.hasEvents = cachedWeatherFile.exists();

            // A complete state drops all notes, including the code just added.
            if (s.isComplete()) {
                s.notes = "";
            }

        } catch (Exception e) {
            AppUtils.logException(e, false);
        }

        return s;
    }

    // ═══════════════════════════════════════════════════════════════════════
    // Data availability checks
    // ═══════════════════════════════════════════════════════════════════════

    /**
     * Quick check: does any data exist for this guide?
     */
    public static boolean isDataAvailable(Context ctx, String gid) {
        try {
            // After an app version change, only the unpacked POI database counts among these first
            // checks. Otherwise the guide file or any streets or metro file is enough.
            if (AppPreferences.hasVersionChanged(ctx)) {
                String dir = StoragePaths.getInstance(ctx).getDatabaseDir();
                String dbName = StoragePaths.poiDbName(gid, ctx);
                File dbFile = new File(dir + "/" + dbName);
                if (dbFile.exists()) return true;
            } else {
                if (GuideUtils.hasGuideFile(ctx, gid)) return true;
                if (GuideUtils.hasAnyStreetsFile(ctx, gid)) return true;
                if (GuideUtils.hasAnyMetroFile(ctx, gid)) return true;
            }
            // The archive, the guide folder and guide readiness are checked in both cases. The
            // first true check ends the search.
            if (GuideUtils.hasGuideArchive(ctx, gid)) return true;
            if (GuideUtils.isGuideFolderReady(ctx, false, gid)) return true;
            if (GuideUtils.isGuideReady(ctx, true, gid)) return true;
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
        // Reached when nothing was found or a check threw.
        return false;
    }

    /**
     * Build the storage warning string: empty when there is enough space, null when nothing is required.
     */
    public static String getStorageWarning(ValidationState state, Context ctx, org.json.JSONObject dwUrls) {
        try {
            // xxx collects the bytes later checked against internal space. sdSpace, seeded from
            // yyy, collects the bytes checked against external space.
            int xxx = 0;

            if (!state.hasDescription) {
                // Without a wiki entry in dwUrls there is nothing to fetch. The description is
                // then marked present, and a secure flag is stored under the guide key.
                if (dwUrls.has("wiki")) {
                    int wiki_size = dwUrls.optInt("wiki_size");
                    if (wiki_size > 0) {
                        // ssi is the average size per wiki file, and the count stored under the
                        // wiki folder name is subtracted as files already present. For example,
                        // wiki_size 100 MB over 10 files with 4 stored adds 100 - 4*10 = 60 MB. An
                        // empty wiki array makes the division throw, which ends in the null
                        // return.
                        int ssi = wiki_size / dwUrls.getJSONArray("wiki").length();
                        xxx += wiki_size - ssi * AppPreferences.getInstance(ctx).getSecureIntOr(
                                StoragePaths.wikiFolderName(state.premium), 0);
                    }
                } else {
                    state.hasDescription = true;
                    AppPreferences prefs = AppPreferences.getInstance(ctx);
                    prefs.setBoolSecure("KY_DO_NOT_CHECK_WIKI_n" + state.guideKey, true);
                }
            }

            int yyy = 0;
            if (!state.hasTitle) {
                // The POI database size is read from its bundled asset under data/.
                yyy += AppUtils.getAssetSize(ctx, "data/"
                        + StoragePaths.poiDbName(state.guideKey, ctx));
            }

            int sdSpace = yyy;
            StoragePaths sp = StoragePaths.getInstance(ctx);
            String folder = sp.getRouteFolder(state.guideKey);

            if (!state.hasVideo) {
                // Each missing route or graphics part needs the larger of 3 MB (3145728 bytes) and
                // the size given in dwUrls, minus what its folder already holds. optInt gives 0
                // for an absent key, so 3 MB is the floor. For example, 5 MB given with 2 MB
                // present adds 3 MB.
                sdSpace += Math.max(3145728, dwUrls.optInt("route_metro_size"))
                        - Utils.directorySize(new File(folder + "/r_db"));
            }
            if (!state.hasAudio) {
                sdSpace += Math.max(3145728, dwUrls.optInt("route_street_size"))
                        - Utils.directorySize(new File(folder + "/r_db"));
            }
            if (!state.hasTips) {
                sdSpace += Math.max(3145728, dwUrls.optInt("graphics_size"))
                        - Utils.directorySize(new File(sp.getLocaleGraphicsDir(state.guideKey)));
            }
            if (!state.hasMaps) {
                // Maps and links use fixed estimates of 2 MB and 1 MB.
                xxx += 2097152;
            }
            if (!state.hasLinks) {
                xxx += 1048576;
            }
            if (!state.hasOffline) {
                // The offline map and the pictures use the sizes of their bundled assets.
                xxx += AppUtils.getAssetSize(ctx, "data/map");
            }
            if (!state.hasPhotos) {
                xxx += AppUtils.getAssetSize(ctx, "data/pictures");
            }

            // Add 1 MB and double the required space
            xxx += 1048576;
            // The 1 MB margin is added before doubling. For example, 10 MB of parts becomes (10 +
            // 1) * 2 = 22 MB.
            xxx *= 2;
            sdSpace += 1048576;
            sdSpace *= 2;

            // Both totals are passed to the space checks in whole MB, using integer division by
            // 1048576. When both fit, the empty string means no warning.
            if ((xxx > 0) && (sdSpace > 0)) {
                if (AppUtils.hasInternalSpace(xxx / 1048576)
                        && AppUtils.hasExternalSpace(sdSpace / 1048576)) {
                    return "";
                } else {
                    long zzz = AppUtils.getInternalAvailableMb();
                    long zzzsd = AppUtils.getExternalAvailableMb();
                    // The format string receives required and available MB values and the contact
                    // string as its arguments.
                    return ctx.getString(
                            R.string.For_100_POURCENT__offline_access__please_ensure_that_you_have_enough_space_available_on_your_device___Internal_storage_required_tow_points__decimalValue__Mb__decimalValue__Mb_available__External_storage_required_tow_points__decimalValue__Mb__decimalValue__Mb_available__If_this_message_persists__please_contact_us_at_STRING__,
                            sdSpace / 1048576, zzz, xxx / 1048576, zzzsd,
                            "support@guide.example");
                }
            } else if (sdSpace > 0) {
                // Only the external total is positive, so only external space is checked.
                if (AppUtils.hasExternalSpace(sdSpace / 1048576)) {
                    return "";
                }
                long zzz = AppUtils.getInternalAvailableMb();
                return ctx.getString(
                        R.string.For_100_POURCENT__offline_access__please_ensure_that_you_have_enough_space_available_on_your_device___Internal_storage_required_tow_points__decimalValue__Mb__decimalValue__Mb_available__If_this_message_persists__please_contact_us_at_STRING__,
                        sdSpace / 1048576, zzz, "support@guide.example");
            } else if (xxx > 0) {
                // Only the internal total is positive, so only internal space is checked.
                if (AppUtils.hasInternalSpace(xxx / 1048576)) {
                    return "";
                }
                long zzzsd = AppUtils.getExternalAvailableMb();
                return ctx.getString(
                        R.string.For_100_POURCENT__offline_access__please_ensure_that_you_have_enough_space_available_on_your_device___External_storage_required_tow_points__decimalValue__Mb__decimalValue__Mb_available___If_this_message_persists__please_contact_us_at_STRING__,
                        xxx / 1048576, zzzsd, "support@guide.example");
            }

        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
        // null results from an exception, or when neither total is positive.
        return null;
    }

    // ═══════════════════════════════════════════════════════════════════════
    // Installation / data management utilities
    // ═══════════════════════════════════════════════════════════════════════

    public static boolean unpackDatabase(String gid, boolean pre, Context ctx, ProgressListener progress) {
        boolean ok = true;
        try {
            String dir = StoragePaths.getInstance(ctx).getDatabaseDir();
            // The database directory and an empty target file are created before the unzip.
            new File(dir + "/").mkdirs();
            String dbName = StoragePaths.poiDbName(gid, ctx);
            String dbPath = dir + "/" + dbName;
            new File(dbPath).createNewFile();

            // Copy the zipped db to the language data directory, then unzip it into the database directory
            String tmpDir = StoragePaths.getInstance(ctx).getLanguageDataDir(gid);
            // A pre guide reads the asset with a _pre suffix. A failed copy makes the result false
            // and, through the short-circuit, skips the unzip. A failed unzip also gives false.
            if (!AppUtils.copyStream(
                    ctx.getAssets().open("data/" + dbName + (pre ? "_pre" : "")),
                    Utils.ensureFileExists(tmpDir + "/db.zip"))
                    || !Utils.unzipFile(tmpDir + "/db.zip", dir, true, progress)) {
                ok = false;
            }
            // The temporary zip is removed after both outcomes. If opening the asset throws,
            // control jumps straight to the catch instead.
            new File(tmpDir + "/db.zip").delete();
        } catch (Exception e) {
            ok = false;
        }
        return ok;
    }

    /** Unzip the expansion files listed in DebugFlags.expansions. */
    public static boolean copyExpansionFiles(Context ctx, ProgressListener progress) {
        boolean ok = true;
        try {
            String expDir = StoragePaths.getInstance(ctx).getExpansionDir();
            CacheFlag[] list = DebugFlags.expansions;
            // A null or empty list leaves ok true.
            if ((list != null) && (list.length > 0)) {
                for (CacheFlag s : list) {
                    String tmp = com.google.android.vending.expansion.downloader.f.a(
                            ctx, s.active, s.count);
                    if (com.google.android.vending.expansion.downloader.f.a(ctx, tmp, s.timestamp, false)) {
                        String expansionFile = com.google.android.vending.expansion.downloader.f.a(ctx, tmp);
                        // The unzip result is not checked here. Only an exception makes the method
                        // return false.
                        Utils.unzipFile(expansionFile, expDir, false, progress);
                    }
                }
            }
        } catch (Exception e) {
            ok = false;
        }
        return ok;
    }

    /** Install the st_ expansion file into the route folder of the guide's first pid. */
    public static boolean installStaticData(String gid, Context ctx, ProgressListener progress) {
        String expFile;
        boolean exists;
        try {
            String expRoot = AppUtils.getStorageRoot(ctx) + "/expansion";
            expFile = expRoot + "/st_" + gid + "_" + ctx.getString(R.string.schemaVervion);
            // When the st_ file for this schema version is absent, all expansion files are
            // unpacked first and the file is looked up again.
            if (!new File(expFile).exists()) {
                copyExpansionFiles(ctx, progress);
            }
            exists = new File(expFile).exists();
        } catch (Exception e) {
            // Failing to build the path or run the expansion step gives false.
            return false;
        }
        try {
            if (exists) {
                StoragePaths sp = StoragePaths.getInstance(ctx);
                boolean ok = true;
                AttractionDao db = null;
                try {
                    db = new AttractionDao(ctx, gid, (byte) 0);
                    // The list returned by beginTransaction supplies the guide's pids.
                    Iterator<String> lstPids = db.beginTransaction().iterator();
                    // Only the first pid is unpacked
                    if (lstPids.hasNext()) {
                        String pid = lstPids.next();
                        ok = Utils.unzipFile(expFile,
                                sp.getRouteFolder(pid), true, progress);
                        // ok stays true only if the unzip worked and the streets files then exist
                        // for that pid.
                        ok &= GuideUtils.hasStreetsFiles(ctx, pid);
                    }
                } catch (Exception e) {
                    // keep the result reached so far
                } finally {
                    if (db != null) {
                        db.close();
                    }
                }
                // With no pids, ok stays true.
                return ok;
            }
        } catch (Exception ignored) {
        }
        // true is also returned when no st_ file exists.
        return true;
    }

    /** Install the me_ expansion file into the route folder of the guide's first pid. */
    public static boolean installMainData(String gid, Context ctx, ProgressListener progress) {
        String expFile;
        boolean exists;
        try {
            String expRoot = AppUtils.getStorageRoot(ctx) + "/expansion";
            // Follows the same steps as installStaticData but uses the me_ file and checks the
            // metro files.
            expFile = expRoot + "/me_" + gid + "_" + ctx.getString(R.string.schemaVervion);
            if (!new File(expFile).exists()) {
                copyExpansionFiles(ctx, progress);
            }
            exists = new File(expFile).exists();
        } catch (Exception e) {
            return false;
        }
        try {
            if (exists) {
                boolean ok = true;
                AttractionDao db = null;
                try {
                    db = new AttractionDao(ctx, gid, (byte) 0);
                    Iterator<String> lstPids = db.beginTransaction().iterator();
                    // Only the first pid is unpacked
                    if (lstPids.hasNext()) {
                        String pid = lstPids.next();
                        ok = Utils.unzipFile(expFile,
                                StoragePaths.getInstance(ctx).getRouteFolder(pid), true, progress);
                        ok &= GuideUtils.hasMetroFiles(ctx, pid);
                    }
                } catch (Exception e) {
                    // keep the result reached so far
                } finally {
                    if (db != null) {
                        db.close();
                    }
                }
                return ok;
            }
        } catch (Exception ignored) {
        }
        // A missing me_ file also returns true.
        return true;
    }

    /** Unzip the guide's db expansion file into the database directory. */
    public static boolean copyExpansionFile(String gid, Context ctx, ProgressListener progress) {
        boolean ok = false;
        try {
            String n = StoragePaths.poiDbName(gid, ctx);
            String expRoot = AppUtils.getStorageRoot(ctx) + "/expansion";
            String expFile = expRoot + "/" + n;
            // Unlike the st_ and me_ installers, the unzip is attempted whether or not the file
            // exists, and its result or an exception decides the outcome.
            if (!new File(expFile).exists()) {
                copyExpansionFiles(ctx, progress);
            }
            String dir = StoragePaths.getInstance(ctx).getDatabaseDir();
            new File(dir + "/").mkdirs();
            // An empty file with the db name is created first, as in unpackDatabase.
            new File(dir + "/" + n).createNewFile();
            ok = Utils.unzipFile(expFile, dir, true, progress);
        } catch (Exception e) {
            ok = false;
        }
        return ok;
    }

    /** Install v3 data from expansion files. */
    public static boolean installV3Data(String gid, Context ctx, ProgressListener progress) {
        boolean ok = true;
        try {
            String expRoot = AppUtils.getStorageRoot(ctx) + "/expansion";
            String expFile = expRoot + "/mtrip_v3";
            if (!new File(expFile).exists()) {
                copyExpansionFiles(ctx, progress);
            }
            // Without the mtrip_v3 file nothing is unzipped and true is returned.
            if (new File(expFile).exists()) {
                StoragePaths sp = StoragePaths.getInstance(ctx);
                ok &= Utils.unzipFile(expFile,
                        sp.getLanguageDataDir(gid), true, progress);
            }
        } catch (Exception e) {
            ok = false;
        }
        return ok;
    }

    /** Copy a resource file from assets to a location if the target file doesn't exist. */
    private static void copyAssetIfMissing(Context ctx, String baseFolder, String filename, String assetPrefix) {
        final File d = new File(baseFolder + "/" + filename);
        // An existing file is never overwritten. IOException during the copy is swallowed, so the
        // caller is not told whether the copy worked.
        if (!d.exists()) {
            try {
                d.createNewFile();
                AppUtils.copyStream(ctx.getAssets().open(assetPrefix + filename), d.getAbsolutePath());
            } catch (IOException ignored) {}
        }
    }

    /** Finish an install: clean up the _pre and _old databases and store the version code. */
    public static boolean upgradeData(String gid, Context ctx, ProgressListener progress) {
        AttractionDao db = null;
        try {
            try {
                // An invalid guide file ends the upgrade with false before any DAO is opened.
                if (!GuideUtils.validateGuideFile(ctx, gid)) {
                    return false;
                }
                db = new AttractionDao(ctx, gid, (byte) 0);
                // Load the bounding box and apply the guide's language
                GeoBounds bbox = db.selectBoundingBox(false, false, false, false);
                // The bounding box's hidden and number fields go to setCityMain before the
                // language is applied from the DAO.
                db.setCityMain(bbox.hidden, bbox.number);
                AppPreferences.setLanguage(ctx, db);
            } catch (Exception e) {
                return false;
            }

            try {
                AppPreferences prefs = AppPreferences.getInstance(ctx);
                SessionUtils.ensureSession(ctx);
                // The secure flag under the guide's session key is set the same way as in
                // resetDataState.
                prefs.setBoolSecure(SessionUtils.getSessionKey(gid), true);

                // Clean up pre-install DB
                TripCleaner cleaner = null;
                File preDbFile = new File(
                        StoragePaths.getInstance(ctx).getDatabaseDir() + "/"
                                + StoragePaths.poiDbName(gid + "_pre", ctx));
                // The pre database, named from gid + _pre, is cleaned by TripCleaner and then
                // deleted even if cleaning failed.
                if (preDbFile.exists()) {
                    try {
                        cleaner = new TripCleaner(ctx, gid,
                                StoragePaths.poiDbName(gid + "_pre", ctx));
                        cleaner.cleanUp(progress);
                    } catch (Exception e) {
                        // the file is deleted anyway
                    } finally {
                        if (cleaner != null) cleaner.close();
                    }
                    preDbFile.delete();
                }

                // Clean up old DB
                File oldDbFile = new File(
                        StoragePaths.getInstance(ctx).getDatabaseDir() + "/"
                                + StoragePaths.poiDbName(gid, ctx) + "_old");
                // The _old database left by buildDataState's rename is cleaned and deleted the
                // same way.
                if (oldDbFile.exists()) {
                    cleaner = null;
                    try {
                        cleaner = new TripCleaner(ctx, gid,
                                StoragePaths.poiDbName(gid, ctx) + "_old");
                        cleaner.cleanUp(progress);
                    } catch (Exception e) {
                        // the file is deleted anyway
                    } finally {
                        if (cleaner != null) cleaner.close();
                    }
                    oldDbFile.delete();
                }

                // Stores the global app_version_code key, which is separate from the per-guide key
                // that buildDataState writes.
                AppPreferences.getInstance(ctx).setIntPref(
                        "app_version_code", AppUtils.getAppVersionCode(ctx));
            } catch (Exception e) {
                // failures after the DAO was loaded still count as success
            }
            return true;
        } finally {
            // The DAO from the first block is closed on every return path, including the early
            // false returns.
            if (db != null) db.close();
        }
    }

    /** Download the missing picture and graphic media files of a guide, with progress reporting. */
    public static boolean downloadPictures(String gid, Context ctx, ProgressListener progress) {
        Cursor cursor = null;
        AttractionDao db = null;
        try {
            db = new AttractionDao(ctx, gid, (byte) 0);
            cursor = db.getPictureAndGraphicFileNames();
            // total falls back to 1 when there is no cursor, so the listener never gets a zero
            // total.
            int total = 1;
            if (cursor != null) {
                total = cursor.getCount();
            }
            if (progress != null) {
                progress.onExtracting(total);
            }
            long time = 0;
            String filename;
            String mediaType;
            String target;
            int num;
            long elapsed = System.currentTimeMillis();
            StoragePaths sp = StoragePaths.getInstance(ctx);
            File d;
            final String picFolder = sp.getPicturesDir(gid) + "/";
            final String gResFolder = sp.getLocaleGraphicsDir(gid) + "/";
            // The loop stops at the last row, or as soon as a listener is present and no longer
            // running.
            while ((cursor != null) && cursor.moveToNext()
                    && ((progress == null) || progress.isRunning())) {
                // Column 0 holds the media type and column 1 the file name. Pictures also put
                // column 2 into their URL.
                mediaType = cursor.getString(0);
                filename = cursor.getString(1);

                if ("picture".equalsIgnoreCase(mediaType)) {
                    // The target drops the last extension, so castle.jpg becomes castle. A name
                    // with no dot, or whose only dot is its first character, is kept whole.
                    target = picFolder
                            + ((filename != null) && (filename.lastIndexOf(".") > 0)
                                    ? filename.substring(0, filename.lastIndexOf(".")) : filename);
                    d = new File(target);
                    // Files already on disk are skipped, so a rerun only fetches what is missing.
                    // A failed download is logged and the loop goes on.
                    if (!d.exists()) {
                        try {
                            InputStream inputStream = Utils.openHttpStream(
                                    "http://cdn.example/img/" + cursor.getInt(2)
                                            + "/original/" + Synchronisation.encodeUrl(
                                                    Synchronisation.encodeUrl(filename)));
                            Utils.writeStreamToFile(inputStream, target, true);
                        } catch (Exception e) {
                            AppUtils.logException(e, false);
                        }
                    }

                } else if ("graphic".equalsIgnoreCase(mediaType)) {
                    target = gResFolder
                            + ((filename != null) && (filename.lastIndexOf(".") > 0)
                                    ? filename.substring(0, filename.lastIndexOf(".")) : filename);
                    d = new File(target);
                    if (!d.exists()) {
                        try {
                            InputStream inputStream = Utils.openHttpStream(
                                    "https://update.example/graphics/"
                                            + Synchronisation.encodeUrl(
                                                    Synchronisation.encodeUrl(filename)));
                            Utils.writeStreamToFile(inputStream, target, true);
                        } catch (Exception e) {
                            AppUtils.logException(e, false);
                        }
                    }
                }

                if (progress != null) {
                    if (!progress.isRunning()) {
                        // A stop returns false before the force flag is cleared.
                        return false;
                    }
                    // An update is sent only once the time since the last update reaches the
                    // threshold. Because time starts at 0, the first row never reports.
                    if (time >= 0x12C) {
                        elapsed = System.currentTimeMillis();
                        num = cursor.getPosition();
                        progress.onProgressUpdate(num, total);
                    }
                    time = System.currentTimeMillis() - elapsed;
                }
            }

            // Clear the "force sync pictures" flag
            AppPreferences.getInstance(ctx).setBoolSecure(
                    "KY_FORCE_SYNC_PIC" + gid, false);
            // Writes the same alternate marker that buildDataState writes when the DAO reports no
            // pictures.
            GuideUtils.writeVersionMarkerAlt(ctx, gid);

        } catch (Exception e) {
            AppUtils.logException(e, false);
        } finally {
            if (cursor != null) cursor.close();
            if (db != null) db.close();
        }
        // true is returned even after a logged exception. Only a stopped listener inside the loop
        // gives false.
        return true;
    }

    /** Unpack the map asset. */
    public static boolean unpackMap(String gid, Context ctx, ProgressListener progress) {
        boolean ok = true;
        try {
            final String dbDir = StoragePaths.getInstance(ctx).getLanguageDataDir(gid);
            ok &= AppUtils.copyStream(ctx.getAssets().open("data/map"), dbDir + "/map.zip");
            // Both the copy and the unzip must succeed for ok to stay true. An exception while
            // opening the asset skips the delete and returns false.
            ok &= Utils.unzipFile(dbDir + "/map.zip", dbDir, true, progress);
            new File(dbDir + "/map.zip").delete();
        } catch (Exception e) {
            AppUtils.logException(e, false);
            ok = false;
        }
        return ok;
    }

    /** Copy graphics resources from assets: the transport map, CSS, JS and the guide's graphics zip. */
    public static boolean downloadGraphics(String gid, Context ctx, ProgressListener progress) {
        boolean ok = false;
        AttractionDao db = null;
        try {
            final String localFolder = StoragePaths.getInstance(ctx).getGraphicsDir(gid)
                    + "/graphics";

            // Clear the graphics folder and copy the transport map
            try {
                db = new AttractionDao(ctx, gid, (byte) 0);
                // The graphics folder is deleted before the transport map is written. A failure in
                // this block is only logged, and the shared files are still copied.
                Utils.deleteRecursive(new File(localFolder));
                String transportFile = db.getTransportMapFileName();
                if ((transportFile != null) && (transportFile.length() > 0)) {
                    // The asset name is built from the guide SKU, while the target uses the file
                    // name stored in the database.
                    Utils.writeStreamToFile(ctx.getAssets().open(
                            "map/transport_map_jpeg_" + db.getGuideSku() + ".fig"),
                            localFolder + "/" + transportFile, true);
                }
            } catch (Exception e) {
                AppUtils.logException(e, false);
            }

            // progress is used without a null check here, so this method needs a listener.
            progress.onProgressUpdate(1, 7);

            // 1. Shared CSS
            final String uCSS = StoragePaths.getInstance(ctx).getCssDir();
            copyAssetIfMissing(ctx, uCSS,
                    "wikipedia_mtrip_global.css", "css/");
            progress.onProgressUpdate(2, 7);

            // 2. Shared JS scripts
            copyAssetIfMissing(ctx, StoragePaths.getInstance(ctx).getJsDir(), StoragePaths.getScriptName(1), "js/");
            progress.onProgressUpdate(3, 7);
            copyAssetIfMissing(ctx, StoragePaths.getInstance(ctx).getJsDir(), StoragePaths.getScriptName(2), "js/");
            progress.onProgressUpdate(4, 7);

            // Extract guide-specific graphics zip to final location
            String wikiDir = StoragePaths.getInstance(ctx).getWikiDirFor(gid);
            new File(wikiDir).mkdirs();
            boolean copyOk = AppUtils.copyStream(
                    ctx.getAssets().open("data/graphics_" + gid),
                    wikiDir + "/graphics_" + gid + ".zip");
            progress.onProgressUpdate(5, 7);
            copyOk &= Utils.unzipFile(wikiDir + "/graphics_" + gid + ".zip",
                    localFolder, true, progress);
            progress.onProgressUpdate(6, 7);
            // The non-short-circuit & runs the hasGraphics check even after a failed copy or
            // unzip.
            ok = copyOk & GuideUtils.hasGraphics(ctx, gid);
        } catch (Exception e1) {
            // returns false
        } finally {
            if (db != null) db.close();
        }
        return ok;
    }

    /** Install pictures from assets. */
    public static boolean installPictures(String gid, boolean pre, Context ctx, ProgressListener progress) {
        boolean ok = true;
        try {
            // When GuideUtils reports that no install is needed, true is returned without touching
            // the folder.
            if (GuideUtils.shouldInstallPictures(ctx, gid)) {
                String localFolder = StoragePaths.getInstance(ctx).getPicturesDir(gid);
                boolean copyOk = AppUtils.copyStream(
                        ctx.getAssets().open("data/pictures" + (pre ? "_pre" : "")),
                        localFolder + "/pictures.zip");
                // Both the unzip and the folder check must pass. The copy result is combined
                // afterwards, so a failed copy also gives false.
                if (!Utils.unzipFile(localFolder + "/pictures.zip", localFolder,
                        true, progress) || !GuideUtils.isGuideFolderReady(ctx, true, gid)) {
                    ok = false;
                }
                ok &= copyOk;
            }
        } catch (Exception e) {
            ok = false;
        }
        return ok;
    }

    /** Mark the guide's session key and write the version marker. */
    public static boolean resetDataState(String gid, Context ctx) {
        boolean ok = true;
        try {
            AppPreferences prefs = AppPreferences.getInstance(ctx);
            SessionUtils.ensureSession(ctx);
            // Sets the session-key flag and the alternate marker without checking any files.
            prefs.setBoolSecure(SessionUtils.getSessionKey(gid), true);
            GuideUtils.writeVersionMarkerAlt(ctx, gid);
        } catch (Exception e) {
            ok = false;
        }
        return ok;
    }

    /** Install raw me_ route data from assets. */
    public static boolean installRawMeData(String gid, Context ctx, ProgressListener progress) {
        boolean ok = true;
        AttractionDao db = null;
        try {
            try {
                db = new AttractionDao(ctx, gid, (byte) 0);
                ArrayList<String> lstPids = db.beginTransaction();
                String productSku = db.getGuideProductSku();
                // The zips are staged in the language data dir of the product SKU, not of gid.
                String dir = StoragePaths.getInstance(ctx).getLanguageDataDir(productSku);
                // A false step makes the result false, but later pids are still tried. An
                // exception stops the loop and keeps the result reached so far.
                for (String pid : lstPids) {
                    ok &= AppUtils.copyStream(
                            ctx.getAssets().open("data/raw/me_" + pid),
                            dir + "/r_" + pid + ".zip");
                    ok &= Utils.unzipFile(dir + "/r_" + pid + ".zip",
                            StoragePaths.getInstance(ctx).getRouteFolder(pid),
                            true, progress);
                    ok &= GuideUtils.hasMetroFiles(ctx, pid);
                }
                // the transport choices offer the metro from now on
                PreferencesHelper.load(ctx);
            } catch (Exception e) {
                // keep the result reached so far
            } finally {
                if (db != null) db.close();
            }
        } catch (Exception e) {
            return false;
        }
        return ok;
    }

    /** Install raw st_ route data from assets. */
    public static boolean installRawStData(String gid, Context ctx, ProgressListener progress) {
        boolean ok = true;
        try {
            StoragePaths sp = StoragePaths.getInstance(ctx);
            AttractionDao db = null;
            try {
                db = new AttractionDao(ctx, gid, (byte) 0);
                ArrayList<String> lstPids = db.beginTransaction();
                String productSku = db.getGuideProductSku();
                for (String pid : lstPids) {
                    // Works like installRawMeData but with st_ assets and streets files, and
                    // without reloading PreferencesHelper.
                    String dir = sp.getLanguageDataDir(productSku);
                    ok &= AppUtils.copyStream(
                            ctx.getAssets().open("data/raw/st_" + pid),
                            dir + "/r_" + pid + ".zip");
                    ok &= Utils.unzipFile(dir + "/r_" + pid + ".zip",
                            sp.getRouteFolder(pid), true, progress);
                    ok &= GuideUtils.hasStreetsFiles(ctx, pid);
                }
            } catch (Exception e) {
                // keep the result reached so far
            } finally {
                if (db != null) db.close();
            }
        } catch (Exception e) {
            ok = false;
        }
        return ok;
    }

    /** Install wiki/description data from assets. */
    public static boolean installWiki(String gid, Context ctx, ProgressListener progress) {
        boolean ok = true;
        try {
            String localFolder = StoragePaths.getInstance(ctx).getWikiDirFor(gid);
            new File(localFolder).mkdirs();
            ok = AppUtils.copyStream(
                    ctx.getAssets().open("data/wiki"),
                    localFolder + "/wiki.zip");
            ok &= Utils.unzipFile(localFolder + "/wiki.zip", localFolder, true, progress);
            // The full version marker is written only after a successful copy and unzip and a
            // ready guide check. This differs from the alternate marker written elsewhere.
            if (ok && GuideUtils.isGuideReady(ctx, true, gid)) {
                GuideUtils.writeVersionMarker(ctx, gid);
            }
        } catch (Exception e) {
            ok = false;
        }
        return ok;
    }
}
