/*
 * Shared base for the guide's screens: it runs dialog-driven flows, checks network, location,
 * Google Play services and runtime permissions, and sends analytics hits through the application's
 * tracker. Most flows take two steps: a check method shows a choice dialog tagged with a numeric
 * key, and the dialog's result comes back to onItemAction or onItemUpdate with that same key,
 * which picks the next step. Stored preferences are loaded lazily by getAppSettings, and their
 * locale is pushed into the resource configuration on resume, on configuration change, and during
 * checkServices for some subclasses. A message handler bound to the activity carries progress and
 * other messages until onDestroy releases it.
 */
package com.velbevik.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;

import com.depaso.euskadiguide.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.velbevik.ActivityNavigator;
import com.velbevik.MtripApplication;
import com.velbevik.dao.services.AutoSyncHelper;
import com.velbevik.dao.services.DownloadStarter;
import com.velbevik.location.LastLocationCache;
import com.velbevik.storage.MainActivityHandler;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.util.ViewUtils;
import com.velbevik.view.browse.AbstractGuideBrowserListActivity;
import com.velbevik.view.fragment.ItemActionListener;
import com.velbevik.view.fragment.MessageDialogFragment;
import com.velbevik.view.poi.AbstractGuideHtmlPoiActivity;
import com.velbevik.view.trip.TripActivity;
import com.velbevik.view.trip.TripGeniusActivity;

import java.net.URLEncoder;
import java.util.Locale;

/**
 * Subclasses override the empty hooks (onRetryRequested, onDownloadCancelled, onUrlOpened,
 * onDownloadFinished, onWirelessSettingsRequested, refreshContent, onLocationReceived) to react to
 * dialog results that onItemUpdate and onRequestPermissionsResult route to them.
 */
public abstract class AbstractMainMtripActivity extends AbstractInAppActivity
        implements ActionCallback, ItemActionListener {

    /**
     * Filled lazily by getAppSettings and set to null in onDestroy, so it can be null both before
     * the first load and after destruction; most readers below check for null first.
     */
    public AppPreferences appSettings;
    /**
     * Created with this activity at construction; onDestroy releases it and sets the field to
     * null, which is why every sender checks for null.
     */
    public MainActivityHandler messageHandler = new MainActivityHandler(this);
    /**
     * Defaults to 1 and is overwritten with the stored rotation preference in checkServices.
     */
    protected int screenMode = 1;
    /**
     * Set to true in the constructor and not changed in the code shown here; it gates every
     * analytics path (sendTrackingEvent, trackScreen, onPurchaseReported,
     * sendDownloadResultEvent).
     */
    private boolean analyticsEnabled;

    /**
     * Returns a constant false and does not read analyticsEnabled; the tracking methods below read
     * the field directly.
     */
    public boolean isAnalyticsEnabled() {
        return false;
    }

    public AbstractMainMtripActivity() {
        this.analyticsEnabled = true;
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. On a user-resolvable error it also shows the
     * Play services dialog with request code 10, but it still returns false. On an unresolvable
     * error it returns false without showing anything.
     */
    protected final boolean checkGooglePlayServices() {
        GoogleApiAvailability googleInstance = GoogleApiAvailability.getInstance();
        int errorCode = googleInstance.isGooglePlayServicesAvailable(this);
        boolean hasGmsCore = errorCode == ConnectionResult.SUCCESS;
        if (!hasGmsCore && googleInstance.isUserResolvableError(errorCode)) {
            googleInstance.showErrorDialogFragment(this, errorCode, 10);
        }
        return hasGmsCore;
    }

    /**
     * Key 7 comes from the offline dialog in checkNetworkAvailable and opens wireless settings
     * under request code 116; key 8 does the same. Key 94 comes from showDownloadError and
     * finishes as cancelled. Key 344 comes from showSettingsDialog and opens storage settings with
     * the key reused as request code. Key 2222 starts a purchase for the session's product id.
     * Keys 9381 and 9382 send an error-report email.
     */
    @Override
    public void onItemAction(int key, String content) {
        switch (key) {
            case 7:
            case 8:
                this.startActivityForResult(new Intent("android.settings.WIRELESS_SETTINGS"), 116);
                break;
            case 94:
                this.dismissAndFinish();
                break;
            case 344:
                try {
                    // Any exception from starting the settings screen, such as no activity
                    // handling the action, is swallowed, so the dialog just closes.
                    this.startActivityForResult(new Intent("android.settings.INTERNAL_STORAGE_SETTINGS"), key);
                } catch (Exception ex) {
                }
                break;
            case 2222: {
                Context context = this.getApplicationContext();
                // The session must be ensured before reading the product id from it.
                SessionUtils.ensureSession(context);
                this.startPurchase(SessionUtils.getProductId(context), true);
                break;
            }
            case 9381:
            case 9382: {
                try {
                    ActivityNavigator.dismissDialogs();
                    SessionUtils.ensureSession(this.getApplicationContext());
                    // The debug string joins the key and the current login with two underscores;
                    // for example, key 9382 with login "user1" gives "9382__user1".
                    String debugInfos = String.format("%s__%s", key, SessionUtils.getUserLogin());
                    ActivityNavigator.sendErrorReportEmail(this, debugInfos);
                } catch (Exception ex) {
                }
                break;
            }
        }
    }

    /**
     * Second callback for the same dialog keys, routing most of them to overridable hooks. The
     * same key can mean different things here and in onItemAction: key 7 calls
     * onWirelessSettingsRequested here but opens settings there, and key 344 calls
     * onDownloadFinished here.
     */
    @Override
    public void onItemUpdate(int key, String content) {
        Intent outIntent;
        // The alias is reused as the request code for the app-details settings screen, so
        // onActivityResult sees 1445, 1446 or 1447.
        int type = key;
        switch (type) {
            case 9:
                this.onUrlOpened(content);
                break;
            case 7:
                this.onWirelessSettingsRequested();
                break;
            case 8:
                this.onDownloadCancelled();
                break;
            case 94:
                this.finishCancelled();
                break;
            case 344:
                this.onDownloadFinished();
                break;
            // The dialog key is the string resource id itself; confirmBrowserOpen tags its dialog
            // with this id and passes the URL as content, which is opened here.
            case R.string.Link_will_be_opened_in_STRING__: {
                ActivityNavigator.dismissDialogs();
                ActivityNavigator.openExternalUrlFromActivity(content, this);
                break;
            }
            // checkLocation and checkGpsEnabled tag their dialogs with this resource id. Request
            // code 115 makes onActivityResult restart the activity after the user returns from
            // location settings.
            case R.string.We_are_not_able_to_locate_your_position__Please_check_your_GPS_settings__see_FAQ_section_: {
                this.startActivityForResult(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"), 115);
                break;
            }
            case 324: {
                // A DELETE intent with a "package:" URI for this app's own package opens the
                // system uninstall prompt, and the activity finishes right after.
                outIntent = new Intent("android.intent.action.DELETE", Uri.parse("package:" + this.getPackageName()));
                this.startActivity(outIntent);
                this.finish();
                break;
            }
            // These three keys tag the permission-denied dialogs in onRequestPermissionsResult
            // (1445 location, 1446 camera, 1447 storage), so choosing Settings opens this app's
            // details page where the permission can be granted.
            case 1445: 
            case 1446: 
            case 1447: {
                outIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + this.getPackageName()));
                this.startActivityForResult(outIntent, type);
                break;
            }
            case 9381: {
                ActivityNavigator.dismissDialogs();
                // Opens this app's own store listing through a market URI, then closes the
                // activity.
                ActivityNavigator.openExternalUrlFromActivity("market://details?id=" + this.getPackageName(), this);
                this.finish();
                break;
            }
            case 9382: {
                try {
                    // Exceptions thrown by a subclass's retry hook are swallowed so the dialog
                    // callback cannot crash the activity.
                    this.onRetryRequested();
                } catch (Exception ex) {
                }
                break;
            }
            case 560: {
                this.syncUserData();
                break;
            }
        }
    }

    @Override
    public void onItemRemoved(int key) {
    }

    /**
     * The session is ensured first so that the login and session token read next come from the
     * current session. It then starts the data download for that user and also asks for an
     * immediate auto-sync.
     */
    public void syncUserData() {
        SessionUtils.ensureSession(this.getApplicationContext());
        DownloadStarter.startDownload(this, SessionUtils.getUserLogin(), SessionUtils.getSessionToken(this.getApplicationContext()));
        AutoSyncHelper.requestImmediateSync(this);
    }

    public void onRetryRequested() {
    }

    public void onDownloadCancelled() {
    }

    public void onUrlOpened(String url) {
    }

    /**
     * Result 0 is Activity.RESULT_CANCELED; dismissAndFinish below does the same thing and is the
     * path taken for key 94 in onItemAction.
     */
    public void finishCancelled() {
        this.setResult(0);
        this.finish();
    }

    public void onDownloadFinished() {
    }

    public void onWirelessSettingsRequested() {
    }

    public void dismissAndFinish() {
        this.setResult(0);
        this.finish();
    }

    /**
     * Uses the default "not connected" message; startPurchase and showDownloadError rely on it to
     * block work while offline.
     */
    public boolean checkInternetConnection() {
        return this.checkNetworkAvailable(R.string.You_are_not_connected_to_the_Internet);
    }

    /**
     * Returns the network state right away; the dialog does not block, so callers must stop on
     * false themselves. Open dialogs are dismissed first so only one choice dialog is shown. Tag 7
     * sends the dialog result to onItemAction and onItemUpdate, where key 7 means wireless
     * settings.
     */
    public final boolean checkNetworkAvailable(int errorMessageResourceId) {
        boolean networkAvailable = AppUtils.isNetworkAvailable(this.getApplicationContext());
        if (!networkAvailable) {
            ActivityNavigator.dismissDialogs();
            Context context = this.getApplicationContext();
            ActivityNavigator.showChoiceDialogWithTag(this.getSupportFragmentManager(), ViewUtils.getSettingsLabel(context), this.getString(R.string.try_again), this.getString(errorMessageResourceId), 7, null);
        }
        return networkAvailable;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from location settings (request 115 from onItemUpdate) restarts the activity
        // so it reloads with the new location state.
        if (requestCode == 115) {
            super.onActivityResult(requestCode, resultCode, data);
            this.restart();
        } else if (requestCode == 1001) {
            if (resultCode == 0) {
                AppUtils.openStorePage("com.google.android.gms", this);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // After release the field is set to null, so notifyProgress and sendHandlerMessage become
        // no-ops for late callers.
        super.onDestroy();
        if (messageHandler != null) {
            messageHandler.releaseActivity();
            this.messageHandler = null;
        }
        this.appSettings = null;
    }

    @Override
    protected void checkServices(Bundle savedInstanceState) {
        // Loads preferences and copies the stored rotation into screenMode. Only splash, guide,
        // augmented reality and HTML POI screens then force the stored locale into resources. The
        // locale check compares references, so a distinct but equal Locale object still causes an
        // update.
        super.checkServices(savedInstanceState);
        this.getAppSettings();
        this.screenMode = this.appSettings.rotation;
        if (this instanceof GuideContainerSplashScreenActivity || this instanceof GuideActivity || this instanceof AugmentedRealityActivity || this instanceof AbstractGuideHtmlPoiActivity) {
            Resources resources = this.getResources();
            Configuration config = resources.getConfiguration();
            if (config != null && config.locale != this.appSettings.locale) {
                config.locale = this.appSettings.locale;
                resources.updateConfiguration(config, resources.getDisplayMetrics());
            }
        }
    }

    /**
     * Does not load while the activity is finishing, so it can return null; onResume checks for
     * this.
     */
    public final AppPreferences getAppSettings() {
        if (this.appSettings == null && !this.isFinishing()) {
            this.appSettings = AppPreferences.getInstance(this.getApplicationContext());
        }
        return this.appSettings;
    }

    /**
     * The analytics action is the first matching subclass in the order checked, and an activity
     * matching none sends an empty action. The event goes through validate with the free-only flag
     * set, so sendTrackingEvent skips it when the package name lacks the checked prefix.
     */
    @Override
    public void onPurchaseReported(String positiveButtonLabel) {
        super.onPurchaseReported(positiveButtonLabel);
        if (this.analyticsEnabled) {
            String eventAction = "";
            if (this instanceof GuideIAMtripActivity) {
                eventAction = "Product_List";
            } else if (this instanceof AugmentedRealityActivity) {
                eventAction = "AR";
            } else if (this instanceof TripActivity) {
                eventAction = "Itinerary";
            } else if (this instanceof MoreSearchPoiListActivity) {
                eventAction = "Search";
            } else if (this instanceof MyTripActivity) {
                eventAction = "ItineraryHome";
            } else if (this instanceof TripGeniusActivity) {
                eventAction = "Genius";
            } else if (this instanceof GuideActivity) {
                eventAction = "Guide";
            } else if (this instanceof AbstractGuideBrowserListActivity) {
                eventAction = "Browse";
            } else if (this instanceof AbstractGuideHtmlPoiActivity) {
                eventAction = "Poi";
            } else if (this instanceof AbstractGuideAroundActivity) {
                eventAction = "AroundMe";
            }
            this.validate("Container", "Upgrade_Done_android", eventAction, true);
        }
    }

    @Override
    public final void startPurchase(String negativeButtonLabel, boolean displayPrice) {
        if (this.checkInternetConnection()) {
            GoogleApiAvailability googleInstance = GoogleApiAvailability.getInstance();
            int availabilityCode = googleInstance.isGooglePlayServicesAvailable(this);
            if (availabilityCode == ConnectionResult.SUCCESS) {
                super.startPurchase(negativeButtonLabel, displayPrice);
            } else if (googleInstance.isUserResolvableError(availabilityCode)) {
                googleInstance.showErrorDialogFragment(this, availabilityCode, 1001);
            }
        }
    }

    /**
     * Returns true only when a hit was handed to the tracker. The two flags limit sending by
     * package name, lowercased with the default locale: trackWhenFree skips apps whose package
     * lacks the checked prefix, and trackWhenUpgraded skips apps whose package contains it. With
     * both flags false the hit always goes out; with both true it never does. A non-null label is
     * URL-encoded as UTF-8, so "Poi list" becomes "Poi+list", and a null label is sent as an empty
     * string. Any exception returns false.
     */
    public final boolean sendTrackingEvent(String category, String action, String label, boolean trackWhenFree, boolean trackWhenUpgraded) {
        try {
            if (this.analyticsEnabled) {
                if (trackWhenFree && !(this.getPackageName().toLowerCase(Locale.getDefault()).contains("com.velbevik"))) {
                    return false;
                }
                if (trackWhenUpgraded && this.getPackageName().toLowerCase(Locale.getDefault()).contains("com.velbevik")) {
                    return false;
                }
                ((MtripApplication)this.getApplication()).getTracker().send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label != null ? URLEncoder.encode(label, "UTF-8") : "").build());
                return true;
            }
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * This wrapper and the next two turn a resource id into text and differ only in the dialog
     * shown: one with a cancel button, one with an OK button, and one titled with the
     * missing-information string.
     */
    public final void sendErrorMessage(int messageResourceId) {
        ActivityNavigator.showCancelDialog(this, this.getString(messageResourceId));
    }

    public final void showInfoMessage(int messageResourceId) {
        ActivityNavigator.showOkDialog(this, this.getString(messageResourceId));
    }

    public final void showMissingInfoError(int messageResourceId) {
        ActivityNavigator.showMessageDialog(this, this.getString(messageResourceId), this.getString(R.string.Missing_informations));
    }

    /**
     * The message is formatted with "Browser", and the dialog is tagged with the message's own
     * resource id and carries the URL as content. Confirming it reaches the matching case in
     * onItemUpdate, which opens the URL.
     */
    public final void confirmBrowserOpen(String url) {
        ActivityNavigator.dismissDialogs();
        ActivityNavigator.showChoiceDialogWithTag(this.getSupportFragmentManager(), this.getString(R.string.Cancel), this.getString(R.string.OK), this.getString(R.string.Link_will_be_opened_in_STRING__, "Browser"), R.string.Link_will_be_opened_in_STRING__, url);
    }

    /**
     * Tag 344 routes the result to storage settings in onItemAction and to onDownloadFinished in
     * onItemUpdate.
     */
    public final void showSettingsDialog(String message) {
        ActivityNavigator.dismissDialogs();
        ActivityNavigator.showChoiceDialogWithTag(this.getSupportFragmentManager(), this.getString(R.string.Settings), this.getString(R.string.try_again), message, 344, null);
    }

    public final void showDownloadError() {
        // Shown only when online; when offline, the network dialog from checkInternetConnection
        // appears instead. Tag 94 finishes the activity as cancelled.
        if (this.checkInternetConnection()) {
            ActivityNavigator.showConfirmDialogWithCode(this, this.getString(R.string.There_was_an_error_while_downloading_the_file___Please_try_again___If_it_continues_please_contact_mTrip_s_support_at_STRING, new Object[]{"support@travelapp.example"}), 94);
        }
    }

    /**
     * True when any download flag is set. Otherwise it reads a per-user preference whose key ends
     * with the login, so login "user1" reads "HAS_DOWNLOADING_MSGuser1", which is false when
     * absent. It returns false when preferences are not loaded.
     */
    public final boolean hasPendingDownload() {
        if (this.isDownloading()) {
            return true;
        }
        if (this.appSettings != null) {
            AppPreferences appPreferences = this.appSettings;
            SessionUtils.ensureSession(this.getApplication());
            return appPreferences.getBoolPrefDefaultFalse("HAS_DOWNLOADING_MSG" + SessionUtils.getUserLogin());
        }
        return false;
    }

    /**
     * True when any of the three secure download flags is set; false when preferences have not
     * been loaded.
     */
    protected final boolean isDownloading() {
        return this.appSettings != null && (this.appSettings.isSecureFlag("IS_DOWNLOADING_PICTURE") || this.appSettings.isSecureFlag("IS_DOWNLOADING_WIKI") || this.appSettings.isSecureFlag("IS_DOWNLOADING_DATA"));
    }

    public void onLocationReceived(Location location) {
    }

    /**
     * Reapplies the stored locale after every system configuration change so resources keep the
     * app's language rather than the device's. It reads the field directly instead of calling
     * getAppSettings.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Resources resources;
        super.onConfigurationChanged(newConfig);
        resources = this.getResources();
        if (newConfig != null) {
            newConfig.locale = this.appSettings.locale;
            resources.updateConfiguration(newConfig, resources.getDisplayMetrics());
        }
    }

    @Override
    protected void onResume() {
        // The stored locale is written into the configuration before super.onResume so the resumed
        // screen resolves strings in that language. If settings are null, the configuration is
        // reapplied unchanged.
        Resources resources = this.getResources();
        Configuration config = resources.getConfiguration();
        AppPreferences settings = this.getAppSettings();
        if (settings != null) {
            config.locale = settings.locale;
        }
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as delivered when a request is interrupted, is ignored. Only the
        // first grant result is checked, since each request here asks for one permission.
        if (grantResults == null || grantResults.length == 0) {
            return;
        }
        switch (requestCode) {
            // Camera request code, as requested by callers of requestCameraPermission; a denial
            // offers a Settings shortcut via key 1446.
            case 12: {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ActivityNavigator.dismissDialogs();
                    ActivityNavigator.showChoiceDialogWithTag(this.getSupportFragmentManager(), this.getString(R.string.Cancel), this.getString(R.string.Settings), this.getString(R.string.Please_turn_on__Camera__under_permissions_for_STRING_app__, this.getString(R.string.app_icone_name)), 1446, null);
                }
                break;
            }
            // Storage request: a grant reloads content through refreshContent, and a denial offers
            // Settings via key 1447.
            case 14: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.refreshContent();
                } else {
                    ActivityNavigator.dismissDialogs();
                    ActivityNavigator.showChoiceDialogWithTag(this.getSupportFragmentManager(), this.getString(R.string.Cancel), this.getString(R.string.Settings), this.getString(R.string.Please_turn_on__Storage__under_permissions_for_STRING_app__, this.getString(R.string.app_icone_name)), 1447, null);
                }
                break;
            }
            // Location request code; a denial offers Settings via key 1445. Request codes not
            // listed here are ignored.
            case 51: {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ActivityNavigator.dismissDialogs();
                    ActivityNavigator.showChoiceDialogWithTag(this.getSupportFragmentManager(), this.getString(R.string.Cancel), this.getString(R.string.Settings), this.getString(R.string.Please_turn_on__Location__under_permissions_for_STRING_app__, this.getString(R.string.app_icone_name)), 1445, null);
                }
                break;
            }
        }
    }

    /**
     * Posts the progress in arg1 with what set to 346. Nothing is sent while finishing or after
     * onDestroy has released the handler.
     */
    public final void notifyProgress(int newProgress) {
        if (!this.isFinishing() && this.messageHandler != null) {
            Message msg = new Message();
            msg.arg1 = newProgress;
            msg.what = 346;
            this.messageHandler.sendMessage(msg);
        }
    }

    protected final void logError(Exception ex) {
        GuideUtils.reportError(ex);
    }

    /**
     * Checks against the last cached location rather than requesting a fresh one.
     */
    public final boolean checkLocationAvailable() {
        return this.checkLocation(LastLocationCache.getInstance().getLastLocation());
    }

    /**
     * True means a location dialog was shown: either location services are off, or they are on but
     * no location is known. False means a location is available. Both dialogs share the same
     * message and key, which leads to location settings with request 115.
     */
    public final boolean checkLocation(Location location) {
        if (this.checkGpsEnabled()) {
            return true;
        }
        if (location == null) {
            ActivityNavigator.dismissDialogs();
            ActivityNavigator.showChoiceDialogWithTag(this.getSupportFragmentManager(), this.getString(R.string.Cancel), this.getString(R.string.Settings), this.getString(R.string.We_are_not_able_to_locate_your_position__Please_check_your_GPS_settings__see_FAQ_section_), R.string.We_are_not_able_to_locate_your_position__Please_check_your_GPS_settings__see_FAQ_section_, null);
            return true;
        }
        return false;
    }

    /**
     * Returns true, after showing the Settings dialog, when location services are disabled, and
     * false when they are enabled.
     */
    public final boolean checkGpsEnabled() {
        if (!AppUtils.isLocationEnabled(this.getApplicationContext())) {
            ActivityNavigator.dismissDialogs();
            FragmentManager fragmentManager = this.getSupportFragmentManager();
            ActivityNavigator.showChoiceDialogWithTag(fragmentManager, this.getString(R.string.Cancel), this.getString(R.string.Settings), this.getString(R.string.We_are_not_able_to_locate_your_position__Please_check_your_GPS_settings__see_FAQ_section_), R.string.We_are_not_able_to_locate_your_position__Please_check_your_GPS_settings__see_FAQ_section_, null);
            return true;
        }
        return false;
    }

    /**
     * Sends an empty message whose what is the given value; it does nothing once the handler has
     * been released.
     */
    public final void sendHandlerMessage(int msg) {
        if (messageHandler != null) {
            messageHandler.sendEmptyMessage(msg);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.getWindow().setFormat(1);
    }

    /**
     * Acts only when in-app purchasing is disabled and returns true whenever it tried to show the
     * dialog, even if showing threw. The count placed in the message comes from the product's
     * stored value, with non-positive values replaced by 1000; for example, a stored 0 gives a
     * message saying 1000. Show failures are logged and not rethrown.
     */
    public final boolean showUpgradeDialog() {
        if (this.isInAppDisabled()) {
            Context applicationContext = this.getApplicationContext();
            SessionUtils.ensureSession(applicationContext);
            int mapCacheSize = AppPreferences.getMapModeWithUserPoi(SessionUtils.getProductId(applicationContext), applicationContext);
            if (mapCacheSize <= 0) {
                mapCacheSize = 1000;
            }
            String upgradeMessage = this.getString(R.string.and_get_tow_points____decimalValue__additional_places_with_free_updates__Trip_Genius_to_generate_personalized_itineraries__OFFLINE_maps_and_navigation__Full_augmented_reality__Add_your_own_places__Sync_itineraries_between_devices, mapCacheSize);
            ActivityNavigator.dismissDialogs();
            FragmentManager supportFragmentManager = this.getSupportFragmentManager();
            String upgradeTitle = this.getString(R.string.Upgrade);
            try {
                MessageDialogFragment.show(supportFragmentManager, upgradeTitle, upgradeMessage);
            } catch (Exception ex) {
                AppUtils.logException(ex, false);
            }
            return true;
        }
        return false;
    }

    /**
     * Statuses 200 and 208 set result -1 (Activity.RESULT_OK), finish the activity and return 0.
     * Every other status shows a titled message and is returned unchanged: 203 for a wrong
     * password, 205 for a duplicate email, and a generic failure for anything else, so 404 shows
     * "Authentication failed" and returns 404.
     */
    protected int handleAuthResult(int status) {
        switch (status) {
            case 200:
            case 208: {
                this.setResult(-1);
                this.finish();
                return 0;
            }
            case 203: {
                this.showTitledMessage(R.string.The_login_information_corresponds_to_an_account_but_the_password_is_incorrect, R.string.If_you_want_to_create_a_new_account_modify_the_username_and_email_address___If_you_have_forgotten_your_password_we_can_send_you_a_link_to_reset_your_password);
                break;
            }
            case 205: {
                this.showTitledMessage(R.string.An_account_with_the_same_email_address_already_exists, R.string.Please_provide_another_email_address);
                break;
            }
            default: {
                this.showTitledMessage(R.string.Authentication_failed, R.string.Please_retry);
                break;
            }
        }
        return status;
    }

    public final void showTitledMessage(int titleResource, int messageResource) {
        ActivityNavigator.showMessageDialog(this, this.getString(titleResource), this.getString(messageResource));
    }

    /**
     * The minimum length is 6, and null counts as too short, so "abcde" fails with a dialog and
     * "abcdef" passes.
     */
    public final boolean checkPasswordLength(String password) {
        if (password == null || password.length() < 6) {
            ActivityNavigator.showMessageDialog(this, this.getString(R.string.Please_enter_a_password_of_at_least_decimalValue__characters, new Object[]{6}), this.getString(R.string.Missing_informations));
            return false;
        }
        return true;
    }

    /**
     * The label is the lowercased login plus "_" plus mode, so login "User1" with mode "wifi"
     * gives "user1_wifi", and a null login gives "_wifi". The action is the outcome plus "_st"
     * when the brand flag is set or "_ct" otherwise, then "_1" when online or "_0" when offline. A
     * successful preview while offline without the flag therefore sends "preview_success_ct_0". It
     * is sent as free-only through validate.
     */
    public final void sendDownloadResultEvent(boolean isPreview, boolean success, String mode) {
        if (this.analyticsEnabled) {
            SessionUtils.ensureSession(this.getApplicationContext());
            String userEmail = SessionUtils.getUserLogin();
            String userLabel = (userEmail != null ? userEmail.toLowerCase(Locale.getDefault()) : "") + "_" + mode;
            boolean userIsUpgraded = this.appSettings != null && this.appSettings.isMtripBrand;
            String actionSuffix = userIsUpgraded ? "_st" : "_ct";
            String connectivity = AppUtils.isNetworkAvailable(this.getApplicationContext()) ? "_1" : "_0";
            if (isPreview) {
                if (success) {
                    validate("download", "preview_success" + actionSuffix + connectivity, userLabel, true);
                } else {
                    validate("download", "preview_failed" + actionSuffix + connectivity, userLabel, true);
                }
            } else if (success) {
                validate("download", "success" + actionSuffix + connectivity, userLabel, true);
            } else {
                validate("download", "failed" + actionSuffix + connectivity, userLabel, true);
            }
        }
    }

    /**
     * Uses the same package-name gating as sendTrackingEvent. The screen name is set on the shared
     * tracker before the screen-view hit is built, so the hit carries that name.
     */
    public final boolean trackScreen(String screenName, boolean trackWhenFree, boolean trackWhenUpgraded) {
        if (this.analyticsEnabled) {
            boolean isMtripApp = this.getPackageName().toLowerCase(Locale.getDefault()).contains("com.velbevik");
            if ((!trackWhenFree || isMtripApp) && (!trackWhenUpgraded || !isMtripApp)) {
                Tracker tracker = ((MtripApplication)this.getApplication()).getTracker();
                tracker.setScreenName(screenName);
                tracker.send(new HitBuilders.ScreenViewBuilder().build());
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean validateSimple(String category, String action, String valueName) {
        return this.validate(category, action, valueName, false);
    }

    @Override
    public final boolean validate(String category, String action, String valueName, boolean choseCategoryFree) {
        return AbstractMainMtripActivity.this.sendTrackingEvent(category, action, valueName, choseCategoryFree, false);
    }

    /**
     * Unrestricted screen view; sendScreenView below applies the free-only restriction when its
     * flag is true.
     */
    public final boolean sendScreenName(String screenName) {
        return this.trackScreen(screenName, false, false);
    }

    public final boolean sendScreenView(String category, boolean choseCategoryFree) {
        return this.trackScreen(category, choseCategoryFree, false);
    }

    public void refreshContent() {
    }

    /**
     * Returns 1147 when the permission is already granted or the platform is below API 23. When it
     * is missing, it returns 1140 after issuing the request if showResult is true, or 1148 without
     * asking. The answer arrives in onRequestPermissionsResult under permissionCode, where 51 is
     * the location case.
     */
    public final int requestLocationPermission(boolean showResult, int permissionCode) {
        int permissionStatus = 1147;
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission("android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            if (showResult) {
                requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION"}, permissionCode);
                permissionStatus = 1140;
            } else {
                permissionStatus = 1148;
            }
        }
        return permissionStatus;
    }

    /**
     * Unlike the location variant, this always issues the request when the permission is missing
     * and returns 1140, or returns 1147 when nothing was needed. Code 12 is the camera case
     * handled in onRequestPermissionsResult.
     */
    public final int requestCameraPermission(int permissionCode) {
        int permissionStatus = 1147;
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission("android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
            permissionStatus = 1140;
            requestPermissions(new String[]{"android.permission.CAMERA"}, permissionCode);
        }
        return permissionStatus;
    }
}
