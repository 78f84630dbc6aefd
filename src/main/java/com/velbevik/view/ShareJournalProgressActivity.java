package com.velbevik.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.share.JournalPublisher;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GuideUtils;

/**
 * Sends the published trip journal (its name) to the journal server again
 * before the journal is shared (request code 36). It answers RESULT_OK once the server has it, so that the
 * caller shows the journal's link, and RESULT_CANCELED when the server cannot be reached.
 */
public class ShareJournalProgressActivity extends AbstractMtripActivity {

	@Override
	protected void checkServices(Bundle savedInstanceState) {
		super.checkServices(savedInstanceState);
		setContentView(R.layout.progress_task_activity);
		((TextView) findViewById(R.id.mainTitleTV)).setText(R.string.Link_to_your_journal);
		((TextView) findViewById(R.id.secondaryTV)).setText(getTripDao().getMainJournalName());
		final Context appContext = getApplicationContext();
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					return new JournalPublisher(appContext).publish(getTripDao(), getTripDao().getMainJournalName());
				} catch (Exception e) {
					AppUtils.logException(e, false);
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean sent) {
				if (!isFinishing()) {
					if (!sent) {
						GuideUtils.showLongToast(ShareJournalProgressActivity.this, R.string.The_connection_to_the_server_failed);
					}
					setResult(sent ? RESULT_OK : RESULT_CANCELED);
					finish();
				}
			}
		}.execute();
	}

	@Override
	public void handleBack() {
		setResult(RESULT_CANCELED);
		finish();
	}
}
