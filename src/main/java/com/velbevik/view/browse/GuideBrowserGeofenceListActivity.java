/*
 * Shows a list of geofence guide subjects on top of the abstract browser list activity.
 * loadPreferences fixes the subject type at 900011 and reads the session municipality, the last
 * location, layout and offline flags, filter settings and the saved tour position. Every
 * preference key this class builds joins a prefix with either the subject type or the class name,
 * plus the current municipality, calling ensureSession first. Each finished cursor load starts a
 * background count of geofence subjects that shows or hides the display button, which opens
 * SubjectToggleFragment, and a toggle change restarts the loaders. Back resets stored state off
 * the main thread and then opens the guide.
 */
package com.velbevik.view.browse;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.location.LastLocationCache;
import com.velbevik.storage.CursorQuery;
import com.velbevik.storage.LocationCursorQuery;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Constants;
import com.velbevik.util.PreferencesHelper;
import com.velbevik.util.SessionUtils;
import com.velbevik.util.Tracker2;
import com.velbevik.util.ViewUtils;
import com.velbevik.view.component.adapter.SectionedCursorAdapter;
import com.velbevik.view.fragment.BrowserCallbacks;
import com.velbevik.view.fragment.SubjectToggleFragment;
import com.velbevik.view.fragment.SubjectToggleListener;
import com.velbevik.view.poi.GuideHtmlPoiBrowserGeofenceActivity;

public class GuideBrowserGeofenceListActivity extends AbstractGuideBrowserListActivity implements SubjectToggleListener, BrowserCallbacks {

    /**
     * Static, so it is shared by every instance of this activity; in this class it is only ever
     * cleared, by onEmptyAction.
     */
    static boolean pendingReload;
    /**
     * Set in loadPreferences, true when the session municipality equals "budapest" or "prague"
     * ignoring case.
     */
    boolean isBudapestOrPrague;


    public GuideBrowserGeofenceListActivity() {
        super();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.support.v4.app.LoaderManager.LoaderCallbacks#onLoadFinished(android.support
     * .v4.content.Loader, java.lang.Object)
     */
    @Override
    public void onLoadFinished(Loader loader, Object cursor) {
        // The loader result is cast to Cursor and passed to onCursorLoaded, which also starts the
        // background count that drives the display button.
        this.onCursorLoaded(loader, (Cursor) cursor);
    }

    @Override
    public final boolean isAnalyticsEnabled() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // With no list there is no scroll position to keep, so only the superclass pause runs.
        if (null == this.guideList) {
            super.onPause();
            return;
        } else {
            // A position is written only when it is above zero, so returning to the top of the
            // list leaves the earlier stored position in place; isSaveDisabled suppresses the
            // write entirely.
            if (!this.isSaveDisabled && this.guideList.getFirstVisibleItem() > 0) {
                this.appSettings.setIntPref(getSelectionKey(), this.guideList.getFirstVisibleItem());
            }
            super.onPause();
        }
    }

    /**
     * Preloading global variables from SharedPreferences.
     */
    @Override
    public final void loadPreferences() {
        // The session must exist before the municipality is read; every key builder below repeats
        // this call for the same reason.
        SessionUtils.ensureSession(getApplicationContext());
        final String currentMunicipality = SessionUtils.getCurrentMunicipality();
        this.isBudapestOrPrague = "budapest".equalsIgnoreCase(currentMunicipality)
                || "prague".equalsIgnoreCase(currentMunicipality);
        this.currentLocation = LastLocationCache.getInstance().getLastLocation();
        new Tracker2();
        this.isCompactLayout = PreferencesHelper.getInstance(getApplicationContext()).compactLayout;
        this.isOfflineMode = this.appSettings.isOfflineMode();
        // All subject-type keys derive from this value, so getSelectionKey yields
        // "current_selection_900011_" followed by the municipality.
        this.subjectType = 900011;
        this.filterSettings = getGuideDao().getSubjectInfo(this.subjectType);
        // Reads the saved tour position under the class-and-municipality tag key, so each
        // municipality keeps its own value.
        this.savedTourPosition = this.appSettings.getIntOrZero(getTagKey());
    }

    @Override
    public final void onEmptyAction() {
        GuideBrowserGeofenceListActivity.pendingReload = false;
    }

    @Override
    protected final void initViews() {
        super.initViews();

    }

    @Override
    final void bindView(View parent) {
        // A null parent is tolerated here, unlike bindExtraView, which dereferences its view
        // directly.
        if (parent != null) {
            parent.setVisibility(View.GONE);
        }
    }

    @Override
    final void bindExtraView(View v) {
        v.setVisibility(View.GONE);
        // The extra view starts hidden, but if it is later shown a click opens the map.
        v.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                ActivityNavigator.getInstance().openMap(GuideBrowserGeofenceListActivity.this);
            }
        });

    }

    @Override
    public final boolean isSortable() {
        return false;
    }

    @Override
    public final String getCurrentSubjectKey() {
        final String name = this.getClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        // For example, in a session whose municipality is "prague" this gives
        // "KY_CURRENT_SUBJECT_" + the full class name + "_prague".
        return "KY_CURRENT_SUBJECT_" + name + "_" + SessionUtils.getCurrentMunicipality();
    }

    /**
     * Get the column count.
     * 
     * @return the column count.
     */
    @Override
    protected final int getColumnCount() {
        return ViewUtils.getColumnCount(getApplicationContext());
    }

    @Override
    final SectionedCursorAdapter createAdapter() {
        // Uses the same ViewUtils column count as getColumnCount, so the adapter and the layout
        // agree on columns.
        return new GeofenceListAdapter(this, ViewUtils.getColumnCount(getApplicationContext()));
    }

    /**
     * Get search open shared preference key name.
     * 
     * @return SharedPreferences key to store flag whether search open or not.
     */
    @Override
    public final String getSearchOpenKey() {
        SessionUtils.ensureSession(getApplicationContext());
        return "is_search_open_" + SessionUtils.getCurrentMunicipality();
    }

    /**
     * Get message shared preference key name.
     * 
     * @return SharedPreferences key to store mesage.
     */
    @Override
    public final String getMessageKey() {
        SessionUtils.ensureSession(getApplicationContext());
        return "mess_" + SessionUtils.getCurrentMunicipality();
    }

    /**
     * Subject type shared preference key.
     * 
     * @return startdate key.
     */
    @Override
    public final String getStartDateKey() {
        // A subject type of -1 yields an empty key; the same guard is repeated in every
        // subject-type key builder below.
        if (this.subjectType == -1) {
            return "";
        }
        final int type = this.subjectType;
        SessionUtils.ensureSession(getApplicationContext());
        return "optComp_new_startdate_" + type + "_" + SessionUtils.getCurrentMunicipality();
    }

    /**
     * Subject type shared preference key.
     * 
     * @return enddate key.
     */
    @Override
    public final String getEndDateKey() {
        if (this.subjectType == -1) {
            return "";
        }
        final int type = this.subjectType;
        SessionUtils.ensureSession(getApplicationContext());
        return "optComp_new_enddate_" + type + "_" + SessionUtils.getCurrentMunicipality();
    }

    /**
     * Subject type shared preference key.
     * 
     * @return data key to use.
     */
    @Override
    public final String getOptCompKey() {
        if (this.subjectType == -1) {
            return "";
        }
        final int type = this.subjectType;
        SessionUtils.ensureSession(getApplicationContext());
        return "optComp_new_" + type + "_" + SessionUtils.getCurrentMunicipality();
    }

    /**
     * Current category shared preference key.
     * 
     * @return current category key.
     */
    @Override
    public final String getCategoryKey() {
        if (this.subjectType == -1) {
            return "";
        }
        final int type = this.subjectType;
        SessionUtils.ensureSession(getApplicationContext());
        return "current_category_key_" + type + "_" + SessionUtils.getCurrentMunicipality();
    }

    /**
     * SharedPreferences key to get the municipality code.
     * 
     * @return shared preference key.
     */
    @Override
    public final String getCode() {
        if (this.subjectType == -1) {
            return "";
        }
        final int type = this.subjectType;
        SessionUtils.ensureSession(getApplicationContext());
        return "current_municipality_key_" + type + "_" + SessionUtils.getCurrentMunicipality();
    }

    /**
     * Get the selection position key name.
     * 
     * @return shared preference key name for current selection position.
     */
    @Override
    public final String getSelectionKey() {
        if (this.subjectType == -1) {
            return "";
        }
        final int type = this.subjectType;
        SessionUtils.ensureSession(getApplicationContext());
        return "current_selection_" + type + "_" + SessionUtils.getCurrentMunicipality();
    }

    /**
     * SharedPreferences key name for saving item id (used for POI).
     * 
     * @return name
     */
    @Override
    public final String getPoiIdKey() {
        final String name = this.getClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        return "id_poi_key_of_br_" + name + "_" + SessionUtils.getCurrentMunicipality();
    }

    /**
     * SharedPreferences key name for saving the current POI position.
     * 
     * @return position key
     */
    @Override
    public final String getPositionKey() {
        final String name = this.getClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        return "CURRENT_POSITION_POI_" + name + "_" + SessionUtils.getCurrentMunicipality();
    }

    /**
     * SharedPreferences key name for saving the tag.
     * 
     * @return tag key
     */
    @Override
    public final String getTagKey() {
        final String name = this.getClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        return "KY_KEY_TAG_" + name + "_" + SessionUtils.getCurrentMunicipality();
    }

    @Override
    public final void onCursorLoaded(Loader<Cursor> loader, final Cursor cursor) {
        // The superclass handles the cursor first; the task below only adjusts the display button
        // afterwards.
        super.onCursorLoaded(loader, cursor);

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected final Boolean doInBackground(Void... params) {
                // The geofence count is a separate DAO query, run off the main thread so it does
                // not block the UI.
                return queryHasMultipleItems();
            }

            @Override
            protected final void onPostExecute(Boolean result) {
                super.onPostExecute(result);

                // The activity may finish before the task completes, so views are left untouched
                // in that case.
                if (!GuideBrowserGeofenceListActivity.this.isFinishing()) {
                    // A null result means the count query threw; the button then keeps whatever
                    // visibility it already had.
                    if (result != null && displayButtonLayout != null) {
                        displayButtonLayout.setVisibility(result ? View.VISIBLE : View.GONE);
                    }
                }
            }

            private Boolean queryHasMultipleItems() {
                Cursor featureCount = null;
                Boolean result = null;
                try {
                    featureCount = getGuideDao().getGeofenceSubjects();
                    // True only with two or more subjects: a count of 1 or 0, or a null cursor,
                    // gives false and hides the button.
                    result = featureCount != null && featureCount.getCount() > 1;
                } catch (Exception _ignored) {
                    result = null;
                } finally {
                    // The cursor is closed on success and on failure, since it is used only for
                    // its count.
                    if (featureCount != null) {
                        featureCount.close();
                    }
                }

                return result;
            }

        }.execute(new Void[0]);
    }

    /**
     * Create the filter data object.
     * 
     * @return the container object.
     */
    @Override
    public final CursorQuery createFilterData() {
        // Filtering is based on the location captured in loadPreferences, which can be older than
        // the device's current position.
        CursorQuery data = new LocationCursorQuery(this.currentLocation);
        return data;
    }

    /**
     * Open HTML POI activity.
     * 
     * @param poiId Id of the POI.
     */
    @Override
    final void onPoiAction(int poiId) {
        ActivityNavigator.getInstance().openHtmlPoiActivity(this, GuideHtmlPoiBrowserGeofenceActivity.class);
        // When search is open, the soft keyboard is hidden from the search field's window so it
        // does not stay up over the POI screen.
        if (this.isSearchOpen) {
            final InputMethodManager inputManager = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            View searchView = this.findViewById(R.id.searchEditText);
            inputManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        }
    }

    @Override
    public final void openPoiEditor() {

    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View )
     */
    @Override
    public void onClick(View v) {
        try {
            // A null view is ignored, and any exception in the dispatch is logged rather than
            // thrown.
            if (null == v) {
                return;
            }
            switch (v.getId()) {
            // The display button opens the subject toggle dialog, which is tagged with its class
            // name; any other view is handled by the superclass.
            case R.id.displayBtnLL:
                final FragmentManager fm = getSupportFragmentManager();
                final SubjectToggleFragment frag = SubjectToggleFragment.newInstance();
                frag.show(fm, SubjectToggleFragment.class.toString());
                break;
            default:
                super.onClick(v);
            }
        } catch (final Exception e) {
            AppUtils.logException(e, false);
        }
    }

    /**
     * Dispatch the view action.
     * 
     * @param code action code
     * @param tourId tour ID.
     */
    @Override
    public final void dispatchAction(int code, int tourId) {
        // Delegates to the navigator's static editor launcher with this activity as the context.
        ActivityNavigator.openEditPoi(code, tourId, this);
    }

    /**
     * Handle back action by resetting the stored state and returning to the guide.
     */
    @Override
    public final void handleBack() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected final Void doInBackground(Void... arg0) {
                try {
                    // The reset flag is written and the DAO is reset on a background thread;
                    // failures are swallowed, so navigation still follows.
                    AppPreferences.getInstance(getApplicationContext()).setBoolPref(Constants.BROWSER_RESET_KEY,
                            true);
                    getGuideDao().reset();
                } catch (Exception _ignored) {
                }
                return null;
            }

            @Override
            protected final void onPostExecute(Void result) {
                super.onPostExecute(result);
                // The guide is opened only while this activity is still running, because it may
                // have finished during the reset.
                if (!GuideBrowserGeofenceListActivity.this.isFinishing()) {
                    ActivityNavigator.getInstance().openGuide(GuideBrowserGeofenceListActivity.this);
                }
            }
        }.execute(new Void[0]);
        
    }

    public final boolean getDateFormat() {
        return AppPreferences.getInstance(this.getApplicationContext()).getDateFormat();
    }

    @Override
    public final void onToggleChanged() {
        // Restarting the loaders runs the list query again after the subject toggle changes, which
        // in turn reruns onCursorLoaded and the button count.
        restartLoaders();
    }

}
