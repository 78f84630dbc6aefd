/*
 * Shows the trip itinerary list and routes the user from it to maps, settings, online sync, login
 * and point-adding screens. On creation, checkServices inflates the layout and wires the buttons.
 * For logged-in users it also checks the trip plan in the background and may prompt them when it
 * finishes. Menu choices reach onItemSelected as a parent kind plus a result code. Activity
 * results come back through onActivityResult, some of them with the same result codes. Both paths
 * fall into the same requestLogin, requestRegister and requestOnlineSync helpers. Several PageInfo
 * getters return settings keys that are scoped to a class name and the current session id.
 */
package com.velbevik.view.trip;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.model.ContentPeriod;
import com.velbevik.storage.AccountUtils;
import com.velbevik.storage.GuideLauncher;
import com.velbevik.time.BrowserMode;
import com.velbevik.time.MapMode;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.util.SessionUtils;
import com.velbevik.util.Tracker2;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.ItemSelectListener;
import com.velbevik.view.PageInfo;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.fragment.BrowserCallbacks;
import com.velbevik.view.fragment.EditNameDialog;
import com.velbevik.view.fragment.ToolBarFragment;
import com.velbevik.view.map.TripMapActivity;
import org.mapsforge.a.a.a_2;

/**
 * Activity showing the trip itinerary list.
 */
public class TripActivity extends AbstractMtripActivity implements View.OnClickListener, PageInfo, ItemSelectListener, BrowserCallbacks {

    @Override
    public final String getCurrentSubjectKey() {
        // The key joins a prefix, this class's name and the session id, so stored values are
        // separate per activity class and per session; ensureSession runs first so a session id
        // exists.
        final String uniqueId = getClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        return "KY_CURRENT_SUBJECT_" + uniqueId + "_" + SessionUtils.getSessionId();
    }

    @Override
    public final String getSubtitle() {
        // Unlike the sibling keys, this one is built from the trip map activity's class name, not
        // this class's.
        final String uniqueId = TripMapActivity.class.getName();
        SessionUtils.ensureSession(getApplicationContext());
        return "KY_MAP_MODE_" + uniqueId + "_" + SessionUtils.getSessionId();
    }


    @Override
    public final String getName2() {
        return null;
    }

    @Override
    public final String getImageUrl() {
        return null;
    }

    @Override
    public final String getCode() {
        return null;
    }

    @Override
    public final String getPoiIdKey() {
        final String uniqueId = getClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        return "id_poi_key_of_br_" + uniqueId + "_" + SessionUtils.getSessionId();
    }

    @Override
    public final String getType() {
        final String uniqueId = getClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        return "CURRENT_POSITION_POI_" + uniqueId + "_" + SessionUtils.getSessionId();
    }

    @Override
    public final String getLink() {
        final String uniqueId = getClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        return "KY_HAS_VIEW_PAGER_" + uniqueId + "_" + SessionUtils.getSessionId();
    }

    @Override
    protected final ImageLoader createComponentHelper() {
        final int toolbarColor = AppUtils.getColor(getApplicationContext(), R.color.white);
        return new ImageLoader(toolbarColor);
    }

    @Override
    public final boolean isAnalyticsEnabled() {
        return true;
    }

    @Override
    public final void handleBack() {
        // The result code is computed off the main thread, and the matching navigation runs in
        // onPostExecute on the main thread. With the current computeResultCode the code is 5,
        // which opens the suggested itinerary.
        new AsyncTask<Void, Void, Integer>() {

            private boolean enabled = true;

            @Override
            protected Integer doInBackground(final Void... para) {
                return computeResultCode();
            }

            @Override
            protected void onPostExecute(final Integer res) {
                super.onPostExecute(res);
                switch (res) {
                    case 1:
                        ActivityNavigator.getInstance().openExplorationMap(TripActivity.this);
                        break;
                    case 2:
                        TripActivity.this.finish();
                        break;
                    case 3:
                        ActivityNavigator.getInstance().openLogin(TripActivity.this, 44);
                        break;
                    case 4:
                        ActivityNavigator.getInstance().openVoyage(TripActivity.this);
                        break;
                    case 5:
                        ActivityNavigator.getInstance().openSuggestedItinerary(TripActivity.this);
                        break;
                    case 6:
                        ActivityNavigator.getInstance().openLoadTrip(TripActivity.this);
                        break;
                    case 7:
                        ActivityNavigator.getInstance().openGuide(TripActivity.this);
                        break;
                    case 8:
                        ActivityNavigator.getInstance().downloadAndOpenTrip(TripActivity.this, guideDao);
                        break;
                }
            }

            private Integer computeResultCode() {
                Integer res = null;
                try {
                    res = 5;
                } catch (Exception e) {
                    AppUtils.logException(e, false);
                }
                return res;
            }
        }.execute();
    }

    @Override
    protected final void checkServices(final Bundle savedInstanceState) {
        super.checkServices(savedInstanceState);
        new StringBuilder("START-setContentView ").append(getClass().toString());
        new Tracker2();
        // Any exception during setup is logged, and the guide screen is opened in place of this
        // one.
        try {
            setContentView(R.layout.trip_activity);
            if (PreferencesHelper.load(getApplicationContext()).loggedIn) {
                new AsyncTask<Void, Void, Boolean>() {

                    @Override
                    protected Boolean doInBackground(final Void... para) {
                        return queryPremium();
                    }

                    @Override
                    protected void onPostExecute(final Boolean premium) {
                        super.onPostExecute(premium);
                        // isFinishing is checked because the task can finish after the activity
                        // has begun closing. The login state is read again here because it may
                        // have changed while the query ran.
                        if (premium && !isFinishing()) {
                            if (!PreferencesHelper.load(getApplicationContext()).loggedIn) {
                                onItemSelected(1045, 12111111);
                            } else {
                                ActivityNavigator.getInstance().showItineraryMenuDialog(getSupportFragmentManager());
                            }
                        }
                    }

                    private Boolean queryPremium() {
                        boolean premium = false;
                        try {
                            final ContentPeriod period = getGuideDao().getTripPlan();
                            // The flag is true only for a plan that is expired and not marked
                            // premium. A failed lookup leaves it false, so no prompt appears.
                            premium = period.isExpired() && !period.isPremium;
                        } catch (Exception e) {
                            // do nothing
                        }
                        return premium;
                    }
                }.execute();
            }
            sendScreenView("Itinerary/List", true);
            findViewById(R.id.setting).setOnClickListener(this);
            findViewById(R.id.mapIcon1).setOnClickListener(this);
            findViewById(R.id.onlineBtn).setOnClickListener(this);
            final ToolBarFragment f = (ToolBarFragment) getSupportFragmentManager().findFragmentById(R.id.toolbarFragment);
            // Marks the trip tab as the active one in the shared toolbar fragment.
            f.selectTab(R.id.myTripRL);
            final ContentPeriod period = getGuideDao().getTripPlan();
            // Template plans hide the online and settings buttons, so those actions are
            // unavailable for them.
            if (period.isTemplate) {
                findViewById(R.id.onlineBtn).setVisibility(View.GONE);
                findViewById(R.id.setting).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppUtils.logException(e, false);
            ActivityNavigator.getInstance().openGuide(this);
        }
    }

    @Override
    public final void onItemSelected(final int parentKind, final int resultcode1) {
        final int resultcode = resultcode1;
        // parentKind selects the menu the choice came from, and resultcode1 selects the item
        // within it. Kind 1043 handles private places, kind 90 handles account and sync actions,
        // and kind 1045 opens the trip planner.
        switch (parentKind) {
            case 1043:
                switch (resultcode1) {
                    case 900000:
                    // Both codes lead to the same step. With no private point yet, the add-point
                    // form opens; otherwise the existing private places are browsed.
                    case 12111111:
                        if (!guideDao.hasPrivatePoi()) {
                            ActivityNavigator.getInstance().openAddPoi(-1, 102,
                                    900000, R.string.Private_Place, this, true, -1,
                                    false);
                        } else {
                            GuideLauncher.openActivity(900000, this, true,
                                    BrowserMode.ACCOMODATION);
                        }
                        break;
                    case 12111112:
                        EditNameDialog.newInstance(900000).show(getSupportFragmentManager(), "fragment_edit_name3");
                        break;
                    case 12111113:
                        GuideLauncher.openActivity(900001, this, false,
                                BrowserMode.ACCOMODATION);
                        break;
                    default:
                        // do nothing
                        break;
                }
                break;
            case 90:
                switch (resultcode1) {
                    case 12111111:
                        requestLogin(resultcode);
                        break;
                    case 12111112:
                        requestRegister(resultcode);
                        break;
                    case 12111113:
                        requestOnlineSync(resultcode);
                        break;
                    default:
                        break;
                }
                break;
            case 1045:
                switch (resultcode1) {
                    case 12111112:
                        ActivityNavigator.getInstance().openTripGenius(this, false, 30);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }


    /**
     * Nothing happens without a network connection, or when showUpgradeDialog returns true.
     * Otherwise a logged-in user goes to load a trip with this intent as parent, and anyone else
     * goes to login carrying the code.
     */
    private void requestLogin(final int resultcode) {
        if (checkNetworkAvailable(R.string.You_are_not_connected_to_the_Internet)) {
            if (!showUpgradeDialog()) {
                if (AccountUtils.isLoggedIn(getApplicationContext())) {
                    ActivityNavigator.getInstance().openLoadTripWithParent(this, getIntent());
                } else {
                    ActivityNavigator.getInstance().openLoginMain(this, resultcode);
                }
            }
        }
    }

    /**
     * Unlike requestLogin, this path does no upgrade check. Logged-in users open login with
     * request code 88.
     */
    private void requestRegister(final int resultcode) {
        if (checkNetworkAvailable(R.string.You_are_not_connected_to_the_Internet)) {
            if (AccountUtils.isLoggedIn(getApplicationContext())) {
                ActivityNavigator.getInstance().openLogin(this, 88);
            } else {
                ActivityNavigator.getInstance().openLoginMain(this, resultcode);
            }
        }
    }

    private void requestOnlineSync(final int resultcode) {
        if (AccountUtils.isLoggedIn(getApplicationContext())) {
            // A logged-in user with a plan of at least one day shares the itinerary link directly,
            // with no network check. Otherwise login opens with request code 36, whose OK result
            // later opens the share link in onActivityResult.
            if (getGuideDao().getTripPlan().maxDay > 0) {
                ActivityNavigator.getInstance().openShareItineraryLink(this, false);
            } else if (checkNetworkAvailable(R.string.You_are_not_connected_to_the_Internet)) {
                ActivityNavigator.getInstance().openLogin(this, 36);
            }
        } else if (checkNetworkAvailable(R.string.You_are_not_connected_to_the_Internet)) {
            ActivityNavigator.getInstance().openLoginMain(this, resultcode);
        }
    }

    @Override
    public final void onPrivatePlaceRequest(final int parenKind, final int locationTypeAdressesKeep) {
        ActivityNavigator.getInstance().openAddPoi(-1, parenKind, locationTypeAdressesKeep, R.string.Private_Place,
                this, true, -1, false);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            // Both map ids open the same trip map.
            case R.id.mapBtn:
                ActivityNavigator.getInstance().openTripMap(this, true);
                break;
            case R.id.setting:
                ActivityNavigator.getInstance().openTripSettings(this);
                break;
            case R.id.onlineBtn: {
                ActivityNavigator.getInstance();
                final FragmentManager supportFragmentManager = getSupportFragmentManager();
                new OnlineDialogFragment().show(supportFragmentManager, OnlineDialogFragment.class.toString());
                break;
            }
            case R.id.mapIcon1:
                ActivityNavigator.getInstance().openTripMap(this, true);
                break;
            default:
                // do nothing
                break;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with RESULT_OK are handled; cancelled results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 34:
                    if (data != null) {
                        // The "facebook-session" extra carries one of the kind-90 result codes,
                        // which is dispatched to the same helpers a menu choice would use. A
                        // missing extra gives -1 and does nothing.
                        final int resId = data.getIntExtra("facebook-session", -1);
                        switch (resId) {
                            case 12111111:
                                requestLogin(resId);
                                break;
                            case 12111112:
                                requestRegister(resId);
                                break;
                            case 12111113:
                                requestOnlineSync(resId);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 36:
                    ActivityNavigator.getInstance().openShareItineraryLink(this, true);
                    break;
                case 645:
                case 923:
                    if (data != null) {
                        // A missing extra defaults to -500.0, which lies outside the valid
                        // latitude and longitude ranges. The point is passed on unchanged.
                        final double latitude = data.getDoubleExtra("start_lat", -500.0);
                        final double longitude = data.getDoubleExtra("start_lon", -500.0);
                        final a_2 geoPoint = new a_2(latitude, longitude);
                        ActivityNavigator.getInstance().openMapAtLocation(AppPreferences.getEndPoiId(getApplicationContext()), geoPoint,
                                MapMode.ROUTAGE, this);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
