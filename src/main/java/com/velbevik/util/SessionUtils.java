package com.velbevik.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * The current session: which guide is open. Everything that is kept per guide (the guide database
 * {@code poi_db_<key>_<schema>}, the data folder {@code <appData>/<key>/data}, and every preference
 * whose name ends with the guide) is named after the guide key this class holds.
 * <p>
 * The key is the one last chosen with {@link #storeGuideKey} or, before any choice, the guide this
 * application is built for: the last segment of its package name without a trailing "guide"
 * ({@code com.depaso.euskadiguide} gives {@code euskadi}). Beside the key it keeps the download
 * options chosen with the guide: whether it is the preview, and the destination (voyage) id.
 * <p>
 * {@link #ensureSession}, {@link #refreshSession} and {@link #getInstance} (re)load the session from the
 * preferences; the many getters named after the session, the guide, the city and the user all give the
 * guide key (they are what the pref keys of each screen end with).
 */
public final class SessionUtils {

    private static final String PREFS = "mtrip_session";

    private static final String KEY_GUIDE = "KY_SESSION_GUIDE_KEY";

    private static final String KEY_PREVIEW = "KY_SESSION_PREVIEW";

    private static final String KEY_CONNEXION_TYPE = "KY_SESSION_CONNEXION_TYPE";

    private static final String KEY_PENDING_POI = "KY_SESSION_PENDING_POI";

    private static final String KEY_PENDING_REFRESH = "KY_SESSION_PENDING_REFRESH";

    private static SessionUtils instance;

    private static Context appContext;

    private static String guideKey;

    private SessionUtils() {
    }

    // ------------------------------------------------------------------ loading

    /** Loads the session (once per process, and again after a change) and returns it. */
    public static synchronized SessionUtils getInstance(Context context) {
        if (instance == null) {
            instance = new SessionUtils();
        }
        if (context != null && (appContext == null || guideKey == null)) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            guideKey = readGuideKey(appContext);
        }
        return instance;
    }

    public static void ensureSession(Context context) {
        getInstance(context);
    }

    /** Reads the session again from the preferences. */
    public static synchronized void refreshSession(Context context) {
        guideKey = null;
        getInstance(context);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String readGuideKey(Context context) {
        String stored = prefs(context).getString(KEY_GUIDE, null);
        return AppUtils.isBlank(stored) ? getDefaultGuideKey(context) : stored;
    }

    /** The guide this application is built for: its package's last segment, without a trailing "guide". */
    public static String getDefaultGuideKey(Context context) {
        String pkg = context.getPackageName();
        String last = pkg.substring(pkg.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        if (last.endsWith("guide") && last.length() > "guide".length()) {
            last = last.substring(0, last.length() - "guide".length());
        }
        return last;
    }

    // ------------------------------------------------------------------ the guide key

    /** The key of the open guide (the name part of its database, folders and preferences). */
    public static String getCurrentGuideKey() {
        return guideKey;
    }

    public static String getSessionId() {
        return guideKey;
    }

    public static String getSessionKey() {
        return guideKey;
    }

    public static String getCurrentGuideId() {
        return guideKey;
    }

    public static String getCurrentId() {
        return guideKey;
    }

    public static String getCurrentKey() {
        return guideKey;
    }

    public static String getGuideSku() {
        return guideKey;
    }

    public static String getUserId() {
        return guideKey;
    }

    public static String getUserLogin() {
        return guideKey;
    }

    public static String getName() {
        return guideKey;
    }

    public static String getSessionName() {
        return guideKey;
    }

    public static String getKeySuffix() {
        return guideKey;
    }

    public static String getMapKeyPrefix() {
        return guideKey;
    }

    /** The suffix of the guide's route cache database ({@code rh<suffix>}). */
    public static String getDatabaseSuffix() {
        return guideKey;
    }

    /** The city of the guide: the guide key (e.g. "budapest"). */
    public static String getCityName() {
        return guideKey;
    }

    public static String getCityId() {
        return guideKey;
    }

    public static String getCurrentMunicipality() {
        return guideKey;
    }

    /** The name of the guide's data folder, where its map file lies. */
    public static String getCityFileName() {
        return guideKey;
    }

    /** The guide whose data folder is used (the data folders are named after the guide key). */
    public static String getLanguageKey() {
        return guideKey;
    }

    public static String getGuideId(Context context) {
        getInstance(context);
        return guideKey;
    }

    public static String getSessionId(Context context) {
        getInstance(context);
        return guideKey;
    }

    public static String getSessionKey(Context context) {
        getInstance(context);
        return guideKey;
    }

    public static String getLanguage(Context context) {
        getInstance(context);
        return guideKey;
    }

    public static String getProductId(Context context) {
        getInstance(context);
        return guideKey;
    }

    /** The preference key of a per-guide flag: the flag name followed by the current guide key. */
    public static String getSessionKey(String name) {
        return name + guideKey;
    }

    /** The guide key that a guide code (a product or trip code) stands for. */
    public static String getGuideKey(Context context, String code) {
        getInstance(context);
        return code == null ? guideKey : code.trim().toLowerCase(Locale.US);
    }

    public static String getCloudUser(Context context, String code) {
        return getGuideKey(context, code);
    }

    public static String resolveTripId(Context context, String code) {
        return getGuideKey(context, code);
    }

    /** Chooses the guide the next screens open. */
    public static synchronized void storeGuideKey(String key, Context context) {
        if (AppUtils.isBlank(key)) {
            return;
        }
        prefs(context).edit().putString(KEY_GUIDE, key).commit();
        guideKey = key;
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    // ------------------------------------------------------------------ download options of the guide

    /** Whether the guide is opened as its preview (the free part only). */
    public static void storeFlag(boolean preview, Context context) {
        prefs(context).edit().putBoolean(KEY_PREVIEW, preview).commit();
    }

    public static void setSessionFlag(boolean preview, Context context) {
        storeFlag(preview, context);
    }

    public static void setDownloadFlag(boolean preview, Context context) {
        storeFlag(preview, context);
    }

    /** True when the guide is opened as its preview. */
    public static boolean hasSession(Context context) {
        return prefs(context).getBoolean(KEY_PREVIEW, false);
    }

    public static boolean getSessionToken(Context context) {
        return hasSession(context);
    }

    public static boolean isFreeVersion(Context context) {
        return hasSession(context);
    }

    public static boolean isDemoMode(Context context) {
        return hasSession(context);
    }

    /** True when the full guide can be had: it is not the preview. */
    public static boolean isUpgradeAvailable(Context context) {
        return !hasSession(context);
    }

    /** The destination (voyage) the guide was chosen from, -1 when none. */
    public static void storeConnexionType(int type, Context context) {
        prefs(context).edit().putInt(KEY_CONNEXION_TYPE, type).commit();
    }

    public static int getConnexionType(Context context) {
        return prefs(context).getInt(KEY_CONNEXION_TYPE, -1);
    }

    public static int getSessionCode(Context context) {
        return getConnexionType(context);
    }

    public static int getDownloadSpeed(Context context) {
        return getConnexionType(context);
    }

    public static int getDownloadSettings(Context context) {
        return getConnexionType(context);
    }

    public static int getDownloadMode(Context context) {
        return getConnexionType(context);
    }

    public static int getUpgradeCode(Context context) {
        return getConnexionType(context);
    }

    public static int getUpgradeItemId(Context context) {
        return getConnexionType(context);
    }

    /** The product a purchase was started for (the guide chosen in the list). */
    public static void setSessionPoi(String product, Context context) {
        prefs(context).edit().putString(KEY_PENDING_POI, product).commit();
    }

    public static String getPendingPurchase(Context context) {
        return prefs(context).getString(KEY_PENDING_POI, getProductId(context));
    }

    /** Whether the store list must be refreshed after a purchase. */
    public static void setPendingRefresh(boolean pending, Context context) {
        prefs(context).edit().putBoolean(KEY_PENDING_REFRESH, pending).commit();
    }

    // ------------------------------------------------------------------ device and app

    public static boolean hasNetworkAccess(Context context) {
        return AppUtils.isNetworkAvailable(context);
    }

    public static boolean isSessionActive(Context context) {
        getInstance(context);
        return guideKey != null;
    }

    /** True when the map screens are not available: the guide's map file is not installed. */
    public static boolean isMapDisabled(Context context) {
        getInstance(context);
        com.velbevik.storage.StoragePaths paths = com.velbevik.storage.StoragePaths.getInstance(context);
        return !new java.io.File(paths.getDataNameV3Path(getCityFileName())).exists();
    }

    public static String getDeviceId(Context context) {
        return AppUtils.getDeviceId(context);
    }

    /** The app's version name. */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** Version of the guide data the app ships (its version code). */
    public static String getDataVersion(Context context) {
        return String.valueOf(AppUtils.getAppVersionCode(context));
    }

    public static String getSessionType(Context context) {
        return hasSession(context) ? "pre" : "full";
    }

    /** The day chosen in the trip calendar (today when none). */
    public static long getSelectedDate(Context context) {
        return AppPreferences.getInstance(context).getLongPref("KY_SELECTED_DATE_" + getSessionKey(context), System.currentTimeMillis());
    }
}
