/*
 * Click handler that opens the journal share link screen for the journal activity through a static
 * ActivityNavigator call.
 */
package com.velbevik.view.journal;

import android.view.View;

import com.velbevik.ActivityNavigator;

final class GuideTripJournalActivityClosure8 implements View.OnClickListener {
    final GuideTripJournalActivity activity;

    GuideTripJournalActivityClosure8(GuideTripJournalActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // getInstance is called first and its result is discarded; the open itself is static.
        ActivityNavigator.getInstance();
        ActivityNavigator.openShareJournalLink(this.activity);
    }
}
