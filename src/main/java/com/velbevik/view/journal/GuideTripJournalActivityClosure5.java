/*
 * Click handler for the map/list toggle: it saves the toggle state as a boolean preference,
 * switches the activity's view to match, then calls loginForShare with the date fragment's
 * selected position.
 */
package com.velbevik.view.journal;

import android.view.View;
import android.widget.ToggleButton;

final class GuideTripJournalActivityClosure5 implements View.OnClickListener {
    final GuideTripJournalActivity activity;
    final ToggleButton toggleButton;

    GuideTripJournalActivityClosure5(GuideTripJournalActivity activity, ToggleButton toggleButton) {
        this.activity = activity;
        this.toggleButton = toggleButton;
    }

    @Override
    public final void onClick(View v) {
        // The key ends with the activity class name, so the stored map mode belongs to this screen
        // only.
        this.activity.appSettings.setBoolPref("IS_MAP_MODE" + GuideTripJournalActivity.class.getName(), this.toggleButton.isChecked());
        this.activity.switchView(this.toggleButton.isChecked());
        this.activity.loginForShare(this.activity.journalDateFragment.getSelectedPosition());
    }
}
