/*
 * Opens the end-date day dialog, seeded with the chosen end date or, failing that, the start date.
 */
package com.velbevik.view.fragment.accommodation;

import android.view.View;

import com.velbevik.ActivityNavigator;

final class EndDateClickListener implements View.OnClickListener {
  private final AccommodationFragment fragment;
  EndDateClickListener(AccommodationFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v) {
    fragment.hideKeyboard();

    long currentDate = fragment.endDateView.getTag() != null ? (long) fragment.endDateView.getTag() : -1L;
    // An end tag below 2, including the -1 used for no tag, falls back to the start date; for
    // example, with a null end tag and a start tag of 5000, the dialog opens at 5000.
    if (currentDate < 2L) {
      currentDate = fragment.startDateView.getTag() != null ? (long) fragment.startDateView.getTag() : -1L;
    }

    ActivityNavigator.getInstance().showDayDialog(fragment.getChildFragmentManager(), false, currentDate, true);
  }
}
