/*
 * Click handler that opens the trip journal mode dialog for the journal activity through a static
 * ActivityNavigator call.
 */
package com.velbevik.view.journal;

import android.view.View;

import com.velbevik.ActivityNavigator;

final class GuideTripJournalActivityClosure7 implements View.OnClickListener {
    final GuideTripJournalActivity activity;

    GuideTripJournalActivityClosure7(GuideTripJournalActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // getInstance is called first and its result is discarded; the open itself is static.
        ActivityNavigator.getInstance();
        ActivityNavigator.openTripJournalByModeDialog(this.activity);
    }
}
