/*
 * Click listener that calls the dialog activity's handleBack; it is set on the root content view,
 * so a tap there leaves the screen.
 */
package com.velbevik.view.journal;

import android.view.View;

final class GuideTripJournalAddPictureDActivity$1 implements View.OnClickListener {
    final GuideTripJournalAddPictureDActivity activity;

    GuideTripJournalAddPictureDActivity$1(GuideTripJournalAddPictureDActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.handleBack();
    }
}
