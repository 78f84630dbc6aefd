/*
 * Extends the two-date picker with toggles that record whether arrival and departure happen in the
 * morning, stored as boolean preferences keyed by the current city id. onCreateView restores both
 * toggles from AppPreferences and then registers this fragment as their listener, so each later
 * change is written back under the same key. showDates clamps the requested range to the trip
 * plan's start and end days and settles a same-day conflict between the toggles before handing the
 * range to the parent. Because showDates reads the toggles, it only works between onCreateView and
 * onDestroy.
 */
package com.velbevik.view.component.calendar;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.depaso.euskadiguide.R;
import com.velbevik.model.ContentPeriod;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.SessionUtils;
import com.velbevik.util.Utils;
import com.velbevik.view.AbstractMtripActivity;

import java.util.Date;

public class TowDateWithPeriodFragment extends TowDateFragment implements CompoundButton.OnCheckedChangeListener {


    private ToggleButton arrivalToggle;
    private ToggleButton departureToggle;
    /**
     * Built in onCreateView from the city id, so each city keeps its own pair of toggle states.
     */
    private String departureMorningKey;
    private String arrivalMorningKey;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);


        final Context ctx = getActivity().getApplicationContext();
        // A session is ensured before the city id used in the preference keys is read.
        SessionUtils.ensureSession(ctx);
        final String cityId = SessionUtils.getCityId();

        // the arrival toggle
        arrivalToggle = (ToggleButton) v.findViewById(R.id.arrivalTB);
        arrivalMorningKey = "is_arrival_in_morning_" + cityId;// One Preference per city
        departureMorningKey = "is_departure_in_morning_" + cityId;// One Preference per city
        // Arrival defaults to morning when no preference is stored yet, while departure defaults
        // to not morning.
        arrivalToggle.setChecked(
                AppPreferences.getInstance(getActivity().getApplicationContext())
                        .getBoolPref(arrivalMorningKey, true));


        // the departure toggle
        departureToggle = (ToggleButton) v.findViewById(R.id.departureTB);
        departureToggle.setChecked(
                AppPreferences.getInstance(getActivity().getApplicationContext())
                        .getBoolPref(departureMorningKey, false));

        // set the listener
        arrivalToggle.setOnCheckedChangeListener(this);
        // Listeners are attached only after the restored states are set, so restoring the toggles
        // does not trigger writes to the preferences.
        departureToggle.setOnCheckedChangeListener(this);

        return v;
    }

    @Override
    protected final int getLayoutResource() {
        return R.layout.tow_date_with_period_fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        arrivalToggle = null;
        departureToggle = null;
    }

    @Override
    public final void showDates(long startDateMs, long endDateMs, Context context) {
        ContentPeriod tripPlan = ((AbstractMtripActivity) getActivity()).getGuideDao().getTripPlan();
        long tripStartDay = tripPlan.getStartDay();
        long tripEndDay = tripPlan.getEndDay();

        // Both bounds are truncated to the start of their day so they can be compared with the
        // trip's start-of-day bounds.
        startDateMs = Utils.startOfDayOfDate(new Date(startDateMs)).getTime();
        endDateMs = Utils.startOfDayOfDate(new Date(endDateMs)).getTime();


        final long refStartMillis = Utils.startOfDayMillis(tripStartDay);
        final long refEndMillis = Utils.startOfDayMillis(tripEndDay);

        // Any bound outside the trip days is replaced by the plan's stored start or end day. For a
        // trip over days 10 to 14, a request for days 12 to 16 keeps day 12 and takes the trip's
        // end day. A request for days 8 to 16 takes both trip days.
        if (startDateMs < refStartMillis || startDateMs > refEndMillis || endDateMs > refEndMillis || endDateMs < refStartMillis) {
            if (startDateMs >= refStartMillis && startDateMs <= refEndMillis) {// Only the end date is out of range
                endDateMs = tripEndDay;
            } else // Start date is out of range
                if (endDateMs <= refEndMillis && endDateMs >= refStartMillis) {
                    startDateMs = tripStartDay;
                } else {// Both dates are out of range
                    endDateMs = tripEndDay;
                    startDateMs = tripStartDay;
                }
        }
        // A one-day range cannot have an afternoon arrival followed by a morning departure, so the
        // departure toggle is forced off and its preference is cleared.
        if (startDateMs == endDateMs && !arrivalToggle.isChecked() && departureToggle.isChecked()) {
            departureToggle.setChecked(false);
            AppPreferences.getInstance(getActivity().getApplicationContext())
                    .setBoolPref(departureMorningKey, false);
        }
        super.showDates(startDateMs, endDateMs, context);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each toggle writes only its own city-scoped key, and any other button is ignored.
        switch (buttonView.getId()) {
            case R.id.arrivalTB:
                AppPreferences.getInstance(getActivity().getApplicationContext()).
                        setBoolPref(arrivalMorningKey, isChecked);
                break;
            case R.id.departureTB:

                AppPreferences.getInstance(getActivity().getApplicationContext()).
                        setBoolPref(departureMorningKey, isChecked);
                break;
        }
    }
}
