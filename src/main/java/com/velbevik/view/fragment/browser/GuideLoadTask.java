/*
 * Prepares GuideBrowserFragment for the current subject off the main thread and drives the screen
 * setup through progress codes. onPreExecute applies the subject change and binds the views. The
 * background step runs initSubject, checks the subject, loads the settings and resolves the
 * category, publishing code 2 before the settings load and code 3 after them. onProgressUpdate
 * runs on the UI thread. It handles 0 by setting the title, 2 by attaching the adapter and setting
 * up the buttons, and 3 by applying the category with a date range. For 4 and 5 it shows or hides
 * the overview and tour views based on values[1]. A false result makes the activity go back;
 * success shows the filter bar unless the subject hides add and remove.
 */
package com.velbevik.view.fragment.browser;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.config.AppConfig;
import com.velbevik.time.BrowserMode;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.ViewUtils;
import com.velbevik.view.AbstractMtripActivity;

import java.util.Date;

final class GuideLoadTask extends AsyncTask<Object, Object, Boolean> {
    final GuideBrowserFragment fragment;

    GuideLoadTask(final GuideBrowserFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    protected final Boolean doInBackground(Object[] params) {
        return loadData();
    }

    @Override
    protected final void onPostExecute(final Boolean success) {
        // A null filterLayout means there are no bound views to update.
        if (fragment.isUnavailable() || fragment.filterLayout == null) {
            return;
        }

        if (!success) {
            ((AbstractMtripActivity) fragment.getActivity()).handleBack();
        } else {
            // A subject with no info counts as not hiding, so the filter bar is shown.
            fragment.filterLayout.setVisibility(fragment.subjectInfo == null || !fragment.subjectInfo.hidesAddRemove() ? View.VISIBLE : View.GONE);
        }
    }

    private Boolean loadData() {
        if (fragment.isUnavailable()) {
            return false;
        }
        try {
            // initSubject must fill subjectInfo; without it the load fails and the screen goes
            // back.
            fragment.initSubject();

            if (fragment.subjectInfo == null) {
                return false;
            }

            // A subjectId of 0 or below is accepted only when the subject allows all subjects.
            if (fragment.subjectId <= 0 && !fragment.subjectInfo.allowsAllSubjects()) {
                return false;
            }

            // Code 2 sets up the adapter and buttons on the UI thread, while the settings are
            // still loading here.
            publishProgress(2);

            // The settings are read once and their layout values copied onto the fragment.
            fragment.appSettings = fragment.getDataSource().loadSettings();
            fragment.dividerMargin = fragment.appSettings.dividerMargin;
            fragment.headerHeight = fragment.appSettings.headerHeight;
            fragment.footerHeight = fragment.appSettings.footerHeight;
            // The category found here is what code 3 applies.
            fragment.category = ViewUtils.resolveCategory(fragment.subjectId, fragment.subjectInfo.usesDates(), fragment.subjectInfo.hidesAddRemove(),
                    fragment.appSettings, fragment.getName2(), fragment.getDataSource());
            fragment.getDataSource().onSelectionChanged();

            // The fragment can detach during the work above, so availability is checked again
            // before and after publishing.
            if (fragment.isUnavailable()) {
                return false;
            }
            // Code 3 runs once appSettings and category are set, since its handler reads both.
            publishProgress(3);

            if (fragment.isUnavailable()) {
                return false;
            }
        } catch (Exception e) {
            AppUtils.logException(e, false);
            return false;
        }
        return true;
    }

    @Override
    protected final void onPreExecute() {
        fragment.onSubjectChanged();
        fragment.bindViews();
    }

    @Override
    protected final void onProgressUpdate(final Object... values) {
        // Every code needs values[0]. Codes 0, 4 and 5 also read values[1].
        if (fragment.isUnavailable() || values == null || values.length <= 0 || values[0] == null) {
            return;
        }

        try {
            // The code is parsed from its string form, so Integer and String codes both work.
            // Codes with no case are ignored.
            switch (Integer.valueOf(values[0].toString())) {
                case 0:
                    ((TextView) fragment.getView().findViewById(R.id.titleGuideBrowserActivity)).setText(values[1].toString());
                    break;
                case 2:
                    GuideBrowserFragment.access$3500(fragment);
                    // With subjectId 900001 in FAVORITE_LIST mode, the title becomes "Favorites",
                    // the load button is shown and sends its clicks to the fragment, the loader is
                    // shown, and the display button is hidden.
                    if (fragment.subjectId == 900001 && AppConfig.getInstance().browserMode == BrowserMode.FAVORITE_LIST) {
                        ((TextView) fragment.getView().findViewById(R.id.titleGuideBrowserActivity)).setText("Favorites");
                        final View loadFavoriteBtn = fragment.getView().findViewById(R.id.loadFavoriteBtn);
                        loadFavoriteBtn.setOnClickListener(fragment);
                        loadFavoriteBtn.setVisibility(View.VISIBLE);
                        ViewUtils.setLoaderVisibility(fragment.getActivity(), View.VISIBLE);
                        if (fragment.displayButton != null) {
                            fragment.displayButton.setVisibility(View.INVISIBLE);
                        }
                    }
                    if (AppConfig.getInstance().browserMode == BrowserMode.ADD_TO_MY_TRIP ||
                            AppConfig.getInstance().browserMode == BrowserMode.ADD_TO_MY_TRIP_FROM_FAVORITE) {
                        ViewUtils.setLoaderVisibility(fragment.getActivity(), View.GONE);
                    }
                    // The footer is on only when the subject is not 900001 and the fragment
                    // reports that premium is required.
                    fragment.adapter.setFooterEnabled(fragment.subjectId != 900001 && fragment.isPremiumRequired());
                    fragment.recyclerView.setAdapter(fragment.adapter);
                    // Subjects that use dates switch the sort label to Dates.
                    if (fragment.subjectInfo != null && fragment.subjectInfo.usesDates()) {
                        fragment.subjectIcon.setText("'");
                        fragment.sortText.setText(R.string.Dates);
                    }
                    fragment.onBindItem(fragment.addPoiButton);
                    fragment.onButtonClicked(fragment.mapButton);
                    break;
                case 3:
                    // Both date categories are compared ignoring case. A valid range in the
                    // settings wins. Otherwise the start and end values stored under the date
                    // keys, which are -1 when absent, go through getDateRange together with the
                    // settings.
                    if ("trip_dates".equalsIgnoreCase(fragment.category) || "ac_date".equalsIgnoreCase(fragment.category)) {
                        final Date startDate;
                        final Date endDate;
                        if (fragment.appSettings.hasValidRange()) {
                            startDate = new Date(fragment.appSettings.getStartMillis());
                            endDate = new Date(fragment.appSettings.getEndMillis());
                        } else {
                            final Date[] dates = GuideUtils.getDateRange(
                                    fragment.settings.getLongPref(fragment.getStartDateKey(), -1L),
                                    fragment.settings.getLongPref(fragment.getEndDateKey(), -1L),
                                    fragment.appSettings);
                            startDate = dates[0];
                            endDate = dates[1];
                        }
                        fragment.setCategory(fragment.category, startDate, endDate);
                    } else {
                        // Any other category is applied without a date range.
                        fragment.setCategory(fragment.category, null, null);
                    }
                    break;
                case 4:
                    // The flag is reset first, so any value other than Boolean true, and any
                    // exception, leaves it false.
                    fragment.showOverview = false;
                    try {
                        if (fragment.overviewView != null && !fragment.isUnavailable()) {
                            final Object showValue = values[1];
                            if (showValue != null && showValue instanceof Boolean && (Boolean) showValue) {
                                fragment.showOverview = true;
                                fragment.overviewView.setVisibility(View.VISIBLE);
                                fragment.overviewView.setOnClickListener(new BClosure1x1(this));
                            } else {
                                fragment.overviewView.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception ex) {
                        fragment.overviewView.setVisibility(View.GONE);
                    }
                    break;
                case 5:
                    try {
                        fragment.showTour = false;
                        if (fragment.tourContainer != null && !fragment.isUnavailable()) {
                            // values[1] is expected to be an array of a Boolean show flag, an
                            // image URL and a number whose string form is parsed with
                            // Integer.valueOf.
                            final Object[] tourArray = (Object[]) values[1];
                            if (tourArray != null && tourArray[0] instanceof Boolean && (Boolean) tourArray[0]) {
                                fragment.showTour = true;
                                final View photoIV = fragment.tourContainer.findViewById(R.id.photoIV);
                                // The photo stays hidden unless the URL is not blank.
                                photoIV.setVisibility(View.GONE);
                                if (tourArray[1] != null) {
                                    String imageUrl = tourArray[1].toString();
                                    if (!AppUtils.isBlank(imageUrl)) {
                                        photoIV.setVisibility(View.VISIBLE);
                                        fragment.loadImage((ImageView) photoIV, imageUrl, Integer.valueOf(tourArray[2].toString()));
                                    }
                                }
                                fragment.tourContainer.setVisibility(View.VISIBLE);
                                // A tap on the tour opens the pass tour list for this subject.
                                fragment.tourContainer.setOnClickListener(new PhotoClickListener(this));
                            } else {
                                fragment.tourContainer.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        fragment.tourContainer.setVisibility(View.GONE);
                    }
                    break;
            }
        } catch (Exception e) {
            // Failures in any handler, such as a bad cast or a missing view, are only logged.
            AppUtils.logException(e, false);
        }
    }

}
