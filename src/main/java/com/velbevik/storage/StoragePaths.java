/*
 * Builds and hands out the file-system paths where the app keeps its data: an internal files
 * folder with picture, temp, web, css and js folders, and app-data, expansion and pdf folders
 * under the storage root. The constructor derives every base folder once and creates missing ones
 * through ensureDirectory, and getInstance shares that one object. Per-language paths all go
 * through getLanguageDataDir, which puts a lowercased language folder under appDataDir. The
 * "current" variants first call SessionUtils.getInstance(ctx) and then read the session's language
 * key. Only the constructor creates folders; the other methods just build strings.
 */
package com.velbevik.storage;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.depaso.euskadiguide.R;
import com.velbevik.dao.AttractionDao;
import com.velbevik.net.util.UrlEncoding;
import com.velbevik.util.AppUtils;
import com.velbevik.util.SessionUtils;

import java.io.File;
import java.util.Locale;

public final class StoragePaths {
    /**
     * Set by the first getInstance call and reused afterwards, so the Context passed by later
     * callers is ignored.
     */
    private static StoragePaths instance = null;
    private final String baseDir;
    private final String databaseDir;
    private final String dataNameV2;
    private final String dataNameV3;
    private final String tempDir;
    private final String weatherCacheDir;
    private final String pictureDir;
    private final String graphicConfPath;
    private final String wikiConfPath;
    private final String webDir;
    private final String cssDir;
    private final String jsDir;
    private final String cameraLogDir;
    private final String appDataDir;
    private final String userJournalPicDir;
    private final String expansionDir;
    private final String pdfTempDir;

    private StoragePaths(Context ctx) {
        if (Build.VERSION.SDK_INT >= 19) {
            // The database path's parent is the databases folder, and its parent is the app's data
            // folder, so ".../pkg/databases/test.db" gives ".../pkg/files".
            this.baseDir = ctx.getDatabasePath("test.db").getParentFile().getParent() + "/files";
        } else {
            this.baseDir = "/data" + Environment.getDataDirectory() + "/" + ctx.getPackageName() + "/files";
        }
        // The return value is not needed here because baseDir is already assigned; the call only
        // creates the folder.
        ensureDirectory(this.baseDir);
        this.weatherCacheDir = ensureDirectory(this.baseDir + "/weather/weather_cache_");
        this.pictureDir = ensureDirectory(this.baseDir + "/picture");
        this.tempDir = ensureDirectory(this.baseDir + "/temp");
        // These two are file name prefixes inside temp rather than folders, so ensureDirectory is
        // not called on them; getGraphicConfFile and getWikiConfFile append "_" and a trip id.
        this.graphicConfPath = this.tempDir + "/GRAPHIC_CONF";
        this.wikiConfPath = this.tempDir + "/WIKI_CONF";
        this.webDir = ensureDirectory(this.baseDir + "/web");
        this.cssDir = ensureDirectory(this.baseDir + "/css");
        this.jsDir = ensureDirectory(this.baseDir + "/js");
        // appDataDir sits under AppUtils.getStorageRoot rather than baseDir, and every
        // per-language path and the user journal picture folder are built on it.
        this.appDataDir = ensureDirectory(AppUtils.getStorageRoot(ctx) + "/mtrip");
        this.databaseDir = ensureDirectory(ctx.getDatabasePath("test.db").getParent());
        this.cameraLogDir = ensureDirectory(this.pictureDir + "/log_cam_test_14907783");
        // Both names come from the same string resource and differ only in the "V2" or "V3"
        // suffix; getDataDbDir and getDataNameV3Path append them to a language folder.
        this.dataNameV2 = ctx.getString(R.string.dataName) + "V2";
        this.dataNameV3 = ctx.getString(R.string.dataName) + "V3";
        this.userJournalPicDir = ensureDirectory(this.appDataDir + "/data/user_journal_pic");
        this.expansionDir = ensureDirectory(AppUtils.getStorageRoot(ctx) + "/expansion");
        this.pdfTempDir = ensureDirectory(AppUtils.getStorageRoot(ctx) + "/temp/pdf");
    }

    /**
     * Creates the folder and any missing parents, then returns the path unchanged so a field can
     * be assigned and created in one expression. Null or empty input gives "" and creates nothing.
     * The mkdirs result is not checked, so the path is returned whether or not the folder now
     * exists.
     */
    public static String ensureDirectory(String path) {
        if (path == null || path.length() <= 0) {
            return "";
        }
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    public static StoragePaths getInstance(Context ctx) {
        if (instance == null) {
            instance = new StoragePaths(ctx);
        }
        return instance;
    }

    /**
     * For example, dbType "x" with the resource string "3" gives "poi_db_x_3".
     */
    public static String poiDbName(String dbType, Context ctx) {
        StringBuilder sb = new StringBuilder();
        sb.append("poi_db_").append(dbType).append("_").append(ctx.getString(R.string.schemaVervion));
        return sb.toString();
    }

    public static final String wikiFolderName(boolean isPreview) {
        if (isPreview) {
            return "wiki_pre";
        }
        return "wiki";
    }

    public static final String getDataName(Context ctx, boolean isPreview) {
        if (isPreview) {
            return ctx.getString(R.string.dataNamePreview);
        }
        return ctx.getString(R.string.dataName);
    }

    /**
     * Type 1 gives "jquery.min.js"; every other value, 2 included, gives "wikipedia.js".
     */
    public static final String getScriptName(int type) {
        String script;
        switch (type) {
            case 1:
                script = "jquery.min.js";
                break;
            case 2:
                script = "wikipedia.js";
                break;
            default:
                script = "wikipedia.js";
                break;
        }
        return script;
    }

    public final String getTempDir() {
        return this.tempDir;
    }

    /**
     * File name of a picture as the picture server knows it: the last segment of the name, encoded for a URL.
     */
    public static String getFileName(String pictureName) {
        if (pictureName == null) {
            return "";
        }
        // With no slash, lastIndexOf returns -1, so the substring starts at 0 and the whole name
        // is kept; "a/b/c.jpg" gives the encoded "c.jpg".
        return UrlEncoding.encode(pictureName.substring(pictureName.lastIndexOf('/') + 1));
    }

    /** The folder of the app-wide pictures (the logos of the agency and of the app). */
    public final String getPicturesFolder() {
        return this.pictureDir;
    }

    public final String weatherCacheFile(String fileName) {
        StringBuilder sb = new StringBuilder();
        // No separator is added, so fileName "x" yields baseDir + "/weather/weather_cache_x".
        sb.append(this.weatherCacheDir).append(fileName);
        return sb.toString();
    }

    public final String getDataDbDir(String language) {
        StringBuilder sb = new StringBuilder();
        // Language "EN" gives appDataDir + "/en/data/" + dataNameV2.
        sb.append(getLanguageDataDir(language)).append("/").append(this.dataNameV2);
        return sb.toString();
    }

    public final String getLanguageDataDir(String language) {
        StringBuilder sb = new StringBuilder();
        // A null or empty language falls back to appDataDir + "/data". Any other language is
        // lowercased with the device's default locale, so "EN" and "en" share one folder.
        if (language == null || language.length() <= 0) {
            sb.append(this.appDataDir).append("/data");
        } else {
            sb.append(this.appDataDir).append("/").append(language.toLowerCase(Locale.getDefault())).append("/data");
        }
        return sb.toString();
    }

    public final String getCameraLogDir() {
        return this.cameraLogDir;
    }

    public final String getGraphicConfFile(int tripId) {
        StringBuilder sb = new StringBuilder();
        sb.append(this.graphicConfPath).append("_").append(tripId);
        return sb.toString();
    }

    public final String getWikiConfFile(int tripId) {
        StringBuilder sb = new StringBuilder();
        sb.append(this.wikiConfPath).append("_").append(tripId);
        return sb.toString();
    }

    public final String getDatabaseDir() {
        return this.databaseDir;
    }

    public final String getBaseDir() {
        return this.baseDir;
    }

    public final String getAppDataDir() {
        return this.appDataDir;
    }

    /**
     * Same result as getLanguageDataDir.
     */
    public final String getLocaleDataDir(String language) {
        return getLanguageDataDir(language);
    }

    public final String getCurrentDataDir(Context ctx) {
        return getCurrentLocaleDataDir(ctx);
    }

    public final String getCurrentLocaleDataDir(Context ctx) {
        // The instance returned here is not used; the call comes before the static getLanguageKey
        // read.
        SessionUtils.getInstance(ctx);
        return getLanguageDataDir(SessionUtils.getLanguageKey());
    }

    /**
     * Only the last extension is stripped, and only when the dot is after index 0, so "pic.jpg"
     * gives ".../pic", while ".hidden" or a name without a dot is kept whole. A null name is
     * appended as the text "null".
     */
    public final String getUserJournalPicPath(String name) {
        String base = name;
        if (base != null && base.lastIndexOf(".") > 0) {
            base = base.substring(0, base.lastIndexOf("."));
        }
        StringBuilder sb = new StringBuilder();
        sb.append(this.userJournalPicDir).append("/").append(base);
        return sb.toString();
    }

    public final String getUserJournalPicDir() {
        return this.userJournalPicDir;
    }

    public final String getCurrentDataDirPath(Context ctx) {
        return getCurrentLocaleDataDir(ctx);
    }

    public final String getDataNameV3Path(String language) {
        StringBuilder sb = new StringBuilder();
        sb.append(getLanguageDataDir(language)).append("/").append(this.dataNameV3);
        return sb.toString();
    }

    public final String getDataNameV3() {
        return this.dataNameV3;
    }

    public final String getPdfTempDir() {
        return this.pdfTempDir;
    }

    public final String getRouteDataDir(String language) {
        StringBuilder sb = new StringBuilder();
        // The language appears twice: lowercased inside getLanguageDataDir and as given after
        // "route_". "EN" gives appDataDir + "/en/data/route_EN", and null gives appDataDir +
        // "/data/route_null".
        sb.append(getLanguageDataDir(language)).append("/route_").append(language);
        return sb.toString();
    }

    public final String getExpansionDir() {
        return this.expansionDir;
    }

    /**
     * A null trip gives null. Otherwise the folder is keyed by the trip's guide product SKU.
     */
    public final String getRouteDirForTrip(AttractionDao trip) {
        if (trip != null) {
            return getRouteFolder(trip.getGuideProductSku());
        }
        return null;
    }

    public final String getRouteFolder(String guideProductSku) {
        StringBuilder sb = new StringBuilder();
        // Route folders keyed by SKU sit under the internal baseDir, not under the per-language
        // data folders used by getRouteDataDir.
        sb.append(this.baseDir).append("/route_").append(guideProductSku);
        return sb.toString();
    }

    public final String getCssDir() {
        return this.cssDir;
    }

    public final String getJsDir() {
        return this.jsDir;
    }

    public final String getCurrentWikiDir(Context ctx) {
        SessionUtils.getInstance(ctx);
        // Builds the same path as getWikiDirFor, using the session's language.
        return getWikiDirFor(SessionUtils.getLanguageKey());
    }

    public final String getWikiDirFor(String language) {
        StringBuilder sb = new StringBuilder();
        sb.append(getLanguageDataDir(language)).append("/wiki");
        return sb.toString();
    }

    public final String getCurrentGraphicsDir(Context ctx) {
        StringBuilder sb = new StringBuilder();
        // Builds the same path as getCurrentLocaleGraphicsDir, which reads the language key
        // itself.
        sb.append(getCurrentLocaleDataDir(ctx)).append("/graphics");
        return sb.toString();
    }

    public final String getGraphicsDirRoot() {
        StringBuilder sb = new StringBuilder();
        // Builds the same path as getLocaleGraphicsDir with a null or empty language.
        sb.append(this.appDataDir).append("/data/graphics");
        return sb.toString();
    }

    public final String getCurrentLocaleGraphicsDir(Context ctx) {
        SessionUtils.getInstance(ctx);
        return getLocaleGraphicsDir(SessionUtils.getLanguageKey());
    }

    /** The folder that holds the guide's graphics folder: the callers append "/graphics". */
    public final String getGraphicsDir(String language) {
        return getLanguageDataDir(language);
    }

    public final String getLocaleGraphicsDir(String language) {
        StringBuilder sb = new StringBuilder();
        sb.append(getLanguageDataDir(language)).append("/graphics");
        return sb.toString();
    }

    public final String getCurrentPicturesDir(Context ctx) {
        SessionUtils.getInstance(ctx);
        return getPicturesDirFor(SessionUtils.getLanguageKey());
    }

    public final String getPicturesDir(String language) {
        return getPicturesDirFor(language);
    }

    public final String getPicturesDirFor(String language) {
        StringBuilder sb = new StringBuilder();
        sb.append(getLanguageDataDir(language)).append("/pictures");
        return sb.toString();
    }

    public final String getPicDoNotDeleteFile(String language) {
        StringBuilder sb = new StringBuilder();
        // This is a fixed marker file name placed inside the language's pictures folder;
        // getWikiDoNotDeleteFile follows the same pattern for the wiki folder.
        sb.append(getPicturesDirFor(language)).append("/").append("pic.v1.do.not.delete.file");
        return sb.toString();
    }

    public final String getWikiDoNotDeleteFile(String language) {
        StringBuilder sb = new StringBuilder();
        sb.append(getWikiDirFor(language)).append("/").append("wiki.v1.do.not.delete.file");
        return sb.toString();
    }
}
