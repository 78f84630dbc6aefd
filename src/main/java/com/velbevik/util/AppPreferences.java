/*
 * Keeps one shared instance per process that holds a preference store built over a private
 * SharedPreferences file, plus the screen size, density, rotation, tablet and density flags and
 * the locale, all read once when the instance is built. Instance accessors forward to that store,
 * passing false for the plain variants and true for the secure ones. Static helpers fetch the
 * instance through getInstance and build their keys by appending a POI id, a product id, a map
 * index or SessionUtils.getSessionKey(), so each trip session keeps its own values. Many of them
 * catch any exception, log it and return a fallback such as -1, 0 or false. Account fields are
 * cached in an AccountPrefs object that getUserInfo, saveUserInfo and clearUserData load, write
 * and reset.
 */
package com.velbevik.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.depaso.euskadiguide.R;
import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.JournalDao;
import com.velbevik.dao.TripDao;
import com.velbevik.model.AccountPrefs;
import com.velbevik.model.Currency2;
import com.velbevik.model.DefaultLogo;
import com.velbevik.storage.InAppManager;
import com.velbevik.storage.StoragePaths;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

/**
 * Application-wide access to the stored preferences, the screen metrics and the current locale.
 */
public final class AppPreferences {

    /**
     * Key of an int flag that needsMigration reads with a default of -1 and clearMigrationFlag
     * sets to 0.
     */
    private static final String NEED_MIGRATION = "need_migration";

    /**
     * Rotation of the default display, read once in the constructor; this class never updates it
     * afterwards.
     */
    public int rotation;

    /**
     * Set to false in the constructor; isResetPending and getDateFormat both return it.
     */
    private boolean resetPending;

    private static final String PREF_FREE_GUIDE_V4 = "IS_FREE_GUIDE_V4";

    /**
     * Stays null until getInstance is called with a non-null Context; after that every caller
     * shares this one object.
     */
    private static AppPreferences instance;

    /**
     * Prefix for per-map, per-session zoom keys: the map index and then the session key are
     * appended, so index 2 with session key "42" gives "com.velbevik.osm.views.zoom2242".
     */
    private static final String PREF_ZOOM = "com.velbevik.osm.views.zoom2";

    /**
     * Prefixes for the stored map centre, built the same way as the zoom key (prefix, index,
     * session key) and stored as floats.
     */
    private static final String PREF_LONGITUDE = "com.velbevik.osm.views.longitude";

    private static final String PREF_LATITUDE = "com.velbevik.osm.views.latitude";

    /**
     * Global flags, not scoped to a session, read and written with putBoolPref and getBoolPref.
     */
    private static final String PREF_USER_ASK_SYNC = "USER_ASK_SYNC";

    private static final String PREF_USER_ASK_SYNC_J = "USER_ASK_SYNC_J";

    /**
     * Prefixes that get a POI id appended; the values under them are stored as secure strings that
     * hold an integer, which the readers parse and compare against 1, 2 or 3.
     */
    private static final String PREF_HAS_CITY_AREA_NAME_TRANSLATED = "KY_HAS_CITY_AREA_NAME_TRANSLATED";

    private static final String M_MAP_MODE_WITH_USER_POI_ALWAYS = "KY_MAP_MODE_WITH_USER_POI_ALWAYS";

    private static final String M_MAP_MODE_ALWAYS_SHOW_ACCOMODATION = "KY_MAP_MODE_ALWAYS_SHOW_ACCOMODATION";

    private static final String M_MAP_MODE_LOCATE_PRIVATE_POI = "KY_MAP_MODE_LOCATE_PRIVATE_POI";

    private static final String M_LIST_POI_AROUND_ME = "KY_LIST_POI_AROUND_ME";

    /**
     * Boolean key; when it is unset, usesMetricDistance defaults to true for every device country
     * except the US.
     */
    private static final String MEASURE_UNIT = "distance_unit_key";

    private static final String TEMPERATURE_UNIT = "IS_CELSIUS_TEMPERATURE_UNIT";

    /**
     * Key under which the chosen language code is stored; the constructor turns it into the locale
     * at start-up.
     */
    private static final String LANGUAGE_KEY = "langKey";
    private static final String KEY_CURRENCY = "currencyKey";

    /**
     * Pixel sizes of the default display at construction, each raised to at least 300, so a
     * 240-pixel height is kept as 300.
     */
    public int screenHeight;
    public int screenWidth;

    /**
     * Store that every instance accessor goes through; the secure and plain variants differ only
     * in the boolean flag they pass to it.
     */
    private com.android.vending.licensing.n preferences;

    /**
     * True when the package name contains "com.velbevik", except for packages under
     * "com.velbevik.guides"; see the constructor.
     */
    public boolean isMtripBrand;
    /**
     * Formatters built with the default locale's symbols; "#####0" prints whole numbers with no
     * grouping, so 1234.6 becomes "1235", and the two-decimal one prints 5 as "5.00".
     */
    public final DecimalFormat integerFormat = new DecimalFormat("#####0");
    public final DecimalFormat twoDecimalFormat = new DecimalFormat(
            "#####0.00");
    /**
     * Prints at most two decimals and drops trailing zeros, so 5.0 becomes "5" and 3.14159 becomes
     * "3.14".
     */
    public final DecimalFormat flexibleDecimalFormat = new DecimalFormat("#.##");

    /**
     * A 150 dp thumbnail edge turned into pixels: with density 2.0 it is 300.
     */
    public final int thumbnailSizePx;
    private boolean isHighDensity;
    private boolean tabletLayout;
    public final float density;
    public final int densityDpi;
    /**
     * Public and mutable: setLanguage and changeLanguage replace it, and getLocale reads it.
     */
    public Locale locale;
    public boolean loadingFlag;

    /**
     * Cached account data; getUserInfo fills it from the store, saveUserInfo replaces it, and
     * clearUserData swaps in an empty one.
     */
    private AccountPrefs userInfo = new AccountPrefs();

    /**
     * Reads every device-dependent value once, so later changes to orientation or display size are
     * not reflected in screenWidth, screenHeight or rotation.
     */
    private AppPreferences(final Context context) {
        final Resources r = context.getResources();

        // The store wraps the private SharedPreferences file named by R.string.user_private_pref;
        // its second argument is built from GuideUtils' salt, the package name, a string joined
        // from the device's ANDROID_ID, the app name twice, a fixed literal, the package name and
        // the signature hash, and the R.string.algo value, so any change to these pieces or their
        // order changes what is handed to it.
        preferences = new com.android.vending.licensing.n(
                context.getSharedPreferences(context.getString(R.string.user_private_pref), Context.MODE_PRIVATE),
                new com.android.vending.licensing.a_2(GuideUtils.getSalt(r),
                        context.getPackageName(),
                        Settings.Secure.getString(context.getContentResolver(),
                                Settings.Secure.ANDROID_ID)
                                + context.getString(R.string.app_name)
                                + context.getString(R.string.app_name) + "acmetravel"
                                + context.getPackageName()
                                + AppUtils.getSignatureHash(context),
                        context
                                .getString(R.string.algo)));
        this.isHighDensity = AppUtils.isHighDensity(r);

        // Metrics come from the default display as it stands when the singleton is first built.
        final Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);

        // Clamped from below to 300 pixels.
        screenHeight = Math.max(300,
                displayMetrics.heightPixels);
        screenWidth = Math.max(300,
                displayMetrics.widthPixels);
        density = displayMetrics.density;
        densityDpi = displayMetrics.densityDpi;
        // An empty or missing language key yields the device default locale through
        // localeFromLanguageKey.
        this.locale = localeFromLanguageKey(getStringPrefOr(LANGUAGE_KEY, ""));

        this.tabletLayout = AppUtils.isTablet(r);

        // Fallback to English in case no locale was resolved.
        if (this.locale == null) {
            this.locale = new Locale("en");
        }
        rotation = display.getRotation();
        loadingFlag = false;
        // Lower-cases the package name before matching, so the check ignores case;
        // "com.velbevik.app" gives true and "com.velbevik.guides.x" is set back to false on the
        // next step.
        this.isMtripBrand = context.getPackageName().toLowerCase(Locale.getDefault()).contains("com.velbevik");

        if (context.getPackageName().toLowerCase(Locale.getDefault()).contains("com.velbevik.guides")) {
            isMtripBrand = false;
        }
        resetPending = false;

        thumbnailSizePx = (int) (150 * displayMetrics.density);
    }

    /**
     * Maps the four Norwegian spellings "nn", "nb_NO", "no" and "nb" to no_NO and passes any other
     * non-empty key straight to the Locale constructor, so "fr" gives French; a null or empty key
     * gives the device default, with a Norwegian default swapped for English on API levels below
     * 9. Any exception also yields English.
     */
    private static Locale localeFromLanguageKey(final String key) {
        Locale nloc;
        try {
            if (key != null && !key.equals("")) {
                final boolean isNorwegian = "nn".equalsIgnoreCase(key)
                        || "nb_NO".equalsIgnoreCase(key)
                        || "no".equalsIgnoreCase(key)
                        || "nb".equalsIgnoreCase(key);

                if (isNorwegian) {
                    nloc = new Locale("no", "NO");
                } else {
                    nloc = new Locale(key);
                }
            } else {
                // With no stored key, the device locale is used as is, apart from the old-API
                // Norwegian case below.
                nloc = Locale.getDefault();
                final String lang = nloc.getLanguage();
                final boolean isNorwegian = "nb".equalsIgnoreCase(lang)
                        || "no".equalsIgnoreCase(lang)
                        || "nn".equalsIgnoreCase(lang)
                        || "nb_NO".equalsIgnoreCase(lang);
                // Only applies when the stored key was empty and the device language is one of the
                // Norwegian codes.
                if (isNorwegian && Build.VERSION.SDK_INT < 9) {
                    nloc = new Locale("en");
                }
            }
        } catch (Exception e) {
            nloc = new Locale("en");
        }
        return nloc;
    }

    public final String getStringPref(String key) {
        return getStringPrefOr(key, "");
    }

    /**
     * Passes false as the last flag, the plain variant; getSecureStringOr reads through the same
     * call with true.
     */
    public final String getStringPrefOr(final String key, final String default_) {

        return preferences.b(key, default_, false);
    }

    /**
     * Looks first in PreferencesHelper's cached currency; when that is null it looks the currency
     * up by the stored name, defaulting to the default locale's ISO code, and caches the result
     * back into PreferencesHelper. Any exception along the way makes the method return null, so
     * callers must handle a null result.
     */
    public static Currency2 getCurrency(AttractionDao attractionDao) {
        Currency2 currency2;
        try {
            currency2 = PreferencesHelper.getInstance(attractionDao.context).getCurrency();
            if (currency2 == null) {
                currency2 = attractionDao.getCurrencyByName(getInstance(attractionDao.context).getStringPrefOr(
                        KEY_CURRENCY,
                        Currency.getInstance(Locale.getDefault()).getCurrencyCode()));
                PreferencesHelper.getInstance(attractionDao.context).setCurrency(currency2);
            }
        } catch (Exception e) {
            currency2 = null;
        }
        return currency2;
    }

    /**
     * Returns null when no instance exists yet and the context is null; many static helpers then
     * fail inside their try blocks and fall back to their logged default value.
     */
    public static AppPreferences getInstance(final Context context) {
        if (instance == null && context != null) {
            instance = new AppPreferences(context);
        }
        return instance;
    }

    public final boolean getBoolPref(final String key, final boolean default_) {

        return preferences.a(key, default_, false);
    }

    /**
     * The third argument to the store is always false here; every call in this class passes true
     * as history.
     */
    private void putBoolPref(final String key, final boolean value, boolean history) {

        preferences.a(key, value, false, history);
    }

    public final void setBoolPref(final String key, final boolean value) {
        putBoolPref(key, value, true);
    }

    /**
     * Int accessors use the plain variant (false flag); getSecureIntOr and setSecureInt below are
     * the secure counterparts.
     */
    public final int getIntPref(final String key, final int default_) {
        return preferences.b(key, default_, false);
    }

    public final void setIntPref(final String key, final int value) {
        preferences.a(key, value, false);
    }

    public final void setStringPref(final String key, final String value) {
        preferences.a(key, value, false);
    }

    /**
     * Secure string reads default to an empty string when the key is absent.
     */
    public final String getSecureString(final String key) {
        return getSecureStringOr(key, "");
    }

    private String getSecureStringOr(final String key, final String default_) {

        return preferences.b(key, default_, true);
    }

    public final void setSecureString(final String key, final String value) {

        preferences.a(key, value, true);
    }

    /**
     * Unlike putBoolPref, this passes true both as the secure flag and as the history flag.
     */
    public final void setBoolSecure(final String key, final boolean value) {

        preferences.a(key, value, true, true);
    }

    public final int getSecureIntOr(final String key, final int default_) {

        return preferences.b(key, default_, true);
    }

    public final void setSecureInt(final String key, final int value) {
        preferences.a(key, value, true);
    }

    public final boolean isResetPending() {
        return resetPending;
    }

    /**
     * Convenience reads whose default is 0 for ints and false for booleans.
     */
    public final int getIntOrZero(String key) {
        return getIntPref(key, 0);
    }

    public final boolean getBoolPrefDefaultFalse(String key) {
        return getBoolPref(key, false);
    }

    /**
     * True only when a positive stored version code differs from the running one: stored 41 with
     * current 42 gives true, while an unset value (-1) or 0 gives false, so a first install never
     * counts as a version change.
     */
    public static boolean hasVersionChanged(final Context context) {
        final int lastNumber = AppPreferences.getInstance(context).getIntPref("app_version_code", -1);
        return lastNumber != AppUtils.getAppVersionCode(context) && lastNumber > 0;
    }

    /**
     * A stored value always wins; otherwise the default is metric unless the device country is
     * "US", so a device with no country also defaults to metric.
     */
    public static boolean usesMetricDistance(final Context context) {
        final String countryCode = Locale.getDefault().getCountry();
        return AppPreferences.getInstance(context).getBoolPref(MEASURE_UNIT, !countryCode.equalsIgnoreCase(Locale.US.getCountry()));
    }

    /**
     * Same default rule as usesMetricDistance, under its own key.
     */
    public static boolean usesCelsius(final Context context) {
        final String countryCode = Locale.getDefault().getCountry();
        return AppPreferences.getInstance(context).getBoolPref(TEMPERATURE_UNIT, !countryCode.equalsIgnoreCase(Locale.US.getCountry()));
    }

    /**
     * Reads the separate "PREFS_GENIUS_VIEW" file directly, not through the store. If the read
     * throws (for example a ClassCastException when the key holds another type), the key is
     * logged, removed with a synchronous commit, and the default is returned, so the next read
     * succeeds.
     */
    public static float readFloatPref(Context ctx, String key, float defaultValue) {
        try {
            return ctx.getSharedPreferences("PREFS_GENIUS_VIEW", Context.MODE_PRIVATE).getFloat(key, defaultValue);
        } catch (Exception e) {
            AppUtils.logException(e, false);
            ctx.getSharedPreferences("PREFS_GENIUS_VIEW", Context.MODE_PRIVATE).edit().remove(key).commit();
        }
        return defaultValue;
    }

    /**
     * commit() writes synchronously and returns whether the write succeeded.
     */
    public static boolean writeFloatPref(Context ctx, String key, float value) {
        return ctx.getSharedPreferences("PREFS_GENIUS_VIEW", Context.MODE_PRIVATE).edit().putFloat(key, value).commit();
    }

    public static boolean writeIntPref(Context ctx, String key, int value) {
        return ctx.getSharedPreferences("PREFS_GENIUS_VIEW", Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }

    /**
     * Same recovery as readFloatPref: on failure the bad entry is removed so later reads fall back
     * to the default.
     */
    public static int readIntPref(Context ctx, String key, int defaultValue) {
        try {
            return ctx.getSharedPreferences("PREFS_GENIUS_VIEW", Context.MODE_PRIVATE).getInt(key, defaultValue);
        } catch (Exception e) {
            AppUtils.logException(e, false);
            ctx.getSharedPreferences("PREFS_GENIUS_VIEW", Context.MODE_PRIVATE).edit().remove(key).commit();
        }
        return defaultValue;
    }

    /**
     * True unless the 'need_migration' flag has been cleared to 0; an unset flag (-1) also counts as needed.
     */
    public static boolean needsMigration(final Context context) {

        int value = AppPreferences.getInstance(context).getIntPref(NEED_MIGRATION, -1);
        return value == -1 || value != 0;// false when cleared
    }

    /**
     * Clears the migration flag (stores 0).
     */
    public static void clearMigrationFlag(final Context context) {
        AppPreferences.getInstance(context).setIntPref(NEED_MIGRATION, 0);
    }

    /**
     * @return the stored map mode for the given poi, or -1 when none is stored
     */
    public static int getMapModeWithUserPoi(final String poiId,
                                            final Context context) {
        try {
            // A blank or missing value gives -1; a stored "7" gives 7; a non-numeric value throws
            // NumberFormatException, which is caught and also gives -1.
            String result = AppPreferences.getInstance(context).getSecureStringOr(M_MAP_MODE_WITH_USER_POI_ALWAYS + poiId, "");
            if (!AppUtils.isBlank(result)) {
                return Integer.valueOf(result);
            }

        } catch (Exception e) {
            AppUtils.logException(e, false);
            return -1;
        }
        return -1;
    }

    /**
     * @param poiId key
     * @return true when the stored value is 1
     */
    public static boolean isAccommodationAlwaysShown(final String poiId,
                                                     final Context context) {
        try {
            // The default "-1" parses to -1, so a missing key gives false; a non-numeric value is
            // caught and also gives false.
            return Integer.valueOf(AppPreferences.getInstance(context)
                    .getSecureStringOr(M_MAP_MODE_ALWAYS_SHOW_ACCOMODATION + poiId, "-1")) == 1;

        } catch (Exception e) {
            AppUtils.logException(e, false);
            return false;
        }

    }

    /**
     * @param poiId key
     * @return true when the stored value is 2
     */
    public static boolean isPrivatePoiLocated(final String poiId,
                                              final Context context) {
        try {
            // Only the value 2 counts here, so a caller must store "2" under this prefix for the
            // POI to read as located.
            return Integer.valueOf(AppPreferences.getInstance(context).getSecureStringOr(M_MAP_MODE_LOCATE_PRIVATE_POI + poiId, "-1")) == 2;
        } catch (Exception e) {
            AppUtils.logException(e, false);
            return false;
        }

    }

    /**
     * @param poiId key
     * @return true when the stored value is 3
     */
    public static boolean isPoiListAroundMe(final String poiId,
                                            final Context context) {

        try {
            // Only "3" reads as true; the default "-1" and any unparsable value give false.
            return Integer.valueOf(AppPreferences.getInstance(context)
                    .getSecureStringOr(M_LIST_POI_AROUND_ME + poiId, "-1")) == 3;
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
        return false;

    }

    /**
     * Stores the given string unchanged, so a caller must pass "3" for isPoiListAroundMe to return
     * true; passing "true" would parse as an error and read back as false.
     */
    public static void setPoiListAroundMe(final String poiId, final String bool,
                                          final Context context) {

        try {
            AppPreferences.getInstance(context).setSecureString(M_LIST_POI_AROUND_ME + poiId, bool);
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
    }

    /**
     * @param poiId key
     * @return true when the stored value is 1
     */
    public static boolean hasCityAreaNameTranslated(final String poiId,
                                                    final Context context) {

        try {
            return Integer.valueOf(AppPreferences.getInstance(context).getSecureStringOr(PREF_HAS_CITY_AREA_NAME_TRANSLATED + poiId, "-1")) == 1;
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
        return false;

    }

    /**
     * isCityAreaNameTranslated only returns true when value is "1".
     */
    public static void setCityAreaNameTranslated(final String poiId, final String value,
                                                 final Context context) {

        try {
            AppPreferences.getInstance(context).setSecureString(PREF_HAS_CITY_AREA_NAME_TRANSLATED + poiId, value);
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
    }


    /**
     * Changing the end point first removes KEY_ROUTE_MODIFY_BY_USER, as each start or end setter
     * here does, so the route counts as not user-modified afterwards.
     */
    public static void setEndPoiId(final int id, final Context context) {
        try {
            getInstance(context).removePref("KEY_ROUTE_MODIFY_BY_USER");
            final AppPreferences pref = getInstance(context);
            // ensureSession runs before getSessionKey, so the key carries the current session's
            // suffix.
            SessionUtils.ensureSession(context);
            pref.setIntPref(
                    "end_poi_id" + SessionUtils.getSessionKey(), id);
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }

    }

    /**
     * Returns 0 when the key is unset and -1 when an exception is caught, so callers can tell the
     * two cases apart.
     */
    public static int getEndPoiId(final Context context) {
        try {
            final AppPreferences pref = getInstance(context);
            SessionUtils.ensureSession(context);
            return pref.getIntPref(
                    "end_poi_id" + SessionUtils.getSessionKey(), 0);
        } catch (Exception e) {
            AppUtils.logException(e, false);
            return -1;
        }

    }

    /**
     * Same pattern as setEndPoiId: clears the route-modified flag, then stores the id under a
     * session-scoped key.
     */
    public static void setStartPoiId(final int id, final Context context) {

        try {
            getInstance(context).removePref("KEY_ROUTE_MODIFY_BY_USER");
            final AppPreferences pref = getInstance(context);
            SessionUtils.ensureSession(context);
            pref.setIntPref(
                    "start_poi_id" + SessionUtils.getSessionKey(),
                    id);
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
    }

    /**
     * Returns 0 when unset and -1 after a caught exception.
     */
    public static int getStartPoiId(final Context context) {

        try {
            final AppPreferences pref = getInstance(context);
            SessionUtils.ensureSession(context);
            return pref.getIntPref(
                    "start_poi_id" + SessionUtils.getSessionKey(),
                    0);
        } catch (Exception e) {
            AppUtils.logException(e, false);
            return -1;
        }
    }

    /**
     * Clears the route-modified flag like the POI setters, then stores the latitude as a float
     * under the session-scoped key.
     */
    public static void setStartLat(final float value, final Context context) {
        try {
            getInstance(context).removePref("KEY_ROUTE_MODIFY_BY_USER");
            final AppPreferences pref = getInstance(context);
            SessionUtils.ensureSession(context);
            pref.setFloatPref("start_lat" + SessionUtils.getSessionKey(), value);
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
    }

    /**
     * -500 lies outside any valid latitude or longitude and marks "not stored"; a caught exception
     * gives -1 instead.
     */
    public static float getStartLat(final Context context) {

        try {
            final AppPreferences pref = getInstance(context);
            SessionUtils.ensureSession(context);
            return pref.getFloatPref("start_lat" + SessionUtils.getSessionKey(), -500F);
        } catch (Exception e) {
            AppUtils.logException(e, false);
            return -1;
        }

    }

    /**
     * Same as setStartLat, for the longitude.
     */
    public static void setStartLon(final float value, final Context context) {

        try {
            getInstance(context).removePref("KEY_ROUTE_MODIFY_BY_USER");
            final AppPreferences pref = getInstance(context);
            SessionUtils.ensureSession(context);
            pref.setFloatPref("start_lon" + SessionUtils.getSessionKey(), value);

        } catch (Exception e) {
            AppUtils.logException(e, false);
        }

    }

    public static float getStartLon(final Context context) {

        try {
            final AppPreferences pref = getInstance(context);
            SessionUtils.ensureSession(context);
            return pref.getFloatPref("start_lon" + SessionUtils.getSessionKey(), -500F);
        } catch (Exception e) {
            AppUtils.logException(e, false);
            return -1;
        }
    }

    /**
     * Session-scoped boolean, so each trip session keeps its own geolocation setting.
     */
    public static void setGeoLocEnabled(final boolean enable, final Context context) {

        try {
            final AppPreferences pref = getInstance(context);
            SessionUtils.ensureSession(context);

            pref.putBoolPref("IS_GEO_LOC" + SessionUtils.getSessionKey(), enable,
                    true);
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
    }

    public static boolean isGeoLocEnabled(final Context context) {

        try {
            final AppPreferences pref = getInstance(context);
            SessionUtils.ensureSession(context);
            return pref.getBoolPref("IS_GEO_LOC" + SessionUtils.getSessionKey(),
                    false);
        } catch (Exception e) {
            AppUtils.logException(e, false);
            return false;
        }

    }

    /**
     * Session-scoped int; getStreetUserEntry returns 0 when unset and -1 on a caught exception.
     */
    public static void setStreetUserEntry(final int value,
                                          final Context context) {

        try {
            final AppPreferences pref = getInstance(context);
            SessionUtils.ensureSession(context);
            pref.setIntPref("street_user_entry" + SessionUtils.getSessionKey(),
                    value);
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }

    }

    public static int getStreetUserEntry(final Context context) {

        try {
            final AppPreferences pref = getInstance(context);
            SessionUtils.ensureSession(context);
            return pref.getIntPref("street_user_entry" + SessionUtils.getSessionKey(), 0);
        } catch (Exception e) {
            AppUtils.logException(e, false);
            return -1;
        }
    }

    /**
     * Session-scoped boolean; it reads as false when unset or when an exception is caught.
     */
    public static void setSecondBtnChecked(final boolean value,
                                           final Context context) {

        try {
            final AppPreferences pref = getInstance(context);
            SessionUtils.ensureSession(context);
            pref.putBoolPref("is_second_btn_checked" + SessionUtils.getSessionKey(),
                    value, true);
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
    }

    public static boolean isSecondBtnChecked(final Context context) {

        try {
            final AppPreferences pref = getInstance(context);
            SessionUtils.ensureSession(context);
            return pref.getBoolPref("is_second_btn_checked" + SessionUtils.getSessionKey(),
                    false);
        } catch (Exception e) {
            AppUtils.logException(e, false);
            return false;
        }
    }

    /**
     * Global flag, not scoped to a session.
     */
    public static boolean isResetGmap(final Context context) {
        try {
            return getInstance(context).getBoolPref("RESET_GMAP", false);
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
        return false;
    }

    public static void setResetGmap(final Context context, final boolean value) {
        try {
            getInstance(context).putBoolPref("RESET_GMAP", value, true);
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
    }

    /**
     * The key is the prefix followed by mapTypeId and then the session key, so mapTypeId 1 with
     * session "42" gives "com.velbevik.map.mode142".
     */
    public static void setMapMode(final int mapTypeId, final int mode,
                                  final Context context) {

        try {
            final AppPreferences pref = getInstance(context);
            SessionUtils.ensureSession(context);
            pref.setIntPref("com.velbevik.map.mode" + mapTypeId
                    + SessionUtils.getSessionKey(), mode);
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }

    }

    /**
     * Reads "com.velbevik.map.mode2" followed by the session key, returning defaultMode when it is
     * unset or when an exception is caught.
     */
    public static int getMapMode(final Context context, final int defaultMode) {

        try {
            final AppPreferences pref = getInstance(context);
            SessionUtils.ensureSession(context);
            return pref.getIntPref("com.velbevik.map.mode2"
                    + SessionUtils.getSessionKey(), defaultMode);
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
        return defaultMode;
    }

    /**
     * Session-scoped int; the getter returns 0 when unset and -1 on a caught exception.
     */
    public static void setCurrentDirection(final int value,
                                           final Context context) {
        try {
            final AppPreferences pref = getInstance(context);
            SessionUtils.ensureSession(context);
            pref.setIntPref("current_direction" + SessionUtils.getSessionKey(),
                    value);
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
    }

    public static int getCurrentDirection(final Context context) {
        try {
            final AppPreferences pref = getInstance(context);
            SessionUtils.ensureSession(context);
            return pref.getIntPref("current_direction" + SessionUtils.getSessionKey(), 0);
        } catch (Exception e) {
            AppUtils.logException(e, false);
            return -1;
        }

    }

    /**
     * Sets the "m_load_trip_" flag for the session key to true.
     */
    public static void markTripLoaded(final Context ctx, final String dbSessKey) {
        setTripLoadState(ctx, dbSessKey, true);
    }

    /**
     * For each product name InAppManager returns for the id array, the trip id is resolved through
     * SessionUtils and its loaded flag is set to false; the store's no-argument a() is then called
     * once, after the loop rather than for each trip.
     */
    public static void prepareTrips(final Context ctx, String packagename,
                                    final String poiTripIdArray) {

        for (final String tripPoi : InAppManager.getInstance(ctx, packagename)
                .getProductNames(poiTripIdArray)) {
            SessionUtils.ensureSession(ctx);
            final String sessKey = SessionUtils.resolveTripId(ctx, tripPoi);
            setTripLoadState(ctx, sessKey, false);
        }
        getInstance(ctx).preferences.a();

    }

    /**
     * The key is "m_load_trip_" followed by the trip key, with the history flag set.
     */
    private static void setTripLoadState(final Context ctx, final String key,
                                         final boolean set) {
        getInstance(ctx).putBoolPref("m_load_trip_" + key, set, true);
    }

    /**
     * The key is "m_user_doc_" followed by the document id.
     */
    public static void setUserDocLoaded(final Context ctx, final int docId,
                                        final boolean set) {
        getInstance(ctx).putBoolPref("m_user_doc_" + docId, set, true);
    }

    /**
     * Works on the current session's trip: its POI database file is renamed to the name built for
     * tripId + "_pre" when it exists, and then its pictures directory is deleted recursively. This
     * method has no try block, so exceptions reach the caller.
     */
    public static void backupAndDeleteTrip(final Context context) {

        SessionUtils.ensureSession(context);
        final String tripId = SessionUtils.getSessionKey();
        final String dbPathStr = StoragePaths.getInstance(context).getDatabaseDir();
        final File tripDbFile = new File(dbPathStr + '/' + StoragePaths.poiDbName(tripId,
                context));
        if (tripDbFile.exists()) {
            tripDbFile.renameTo(new File(dbPathStr + '/' + StoragePaths.poiDbName(tripId
                    + "_pre", context)));
        }
        final File picDir = new File(StoragePaths.getInstance(context).getPicturesDir(
                tripId));
        Utils.deleteRecursive(picDir);
    }

    /**
     * The double is narrowed to float before storing, which keeps only about seven significant
     * digits.
     */
    public static void setLatitude(final double latitudeE6, final int index,
                                   final Context context) {
        try {
            final AppPreferences pref = getInstance(context);
            SessionUtils.ensureSession(context);
            pref.setFloatPref(PREF_LATITUDE + index
                    + SessionUtils.getSessionKey(), (float) latitudeE6);
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
    }

    /**
     * Returns -500 when unset and -1 when an exception is caught.
     */
    public static float getLatitude(final int index, final Context context) {
        try {
            final AppPreferences pref = getInstance(context);
            SessionUtils.ensureSession(context);
            return pref.getFloatPref(PREF_LATITUDE + index
                    + SessionUtils.getSessionKey(), -500F);
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
        return -1;
    }

    public static void setLongitude(final double longitudeE6, final int index,
                                    final Context context) {
        try {
            final AppPreferences pref = getInstance(context);
            SessionUtils.ensureSession(context);
            pref.setFloatPref(PREF_LONGITUDE + index
                    + SessionUtils.getSessionKey(), (float) longitudeE6);
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
    }

    /**
     * Same sentinels as getLatitude: -500 when unset, -1 on a caught exception.
     */
    public static float getLongitude(final int index, final Context context) {
        try {
            final AppPreferences pref = getInstance(context);
            SessionUtils.ensureSession(context);
            return pref.getFloatPref(PREF_LONGITUDE + index
                    + SessionUtils.getSessionKey(), -500F);
        } catch (Exception e) {
            AppUtils.logException(e, false);
            return -1;
        }
    }

    /**
     * Writes -1 to the zoom key for index 2 only, whatever map index callers use elsewhere.
     */
    public static void resetZoom(final Context context) {

        try {
            final AppPreferences pref = getInstance(context);
            SessionUtils.ensureSession(context);
            pref.setIntPref(PREF_ZOOM + 2 + SessionUtils.getSessionKey(), -1);
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }

    }

    /**
     * Returns 0 when unset, -1 after resetZoom for index 2, and also -1 when an exception is
     * caught.
     */
    public static int getZoom(final int index, final Context context) {

        try {
            final AppPreferences pref = getInstance(context);
            SessionUtils.ensureSession(context);
            return pref.getIntPref(PREF_ZOOM + index + SessionUtils.getSessionKey(), 0);

        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
        return -1;
    }

    /**
     * Removes the zoom, latitude and longitude keys of one map index in a single call, using the
     * plain (non-committing) removal.
     */
    public static void clearMapPosition(final int index, final Context context) {
        try {
            final AppPreferences pref = getInstance(context);
            SessionUtils.ensureSession(context);
            pref.removePrefs(PREF_ZOOM + index + SessionUtils.getSessionKey(),
                    PREF_LATITUDE + index + SessionUtils.getSessionKey(),
                    PREF_LONGITUDE + index + SessionUtils.getSessionKey());
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }

    }

    public static void setUserAskSync(final Context context, final boolean value) {
        try {
            AppPreferences.getInstance(context).putBoolPref(PREF_USER_ASK_SYNC,
                    value, true);
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
    }

    public static boolean isUserAskSyncJ(final Context context) {
        try {
            return AppPreferences.getInstance(context).getBoolPref(
                    PREF_USER_ASK_SYNC_J, false);
        } catch (Exception e) {
            AppUtils.logException(e, false);
            return false;
        }
    }

    public static void setUserAskSyncJ(final Context context,
                                       final boolean value) {
        try {
            AppPreferences.getInstance(context).putBoolPref(
                    PREF_USER_ASK_SYNC_J, value, true);
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
    }

    public static boolean isUserAskSync(final Context context) {
        try {
            return AppPreferences.getInstance(context).getBoolPref(
                    PREF_USER_ASK_SYNC, false);
        } catch (Exception e) {
            AppUtils.logException(e, false);
            return false;
        }
    }


    /**
     * Defaults to true when unset but returns false when an exception is caught.
     */
    public static boolean isAutoSyncEnabled(final Context context) {
        try {
            return AppPreferences.getInstance(context).getBoolPref(PREF_AUTO_SYNC_JN, true);
        } catch (Exception e) {
            AppUtils.logException(e, false);
            return false;
        }
    }

    public static void setAutoSyncEnabled(final Context context, final boolean value) {
        try {
            AppPreferences.getInstance(context).putBoolPref(PREF_AUTO_SYNC_JN, value, true);
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
    }

    /**
     * Static constants can be declared after the methods that use them; the order has no effect.
     */
    private static final String PREF_AUTO_SYNC_JN = "PREF_AUTO_SYNC_JN";


    private static final String PREF_AUTO_VERBOSE_MODE = "debug_mode_verbose_for_issue1";

    public static void setDebugVerbose(final Context context, final boolean value) {
        try {
            AppPreferences.getInstance(context).putBoolPref(PREF_AUTO_VERBOSE_MODE, value, true);
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
    }

    public static boolean isDebugVerbose(final Context context) {
        try {
            return AppPreferences.getInstance(context).getBoolPref(PREF_AUTO_VERBOSE_MODE, false);
        } catch (Exception e) {
            AppUtils.logException(e, false);
            return false;
        }
    }

    /**
     * Global flag; it defaults to false and is also false after a caught exception.
     */
    public static boolean isFreeGuideV4(final Context context) {
        try {
            return AppPreferences.getInstance(context).getBoolPref(PREF_FREE_GUIDE_V4, false);
        } catch (Exception e) {
            AppUtils.logException(e, false);
            return false;
        }
    }

    public static void setFreeGuideV4(final Context context, final boolean value) {
        try {
            AppPreferences.getInstance(context).putBoolPref(PREF_FREE_GUIDE_V4, value, true);
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
    }

    public final boolean isHighDensityFlag() {
        return this.isHighDensity;
    }

    public final boolean isTabletLayout() {

        return this.tabletLayout;

    }

    /**
     * If getInstance returns null because no instance exists and the context is null, the
     * resulting exception is caught and English is returned.
     */
    public static final Locale getLocale(Context context) {
        Locale locale;
        try {
            locale = getInstance(context).locale;
        } catch (Exception e) {
            try {
                locale = new Locale("en");
            } catch (Exception e2) {
                locale = new Locale("en");
            }
        }
        return locale;
    }

    /**
     * Starts from "en"; with a DAO, the current locale's language is normalised and passed to
     * getColumnNames, whose result becomes the key, and any failure keeps "en". A null DAO
     * therefore always stores "en". The locale field and LANGUAGE_KEY are then both updated to
     * that key.
     */
    public static void setLanguage(final Context context, AttractionDao attractionDao) {

        String langKey = "en";
        try {

            if (attractionDao != null) {
                langKey = attractionDao.getColumnNames(normalizeLanguage(AppPreferences.getLocale(context).getLanguage()));

            }

        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
        AppPreferences.getInstance(context).locale = AppPreferences
                .localeFromLanguageKey(langKey);

        AppPreferences.getInstance(context).setStringPref(
                AppPreferences.LANGUAGE_KEY, langKey);

    }

    /**
     * A null or empty input gives "en", and the four Norwegian spellings give "no"; every other
     * value comes back unchanged, including its case, so "FR" stays "FR".
     */
    public static String normalizeLanguage(String language) {
        if (language == null || language.length() <= 0) {
            language = "en";
        } else {
            final boolean isNorwegian = "nn".equalsIgnoreCase(language)
                    || "nb_NO".equalsIgnoreCase(language)
                    || "no".equalsIgnoreCase(language)
                    || "nb".equalsIgnoreCase(language);

            if (isNorwegian) {
                language = "no";
            }
        }
        return language;
    }

    /**
     * @param languageKey new language
     */
    public final void changeLanguage(String languageKey, Context context) {

        // Stores the key first, then rebuilds the locale from it, so a restart and the running
        // instance agree.
        setStringPref(AppPreferences.LANGUAGE_KEY, languageKey);
        locale = AppPreferences.localeFromLanguageKey(languageKey);

        if (locale == null) {
            locale = new Locale("en");
        }
        // Pushes the new language to the language helper, then clears the cached number format and
        // currency; with the currency cleared, getCurrency's null check makes the next call look
        // the currency up again from the store.
        PreferencesHelper.getInstance(context)
                .getLanguageHelper(context).setLanguage(locale.getLanguage());
        PreferencesHelper.getInstance(context).setNumberFormat((NumberFormat) null);

        PreferencesHelper.getInstance(context).setCurrency((Currency2) null);

    }

    /**
     * Returns the cached object unless its first name or region is blank; in that case every field
     * is reloaded from the secure keys that saveUserInfo writes. Field and key names do not match,
     * so keep this mapping and the one in saveUserInfo in step (for example region comes from
     * "ZNAME" and username from "logo").
     */
    public final AccountPrefs getUserInfo(Context context) {
        if (userInfo == null || AppUtils.isBlank(userInfo.getFirstName(context))
                || AppUtils.isBlank(userInfo.region)) {

            userInfo.setFacebookToken(preferences.b("ZEMAIL", "", true), context);
            userInfo.region = preferences.b("ZNAME", "", true);
            userInfo.username = preferences.b("logo", "", true);
            userInfo.password = preferences.b("logo2x", "", true);
            userInfo.setFirstName(preferences.b("ZSECRETKEY", "", true), context);
            userInfo.setGoogleToken(preferences.b("fmane", "", true), context);
            userInfo.setTwitterToken(preferences.b("lmane", "", true), context);
            userInfo.setSecretKey(preferences.b("royalty", "", true),
                    context);
            userInfo.shareMode = preferences.b("ZTYPE", "", true);

            // ZIDSHARE defaults to "-1"; loginType changes only when the value parses, and a
            // non-numeric value is logged and leaves the previous loginType in place.
            final String idShare = preferences.b("ZIDSHARE", "-1", true);
            if (idShare != null) {
                try {
                    if (idShare.length() > 0) {
                        userInfo.loginType = Integer.valueOf(idShare);
                    }
                } catch (Exception e) {
                    AppUtils.logException(e, false);
                }
            }

            userInfo.sessionToken = preferences.b("ZWEBAPPLOGIN", "", true);

            userInfo.setLastName(preferences.b("ZWEBAPPPASSWORD", "", true),
                    context);
            // userId is set only from a non-empty, numeric value; otherwise it keeps its previous
            // value.
            final String userId = preferences.b("ZWEBPAGE", "", true);
            if (userId != null && userId.length() > 0) {
                try {
                    userInfo.userId = Integer.valueOf(userId);
                } catch (Exception e) {
                    AppUtils.logException(e, false);
                }
            }
            userInfo.setTwitterToken(preferences.b("lmane", "", true), context);
            userInfo.setRefreshToken(preferences.b("toppoiname", "", true), context);
            userInfo.setEmail(preferences.b("toptenpoi", "", true),
                    context);

            // A blank region is rebuilt from the Google and Twitter token fields joined by a
            // space, so "x" and "y" give "x y"; when both are blank, the secret key field is used
            // instead.
            if (AppUtils.isBlank(userInfo.region)) {
                final String name = userInfo.getGoogleToken(context);
                final String surname = userInfo.getTwitterToken(context);
                if (!AppUtils.isBlank(name) || !AppUtils.isBlank(surname)) {
                    userInfo.region = name + ' ' + surname;
                } else {
                    userInfo.region = userInfo.getSecretKey(context);
                }
            }

            return userInfo;
        } else {
            return userInfo;
        }

    }

    public final String getRawPref(String key) {
        return preferences.b(key);
    }

    public final String getRawSecure(String key) {
        return preferences.c(key);
    }

    /**
     * Deletes the two logo files, whose names come from the account's username and password
     * fields, and the app logo image before removing the account keys, because those names are
     * read from the keys and the cache. The removal list holds the same 15 keys that saveUserInfo
     * writes. If the cleanup after that throws, the method returns false and the cached userInfo
     * is kept.
     */
    public final boolean clearUserData(final Context context,
                                       final TripDao tripDao,
                                       final AttractionDao poiDao, final JournalDao journalDao) {

        if (preferences != null) {
            final AccountPrefs userInfo = getUserInfo(context);
            if (userInfo != null && userInfo.username != null
                    && userInfo.username.length() > 0) {
                File logoFile = new File(
                        StoragePaths.getInstance(context).getCurrentGraphicsDir(context)
                                + "/" + userInfo.username);
                logoFile.delete();
            }
            if (userInfo != null && userInfo.password != null
                    && userInfo.password.length() > 0) {
                File logoFile2x = new File(
                        StoragePaths.getInstance(context).getCurrentGraphicsDir(context)
                                + "/" + userInfo.password);
                logoFile2x.delete();
            }

            // On high-density screens the file name gets the "@2x" suffix, so only the variant
            // that matches the screen is deleted.
            File logoImg = new File(
                    StoragePaths.getInstance(context).getCurrentGraphicsDir(context)
                            + "/picture_app_logo_img"
                            + (getInstance(context).isHighDensityFlag() ? "@2x"
                            : ""));
            logoImg.delete();

            // The first argument true selects the same variant that removePrefsCommit uses.
            preferences.a(true, "ZEMAIL",
                    "ZNAME",
                    "ZSECRETKEY",
                    "ZTYPE", "royalty",
                    "ZIDSHARE",
                    "ZWEBAPPLOGIN",
                    "ZWEBAPPPASSWORD",
                    "ZWEBPAGE",
                    "fmane",
                    "lmane",
                    "logo",
                    "logo2x",
                    "toppoiname",
                    "toptenpoi");

            try {

                // The temporary directory is deleted recursively, and then the share flags are
                // reset in each DAO that was passed in; a null DAO is simply skipped.
                File tempDir = new File(
                        StoragePaths.getInstance(context).getTempDir());
                Utils.deleteRecursive(tempDir);

                if (tripDao != null) {
                    tripDao.getDefaultSortKey();
                    tripDao.resetShareFlags();

                }

                if (poiDao != null) {
                    poiDao.resetShareFlags();
                }

                if (journalDao != null) {
                    journalDao.clearShareFlags("ZJOURNAL");
                    journalDao.clearShareFlags("ZJOURNALENTRY");
                }
            } catch (Exception e) {
                return false;
            }

        }
        // Reached when the store is null or the cleanup succeeded; the next getUserInfo call then
        // reloads from the now-empty keys.
        this.userInfo = new AccountPrefs();
        return true;

    }

    /**
     * Replaces the cache with the passed object and writes every field under its secure key, using
     * the same key-to-field mapping that getUserInfo reads; the same object is returned.
     */
    public final AccountPrefs saveUserInfo(final AccountPrefs userInfo, Context context) {

        this.userInfo = userInfo;

        preferences.a("ZEMAIL", userInfo.getFacebookToken(context), true);
        preferences.a("logo", userInfo.username, true);
        preferences.a("logo2x", userInfo.password, true);
        preferences.a("ZNAME", userInfo.region, true);
        preferences.a("ZSECRETKEY", userInfo.getFirstName(context), true);
        preferences.a("ZTYPE", userInfo.shareMode, true);
        // loginType and userId are written as decimal strings, for example 2 becomes "2", which
        // getUserInfo parses back with Integer.valueOf.
        preferences.a("ZIDSHARE", "" + userInfo.loginType, true);
        preferences.a("ZWEBAPPLOGIN", "" + userInfo.sessionToken, true);
        preferences.a("ZWEBAPPPASSWORD", userInfo.getLastName(context), true);
        preferences.a("ZWEBPAGE", "" + userInfo.userId, true);
        preferences.a("fmane", userInfo.getGoogleToken(context), true);
        preferences.a("lmane", userInfo.getTwitterToken(context), true);
        preferences.a("royalty", userInfo.getSecretKey(context), true);
        preferences.a("toppoiname", userInfo.getRefreshToken(context), true);
        preferences.a("toptenpoi", userInfo.getEmail(context), true);

        return userInfo;
    }

    public final boolean isIsFlagSet(String key) {
        return isSecureFlag(key);
    }

    /**
     * A missing key reads as false.
     */
    public final boolean isSecureFlag(String key) {
        return preferences.a(key, false, true);

    }

    public final int getSecureIntOrZero(String key) {
        return getSecureIntOr(key, 0);

    }


    /**
     * Differs from removePref only in the boolean flag passed to the store (true here, false
     * there).
     */
    public final void removePrefPersistent(String key) {

        preferences.a(key, true);

    }

    public final void removePref(String key) {
        preferences.a(key, false);
    }

    public final boolean hasPref(String key) {
        return preferences.a(key);
    }

    public final long getLongOrZero(String key) {
        return getLongPref(key, 0);
    }

    public final long getLongPref(String key, long default_) {
        return preferences.b(key, default_);
    }

    public final void setLongPref(String key, long value) {
        preferences.a(key, value);
    }

    public final void setFloatPref(String key, float value) {

        preferences.a(key, value);

    }

    public final float getFloatPref(String key, float default_) {

        return preferences.b(key, default_);

    }

    /**
     * removePrefs passes false and removePrefsCommit passes true as the first argument; the keys
     * are passed through unchanged.
     */
    public final void removePrefs(final String... keys) {

        preferences.a(false, keys);

    }

    public final void removePrefsCommit(String... keys) {
        preferences.a(true, keys);
    }

    public final void commitPrefs() {
        preferences.b();
    }

    /**
     * Removes the three keys that mark a screen as open, using the committing variant.
     */
    public final void resetOpenScreens() {

        removePrefsCommit("is_browser_open",
                "is_street_map_open_in_search",
                "is_poi_detail_open_in_search");
    }

    /**
     * Facebook share state is kept in secure keys; clearSouldShareOnFb removes its key through the
     * persistent removal.
     */
    public final String getFbSharePicName() {
        return getSecureStringOr("fb_share_pic_name", "");
    }

    public final void setFbSharePicName(String value) {
        setSecureString("fb_share_pic_name", value);
    }

    public final int getSouldShareOnFb() {
        return getSecureIntOr("sould_share_on_fb", 0);
    }

    public final void setSouldShareOnFb(int value) {
        setSecureInt("sould_share_on_fb", value);
    }

    public final void clearSouldShareOnFb() {
        removePrefPersistent("sould_share_on_fb");
    }

    // Plain accessors of the preferences, under the names the screens use.

    /** Forgets the selection of a list screen: removes the keys it kept it under. */
    public final void saveSelectionState(String... keys) {
        removePrefs(keys);
    }

    /** Forgets the state of the detail view of a map screen: removes the keys it kept it under. */
    public final void saveDetailViewState(String... keys) {
        removePrefs(keys);
    }

    /**
     * A missing long key reads as 0.
     */
    public final long getLongPref(String key) {
        return getLongPref(key, 0L);
    }

    public final int getSecureInt(String key) {
        return getSecureIntOr(key, 0);
    }

    /** The browser mode the map screen was last opened in. */
    public final void putString(String browserMode) {
        setStringPref("KY_BROWSER_MODE", browserMode);
    }

    /** The POI last shown by the screen whose key is given (-1 when none). */
    public final int getLastSeenPoiId(String key) {
        return getIntPref(key, -1);
    }

    /** The POI to share on Facebook once the journal screen is back (after the share dialog). */
    public final void savePoiId(int poiId) {
        setSecureInt(PREF_PENDING_SHARE_ID, poiId);
    }

    /**
     * Returns 0 when no share is pending; clearPendingShareId removes the key through the
     * persistent removal.
     */
    public final int getPendingShareId() {
        return getSecureIntOr(PREF_PENDING_SHARE_ID, 0);
    }

    public final void clearPendingShareId() {
        removePrefPersistent(PREF_PENDING_SHARE_ID);
    }

    private static final String PREF_PENDING_SHARE_ID = "KY_PENDING_SHARE_ID";

    /** True from xhdpi (320 dpi) up. */
    public final boolean isXhdpi() {
        // For example, 480 dpi gives true and 240 dpi gives false.
        return densityDpi >= DisplayMetrics.DENSITY_XHIGH;
    }

    /** True when the guide works on its offline maps and data (the default). */
    public final boolean isOfflineMode() {
        // Defaults to true when the key was never written.
        return getBoolPref("KY_OFFLINE_MODE", true);
    }

    /** Whether the list screens show their search field. */
    public boolean searchEnabled = true;

    /** Nothing is cached beyond the preferences themselves: the values are read afresh at each call. */
    public final void refresh() {
        commitPrefs();
    }

    /** Forgets the item a page kept open under the key (the page starts on its list again). */
    public final void setCurrentId(String key) {
        removePref(key);
    }

    /** Text of the next Facebook share of the journal. */
    public final void setFbShareText(String text) {
        setSecureString("fb_share_text", text);
    }

    /** Whether the list screens show their settings button. */
    public final boolean isSettingsEnabled() {
        return getBoolPref("KY_SETTINGS_ENABLED", true);
    }

    /** True when a reset of the lists is pending. */
    public final boolean getDateFormat() {
        return isResetPending();
    }

    /** True when the current guide is unlocked: bought, or free. */
    public final boolean isPremium() {
        // Unlocked when the secure purchase state for the current guide key is exactly "3" or its
        // free flag is set; a guide unlocked by code (isGuideUnlocked) is not checked here.
        final String guide = SessionUtils.getCurrentGuideKey();
        return "3".equals(getSecureString(PREF_PURCHASE_STATE + guide)) || getBoolPref(PREF_FREE_GUIDE + guide, false);
    }

    /** The logo of the agency the app was configured with (its URLs), or null when none was set. */
    public final DefaultLogo getDefaultLogo(Context context) {
        // Returns null only when both URLs are blank; a blank retina URL falls back to the plain
        // one, but a blank plain URL with a retina URL set leaves logoUrl blank.
        final String url = getStringPrefOr("KY_DEFAULT_LOGO_URL", "");
        final String retinaUrl = getStringPrefOr("KY_DEFAULT_LOGO_URL_2X", "");
        if (AppUtils.isBlank(url) && AppUtils.isBlank(retinaUrl)) {
            return null;
        }
        final DefaultLogo logo = new DefaultLogo();
        logo.logoUrl = url;
        logo.retinaLogoUrl = AppUtils.isBlank(retinaUrl) ? url : retinaUrl;
        return logo;
    }

    /**
     * Per-product key prefixes: the product or guide id is appended to each one.
     */
    private static final String PREF_PURCHASE_STATE = "KY_PURCHASE_STATE_";

    private static final String PREF_FREE_GUIDE = "KY_FREE_GUIDE_";

    private static final String PREF_CODE_GUIDE = "KY_CODE_GUIDE_";

    private static final String PREF_POI_COUNT = "KY_POI_COUNT_";

    public static void ensureLoaded(final Context context) {
        // Forces the singleton to be built; it has no effect when the context is null or an
        // instance already exists.
        getInstance(context);
    }

    /** Whether the nearby lists show their distances in metric units (their one caller hands it to GeoUtils.formatDistance). */
    public static boolean isCompactDisplay(final Context context) {
        return usesMetricDistance(context);
    }

    /**
     * Keeps the state of a purchase of the product ("3" once bought).
     */
    public static void savePurchaseState(final String productId, final String state, final Context context) {
        // The state is stored as a secure string, and only "3" reads back as purchased;
        // commitPurchases can be called once after several saves.
        getInstance(context).setSecureString(PREF_PURCHASE_STATE + productId, state);
    }

    /** Writes the purchase states kept so far. */
    public static void commitPurchases(final Context context) {
        getInstance(context).commitPrefs();
    }

    public static boolean isGuidePurchased(final String productId, final Context context) {
        // Any state other than "3", or a missing one, reads as not purchased.
        return "3".equals(getInstance(context).getSecureString(PREF_PURCHASE_STATE + productId));
    }

    /** True when the guide was unlocked with a code (a coupon or a voyage code). */
    public static boolean isGuideUnlocked(final String productId, final Context context) {
        // Reads a secure boolean under the code prefix, false when missing.
        return getInstance(context).isSecureFlag(PREF_CODE_GUIDE + productId);
    }

    /** True when the guide is given for free. */
    public static boolean isGuideFree(final String productId, final Context context) {
        return getInstance(context).getBoolPref(PREF_FREE_GUIDE + productId, false);
    }

    /** True when deleting the guide needs a confirmation: a guide unlocked with a code cannot be had again. */
    public static boolean needsDeleteConfirmation(final String productId, final Context context) {
        return isGuideUnlocked(productId, context);
    }

    /** Number of places in the full guide (0 when unknown). */
    public static int getFreePoiCount(final String productId, final Context context) {
        // Reads a plain int under the POI-count prefix, 0 when missing.
        return getInstance(context).getIntPref(PREF_POI_COUNT + productId, 0);
    }
}
