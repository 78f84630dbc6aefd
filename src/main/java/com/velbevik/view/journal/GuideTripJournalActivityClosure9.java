/*
 * Loads the main journal summary flags off the UI thread and then updates the journal screen.
 * fetchStatus returns null when the DAO throws. onPostExecute goes back if there is no result or
 * the first flag is false. Otherwise the third flag sets both the share button and the Sync or
 * Publish label, and the view then follows the toggle.
 */
package com.velbevik.view.journal;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ToggleButton;

import com.depaso.euskadiguide.R;

final class GuideTripJournalActivityClosure9 extends AsyncTask<Void, Void, Boolean[]> {
    final GuideTripJournalActivity activity;
    final View view;
    final ToggleButton toggleButton;

    GuideTripJournalActivityClosure9(GuideTripJournalActivity activity, View view, ToggleButton toggleButton) {
        this.activity = activity;
        this.view = view;
        this.toggleButton = toggleButton;
    }

    @Override
    protected final Boolean[] doInBackground(Void... params) {
        return fetchStatus();
    }

    @Override
    protected final void onPostExecute(Boolean[] result) {
        super.onPostExecute(result);
        // Nothing is touched once the activity is finishing.
        if (!this.activity.isFinishing()) {
            if (result == null || !result[0].booleanValue()) {
                this.activity.handleBack();
                return;
            }
            // 0 is View.VISIBLE and 8 is View.GONE.
            this.activity.shareButton.setVisibility(result[2].booleanValue() ? 0 : 8);
            this.view.setVisibility(8);
            this.activity.switchView(this.toggleButton.isChecked());
            this.activity.publishTripText.setText(result[2].booleanValue() ? R.string.Sync : R.string.Publish);
            int tripId = this.activity.appSettings.getPendingShareId();
            // A pending share id above zero is used once: it becomes poiId and is cleared before
            // the share starts.
            if (tripId > 0) {
                this.activity.poiId = tripId;
                this.activity.appSettings.clearPendingShareId();
                this.activity.shareToFacebook(310);
            }
        }
    }

    private Boolean[] fetchStatus() {
        try {
            return this.activity.getTripDao().getMainJournalSummary();
        } catch (Exception e) {
            return null;
        }
    }
}
