/*
 * A list-browser fragment that adjusts a guide browser to the current browser mode held in
 * subjectType, which onSubjectChanged reads from AppConfig and sets to GUIDE when none is
 * configured. The mode decides what the bound item view and extra button show, what their clicks
 * do, which poiBrowserMode is stored in AppState before a detail screen opens, and where
 * search-add and back actions lead. Item callbacks go to the hosting AbstractMtripActivity unless
 * the fragment is finishing. Preference keys combine fixed prefixes with the mode text, often
 * subjectId, and the session user id, so saved state is kept apart per mode and per user.
 */
package com.velbevik.view.fragment.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.config.AppConfig;
import com.velbevik.app.AppState;
import com.velbevik.storage.CursorQuery;
import com.velbevik.storage.LocationCursorQuery;
import com.velbevik.time.BrowserMode;
import com.velbevik.time.BrowserMode2;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.FontUtils;
import com.velbevik.util.SessionUtils;
import com.velbevik.util.ViewUtils;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.ActionCallback;
import com.velbevik.view.PoiDateListener;
import com.velbevik.view.browse.GuideBrowserListActivity;
import com.velbevik.view.component.adapter.SectionedCursorAdapter;
import com.velbevik.view.fragment.BrowserCallbacks;
import com.velbevik.view.fragment.ItemActionListener;
import com.velbevik.view.poi.GuideHtmlPoiBrowserActivity;

import java.util.Locale;

public final class GuideBrowserFragment2 extends GuideBrowserFragment implements ItemActionListener, BrowserCallbacks, PoiDateListener {
    /**
     * Static, so every instance shares it and the last call to onSubjectChanged decides its value.
     */
    static boolean isGuideMode;
    /**
     * Set in initSubject to true when the session user id equals "budapest" or "prague", ignoring
     * case.
     */
    boolean isBudapestOrPrague;
    /**
     * Null until onSubjectChanged runs and again after onDestroy. Methods that switch on it with
     * no null check need it set, because a switch on a null enum throws NullPointerException.
     */
    BrowserMode subjectType;
    /** The place waiting for the answer to "add it anyway?" (it seems closed on the trip's day and period). */
    int pendingItemId;

    /**
     * Does nothing once the fragment is finishing. The cast assumes the host activity is an
     * AbstractMtripActivity.
     */
    @Override
    public final void onItemAction(int id, String packageName) {
        if (!isFinishing()) {
            ((AbstractMtripActivity) getActivity()).onItemAction(id, packageName);
        }
    }

    @Override
    public final void onItemUpdate(int id, String packageName) {
        if (!isFinishing()) {
            // Id 45 is handled here and not passed to the host. ACCOMODATION_GENIUS opens the trip
            // genius screen with -1, and every other mode opens the HTML POI browser.
            if (id == 45) {
                switch (subjectType) {
                    case ACCOMODATION_GENIUS:
                        ActivityNavigator.getInstance().openTripGenius(getActivity(), true, -1);
                        break;

                    default:
                        ActivityNavigator.getInstance().openHtmlPoiActivity(getActivity(), GuideHtmlPoiBrowserActivity.class);
                }
            } else {
                ((AbstractMtripActivity) getActivity()).onItemUpdate(id, packageName);
            }
        }
    }

    @Override
    public final void onItemRemoved(int id) {
        if (!isFinishing()) {
            ((AbstractMtripActivity) getActivity()).onItemRemoved(id);
        }
    }

    /**
     * Saves the first visible row under getSelectionKey so the list can return to it. Nothing is
     * written when saving is disabled, which onBackPressed2 does, or when the first row is 0. For
     * example, a first visible row of 12 stores 12, while row 0 leaves any earlier value in place.
     */
    @Override
    public final void onPause() {
        if (recyclerView == null) {
            super.onPause();
        } else {
            if (!isSaveDisabled && recyclerView.getFirstVisibleItem() > 0) {
                settings.setIntPref(getSelectionKey(), recyclerView.getFirstVisibleItem());
            }

            super.onPause();
        }
    }

    @Override
    public final void onResume() {
        // The null check covers a resume before onSubjectChanged has set the mode. Only GUIDE and
        // FAVORITE_LIST mark the browser as open, and they do it before the superclass resumes.
        if (subjectType != null) {
            switch (subjectType) {
                case GUIDE:
                case FAVORITE_LIST:
                    updateBrowserOpenFlag(true);
                    break;
                default:
                    break;
            }
        }

        super.onResume();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Cleared after the superclass teardown. The key getters that check for null then return
        // an empty string.
        this.subjectType = null;
    }

    @Override
    public final void onSubjectChanged() {
        subjectType = AppConfig.getInstance().browserMode;
        if (subjectType == null) {
            subjectType = BrowserMode.GUIDE;
        }
        isGuideMode = subjectType == BrowserMode.GUIDE;
    }

    /**
     * The session must exist before its user id is read. The Budapest/Prague flag is set before
     * the superclass initialises the subject.
     */
    @Override
    public final void initSubject() {
        SessionUtils.ensureSession(getAppContext());
        String userId = SessionUtils.getUserId();
        this.isBudapestOrPrague = "budapest".equalsIgnoreCase(userId) || "prague".equalsIgnoreCase(userId);
        super.initSubject();
    }

    @Override
    final SectionedCursorAdapter createAdapter() {
        // The column count is read when the adapter is built, so it follows the mode in effect at
        // that moment.
        return new PoiCursorAdapter(this, this.getColumnCount());
    }

    @Override
    protected final int getColumnCount() {
        // Only GUIDE mode takes its column count from ViewUtils and the app context. Every other
        // mode uses the superclass count.
        return this.subjectType == BrowserMode.GUIDE ? ViewUtils.getColumnCount(this.getAppContext()) : super.getColumnCount();
    }

    @Override
    public final boolean supportsDates() {
        return false;
    }

    @Override
    public final String getSubjectKey() {
        // Calls toString on subjectType with no null guard, so it needs the mode set. For a mode
        // whose text is GUIDE and user u1, it returns KY_CURRENT_SUBJECT_GUIDE_ followed by the
        // GuideBrowserListActivity class name, then _u1.
        String subject = this.subjectType.toString();
        String activityName = GuideBrowserListActivity.class.getName();
        SessionUtils.ensureSession(this.getAppContext());
        return "KY_CURRENT_SUBJECT_" + subject + "_" + activityName + "_" + SessionUtils.getUserId();
    }

    @Override
    public final String getSearchOpenKey() {
        if (this.subjectType == null) {
            return "";
        } else {
            String subject = this.subjectType.toString();
            SessionUtils.ensureSession(this.getAppContext());
            // There is no separator between the prefix and the mode. GUIDE with user u1 gives
            // is_search_openGUIDE_u1.
            return "is_search_open" + subject + "_" + SessionUtils.getUserId();
        }
    }

    @Override
    public final String getMessageKey() {
        if (this.subjectType == null) {
            return "";
        } else {
            String subject = this.subjectType.toString();
            SessionUtils.ensureSession(this.getAppContext());
            return "mess" + subject + "_" + SessionUtils.getUserId();
        }
    }

    @Override
    public final String getStartDateKey() {
        // Needs both a real subjectId (not -1) and a mode, or it returns "". For example, GUIDE,
        // subject 7 and user u1 give optComp_new_startdate_GUIDE_7_u1.
        if (this.subjectId != -1 && this.subjectType != null) {
            String subject = this.subjectType.toString();
            int id = this.subjectId;
            SessionUtils.ensureSession(this.getAppContext());
            return "optComp_new_startdate_" + subject + "_" + id + "_" + SessionUtils.getUserId();
        } else {
            return "";
        }
    }

    @Override
    public final String getEndDateKey() {
        if (this.subjectId != -1 && this.subjectType != null) {
            String subject = this.subjectType.toString();
            int id = this.subjectId;
            SessionUtils.ensureSession(this.getAppContext());
            return "optComp_new_enddate_" + subject + "_" + id + "_" + SessionUtils.getUserId();
        } else {
            return "";
        }
    }

    @Override
    public final String getName2() {
        // Same scheme as the date keys without a date part. GUIDE, 7 and u1 give
        // optComp_new_GUIDE_7_u1.
        if (this.subjectId != -1 && this.subjectType != null) {
            String subject = this.subjectType.toString();
            int id = this.subjectId;
            SessionUtils.ensureSession(this.getAppContext());
            return "optComp_new_" + subject + "_" + id + "_" + SessionUtils.getUserId();
        } else {
            return "";
        }
    }

    /**
     * Returns a preference key, not a URL. onBackPressed2 removes this key together with the
     * getCode key.
     */
    @Override
    public final String getImageUrl() {
        if (this.subjectId != -1 && this.subjectType != null) {
            String subject = this.subjectType.toString();
            int id = this.subjectId;
            SessionUtils.ensureSession(this.getAppContext());
            return "current_category_key_" + subject + "_" + id + "_" + SessionUtils.getUserId();
        } else {
            return "";
        }
    }

    /**
     * Returns a preference key in the current_municipality_key_ family, keyed by mode, subject and
     * user. It is "" when either the mode or subjectId is missing.
     */
    @Override
    public final String getCode() {
        if (this.subjectId != -1 && this.subjectType != null) {
            String subject = this.subjectType.toString();
            int id = this.subjectId;
            SessionUtils.ensureSession(this.getAppContext());
            return "current_municipality_key_" + subject + "_" + id + "_" + SessionUtils.getUserId();
        } else {
            return "";
        }
    }

    /**
     * Key that onPause writes the scroll position under and onBackPressed2 removes.
     */
    @Override
    public final String getSelectionKey() {
        if (this.subjectId != -1 && this.subjectType != null) {
            String subject = this.subjectType.toString();
            int id = this.subjectId;
            SessionUtils.ensureSession(this.getAppContext());
            return "current_selection_" + subject + "_" + id + "_" + SessionUtils.getUserId();
        } else {
            return "";
        }
    }

    /**
     * Keyed by the list activity's class name instead of subjectId, so all subjects of one mode
     * share the stored POI id for a user.
     */
    @Override
    public final String getPoiIdKey() {
        if (this.subjectType == null) {
            return "";
        } else {
            String subject = this.subjectType.toString();
            String activityName = GuideBrowserListActivity.class.getName();
            SessionUtils.ensureSession(this.getAppContext());
            return "id_poi_key_of_br_" + subject + "_" + activityName + "_" + SessionUtils.getUserId();
        }
    }

    @Override
    public final String getType() {
        if (this.subjectType == null) {
            return "";
        } else {
            String subject = this.subjectType.toString();
            String activityName = GuideBrowserListActivity.class.getName();
            SessionUtils.ensureSession(this.getAppContext());
            return "CURRENT_POSITION_POI_" + subject + "_" + activityName + "_" + SessionUtils.getUserId();
        }
    }

    /**
     * Depends only on the activity class and user, so every mode and subject shares this key.
     */
    @Override
    public final String getKeyTag() {
        String activityName = GuideBrowserListActivity.class.getName();
        SessionUtils.ensureSession(this.getAppContext());
        return "KY_KEY_TAG_" + activityName + "_" + SessionUtils.getUserId();
    }

    @Override
    public final String getScreenName() {
        return GuideBrowserListActivity.class.getName();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 550 reloads the list and then falls through to the superclass. Request 249 opens
        // the trip and returns early, so the superclass never sees that result.
        if (requestCode == 550) {
            this.reloadData();
        } else if (requestCode == 249) {
            ActivityNavigator.getInstance().openTrip(this.getActivity(), true);
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Writes the is_browser_open flag only in GUIDE and FAVORITE_LIST modes. In other modes the
     * stored flag stays as it was.
     */
    private void updateBrowserOpenFlag(boolean open) {
        if (this.subjectType != null) {
            switch (subjectType) {
                case GUIDE:
                case FAVORITE_LIST:
                    if (open) {
                        settings.setBoolPref("is_browser_open", true);
                    } else {
                        settings.setBoolPref("is_browser_open", false);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public final CursorQuery createDataProvider() {
        // The provider is built with currentLocation as it stands when this is called.
        return new LocationCursorQuery(currentLocation);
    }

    @Override
    final void onBindItem(View view) {
        // In favourite lists, accommodation and add-to-trip modes show an uppercase Done label in
        // the app font. Any other mode shows a single quote character. Visibility 0 is
        // View.VISIBLE.
        if (this.isFavoriteSubject) {
            switch (subjectType) {
                case ACCOMODATION:
                case ACCOMODATION_GENIUS:
                case ADD_TO_MY_TRIP:
                case ADD_TO_MY_TRIP_FROM_FAVORITE:
                    if (view instanceof TextView) {
                        ((TextView) view).setText(this.getString(R.string.Done).toUpperCase(Locale.getDefault()));
                        ((TextView) view).setTypeface(FontUtils.getFont(this.getAppContext()));
                        ((TextView) view).setVisibility(0);
                    }
                    break;
                default:
                    if (view instanceof TextView) {
                        ((TextView) view).setText("\"");
                        ((TextView) view).setVisibility(0);
                    }
            }
        } else {
            // Outside favourites, GUIDE only makes the view visible, and the add-to-trip modes
            // show the Done label. Other modes leave the view unchanged.
            switch (subjectType) {
                case GUIDE:
                    view.setVisibility(0);
                    break;
                case ADD_TO_MY_TRIP:
                case ADD_TO_MY_TRIP_FROM_FAVORITE:
                    if (view instanceof TextView) {
                        ((TextView)view).setText(getString(R.string.Done).toUpperCase(Locale.getDefault()));
                        ((TextView)view).setTypeface(FontUtils.getFont(getAppContext()));
                        ((TextView)view).setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
        // The listener reads isFavoriteSubject and subjectType when it is clicked, not when it is
        // bound, so a later mode change alters what a click does.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (isFavoriteSubject) {
                    switch (subjectType) {
                        case ACCOMODATION:
                        case ACCOMODATION_GENIUS:
                            getActivity().finish();
                            break;
                        case ADD_TO_MY_TRIP:
                        case ADD_TO_MY_TRIP_FROM_FAVORITE:
                            getActivity().setResult(Activity.RESULT_OK);
                            ActivityNavigator.getInstance().openTripByMode((Context) getActivity(), true);
                            break;
                        default:
                            // Switches the custom-position display on or off and resets
                            // positionIndex to -1, then redraws every row.
                            positionIndex = -1;
                            hasCustomPosition = !hasCustomPosition;
                            adapter.notifyDataSetChanged();
                            break;
                    }
                } else {
                    switch (subjectType) {
                        case ACCOMODATION:
                        case ACCOMODATION_GENIUS:
                            ActivityNavigator.showTripFragment((AbstractMtripActivity)getActivity(), subjectId);
                            break;
                        case GUIDE:
                            // GUIDE saves state before leaving for the trip fragment, which the
                            // accommodation case does not do.
                            saveState(true);
                            ActivityNavigator.showTripFragment((AbstractMtripActivity)getActivity(), subjectId);
                            break;
                        case ADD_TO_MY_TRIP:
                        case ADD_TO_MY_TRIP_FROM_FAVORITE:
                            getActivity().setResult(Activity.RESULT_OK);
                            ActivityNavigator.getInstance().openTripByMode((Context) getActivity(), true);
                            break;
                        default:
                            // Modes with no case of their own return RESULT_OK to the caller and
                            // close the activity.
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                    }
                }
            }
        });
    }

    @Override
    final void onButtonClicked(View view) {
        // In favourite lists the button is always hidden; 8 is View.GONE. Outside favourites,
        // GUIDE hides it, the add-to-trip modes show it, and other modes leave it alone.
        if (this.isFavoriteSubject) {
            switch (subjectType) {
                case ADD_TO_MY_TRIP:
                case ADD_TO_MY_TRIP_FROM_FAVORITE:
            }

            view.setVisibility(8);
        } else {
            switch (subjectType) {
                case GUIDE:
                    view.setVisibility(8);
                    break;
                case ADD_TO_MY_TRIP:
                case ADD_TO_MY_TRIP_FROM_FAVORITE:
                    view.setVisibility(0);
                    break;
                default:
                    break;
            }
        }

        // Whatever the mode, a click on this button opens the map.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                ActivityNavigator.getInstance().openMap(GuideBrowserFragment2.this.getActivity());
            }
        });
    }

    @Override
    final void openDetail(int id) {
        switch (subjectType) {
            // Accommodation-genius mode adds the place to every day through the DAO, with the host
            // activity as callback. It then opens trip genius and returns without opening a detail
            // screen.
            case ACCOMODATION_GENIUS:this.getAttractionDao().addToAllDays(id, (ActionCallback)(AbstractMtripActivity)this.getActivity());
                ActivityNavigator.getInstance().openTripGenius(this.getActivity(), true, -1);
                return;
            case ACCOMODATION:
                ActivityNavigator.getInstance();
                // Each mode stores its matching poiBrowserMode in the shared AppState before the
                // detail activity opens. A mode not listed here leaves the earlier value
                // unchanged.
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
        }

        ActivityNavigator.getInstance().openHtmlPoiActivity(this.getActivity(), GuideHtmlPoiBrowserActivity.class);
        // When search is open, the soft keyboard is hidden using the window token of the search
        // field.
        if (this.isSearchOpen) {
            ((InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.getView().findViewById(R.id.searchEditText).getWindowToken(), 0);
        }
    }

    @Override
    public final void onSearchAddPoi() {
        // ADD_TO_MY_TRIP goes to the trip fragment before the favourite flag is even checked.
        // Every other mode is split by isFavoriteSubject below.
        switch (this.subjectType) {
            case ADD_TO_MY_TRIP:
                ActivityNavigator.showTripFragment((AbstractMtripActivity)getActivity(), subjectId);
                break;
            default:
                if (!isFavoriteSubject) {
                    switch (subjectType) {
                        case ACCOMODATION:
                            ActivityNavigator.showTripFragment((AbstractMtripActivity)getActivity(), subjectId);
                            break;
                        case GUIDE:
                            saveState(true);
                            ActivityNavigator.showTripFragment((AbstractMtripActivity) getActivity(), subjectId);
                            break;
                        case ADD_TO_MY_TRIP_FROM_FAVORITE:
                            getActivity().setResult(Activity.RESULT_OK);
                            ActivityNavigator.getInstance().openTripByMode((Context) getActivity(), true);
                            break;
                        default:
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                    }
                } else {
                    // In favourite lists, accommodation closes the activity and the
                    // add-to-trip-from-favourite mode returns OK and opens the trip. Other modes
                    // toggle custom positioning, the same as the item click.
                    switch (subjectType) {
                        case ACCOMODATION:
                            getActivity().finish();
                            break;
                        case ADD_TO_MY_TRIP_FROM_FAVORITE:
                            getActivity().setResult(Activity.RESULT_OK);
                            ActivityNavigator.getInstance().openTripByMode((Context) getActivity(), true);
                            break;
                        default:
                            positionIndex = -1;
                            hasCustomPosition = !hasCustomPosition;
                            adapter.notifyDataSetChanged();
                            break;
                    }
                }
                break;
        }
    }

    @Override
    public final void onSelectionMade(int id, int dayNumber) {
        ActivityNavigator.getInstance();
        // Opens the POI editor for the chosen id and day number.
        ActivityNavigator.openEditPoi(id, dayNumber, getActivity());
    }

    /**
     * Despite its name, returns the reset-pending flag from AppPreferences.
     */
    public final boolean getDateFormat() {
        return AppPreferences.getInstance(getAppContext()).isResetPending();
    }

    @Override
    public final void onPoiDatesSelected(int id, int startDate, int duration) {
        // Dates are written first. Then accommodation-genius mode goes back to trip genius and
        // every other mode opens the trip by mode.
        ViewUtils.updatePoiDates((AbstractMtripActivity) this.getActivity(), id, startDate, duration);
        if (this.subjectType == BrowserMode.ACCOMODATION_GENIUS) {
            ActivityNavigator.getInstance().openTripGenius(this.getActivity(), true, -1);
        } else {
            ActivityNavigator.getInstance().openTripByMode((Context) this.getActivity(), true);
        }
    }

    @Override
    public final boolean onBackPressed2() {
        // Saves state, drops the saved scroll row and turns off saving so onPause cannot store it
        // again. These three steps happen on every back press, whatever the outcome below.
        this.saveState(false);
        settings.removePref(this.getSelectionKey());
        isSaveDisabled = true;
        // The first back press with custom positioning on and at least one item only turns
        // positioning off and returns true.
        if (this.hasCustomPosition && this.adapter != null && this.adapter.getItemCount() > 0) {
            this.hasCustomPosition = false;
            this.adapter.notifyDataSetChanged();
        } else {
            // With search open, back only saves the search state and returns true.
            if (this.isSearchOpen) {
                this.persistSearchState(true);
            } else {
                // Otherwise the category and municipality keys are removed. For GUIDE and
                // FAVORITE_LIST, the open flag is cleared and the preference named by the mode
                // text is removed. This branch is the only one that returns false.
                settings.removePrefs(new String[]{this.getImageUrl(), this.getCode()});
                switch (this.subjectType) {
                    case GUIDE:
                    case FAVORITE_LIST:
                        this.updateBrowserOpenFlag(false);
                        switch (this.subjectType) {
                            case GUIDE:
                                settings.removePref(this.subjectType.toString());
                                break;
                            case FAVORITE_LIST:
                                settings.removePref(this.subjectType.toString());
                        }

                        break;
                }
                return false;
            }
            return true;
        }
        return true;
    }
}
