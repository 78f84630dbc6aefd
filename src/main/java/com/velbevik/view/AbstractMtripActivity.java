package com.velbevik.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.dao.AttractionDao;
import com.velbevik.dao.ImageCache;
import com.velbevik.dao.JournalDao;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.services.DownloadManadgerCTIntentService;
import com.velbevik.dao.services.NotificationIntentService;
import com.velbevik.location.LocationFinder;
import com.velbevik.osm.geo.GeoBounds;
import com.velbevik.storage.AccountUtils;
import com.velbevik.util.AppUtils;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.component.ImageLoader;

/**
 * Base of the guide's screens: opens and caches the databases (guide, main, journal, picture cache),
 * the image loader and the location finder, routes the back key to {@link #handleBack()}, listens to
 * the sync service's broadcasts when a screen asks for it, and answers whether the guide is premium.
 */
public abstract class AbstractMtripActivity extends AbstractMainMtripActivity {

    /** The current guide's database. */
    public AttractionDao guideDao;

    /** The main database (trips, destinations, bookings). */
    public TripDao mainDao;

    public ImageLoader componentHelper;

    private JournalDao tripDao;
    private ImageCache pictureCache;
    private LocationFinder locationTracker;
    private BroadcastReceiver syncReceiver;
    /** Pushed, check-in and stored messages (the ordered broadcast "com.velbevik.dl"): the open screen shows them. */
    private BroadcastReceiver messageReceiver;

    @Override
    protected void checkServices(Bundle savedInstanceState) {
        super.checkServices(savedInstanceState);
        getGuideDao();
        getMainDao();
    }

    // ------------------------------------------------------------------ databases

    public final AttractionDao getGuideDao() {
        if (guideDao == null) {
            Context context = getApplicationContext();
            guideDao = PreferencesHelper.getInstance(context).getDao(context);
        }
        return guideDao;
    }

    public final TripDao getMainDao() {
        if (mainDao == null) {
            DownloadManadgerCTIntentService.checkTripDatabase(getApplicationContext());
            mainDao = new TripDao(getApplicationContext());
        }
        return mainDao;
    }

    /** @return the trip journal of the current guide */
    public final JournalDao getTripDao() {
        if (tripDao == null) {
            tripDao = new JournalDao(getApplicationContext(), getGuideDao());
        }
        return tripDao;
    }

    /** @return the cache of the guide's pictures */
    public final ImageCache getSettingsDao() {
        if (pictureCache == null) {
            pictureCache = new ImageCache(getApplicationContext());
        }
        return pictureCache;
    }

    /**
     * @return whether the databases are closed when the screen is destroyed; screens that hand the
     *         databases on to a running job keep them open
     */
    protected boolean shouldReleaseDaos() {
        return true;
    }

    // ------------------------------------------------------------------ helpers

    public final ImageLoader getComponentHelper() {
        if (componentHelper == null) {
            componentHelper = createComponentHelper();
        }
        return componentHelper;
    }

    protected ImageLoader createComponentHelper() {
        return new ImageLoader();
    }

    public final LocationFinder getLocationTracker() {
        if (locationTracker == null) {
            locationTracker = new LocationFinder();
        }
        return locationTracker;
    }

    // ------------------------------------------------------------------ life cycle

    @Override
    protected void onResume() {
        super.onResume();
        if (supportsBroadcastReceiver() && syncReceiver == null) {
            syncReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    handleBroadcastIntent(intent);
                }
            };
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(syncReceiver,
                    new IntentFilter("com.velbevik.dl2"));
        }
        messageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String info = intent.getStringExtra("BRODCAST_INFO_INTENT");
                String link = info != null && info.contains("###") ? info.substring(info.indexOf("###") + 3) : null;
                int mode = intent.getIntExtra("mode", -1);
                if (mode == 123125 && !AppUtils.isNullOrEmpty(link)) {
                    ActivityNavigator.openExternalUrl(link, AbstractMtripActivity.this);
                } else if (mode == 1125 && AppUtils.isValidUrl(link)) {
                    // a flight's check-in reminder: its "Online check-in" opens the airline's page (onItemUpdate)
                    ActivityNavigator.dismissDialogs();
                    ActivityNavigator.showChoiceDialogWithTag(getSupportFragmentManager(), getString(R.string.OK),
                            getString(R.string.Online_check_in), intent.getStringExtra("BRODCAST_INFO_BUNDLE_TITLE"),
                            R.string.Link_will_be_opened_in_STRING__, link);
                } else {
                    showDownloadMessage(intent.getStringExtra("BRODCAST_INFO_BUNDLE_TITLE"));
                }
                // received: no notification, and a stored message is deleted
                setResultCode(RESULT_OK);
            }
        };
        registerReceiver(messageReceiver, new IntentFilter("com.velbevik.dl"), RECEIVER_NOT_EXPORTED);
        if (AppPreferences.getInstance(getApplicationContext()).getBoolPref("has_message_nis", false)) {
            sendBroadcast(new Intent(this, NotificationIntentService.class).putExtra("action", 110));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (messageReceiver != null) {
            unregisterReceiver(messageReceiver);
            messageReceiver = null;
        }
        if (syncReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(syncReceiver);
            syncReceiver = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (componentHelper != null) {
            componentHelper.shutdown();
            componentHelper = null;
        }
        if (locationTracker != null) {
            locationTracker.removeUpdates();
            locationTracker = null;
        }
        if (shouldReleaseDaos()) {
            if (tripDao != null) {
                tripDao.close();
            }
            if (mainDao != null) {
                mainDao.close();
            }
        }
        tripDao = null;
        mainDao = null;
        guideDao = null;
        pictureCache = null;
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /** The back key or the back button of the screen: leaves the screen. */
    public void handleBack() {
        finish();
    }

    /** @return whether the screen listens to the sync service's broadcasts while it is shown */
    protected boolean supportsBroadcastReceiver() {
        return false;
    }

    /** A broadcast of the sync service ("mode" extra) while the screen is shown. */
    protected void handleBroadcastIntent(Intent intent) {
    }

    // ------------------------------------------------------------------ premium

    /** @return whether the current guide was bought (the stored purchase state) */
    public final boolean isPremium() {
        Context context = getApplicationContext();
        SessionUtils.ensureSession(context);
        return AppPreferences.isGuidePurchased(SessionUtils.getProductId(context), context);
    }

    /** @return true when the feature needs the premium guide: the upgrade offer is shown then */
    public final boolean isPremiumRequired() {
        if (isPremium()) {
            return false;
        }
        return showUpgradeDialog();
    }

    public final boolean ensureFeatureAvailable() {
        return !isPremiumRequired();
    }

    // ------------------------------------------------------------------ location

    /**
     * Keeps the location tracker running (until its removeUpdates) and hands each of its fixes on to
     * {@link #onLocationReceived} through the screen's handler (message 90).
     */
    protected final void followLocation() {
        getLocationTracker().startLocation(this, new com.velbevik.location.LocationCallback() {
            @Override
            public void onLocation(Location location) {
                if (messageHandler != null) {
                    messageHandler.obtainMessage(90, location).sendToTarget();
                }
            }

            @Override
            public void onSearching() {
            }

            @Override
            public void onError() {
            }
        }, false, true);
    }

    /**
     * @param location a position, may be null
     * @param dao the guide whose map area the position must lie in
     * @param notify whether to tell the user why the position is not usable
     * @return whether the position lies within the guide's map
     */
    public final boolean isLocationValid(Location location, AttractionDao dao, boolean notify) {
        if (location == null) {
            if (notify) {
                showLocationError();
            }
            return false;
        }
        GeoBounds bounds = dao != null ? dao.getBoundingBox(true, true) : null;
        boolean inside = bounds == null || bounds.containsLocation(location);
        if (!inside && notify) {
            ActivityNavigator.dismissDialogs();
            ActivityNavigator.showOkDialog(this, getString(R.string.This_location_is_outside_the_map_boundaries));
        }
        return inside;
    }

    /**
     * @param location the starting point of the trip's reordering, may be null
     * @param trip the trip screen
     * @param notify whether to tell the user why the position is not usable
     * @return whether the position lies within the trip's guide
     */
    public final boolean setLocationForTrip(Location location, AbstractMtripActivity trip, boolean notify) {
        return isLocationValid(location, trip != null ? trip.getGuideDao() : getGuideDao(), notify);
    }

    /** Tells the user that the position could not be found (or the GPS is off). */
    public final void showLocationError() {
        checkLocation(null);
    }

    // ------------------------------------------------------------------ progress and messages

    /** Shows the waiting dialog of the given id. */
    public void showProgress(int dialogId) {
        sendHandlerMessage(dialogId);
    }

    /** A background job (picture save ...) of the given id ended with the given result. */
    public void hideProgress(Integer dialogId, Integer resultCode, String details) {
        notifyProgress(dialogId != null ? dialogId.intValue() : 0);
    }

    public final void sendErrorMessage(String message) {
        ActivityNavigator.showCancelDialog(this, message);
    }

    public final void showDownloadMessage(String message) {
        ActivityNavigator.dismissDialogs();
        ActivityNavigator.showOkDialog(this, message);
    }

    /**
     * Sends the mail with the account's sign-in information to the address (the waiting dialog shows
     * meanwhile) and tells the user whether it went.
     */
    public final void requestAuthEmail(final String email) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                sendHandlerMessage(93);
            }

            @Override
            protected Integer doInBackground(Void... params) {
                try {
                    return new AccountUtils(getApplicationContext(), getGuideDao()).sendAuthEmail(email);
                } catch (Exception e) {
                    AppUtils.logException(e, false);
                    return -1;
                }
            }

            @Override
            protected void onPostExecute(Integer code) {
                if (isFinishing()) {
                    return;
                }
                notifyProgress(93);
                if (code == 200) {
                    ActivityNavigator.showOkDialog(AbstractMtripActivity.this,
                            getString(R.string.An_email_with_your_authentication_information_has_been_sent_to_STRING, email));
                } else if (code != -1) {
                    ActivityNavigator.showOkDialog(AbstractMtripActivity.this,
                            getString(R.string.The_email_address_STRING_does_not_match_any_account___Please_enter_the_email_associated_to_your_account, email));
                } else {
                    showInfoMessage(R.string.The_connection_to_the_authentication_server_failed);
                }
            }
        }.execute();
    }

    /** The download service stopped after finishing its work. */
    public final void showDownloadStopped() {
        refreshContent();
        onDownloadFinished();
    }

    /** A message of the screen's handler. */
    public void onHandlerMessage(int what, String message) {
    }

    // ------------------------------------------------------------------ hooks of the screens

    @Override
    public void onItemRemoved(int key) {
    }

    /** The network is needed for the request of the given code. */
    protected boolean onNetworkRequired(int requestCode) {
        return checkInternetConnection();
    }

    public final boolean isSyncRunning() {
        return isDownloading();
    }

    public final boolean isSyncAllowed() {
        return !isSyncRunning();
    }

    /** @return whether the screen shows its detail beside the list */
    public final boolean isTwoPane() {
        return getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** @return the language of the guide's content */
    public final String getLanguageCode() {
        return SessionUtils.getLanguage(getApplicationContext());
    }

    /** @return whether the map screens show Google's map: the guide's offline map file is not installed */
    public final boolean isGoogleMapEnabled() {
        return SessionUtils.isMapDisabled(getApplicationContext());
    }

    /** @return whether a dialog must not open over the screen now */
    public final boolean isDialogBlocked() {
        return isFinishing() || getSupportFragmentManager().isDestroyed();
    }

    /** @return whether the screen can still open another one */
    public final boolean isOpenable() {
        return !isDialogBlocked();
    }

    public void refreshGuide() {
    }

    public void loadPreferences() {
    }

    public void navigateTo(int id, int type) {
    }

    public void dispatchAction(int code, int id) {
    }

    public void showDialog(int id, int type) {
    }

    public void checkSubscription(int subject, int poi) {
    }

    public void onRouteSelected(int index, int subjectId) {
    }

    public void onCurrentLocationRequested() {
    }

    public void onDefaultLocation() {
    }

    public void onDataChanged(int position) {
    }

    public void onItemChanged(int position) {
    }

    public void onItemSelected(int position) {
    }

    public void onPageSelected(int position) {
    }

    public void onTabSelected(int position) {
    }

    public void onDownloadSelected() {
    }

    /** The compass bearing changed (the screens with a compass). */
    public void onCompassChanged(float azimuth) {
    }

    /** The compass of a compass screen reports its bearing here. */
    public void onProgress(float azimuth) {
        onCompassChanged(azimuth);
    }

    public void onMunicipalitySelected(String key) {
    }

    protected void onRefresh() {
    }

    public boolean canFinish() {
        return true;
    }

    public boolean isAutoLocateEnabled() {
        return false;
    }

    public boolean isMapAvailable() {
        return false;
    }

    public boolean isNoCategories() {
        return false;
    }

    public void setNoCategories(boolean noCategories) {
    }

    /** Obfuscated hook kept under its name: no caller. */
    public boolean b_() {
        return false;
    }

    // ------------------------------------------------------------------ keys of the saved screen state

    /** @return the preference key of the screen's state */
    public String getStateKey() {
        SessionUtils.ensureSession(getApplicationContext());
        return getClass().getName() + SessionUtils.getSessionKey();
    }

    public String getSubjectKey() {
        return getStateKey() + "_subject";
    }

    public String getCurrentSubjectKey() {
        return getStateKey() + "_current_subject";
    }

    public String getMessageKey() {
        return getStateKey() + "_message";
    }

    public String getPositionKey() {
        return getStateKey() + "_position";
    }

    public String getMunicipalityKey() {
        return getStateKey() + "_municipality";
    }

    public String getMapModeKey() {
        return getStateKey() + "_map_mode";
    }

    public String getOptCompKey() {
        return "";
    }

    public String getSortOrder() {
        return null;
    }

    public String getAdditionalKey() {
        return null;
    }

    public String getExtraKey() {
        return null;
    }

    public String getNullKeyQ() {
        return null;
    }

    public String getNullKeyR() {
        return null;
    }

    public String getCategoryName() {
        return null;
    }

    public String getScreenTitle() {
        return null;
    }

    public String getHeaderText() {
        return null;
    }

    public String getFooterText() {
        return null;
    }
}
