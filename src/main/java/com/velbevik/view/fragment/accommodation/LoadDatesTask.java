/*
 * Reads the trip's dates from the main DAO on a background thread, then, on the UI thread, fills
 * the fragment's start and end dates from the first two entries through onDateSelected.
 */
package com.velbevik.view.fragment.accommodation;

import android.os.AsyncTask;

import com.velbevik.util.AppUtils;

import java.util.Date;

final class LoadDatesTask extends AsyncTask<Void, Void, Date[]> {
  private final AccommodationFragment fragment;

  LoadDatesTask(AccommodationFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  protected Date[] doInBackground(Void... voids) {

    return loadDates();
  }

  @Override
  protected void onPostExecute(final Date[] dates) {
    super.onPostExecute(dates);

    // Nothing is filled when the fragment is unavailable, the load returned null or fewer than two
    // dates exist, so a single date leaves both fields unchanged.
    if (!fragment.isUnavailable() && dates != null && dates.length > 1) {
      // Set start and end
      fragment.onDateSelected(dates[0].getTime(), true);
      fragment.onDateSelected(dates[1].getTime(), false);
    }
  }

  private Date[] loadDates() {
    Date[] dates = null;
    try {
      // Any exception is logged and results in null, which onPostExecute treats as no dates.
      dates = fragment.getMainDao().getTripInfo().dates;
    } catch (Exception e) {
      AppUtils.logException(e, false);
    }

    return dates;
  }
}
