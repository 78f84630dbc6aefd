/*
 * Opens a day picker for the arrival date. It starts from the arrival date stored as the date
 * view's tag, or from the current time if there is none.
 */
package com.velbevik.view.fragment.flight;

import android.view.View;

import com.velbevik.ActivityNavigator;

import java.util.Calendar;

/**
 * ArrivalDate日付選択
 */
final class AClosure10 implements View.OnClickListener {
      AClosure10(AddFlightManuallyFragment owner) {
        fragment = owner;
      }
      
      @Override
      public void onClick(View view) {
        Calendar calendar = Calendar.getInstance();
        Object tag = fragment.dateArrView.getTag();
        // A missing tag, or a stored value of zero or less, leaves the calendar at the current
        // time.
        if (tag != null) {
          long selectedDate = (Long)tag;
          if (selectedDate > 0L) {
              calendar.setTimeInMillis(selectedDate);
          }
        }
        ActivityNavigator.getInstance();
        // Passes false as the boolean after the fragment manager, where the departure-date
        // listener AClosure9 passes true.
        ActivityNavigator.showDayDialog(fragment.getChildFragmentManager(), false, calendar.getTimeInMillis(), true);
      }
      
      final AddFlightManuallyFragment fragment;
}
