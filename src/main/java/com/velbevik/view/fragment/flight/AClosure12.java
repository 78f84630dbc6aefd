/*
 * Opens a time picker for arrival, prefilled with the hour and minute taken from the arrival date
 * view's millisecond tag.
 */
package com.velbevik.view.fragment.flight;

import android.view.View;

import com.velbevik.ActivityNavigator;

import java.util.Calendar;

/**
 * ArriveTimeの選択
 */
final class AClosure12 implements View.OnClickListener {
      AClosure12(AddFlightManuallyFragment owner) {
              fragment = owner;
      }
      
      @Override
      public void onClick(View view) {
        Calendar calendar = Calendar.getInstance();
        Object tag = fragment.dateArrView.getTag();
        if (tag != null) {
            long arr = (Long)tag;
            // With no tag, or a value of zero or less, the picker starts at the current hour and
            // minute.
            if (arr > 0L) calendar.setTimeInMillis(arr);
        }
        ActivityNavigator.getInstance();
        ActivityNavigator.showTimeDialog(fragment.getChildFragmentManager(), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), 2);
      }
      final AddFlightManuallyFragment fragment;
}
