/*
 * Background task that loads the active trip for TripActivityFragmentTravel and sets up its day
 * pager. loadDays runs on the worker thread, stores the trip in the fragment's tripState and
 * publishes progress in two steps. Step 0 installs a new TravelPagerAdapter and, in map mode with
 * a valid range, hides three controls; step 1 installs a TripDayPageChangeListener once the day
 * data is ready. onPostExecute then either opens the guide when no trip loaded or pages to the
 * trip's dayToShow. Each UI step first checks the fragment's isInvalid, because the task can
 * finish after the fragment is no longer usable.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.os.AsyncTask;

import com.velbevik.ActivityNavigator;
import com.velbevik.util.AppUtils;
import com.velbevik.util.Tracker2;
import com.velbevik.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

final class TripActivityFragmentTravelClosure3 extends AsyncTask<Object, Object, Integer> {
    final TripActivityFragmentTravel fragment;

    TripActivityFragmentTravelClosure3(TripActivityFragmentTravel fragment) {
        this.fragment = fragment;
    }

    @Override
    protected final void onPreExecute() {
    }

    @Override
    protected final Integer doInBackground(Object[] params) {
        return this.loadDays();
    }

    @Override
    protected final void onProgressUpdate(Object ... progressParams) {
        // Step 0 is published with two values and step 1 with three; the read of index 2 below
        // relies on that.
        if(!this.fragment.isInvalid() && progressParams != null && progressParams.length >= 2 && progressParams[0] != null) {
            try {
                new Tracker2();
                // The step is parsed from the value's text, so any object whose toString is an
                // integer is accepted.
                Integer step = Integer.valueOf(progressParams[0].toString());
                switch(step.intValue()) {
                case 0:
                    TravelPagerAdapter adapter = new TravelPagerAdapter(this.fragment, this.fragment.getChildFragmentManager());
                    this.fragment.viewPager.setAdapter(adapter);
                    // Controls are hidden only in map mode with a valid date range, which is the
                    // same condition under which loadDays takes its map-mode branch.
                    if(this.fragment.isMapMode && this.fragment.tripState != null && this.fragment.tripState.hasValidRange()) {
                        if(this.fragment.orderReorderView != null) {
                            this.fragment.orderReorderView.setVisibility(8);
                        }

                        if(this.fragment.geniusView != null) {
                            this.fragment.geniusView.setVisibility(8);
                        }

                        if(this.fragment.setPeriodView != null) {
                            this.fragment.setPeriodView.setVisibility(8);
                        }
                    }
                    break;
                case 1:
                    if(progressParams[1] != null && progressParams[2] != null) {
                        // The listener gets this task so it can reach the fragment's date picker.
                        // The day list and index in this step are only checked for null here.
                        TripDayPageChangeListener pageChangeListener = new TripDayPageChangeListener(this);
                        this.fragment.viewPager.setOnPageChangeListener(null);
                        this.fragment.viewPager.setOnPageChangeListener(pageChangeListener);
                    }
                    break;
                default:
                    break;
                }
            } catch (Exception ex) {
                AppUtils.logException(ex, false);
            }
        }

    }

    @Override
    protected final void onPostExecute(Integer result) {
        if(!this.fragment.isInvalid()) {
            // -1 means there was no active trip or loading threw an exception; in both cases the
            // guide opens instead of the pager.
            if(result.intValue() == -1) {
                ActivityNavigator.getInstance().openGuide((Context) this.fragment.getActivity());
            } else {
                // dayToShow is 1-based, so a dayToShow of 3 selects pager item 2.
                this.fragment.viewPager.setCurrentItem(this.fragment.tripState.dayToShow - 1);
            }
        }

    }

    /**
     * Returns -1 when there is no active trip or an exception occurs. Otherwise it returns 0 after
     * publishing step 0 and, depending on the trip, step 1.
     */
    private Integer loadDays() {
        try {
            new Tracker2();
            this.fragment.tripState = this.fragment.getDb().loadActiveTrip(false);
            if(this.fragment.tripState == null) {
                return Integer.valueOf(-1);
            }

            // Step 0 is published before any day list is built, so the pager adapter is in place
            // first; its -1 value is not read by step 0.
            this.publishProgress(new Object[]{Integer.valueOf(0), Integer.valueOf(-1)});
            if(this.fragment.tripState.hasValidRange() && this.fragment.isMapMode) {
                ArrayList dayList = TripActivityFragmentTravel.access$4000(this.fragment);
                int dayIndex = this.fragment.tripState.dayToShow - 1;
                // A negative index, which happens when dayToShow is 0 or less, falls back to 1
                // rather than 0; for example dayToShow 0 gives -1, which becomes 1.
                int selectedIndex = dayIndex >= 0?dayIndex:1;
                this.publishProgress(new Object[]{Integer.valueOf(1), dayList, Integer.valueOf(selectedIndex)});
            } else if(this.fragment.tripState.isMultiDay()) {
                long beginTime = this.fragment.tripState.getStartMillis();
                long endTime = this.fragment.tripState.getEndMillis();
                // today at midnight
                Calendar beginCal = Calendar.getInstance();
                beginCal.set(11, 0);
                beginCal.set(12, 0);
                beginCal.set(13, 0);
                beginCal.set(14, 0);
                ArrayList<Date> days = new ArrayList<>();
                Calendar dayCal = Calendar.getInstance();
                dayCal.setTimeInMillis(beginTime);
                // Equal start and end times give one day. Otherwise the loop adds one day per pass
                // while i is below getDayCount, so a count of 2.5 runs for i = 0, 1 and 2 and
                // lists three days.
                if(beginTime != endTime) {
                    double dayCount = this.fragment.tripState.getDayCount();
                    for(int i = 0; i < dayCount; ++i) {
                        days.add(dayCal.getTime());
                        dayCal.add(5, 1);
                    }
                } else {
                    days.add(dayCal.getTime());
                }

                ArrayList labels = new ArrayList();
                for (Date day : days) {
                    try {
                        labels.add(AppUtils.formatDate((String)null, Long.valueOf(day.getTime()), Utils.getDefaultDateFormat(this.fragment.getAppContext()), this.fragment.getAppContext()));
                    } catch (Exception ex) {
                        // If formatting with the default date format throws, the day is formatted
                        // with a fixed pattern instead.
                        labels.add(AppUtils.formatDate("EEEE, d MMMM", Long.valueOf(day.getTime()), this.fragment.getAppContext()));
                    }
                }

                Date startDate = new Date(beginTime);
                Date endDate = new Date(endTime);
                int dayIndex = this.fragment.tripState.dayToShow - 1;
                // When no day is stored and today's midnight is after the trip start, the index
                // becomes Utils.daysBetween from the start to today's midnight.
                if(dayIndex < 0) {
                    if(beginCal.getTime().after(startDate)) {
                        dayIndex = (int)Utils.daysBetween(beginTime, beginCal.getTime().getTime());
                    } else if(beginCal.getTime().after(endDate)) {
                        dayIndex = 1;
                    }
                }

                // Any index outside the label list becomes 1; for example, a date past the last
                // day gives an index of at least the list size, which is replaced by 1.
                dayIndex = dayIndex >= 0 && dayIndex < labels.size()?dayIndex:1;
                this.publishProgress(new Object[]{Integer.valueOf(1), labels, Integer.valueOf(dayIndex)});
            }

            return Integer.valueOf(0);
        } catch (Exception ex) {
            AppUtils.logException(ex, false);
            return Integer.valueOf(-1);
        }
    }

}
