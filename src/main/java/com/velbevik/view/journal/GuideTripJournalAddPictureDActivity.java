/*
 * Trip journal version of the postcard change-picture dialog. It keeps the parent's behaviour but
 * supplies its own layout and hides the keep button. It also makes a tap on the root content view
 * go back.
 */
package com.velbevik.view.journal;

import android.os.Bundle;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;
import com.velbevik.view.postcard.DialogChangePicturePostCardActivity;

public class GuideTripJournalAddPictureDActivity extends DialogChangePicturePostCardActivity {
    @Override
    protected final void checkServices(Bundle savedInstanceState) {
        // The listener is attached only after the superclass setup, which is expected to have
        // inflated the content view.
        super.checkServices(savedInstanceState);
        ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0).setOnClickListener(new GuideTripJournalAddPictureDActivity$1(this));
    }

    @Override
    public final int getLayoutId() {
        return R.layout.guide_trip_journal_add_picture;
    }

    @Override
    public final boolean shouldShowKeepButton() {
        return false;
    }
}
