/*
 * checkServices builds the screen and fills the name field with the trip DAO's main journal name.
 * The button handler checks the trimmed name and the connection before it calls publish. publish
 * runs an AsyncTask in three steps: onPreExecute disables the button and sends handler message 95,
 * the background step saves the name and then publishes, and onPostExecute calls notifyProgress
 * with the same 95. It then finishes with RESULT_OK or shows a server error and leaves the screen
 * open.
 */
package com.velbevik.view.publish;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.share.JournalPublisher;
import com.velbevik.util.AppUtils;
import com.velbevik.view.AbstractMtripActivity;

/**
 * Publishes the trip journal (request code 44): the user names the journal, which is saved in the
 * journal database and sent to the journal server. It answers RESULT_OK once the server has it.
 */
public class GuidePublishJournalActivity extends AbstractMtripActivity {

	EditText nameField;
	View publishButton;

	@Override
	protected void checkServices(Bundle savedInstanceState) {
		super.checkServices(savedInstanceState);
		setContentView(R.layout.guide_publish_journal_activity);
		((TextView) findViewById(R.id.titleTV)).setText(R.string.My_Trip_Journal);
		nameField = (EditText) findViewById(R.id.journalNameET);
		nameField.setText(getTripDao().getMainJournalName());
		publishButton = findViewById(R.id.publishBtn);
		((Button) publishButton).setText(R.string.Publish);
		publishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String name = nameField.getText().toString().trim();
				// A name of only spaces trims to empty, so it shows the missing-info error and
				// nothing is saved or sent.
				if (name.length() <= 0) {
					showMissingInfoError(R.string.My_Trip_Journal);
				} else if (checkInternetConnection()) {
					publish(name);
				}
			}
		});
	}

	final void publish(final String name) {
		final Context appContext = getApplicationContext();
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPreExecute() {
				publishButton.setEnabled(false);
				sendHandlerMessage(95);
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// The name is stored before publishing, so it stays saved even when the
					// publish returns false or throws.
					getTripDao().setMainJournalName(name);
					return new JournalPublisher(appContext).publish(getTripDao(), name);
				} catch (Exception e) {
					AppUtils.logException(e, false);
					// Any exception counts as a failed publish, which shows the connection error.
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean published) {
				// Once the activity is finishing, the outcome is dropped and the button stays
				// disabled.
				if (!isFinishing()) {
					notifyProgress(95);
					publishButton.setEnabled(true);
					if (published) {
						setResult(RESULT_OK);
						finish();
					} else {
						sendErrorMessage(R.string.The_connection_to_the_server_failed);
					}
				}
			}
		}.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		nameField = null;
		publishButton = null;
	}

	@Override
	public void handleBack() {
		setResult(RESULT_CANCELED);
		finish();
	}
}
