/*
 * Hides the keyboard, then opens the start-date day dialog seeded with the currently chosen start
 * date.
 */
package com.velbevik.view.fragment.accommodation;

import android.view.View;

import com.velbevik.ActivityNavigator;

final class StartDateClickListener implements View.OnClickListener {
  private final AccommodationFragment fragment;
  StartDateClickListener(AccommodationFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    fragment.hideKeyboard();

    // -1 is passed when no start date has been selected yet.
    long currentDate = fragment.startDateView.getTag() != null ? (long) fragment.startDateView.getTag() : -1L;
    ActivityNavigator.getInstance().showDayDialog(fragment.getChildFragmentManager(), true, currentDate, true);

  }
}
