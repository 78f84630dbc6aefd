/*
 * Runs the browser list's startup as a background task: onPreExecute resets and builds the views,
 * loadData reads preferences and the trip plan on the worker thread, and UI work is handed back
 * through numbered progress codes handled in onProgressUpdate. The activity's fields are the
 * shared state. loadData writes contentPeriod, the visit fields and subjectKey before it publishes
 * code 3, which reads them. When the add/remove button exists, a false result makes onPostExecute
 * call handleBack; a true result shows or hides that button according to the filter settings.
 * isFinishing checks between the steps stop the work once the activity is closing.
 */
package com.velbevik.view.browse;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.config.AppConfig;
import com.velbevik.storage.StoragePaths;
import com.velbevik.time.BrowserMode;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.ViewUtils;

import java.util.Date;

final class AbstractGuideBrowserListActivityClosure extends AsyncTask<Object, Object, Boolean> {

	/**
	 * Activity whose fields this task reads and writes from both the worker thread and the UI
	 * thread.
	 */
	final AbstractGuideBrowserListActivity activity;

	AbstractGuideBrowserListActivityClosure(AbstractGuideBrowserListActivity activity){
		this.activity = activity;
	}
	
    @Override
    protected final Boolean doInBackground(Object... params) {
        return loadData();
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        // Nothing happens once the activity is finishing, and without an add/remove button a
        // failed load does not navigate back.
        if (!activity.isFinishing()) {
            if (activity.addRemoveButton != null) {
                if (!result) {
                    activity.handleBack();
                } else {
                    // The button is hidden only when filter settings exist and ask for it; null
                    // settings leave it visible.
                    activity.addRemoveButton.setVisibility(activity.filterSettings != null && activity.filterSettings.hidesAddRemove() ? View.GONE : View.VISIBLE);
                }
            } 
        }
    }

    /**
     * Returns false, which leads to back navigation, when the activity is finishing, no filter
     * settings load, the subject type is zero or below without an all-subjects filter, or any step
     * throws.
     */
    private Boolean loadData() {
        if (activity.isFinishing()) {
            return false;
        }
        try {
            // filterSettings is checked right after this call, so the preferences must load before
            // any of the checks.
            activity.loadPreferences();
            if (activity.filterSettings == null) {
                return false;
            }

            // A subject type of zero or below is accepted only when the filter allows all
            // subjects.
            if (activity.subjectType <= 0 && !activity.filterSettings.allowsAllSubjects()) {
                return false;
            }
            // Code 2 sets up the list on the UI thread while this thread goes on to read the trip
            // plan.
            publishProgress(2);
            // The trip plan becomes contentPeriod, which case 3 later reads to pick the subject's
            // date range.
            activity.contentPeriod = activity.guideDao.getTripPlan();
            activity.visitMonth = activity.contentPeriod.dayToShow;
            activity.visitHour = activity.contentPeriod.totalDays;
            activity.visitMinute = activity.contentPeriod.id;
            // subjectKey is derived from the subject type, the filter's date and add/remove flags,
            // the period and the activity's name key; case 3 compares it with the date keys.
            activity.subjectKey = ViewUtils.buildSubjectKey(activity.subjectType, activity.filterSettings.usesDates(), activity.filterSettings.hidesAddRemove(), activity.contentPeriod,
                                                            activity.getName2(), activity.getGuideDao());
            
            // This runs only after the key has been built from the period read above.
            activity.getGuideDao().resetContentPeriod();

            if (activity.isFinishing()) {
                return false;
            }
            publishProgress(3);

            // Checked again after the data reads, so no more progress is published to a closing
            // activity.
            if (activity.isFinishing()) {
                return false;
            }
            // The tour and overview rows are published only in guide mode and never for the
            // pass-tour list; code 5 is sent before code 4, and each carries its payload as the
            // second value.
            if (!(activity instanceof GuideBrowserListPassTourActivity)) {
                if (AppConfig.getInstance().browserMode == BrowserMode.GUIDE) {
                    publishProgress(5, activity.getGuideDao().getTopAttraction(activity.subjectType));
                    publishProgress(4, activity.filterSettings.hasOverview);
                }
            }

        } catch (Exception e) {
            // Any failure is logged and becomes a false result.
            AppUtils.logException(e, false);
            return false;
        }
        return true;
    }

    @Override
    protected final void onPreExecute() {
        // Runs on the UI thread before loadData, so the views exist before any progress update
        // touches them.
        activity.onEmptyAction();
        activity.initViews();
    }

    // progress codes: 0 title, 2 list setup, 3 subject, 4 overview, 5 tour
    @Override
    protected final void onProgressUpdate(Object... value) {
        if (activity.isFinishing()) {
            return;
        }
        // Updates without a code are dropped; the code is parsed from the text of the first value,
        // so Integer and String codes both work.
        if (value == null || value.length <= 0 || value[0] == null) {
            return;
        }
        try {
            switch (Integer.valueOf(value[0].toString())) {
            case 0:
                ((TextView) activity.findViewById(R.id.titleGuideBrowserActivity)).setText(value[1].toString());
                break;

            case 2:
                AbstractGuideBrowserListActivity.access$3600(activity);
                // 900001 marks the favorites subject. In favorite-list mode it gets a fixed title,
                // a load-favorites button wired to the activity's click handler, a visible loader
                // and a hidden display-button row.
                if (activity.subjectType == 900001 && AppConfig.getInstance().browserMode == BrowserMode.FAVORITE_LIST) {
                    ((TextView) activity.findViewById(R.id.titleGuideBrowserActivity)).setText("Favorites");
                    View loadFavoriteBtn = activity.findViewById(R.id.loadFavoriteBtn);
                    loadFavoriteBtn.setOnClickListener(activity);
                    loadFavoriteBtn.setVisibility(View.VISIBLE);
                    ViewUtils.setLoaderVisibility(activity, View.VISIBLE);
                    if (activity.displayButtonLayout != null) {
                        activity.displayButtonLayout.setVisibility(View.INVISIBLE);
                    }
                }
                // Both add-to-trip modes hide the loader.
                if (AppConfig.getInstance().browserMode == BrowserMode.ADD_TO_MY_TRIP
                    || AppConfig.getInstance().browserMode == BrowserMode.ADD_TO_MY_TRIP_FROM_FAVORITE) {
                    ViewUtils.setLoaderVisibility(activity, View.GONE);
                }
                // The footer appears only for non-favorite subjects that need premium, and the
                // flag is set before the adapter is attached.
                activity.adapter.setFooterEnabled(activity.subjectType != 900001 && activity.isPremiumRequired());
                activity.guideList.setAdapter(activity.adapter);

                // Date-based filters switch the sort header to a dates label.
                if (activity.filterSettings != null && activity.filterSettings.usesDates()) {
                    activity.subjectIconLabel.setText("'");
                    activity.sortLabel.setText(R.string.Dates);
                }
                activity.bindView(activity.addNewPoiButton);
                activity.bindExtraView(activity.mapButton);
                break;

            case 3:
                // Only the trip_dates and ac_date keys, compared case-insensitively, get a date
                // range; any other key sets the subject with null dates.
                if (!"trip_dates".equalsIgnoreCase(activity.subjectKey) && !"ac_date".equalsIgnoreCase(activity.subjectKey)) {
                    activity.setSubjectWithDates(activity.subjectKey,null,null);
                } else {
                	Date startDate;
                	Date endDate;
                    // The period's own range is used when it is valid. Otherwise the stored start
                    // and end preferences, each defaulting to -1, are combined with the period by
                    // getDateRange, whose entries 0 and 1 are the start and the end.
                    if (activity.contentPeriod.hasValidRange()) {
                        startDate = new Date(activity.contentPeriod.getStartMillis());
                        endDate = new Date(activity.contentPeriod.getEndMillis());
                    } else {
                        Date[] dates = GuideUtils.getDateRange(activity.appSettings.getLongPref(activity.getStartDateKey(), -1L),
                                                               activity.appSettings.getLongPref(activity.getEndDateKey(), -1L), activity.contentPeriod);
                        startDate = dates[0];
                        endDate = dates[1];
                    }
                    activity.setSubjectWithDates(activity.subjectKey,startDate,endDate);
                }
                break;
            case 4:
                // showOverview is reset first, so every path that misses the true branch, an
                // exception included, leaves it false.
                activity.showOverview = false;
                try {
                        if (activity.overViewLayout != null && !activity.isFinishing()) {
                            Object object = value[1];
                            // Only a Boolean true payload shows the overview; null, a non-Boolean
                            // value or false hides it.
                            if (object != null && object instanceof Boolean && ((Boolean) object).booleanValue()) {
                                activity.showOverview = true;
                                activity.overViewLayout.setVisibility(View.VISIBLE);
                                activity.overViewLayout.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public final void onClick(View paramAnonymousView) {
                                        ActivityNavigator.getInstance();
                                        // Opens the subject's overview page in a web view with a
                                        // black background, passing a file URL to the files folder
                                        // under the current data directory.
                                        ActivityNavigator.openWebViewWithBackground((Context) activity, activity.getGuideDao().getOverviewPath(activity.subjectType),"",
                                                                                    "file://" + StoragePaths.getInstance(activity.getApplicationContext())
                                                                                                            .getCurrentDataDir(activity.getApplicationContext())
                                                                                    + "/files",Color.BLACK);
                                    }
                                });
                            } else {
                                activity.overViewLayout.setVisibility(View.GONE);
                            }
                        }
                } catch (Exception e) {
                        // Any failure hides the overview row.
                        activity.overViewLayout.setVisibility(View.GONE);
                }

                break;
            case 5:
                try {
                        activity.showTour = false;
                        if (activity.tourContainer != null && !activity.isFinishing()) {
                            // The payload is an array: [0] a Boolean that enables the tour row,
                            // [1] an image URL, and [2] a number whose text is parsed to an int
                            // for loadImage.
                            Object[] attr = (Object[]) value[1];
                            if (attr != null && attr[0] instanceof Boolean && ((Boolean) attr[0]).booleanValue()) {
                                activity.showTour = true;
                                View photoView = activity.tourContainer.findViewById(R.id.photoIV);
                                // The photo stays hidden unless a non-empty image URL is present.
                                photoView.setVisibility(View.GONE);
                                if (attr[1] != null) {
                                    String imageURL = attr[1].toString();
                                    if (!AppUtils.isNullOrEmpty(imageURL)) {
                                        photoView.setVisibility(View.VISIBLE);
                                        activity.loadImage((ImageView) (photoView), imageURL, Integer.valueOf(attr[2].toString()));
                                    }

                                }
                                activity.tourContainer.setVisibility(View.VISIBLE);
                                activity.tourContainer.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public final void onClick(View paramAnonymousView) {
                                        // A tap opens the pass-tour list for the current subject.
                                        ActivityNavigator.getInstance().openPassTourList(activity.subjectType, activity);
                                    }
                                });
                            } else {
                                activity.tourContainer.setVisibility(View.GONE);
                            }
                        }
                } catch (Exception e) {
                        // A bad payload, such as a missing [2] or a value of the wrong type, hides
                        // the tour row.
                        activity.tourContainer.setVisibility(View.GONE);
                }
                break;
            default:
                break;
            }
        } catch (Exception e) {
            // Errors from any code are logged and not rethrown.
            AppUtils.logException(e, false);
        }
    }

}
