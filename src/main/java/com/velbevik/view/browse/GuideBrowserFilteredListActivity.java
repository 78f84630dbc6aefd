/*
 * Runs a filtered list of points of interest whose behaviour depends on the BrowserMode held in
 * subject. onEmptyAction picks that mode from AppConfig, falling back to GUIDE. The mode then
 * decides where the action button, back handling, editor and item taps lead through
 * ActivityNavigator, and which BrowserMode2 is put in AppState before the HTML POI screen opens.
 * Most getters build preference keys from the mode text, the category type subjectType and the
 * session city name, so scroll position, dates, search state and selections are kept apart per
 * mode, category and city. onPause writes the scroll position under the selection key, and
 * handleBack removes it and blocks further saves.
 */
package com.velbevik.view.browse;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.config.AppConfig;
import com.velbevik.app.AppState;
import com.velbevik.time.BrowserMode;
import com.velbevik.time.BrowserMode2;
import com.velbevik.storage.CursorQuery;
import com.velbevik.storage.LocationCursorQuery;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.FontUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.util.ViewUtils;
import com.velbevik.view.ActionCallback;
import com.velbevik.view.PoiDateListener;
import com.velbevik.view.component.adapter.SectionedCursorAdapter;
import com.velbevik.view.fragment.BrowserCallbacks;
import com.velbevik.view.poi.GuideHtmlPoiBrowserFilteredActivity;

import java.util.Locale;

public class GuideBrowserFilteredListActivity extends AbstractGuideBrowserListActivity implements
        BrowserCallbacks, PoiDateListener {

    /**
     * Static, so one value is shared by every instance; onEmptyAction sets it to true only when
     * the mode is GUIDE.
     */
    static boolean guideMode;

    /**
     * Null until onEmptyAction runs and again after onDestroy; methods that switch on it without a
     * null check need onEmptyAction to have run first.
     */
    BrowserMode subject;

    /**
     * True when the session city is budapest or prague in any letter case.
     */
    boolean isSpecialCity;

    @Override
    public final void onItemUpdate(final int what, final String value) {
        super.onItemUpdate(what, value);
        // Only update code 45 navigates, and it runs after the superclass has handled the update:
        // genius mode opens trip genius, every other mode opens the trip by mode.
        if (what == 45) {
            switch (subject) {
                case ACCOMODATION_GENIUS:
                    ActivityNavigator.getInstance().openTripGenius(this, true, -1);
                    break;
                default:
                    ActivityNavigator.getInstance().openTripByMode(GuideBrowserFilteredListActivity.this, true);
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared after the superclass teardown, so the key getters that check for null return an
        // empty string from here on.
        subject = null;
    }

    @Override
    public final boolean isAnalyticsEnabled() {
        return true;
    }

    @Override
    protected void onResume() {
        // Only GUIDE and FAVORITE_LIST write the open flag, and it is written before the
        // superclass resume runs.
        if (subject != null) {
            switch (subject) {
                case GUIDE:
                case FAVORITE_LIST:
                    setBrowserOpen(true);
                    break;
                default:
                    break;
            }
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (guideList == null) {
            super.onPause();
        } else {
            // Skipped once handleBack has set isSaveDisabled, and when the list sits at row 0, so
            // an earlier stored position is left as it was; e.g. first visible row 12 stores 12
            // under the current selection key.
            if (!isSaveDisabled && guideList.getFirstVisibleItem() > 0) {
                appSettings.setIntPref(getSelectionKey(), guideList.getFirstVisibleItem());
            }
            super.onPause();
        }
    }

    @Override
    public final void loadPreferences() {
        SessionUtils.ensureSession(getApplicationContext());
        final String currentCity = SessionUtils.getCityName();
        // Calling equalsIgnoreCase on the literal gives false, not an exception, when the city
        // name is null.
        isSpecialCity = "budapest".equalsIgnoreCase(currentCity)
                || "prague".equalsIgnoreCase(currentCity);
        // isSpecialCity is set before the superclass loading runs.
        super.loadPreferences();
    }

    @Override
    public final void onEmptyAction() {
        // The mode comes from the shared AppConfig; a null there falls back to GUIDE.
        subject = AppConfig.getInstance().browserMode;
        if (subject == null) {
            subject = BrowserMode.GUIDE;
        }
        guideMode = subject == BrowserMode.GUIDE;
    }

    @Override
    protected final void initViews() {
        super.initViews();
        if (displayButtonLayout != null) {
            displayButtonLayout.setVisibility(View.GONE);
        }
    }

    @Override
    final void bindView(final View view) {
        // Sets up the main action button: visible in GUIDE, relabelled with an upper-case Done in
        // the app typeface for the two add-to-trip modes (only if it is a TextView), and left as
        // it was in every other mode.
        switch (subject) {
            case GUIDE:
                view.setVisibility(View.VISIBLE);
                break;
            case ADD_TO_MY_TRIP:
            case ADD_TO_MY_TRIP_FROM_FAVORITE:
                if (view instanceof TextView) {
                    final TextView textView = (TextView) view;
                    textView.setText(
                            getString(R.string.Done).toUpperCase(Locale.getDefault()));
                    textView.setTypeface(FontUtils.getTypeface(getApplicationContext()));
                    textView.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The mode is read when the click happens, not when the view was bound.
                switch (subject) {

                    case ACCOMODATION_GENIUS:
                    case ACCOMODATION:
                        ActivityNavigator.showTripFragment(GuideBrowserFilteredListActivity.this,
                                subjectType);
                        break;
                    case GUIDE:
                        // Only GUIDE saves its state before moving to the trip fragment.
                        saveState(true);
                        ActivityNavigator.showTripFragment(GuideBrowserFilteredListActivity.this,
                                subjectType);
                        break;
                    case ADD_TO_MY_TRIP:
                    case ADD_TO_MY_TRIP_FROM_FAVORITE:
                        // The OK result is set before the trip screen opens so the caller receives
                        // it.
                        setResult(RESULT_OK);
                        ActivityNavigator.getInstance().openTripByMode(GuideBrowserFilteredListActivity.this,
                                true);
                        break;
                    default:
                        setResult(RESULT_OK);
                        finish();
                        break;
                }
            }
        });
    }

    @Override
    final void bindExtraView(final View view) {
        // The map button is hidden in GUIDE, but its click listener is attached in every mode.
        if (subject != null) {
            switch (subject) {
                case GUIDE:
                    view.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityNavigator.getInstance().openMap(GuideBrowserFilteredListActivity.this);
            }
        });
    }

    @Override
    public final boolean isSortable() {
        return false;
    }

    @Override
    public final String getCurrentSubjectKey() {
        // No null check here, so subject must be set; the class name keeps subclasses apart, e.g.
        // mode GUIDE in city bilbao gives KY_CURRENT_SUBJECT_GUIDE_ followed by the full class
        // name and _bilbao.
        final String uuSub = subject.toString();
        final String uuid = getClass().getName();
        SessionUtils.ensureSession(getApplicationContext());
        return "KY_CURRENT_SUBJECT_" + uuSub + "_" + uuid + "_"
                + SessionUtils.getCityName();
    }

    /**
     * Guide mode uses the device-dependent column count.
     */
    @Override
    protected final int getColumnCount() {
        return subject == BrowserMode.GUIDE ? ViewUtils.getColumnCount(getApplicationContext()) : super.getColumnCount();
    }

    @Override
    final SectionedCursorAdapter createAdapter() {
        // The column count is read once, when the adapter is built; a null subject fails the GUIDE
        // test and takes the superclass count.
        return new FilteredListAdapter(GuideBrowserFilteredListActivity.this,
                getColumnCount());
    }

    @Override
    public final String getSearchOpenKey() {
        // The search flag key leaves out subjectType, so every category in one mode and city
        // shares it.
        if (subject == null) {
            return "";
        } else {
            final String uuSub = subject.toString();
            SessionUtils.ensureSession(getApplicationContext());
            return "is_search_open" + uuSub + "_"
                    + SessionUtils.getCityName();
        }
    }

    @Override
    public final String getMessageKey() {
        // Like the search key, the message key depends only on mode and city.
        if (subject == null) {
            return "";
        } else {
            final String uuSub = subject.toString();
            SessionUtils.ensureSession(getApplicationContext());
            return "mess" + uuSub + "_"
                    + SessionUtils.getCityName();
        }

    }

    @Override
    public final String getStartDateKey() {
        // A subjectType of -1 means no category is chosen, and then no date key is built.
        if ((subjectType == -1) || (subject == null)) {
            return "";
        } else {
            final String uuSub = subject.toString();
            final int localCategoryType = subjectType;
            SessionUtils.ensureSession(getApplicationContext());
            // e.g. mode GUIDE, subjectType 3, city bilbao gives
            // optComp_new_startdate_GUIDE_3_bilbao.
            return "optComp_new_startdate_" + uuSub + "_"
                    + localCategoryType + "_" + SessionUtils.getCityName();
        }

    }

    @Override
    public final String getEndDateKey() {
        if (subjectType == -1 || subject == null) {
            return "";
        } else {
            final String uuSub = subject.toString();
            final int localCategoryType = subjectType;
            SessionUtils.ensureSession(getApplicationContext());
            // Same shape as the start-date key, with enddate in place of startdate.
            return "optComp_new_enddate_" + uuSub + "_"
                    + localCategoryType + "_" + SessionUtils.getCityName();
        }

    }

    @Override
    public final String getName2() {
        if (subjectType == -1 || subject == null) {
            return "";
        } else {
            final String uuSub = subject.toString();
            final int localCategoryType = subjectType;
            SessionUtils.ensureSession(getApplicationContext());
            // Same mode, category and city parts as the date keys, without a date word.
            return "optComp_new_" + uuSub + "_" + localCategoryType
                    + "_" + SessionUtils.getCityName();
        }
    }

    @Override
    public final String getImageUrl() {
        if ((subjectType == -1) || (subject == null)) {
            return "";
        } else {
            final String uuSub = subject.toString();
            final int localCategoryType = subjectType;
            SessionUtils.ensureSession(getApplicationContext());
            // Returns a preference key, not an address; handleBack removes it along with the
            // getCode key.
            return "current_category_key_" + uuSub + "_"
                    + localCategoryType + "_" + SessionUtils.getCityName();
        }

    }

    @Override
    public final String getCode() {
        if ((subjectType == -1) || (subject == null)) {
            return "";
        } else {
            final String uuSub = subject.toString();
            final int localCategoryType = subjectType;
            SessionUtils.ensureSession(getApplicationContext());
            // Also a preference key, cleared together with the getImageUrl key on back.
            return "current_municipality_key_" + uuSub + "_"
                    + localCategoryType + "_" + SessionUtils.getCityName();
        }

    }

    @Override
    public final String getSelectionKey() {
        if ((subjectType == -1) || (subject == null)) {
            return "";
        } else {
            final String uuSub = subject.toString();
            final int localCategoryType = subjectType;
            SessionUtils.ensureSession(getApplicationContext());
            // The key under which onPause stores the first visible row and handleBack removes it.
            return "current_selection_" + uuSub + "_"
                    + localCategoryType + "_" + SessionUtils.getCityName();
        }

    }

    @Override
    public final String getPoiIdKey() {
        if (subject == null) {
            return "";
        } else {
            final String uuSub = subject.toString();
            final String uuid = getClass().getName();
            SessionUtils.ensureSession(getApplicationContext());
            // Keyed by class name rather than subjectType, so one value is kept per mode, class
            // and city across all categories.
            return "id_poi_key_of_br_" + uuSub + "_" + uuid
                    + "_" + SessionUtils.getCityName();
        }

    }

    @Override
    public final String getType() {
        if (subject == null) {
            return "";
        } else {
            final String uuSub = subject.toString();
            final String uuid = getClass().getName();
            SessionUtils.ensureSession(getApplicationContext());
            // Built the same way as getPoiIdKey but with a different prefix.
            return "CURRENT_POSITION_POI_" + uuSub + "_" + uuid
                    + "_" + SessionUtils.getCityName();
        }

    }

    @Override
    public final String getTagKey() {
        final String uuid = getClass().getName();
        SessionUtils.ensureSession(getApplicationContext());

        // Depends only on class and city, so it is shared by every mode.
        return "KY_KEY_TAG_" + uuid
                + "_" + SessionUtils.getCityName();
    }


    @Override
    protected void onActivityResult(final int requestCode, final int r,
                                    final Intent data) {
        // Request 550 reloads the data and then goes on to the superclass; request 249 opens the
        // trip and returns without calling the superclass.
        if (requestCode == 550) {
            restartLoaders();
        } else if (requestCode == 249) {
            ActivityNavigator.getInstance().openTrip(this, true);
            return;
        }
        super.onActivityResult(requestCode, r, data);
    }

    private void setBrowserOpen(final boolean isOpen) {
        if (subject != null) {
            switch (subject) {
                case GUIDE:
                case FAVORITE_LIST:
                    // Writes the shared is_browser_open flag; modes other than GUIDE and
                    // FAVORITE_LIST leave it untouched.
                    if (isOpen) {
                        appSettings.setBoolPref(
                                "is_browser_open",
                                true);
                    } else {
                        appSettings.setBoolPref(
                                "is_browser_open",
                                false);
                    }
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    public final CursorQuery createFilterData() {
        // The filter is built from currentLocation as it stands when this is called.
        return new LocationCursorQuery(currentLocation);
    }

    @Override
    final void onPoiAction(final int position) {

        // tells the HTML POI screen which list it was opened from
        switch (subject) {
            case ACCOMODATION_GENIUS:
                // Genius mode registers this activity as the callback for the tapped position,
                // opens trip genius and returns, so the HTML POI screen is not opened.
                guideDao.registerCallback(position, (ActionCallback) this);

                ActivityNavigator.getInstance().openTripGenius(this, true, -1);
                return;
            case ACCOMODATION:
                ActivityNavigator.getInstance();
                AppState.getInstance().poiBrowserMode = BrowserMode2.GUIDE_BROWSER_ACCO;
                break;
            case GUIDE:
                ActivityNavigator.getInstance();
                AppState.getInstance().poiBrowserMode = BrowserMode2.GUIDE_BROWSER;
                break;
            case FAVORITE_LIST:
                ActivityNavigator.getInstance();
                AppState.getInstance().poiBrowserMode = BrowserMode2.GUIDE_BROWSER_FAVORITE;
                break;
            case ADD_TO_MY_TRIP:
                ActivityNavigator.getInstance();
                AppState.getInstance().poiBrowserMode = BrowserMode2.GUIDE_BROWSER_ADD_TO_MY_TRIP;
                break;
            case ADD_TO_MY_TRIP_FROM_FAVORITE:
                ActivityNavigator.getInstance();
                AppState.getInstance().poiBrowserMode = BrowserMode2.GUIDE_BROWSER_ADD_TO_MY_TRIP_FROM_FAVORITE;
                break;
            default:
                break;
        }

        // Reached by every mode except genius; in the default case the AppState mode is left as it
        // was before.
        ActivityNavigator.getInstance()
                .openHtmlPoiActivity(this, GuideHtmlPoiBrowserFilteredActivity.class);
        // With search open, the keyboard attached to the search field is hidden after the POI
        // screen has been started.
        if (isSearchOpen) {
            final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(findViewById(R.id.searchEditText)
                    .getWindowToken(), 0);
        }

    }

    @Override
    public final void openPoiEditor() {
        // ADD_TO_MY_TRIP shows the trip fragment; the inner switch covers every other mode, so
        // GUIDE saves state first and unknown modes finish with RESULT_OK.
        switch (subject) {
            case ADD_TO_MY_TRIP:
                ActivityNavigator.showTripFragment(this, subjectType);
                break;
            default:
                switch (subject) {
                    case ACCOMODATION:
                        ActivityNavigator.showTripFragment(this, subjectType);
                        return;
                    case GUIDE:
                        saveState(true);
                        ActivityNavigator.showTripFragment(this, subjectType);
                        return;
                    case ADD_TO_MY_TRIP_FROM_FAVORITE:
                        setResult(RESULT_OK);
                        ActivityNavigator.getInstance().openTripByMode(
                                GuideBrowserFilteredListActivity.this, true);
                        return;
                    default:
                        setResult(RESULT_OK);
                        finish();
                        return;
                }

        }
    }


    @Override
    public final void onSelectionChanged(final int id,
                                         final int position) {
        // Passes the item id and list position on to the POI editor.
        ActivityNavigator.getInstance().openEditPoi(id, position, this);
    }

    @Override
    public final void handleBack() {
        // Order matters: state is saved, the stored scroll row is removed, and isSaveDisabled is
        // set so the next onPause cannot write it back.
        saveState(false);
        appSettings.removePref(getSelectionKey());
        isSaveDisabled = true;
        if (isSearchOpen) {
            // While searching, back only resets the search and stays on this screen.
            resetSearch(true);
        } else {
            // clear the stored category and municipality selections
            appSettings.removePrefs(new String[]{getImageUrl(), getCode()});
            switch (subject) {
                case ACCOMODATION_GENIUS:
                    ActivityNavigator.getInstance().openTripGenius(this, true, -1);
                    break;
                case ACCOMODATION:
                    ActivityNavigator.getInstance().openTripByMode(this, true);
                    break;
                case GUIDE:
                case FAVORITE_LIST:
                    // GUIDE and FAVORITE_LIST also mark the browser closed and drop the preference
                    // keyed by their own mode text before returning to the guide.
                    appSettings.removePref(getSelectionKey());
                    saveState(false);

                    setBrowserOpen(false);
                    switch (subject) {
                        case GUIDE:
                            appSettings
                                    .removePref(BrowserMode.GUIDE
                                            .toString());
                            break;
                        case FAVORITE_LIST:
                            appSettings.removePref(BrowserMode.FAVORITE_LIST
                                    .toString());
                            break;
                        default:
                            break;
                    }
                    ActivityNavigator.getInstance().openGuide(GuideBrowserFilteredListActivity.this);

                    break;
                case ADD_TO_MY_TRIP:
                case ADD_TO_MY_TRIP_FROM_FAVORITE:

                    // Both add-to-trip modes go back to the trip screen with no result set.
                    ActivityNavigator.getInstance().openTripByMode(GuideBrowserFilteredListActivity.this, true);

                    break;
                default:
                    // Any other mode closes this screen and reports cancellation to its caller.
                    setResult(RESULT_CANCELED);
                    finish();
                    break;
            }
        }
    }

    public final boolean getDateFormat() {
        // Returns the pending-reset flag from AppPreferences.
        return AppPreferences.getInstance(
                getApplicationContext()).isResetPending();
    }

    @Override
    public final void onPoiDatesSelected(final int enable, final int startDay,
                                         final int durations) {
        // Passes the chosen dates straight to ViewUtils with this activity as context.
        ViewUtils.updatePoiDates(GuideBrowserFilteredListActivity.this, enable, startDay,
                durations);
    }
}
