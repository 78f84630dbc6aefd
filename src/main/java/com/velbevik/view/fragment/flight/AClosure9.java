/*
 * Opens a day picker for the departure date. It starts from the millisecond value tagged on the
 * departure date view, or from the current time.
 */
package com.velbevik.view.fragment.flight;

import android.view.View;

import com.velbevik.ActivityNavigator;

import java.util.Calendar;

/**
 * DepartureDate日付選択
 */
final class AClosure9 implements View.OnClickListener {
      AClosure9(AddFlightManuallyFragment owner) {
        fragment = owner;
      }
      
      @Override
      public void onClick(View view) {
        Calendar calendar = Calendar.getInstance();
        Object tag = fragment.dateDepView.getTag();
        // A missing tag, or a stored value of zero or less, keeps the current time as the starting
        // date.
        if (tag != null) {
          long departure = (Long)tag;
          if (departure > 0L) {
            calendar.setTimeInMillis(departure);
          }
        }
          ActivityNavigator.getInstance();
          // Passes true as the boolean after the fragment manager, where the arrival-date listener
          // passes false.
          ActivityNavigator.showDayDialog(fragment.getChildFragmentManager(), true, calendar.getTimeInMillis(), true);
      }
      
      final AddFlightManuallyFragment fragment;
}
