/*
 * Shows a dialog with three ways to act on the current journal: share by email through ShareHelper
 * after logging an analytics event, share through the inherited shareToFacebook, or cancel. A tap
 * on the root content view also closes it.
 */
package com.velbevik.view.journal;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;
import com.velbevik.share.ShareHelper;
import com.velbevik.view.AbstractFacebookActivity;

/**
 * This dialog activity allows to share a link to a journal
 */
public class GuideTripJournalShareJournalLinkDialogActivity extends AbstractFacebookActivity {

	@Override
	protected final void checkServices(Bundle savedInstanceState) {
		super.checkServices(savedInstanceState);
		setContentView(R.layout.guide_trip_journal_share_journal_link_dialog);

		findViewById(R.id.shareByMailBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// analytics
				validateSimple("Journal", "Share", "Email");
				ShareHelper.shareJournal(GuideTripJournalShareJournalLinkDialogActivity.this, getTripDao(), getGuideDao());
			}
		});

		findViewById(R.id.shareByFacebookBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				shareToFacebook(311);
			}
		});

		findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleBack();
			}
		});

		((ViewGroup) findViewById(android.R.id.content)).getChildAt(0).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handleBack();
			}
		});
	}

	@Override
	public final void handleBack() {
		// Cancel, outside taps and back all report RESULT_OK, so a caller cannot tell a share from
		// a cancel by the result code.
		setResult(RESULT_OK);
		finish();
	}

}
