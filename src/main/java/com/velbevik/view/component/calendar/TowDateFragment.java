/*
 * Shows an arrival and a departure date, each as day number, month-year and weekday labels, and
 * keeps both as epoch milliseconds. onCreateView binds the labels and wires each date container to
 * open a day dialog seeded with its current value. It then tells a DateHostListener parent that
 * the dates are shown. A picked date returns through onDateSelected, which pairs it with the other
 * stored value and hands both to showDates. showDates needs the views bound in onCreateView, which
 * onDestroy clears.
 */
package com.velbevik.view.component.calendar;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.util.AppUtils;
import com.velbevik.view.fragment.DateSelectionListener;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Shows an arrival and a departure date; tapping either one opens a day picker.
 */
public class TowDateFragment extends Fragment implements DateSelectionListener {


    private TextView departureDayView;
    private TextView arrivalDayView;
    private TextView departureMonthView;
    private TextView arrivalMonthView;
    private TextView departureWeekdayView;
    private TextView arrivalWeekdayView;

    /**
     * Stores the current start {@link Date} in ms.
     */
    long arrivalMillis = -1;

    /**
     * Stores the current end {@link Date} in ms.
     */
    long departureMillis = -1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(getLayoutResource(), container, false);
        arrivalDayView = (TextView) v.findViewById(R.id.dayNumberArrivalTV);
        departureDayView = (TextView) v.findViewById(R.id.dayNumberDepartureTV);
        departureMonthView = (TextView) v.findViewById(R.id.mounthDepartureTV);
        arrivalMonthView = (TextView) v.findViewById(R.id.mounthArrivalTV);
        departureWeekdayView = (TextView) v.findViewById(R.id.dayNameDepartureTV);
        arrivalWeekdayView = (TextView) v.findViewById(R.id.dayNameArrivalTV);
        v.findViewById(R.id.dateTripArrivalLL).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityNavigator.getInstance();
                        // Passes true and the arrival millis, which is -1 until showDates has
                        // stored a value.
                        ActivityNavigator.showDayDialog(getChildFragmentManager(), true, arrivalMillis, false);
                    }
                });
        v.findViewById(R.id.dateTripDepartureLL).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityNavigator.getInstance();
                        // Same dialog for departure, flagged false and seeded with the departure
                        // millis.
                        ActivityNavigator.showDayDialog(getChildFragmentManager(), false, departureMillis, false);
                    }
                });

        // The parent is told only after every label is bound, so showDates can run from that
        // callback without null views.
        if (getParentFragment() instanceof DateHostListener)
            ((DateHostListener) getParentFragment()).onDatesShown();
        return v;
    }

    /**
     * Subclasses override this to inflate another layout, which must still hold every view id
     * looked up in onCreateView.
     */
    protected int getLayoutResource() {
        return R.layout.tow_date_fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the label references, so showDates must not run after this point.
        departureDayView = null;
        arrivalDayView = null;

        departureMonthView = null;
        arrivalMonthView = null;

        departureWeekdayView = null;
        arrivalWeekdayView = null;
    }

    /**
     * Returns -1 until showDates has run.
     */
    public final long getDepartureMillis() {
        return departureMillis;
    }

    public final long getArrivalMillis() {
        return arrivalMillis;
    }

    @Override
    public final void onDateSelected(long millis, boolean isStart) {
        // isStart replaces the arrival value and keeps the stored departure; otherwise the
        // departure is replaced and the arrival kept.
        if (isStart)
            showDates(millis, departureMillis, getActivity().getApplicationContext());
        else
            showDates(arrivalMillis, millis, getActivity().getApplicationContext());
    }


    public void showDates(long startDateMs, long endDateMs,
                          final Context ctx) {
        Calendar calendar = Calendar.getInstance();

        // Both values must be at least 1 to be kept; a -1 in either one yields the default pair
        // instead. For example, a call at 10:00 on 30 January sets arrival to that instant and
        // departure to 10:00 on 1 February, as Calendar.add rolls over the month.
        if (startDateMs >= 1 && endDateMs >= 1) {
            arrivalMillis = startDateMs;
            departureMillis = endDateMs;
        } else {// Default to today and two days later
            arrivalMillis = calendar.getTimeInMillis();
            calendar.add(Calendar.DAY_OF_MONTH, 2);
            departureMillis = calendar.getTimeInMillis();
        }

        calendar.setTimeInMillis(arrivalMillis);
        final Date startDate = calendar.getTime();
        final Locale l = Locale.getDefault();

        // show the dates
        arrivalDayView.setText(AppUtils.formatDate("dd", startDate.getTime(), ctx).toUpperCase(l));
        // Month-year and weekday patterns come from string resources, so they can vary by
        // language; each label is upper-cased in the default locale.
        arrivalMonthView.setText(AppUtils.formatDate(getString(R.string.MMM_y), startDate.getTime(), ctx).toUpperCase(l));
        arrivalWeekdayView.setText(AppUtils.formatDate(getString(R.string.EEEE), startDate.getTime(), ctx).toUpperCase(l));

        calendar.setTimeInMillis(departureMillis);
        final Date endDate = calendar.getTime();
        departureDayView.setText(AppUtils.formatDate("dd", endDate.getTime(), ctx).toUpperCase(l));
        departureMonthView.setText(AppUtils.formatDate(getString(R.string.MMM_y), endDate.getTime(), ctx).toUpperCase(l));
        departureWeekdayView.setText(AppUtils.formatDate(getString(R.string.EEEE), endDate.getTime(), ctx).toUpperCase(l));

        departureDayView.invalidate();
        departureMonthView.invalidate();
        departureWeekdayView.invalidate();

        arrivalDayView.invalidate();
        arrivalMonthView.invalidate();
        arrivalWeekdayView.invalidate();
    }
}
