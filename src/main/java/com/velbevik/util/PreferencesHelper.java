package com.velbevik.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.velbevik.dao.AttractionDao;
import com.velbevik.model.City;
import com.velbevik.model.ContentPeriod;
import com.velbevik.model.Currency2;
import com.velbevik.model.ModelItem;
import com.velbevik.osm.geo.GeoBounds;
import com.velbevik.storage.AccountUtils;
import com.velbevik.storage.StoragePaths;

import java.io.File;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Random;

/**
 * The state the screens share while the app runs (the current trip period, city, guide DAO, currency
 * and number formats, the map bounds last shown) and the display and feature settings of the guide.
 * One instance per process; {@link #load} refreshes the settings that depend on the stored preferences.
 */
public final class PreferencesHelper {

    private static PreferencesHelper instance;

    // ------------------------------------------------------------------ settings

    /** Show distances in metric units (else in miles). */
    public boolean metricUnits;

    /** The user is signed in to the account server. */
    public boolean loggedIn;

    /** The full guide is unlocked (purchased, or free). */
    public boolean premium;

    /** The guide ships the metro/street routing files. */
    public boolean hasMetro;

    /**
     * The distances of the browse lists are metric (the distance setting): the lists read it under this name
     * and hand it to GeoUtils.formatDistance as its metric flag.
     */
    public boolean compactLayout;

    /** The maps keep the zoom range of the guide's bounds and zoom to fit them. */
    public boolean zoomRangeMode = true;

    /** The maps are the offline ones shipped with the guide. */
    public boolean offlineMode = true;

    /** Radius, in metres, of the "near this place" searches: the lists of the subjects that the nearby screens list (nearbyRadius). */
    public double searchRadius = 1000.0;

    /** Radius, in metres, of the "nearby places" lists. */
    public double nearbyRadius = 1000.0;

    /** Distance, in metres, under which two POIs count as neighbours. */
    public double nearbyDistance = 500.0;

    /** Radius, in metres, of the geofences around the POIs. */
    public float geofenceRadius = 100f;

    // feature switches of this guide
    public boolean enabled = true;
    public boolean isEnabled = true;
    public boolean routingEnabled = true;
    public boolean transportInfoEnabled = true;
    public boolean mapEnabled = true;
    public boolean locationEnabled = true;
    public boolean showDistance = true;
    public boolean showPictures = true;
    public boolean showMunicipality = true;
    public boolean accommodationEnabled = true;
    public boolean accommodationGuideEnabled = true;
    public boolean myAccommodationGuideEnabled = true;
    public boolean nearAccommodationEnabled = true;
    public boolean geniusEnabled = true;
    public boolean autoFillItinerary = true;
    public boolean pagerEnabled = true;
    public boolean useClustering = true;
    public boolean isLocalized = true;
    public boolean useCityArea = false;
    public boolean mainCityFilterInWhere = false;

    // ------------------------------------------------------------------ shared state

    private ContentPeriod currentPeriod;
    private City currentCity;
    private AttractionDao dao;
    private ModelItem modelItem;
    private Currency2 currency;
    private Currency2 guideCurrency;
    private NumberFormat guideCurrencyFormat;
    private NumberFormat userCurrencyFormat;
    private NumberFormat numberFormat;
    private GeoBounds cachedBounds;
    private LanguageHelper languageHelper;
    private final Random random = new Random();

    private PreferencesHelper() {
    }

    public static synchronized PreferencesHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PreferencesHelper();
            if (context != null) {
                instance.refresh(context);
            }
        }
        return instance;
    }

    /** The helper with its settings read again from the preferences (e.g. after signing in). */
    public static PreferencesHelper load(Context context) {
        PreferencesHelper helper = getInstance(context);
        helper.refresh(context);
        return helper;
    }

    private void refresh(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        boolean metricDistance = AppPreferences.usesMetricDistance(app);
        this.metricUnits = metricDistance;
        this.loggedIn = AccountUtils.isLoggedIn(app);
        SessionUtils.ensureSession(app);
        String guide = SessionUtils.getCurrentGuideKey();
        this.premium = AppPreferences.isGuidePurchased(guide, app) || AppPreferences.isGuideFree(guide, app);
        this.hasMetro = new File(StoragePaths.getInstance(app).getRouteFolder(guide)).exists();
        this.compactLayout = metricDistance;
    }

    // ------------------------------------------------------------------ trip period

    public final ContentPeriod getCurrentPeriod() {
        return currentPeriod;
    }

    /** Keeps the period (null to forget it, so that it is loaded again) and returns it. */
    public final ContentPeriod setCurrentPeriod(ContentPeriod period) {
        this.currentPeriod = period;
        return period;
    }

    // ------------------------------------------------------------------ guide

    public final void setCurrentCity(City city) {
        this.currentCity = city;
    }

    public final void setDao(AttractionDao guideDao) {
        this.dao = guideDao;
    }

    /** The DAO of the open guide, opened when none is kept. */
    public final AttractionDao getDao(Context context) {
        if (dao == null) {
            dao = new AttractionDao(context);
        }
        return dao;
    }

    public final void setModelItem(ModelItem item) {
        this.modelItem = item;
    }

    /** Random offset (0 to 4) to pick one of the first pictures of another POI. */
    public final int getRandomOffset() {
        return random.nextInt(5);
    }

    // ------------------------------------------------------------------ currency and formats

    public final Currency2 getCurrency() {
        return currency;
    }

    public final void setCurrency(Currency2 currency) {
        this.currency = currency;
    }

    /** The guide's own currency (its main city's), kept apart from the user's home currency above. */
    public final Currency2 getGuideCurrency() {
        return guideCurrency;
    }

    public final void setGuideCurrency(Currency2 currency) {
        this.guideCurrency = currency;
    }

    public final NumberFormat getGuideCurrencyFormat() {
        return guideCurrencyFormat;
    }

    public final void setGuideCurrencyFormat(NumberFormat format) {
        this.guideCurrencyFormat = format;
    }

    public final NumberFormat getUserCurrencyFormat() {
        return userCurrencyFormat;
    }

    public final void setUserCurrencyFormat(NumberFormat format) {
        this.userCurrencyFormat = format;
    }

    /** Forgets the number formats (after a change of language), so that they are made again. */
    public final void setNumberFormat(NumberFormat format) {
        this.numberFormat = format;
        if (format == null) {
            this.guideCurrencyFormat = null;
            this.userCurrencyFormat = null;
        }
    }

    // ------------------------------------------------------------------ map

    public final GeoBounds getCachedBounds() {
        return cachedBounds;
    }

    public final void saveCachedBounds(GeoBounds bounds) {
        this.cachedBounds = bounds;
    }

    // ------------------------------------------------------------------ language

    public final LanguageHelper getLanguageHelper(Context context) {
        if (languageHelper == null) {
            languageHelper = new LanguageHelper(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return languageHelper;
    }

    /** Applies the language the user chose to the app's resources. */
    public static final class LanguageHelper {
        private final Context context;

        LanguageHelper(Context context) {
            this.context = context;
        }

        public final void setLanguage(String language) {
            if (AppUtils.isBlank(language)) {
                return;
            }
            Locale locale = "no".equalsIgnoreCase(language) ? new Locale("no", "NO") : new Locale(language);
            Locale.setDefault(locale);
            Resources resources = context.getResources();
            Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }
}
