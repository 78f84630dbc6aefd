/*
 * Shows an arrival and departure date pair for creating a first itinerary, and handles taps on the
 * dates and on the create button. bindDates picks the dates, defaulting to today and two days
 * later, and stores them both in the holder and in the activity. It then writes the day, month and
 * weekday for each date. onClick uses the stored times to build and save a new trip period, or
 * opens a day picker for either date. It therefore depends on bindDates having run; before that,
 * both times are -1.
 */
package com.velbevik.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.model.ContentPeriod;
import com.velbevik.util.AppUtils;
import com.velbevik.util.PreferencesHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class NoUserItineraryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
	/**
	 * Both times are epoch milliseconds and stay -1 until bindDates runs.
	 */
	private long arrivalTime = -1;
	private long departureTime = -1;

    final GuideSuggestedItineraryActivity activity;
    private TextView arrivalMonth;

    private TextView arrivalWeekday;

    private TextView arrivalDay;

    private TextView departureMonth;

    private TextView departureWeekday;

    private TextView departureDay;

    public NoUserItineraryViewHolder(GuideSuggestedItineraryActivity activity, View itemView) {
        super(itemView);
        this.activity = activity;

        // Hide add to trip layout
        itemView.findViewById(R.id.addToTripTL).setVisibility(View.GONE);

        // Setup layout listeners
        itemView.findViewById(R.id.createYourItineraryBtn).setOnClickListener(this);

        arrivalDay = (TextView) itemView.findViewById(R.id.dayNumberArrivalTV);
        departureDay = (TextView) itemView.findViewById(R.id.dayNumberDepartureTV);
        departureMonth = (TextView) itemView.findViewById(R.id.mounthDepartureTV);
        arrivalMonth = (TextView) itemView.findViewById(R.id.mounthArrivalTV);
        departureWeekday = (TextView) itemView.findViewById(R.id.dayNameDepartureTV);
        arrivalWeekday = (TextView) itemView.findViewById(R.id.dayNameArrivalTV);

        itemView.findViewById(R.id.dateTripArrivalLL).setOnClickListener(this);
        itemView.findViewById(R.id.dateTripDepartureLL).setOnClickListener(this);
    }
    
    public final void bindDates(final long fromDate, final long toDate, 
    		final Context context) {
        // Init using current date
        final Calendar calendar = Calendar.getInstance();
        
        final Date arrivalDate;
        final Date departureDate;
        
        // If either date is below 1, both count as unset and are replaced. For example, when only
        // toDate is missing, fromDate is dropped too.
        if (fromDate < 1 || toDate < 1) {
            arrivalTime = calendar.getTimeInMillis();
            // Adding two days keeps the time of day: an arrival at 10:00 on the 5th gives a
            // departure at 10:00 on the 7th.
            calendar.add(Calendar.DAY_OF_MONTH, 2);
            departureTime = calendar.getTimeInMillis();
        } else {
        	this.arrivalTime = fromDate;
        	this.departureTime = toDate;
        }
        
        // Writing the dates back means the next bind sees positive values and keeps them, instead
        // of moving to a new default.
        activity.fromDate = this.arrivalTime;
        activity.toDate = this.departureTime;
        
        calendar.setTimeInMillis(arrivalTime);
        arrivalDate = calendar.getTime();
        
        // Text is upper-cased with the default locale, matching the locale-dependent month and
        // weekday names.
        final Locale locale = Locale.getDefault();

        arrivalDay.setText(AppUtils.formatDate("dd", arrivalDate.getTime(),
        		context).toUpperCase(locale));

        // The month and weekday patterns come from string resources, while the day always uses
        // "dd", e.g. 05.
        arrivalMonth.setText(AppUtils.formatDate(activity.getString(R.string.MMM_y),
                arrivalDate.getTime(), context).toUpperCase(locale));
        
        arrivalWeekday.setText(AppUtils.formatDate(
                activity.getString(R.string.EEEE), arrivalDate.getTime(),
                context).toUpperCase(locale));
        
        calendar.setTimeInMillis(departureTime);
        departureDate = calendar.getTime();

        departureDay.setText(AppUtils.formatDate("dd",
        		departureDate.getTime(), context).toUpperCase(locale));

        departureMonth.setText(AppUtils.formatDate(activity.getString(R.string.MMM_y),
        		departureDate.getTime(), context).toUpperCase(locale));

        departureWeekday.setText(AppUtils.formatDate(
                activity.getString(R.string.EEEE), departureDate.getTime(),
                context).toUpperCase(locale));

        departureDay.invalidate();
        departureMonth.invalidate();
        departureWeekday.invalidate();
        arrivalDay.invalidate();
        arrivalMonth.invalidate();
        arrivalWeekday.invalidate();
    }
    
    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.manualyAddPlaceLL:
            case R.id.createYourItineraryBtn:
                // The period is reset before the new dates are set; it is then saved and selected
                // by its id.
                activity.getGuideDao().resetContentPeriod();
                final ContentPeriod period = activity.getGuideDao().getTripPlan();
                period.setStartMillis(arrivalTime);
                period.setEndMillis(departureTime);
                activity.getGuideDao().saveTrip(period, true);
                activity.guideDao.setTrip(period.id, false);

                // Signed-out users are routed through onItemSelected with fixed arguments;
                // signed-in users get the itinerary menu dialog.
                if (!PreferencesHelper.getInstance(activity.getApplicationContext()).loggedIn) {
                    activity.onItemSelected(1045, 12111111);
                } else {
                    ActivityNavigator.getInstance().showItineraryMenuDialog(activity.getSupportFragmentManager());
                }
                break;
            case R.id.dateTripArrivalLL:
                // The boolean tells the day dialog which end is being edited, true for arrival.
                // The stored time is passed as the dialog's starting value.
                ActivityNavigator.getInstance().showDayDialog(activity.getSupportFragmentManager(),
                        true, arrivalTime, false);
                break;
            case R.id.dateTripDepartureLL:
                ActivityNavigator.getInstance().showDayDialog(activity.getSupportFragmentManager(),
                        false, departureTime, false);
                break;
        }
    }
}
