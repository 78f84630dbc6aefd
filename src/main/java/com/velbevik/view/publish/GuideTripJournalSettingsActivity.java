package com.velbevik.view.publish;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.util.GuideUtils;
import com.velbevik.view.AbstractMtripActivity;

/**
 * The settings of the trip journal: its name, saved in the journal database, and its link once it is
 * published.
 */
public class GuideTripJournalSettingsActivity extends AbstractMtripActivity {

	EditText nameField;

	@Override
	protected void checkServices(Bundle savedInstanceState) {
		super.checkServices(savedInstanceState);
		setContentView(R.layout.guide_publish_journal_activity);
		((TextView) findViewById(R.id.titleTV)).setText(R.string.My_Trip_Journal);
		nameField = (EditText) findViewById(R.id.journalNameET);
		nameField.setText(getTripDao().getMainJournalName());
		final TextView linkView = (TextView) findViewById(R.id.journalLinkTV);
		if (getTripDao().isPublished()) {
			linkView.setText("http://" + GuideUtils.buildJournalUrl(getTripDao(), getApplicationContext()));
			linkView.setVisibility(View.VISIBLE);
		} else {
			linkView.setVisibility(View.GONE);
		}
		final Button saveButton = (Button) findViewById(R.id.publishBtn);
		saveButton.setText(R.string.Save);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String name = nameField.getText().toString().trim();
				// An empty trimmed name keeps the stored name, and the screen closes either way,
				// so saving an empty name works like leaving.
				if (name.length() > 0) {
					getTripDao().setMainJournalName(name);
				}
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		nameField = null;
	}

	@Override
	public void handleBack() {
		// Back closes without saving the edited name and sets no result.
		finish();
	}
}
