/*
 * Opens a time picker for departure, prefilled with the hour and minute of the millisecond value
 * tagged on the departure date view, or with the current time.
 */
package com.velbevik.view.fragment.flight;

import android.view.View;

import com.velbevik.ActivityNavigator;

import java.util.Calendar;

/**
 * DepartureTimeの選択
 */
final class AClosure11 implements View.OnClickListener {
      AClosure11(AddFlightManuallyFragment owner) {
              fragment = owner;
      }
      
      @Override
      public void onClick(View view) {
        Calendar calendar = Calendar.getInstance();
        Object tag = fragment.dateDepView.getTag();
          // The tag holds milliseconds, as AClosure3 stores them. A value of zero or less is
          // ignored, so the picker shows the current time.
          if (tag != null) {
            long selectedDate = (Long)tag;
              if (selectedDate > 0L) {
                calendar.setTimeInMillis(selectedDate);
              }
          }
          ActivityNavigator.getInstance();
          // Passes 1 as the last argument, where the arrival-time listener AClosure12 passes 2.
          ActivityNavigator.showTimeDialog(fragment.getChildFragmentManager(), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), 1);

      }
      
      final AddFlightManuallyFragment fragment;
}
