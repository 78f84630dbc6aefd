package com.velbevik.view;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.dao.services.AutoSyncHelper;

import java.util.ArrayList;

/**
 * What the user made and has not sent yet (ratings, reviews, pictures, places, corrections, post cards:
 * one line each with its count), and the button that sends them with the upload of the sync service.
 */
public class ShareItemsDetailActivity extends AbstractMtripActivity {

	@Override
	protected void checkServices(Bundle savedInstanceState) {
		super.checkServices(savedInstanceState);
		setContentView(R.layout.share_items_detail_activity);
		final ListView listView = (ListView) findViewById(R.id.shareItemsLV);
		final Button shareButton = (Button) findViewById(R.id.shareBtn);
		shareButton.setText(R.string.OK);
		shareButton.setEnabled(false);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkInternetConnection()) {
					AutoSyncHelper.startSyncService(ShareItemsDetailActivity.this, 1);
					setResult(RESULT_OK);
					finish();
				}
			}
		});
		new AsyncTask<Void, Void, ArrayList<String>>() {

			@Override
			protected ArrayList<String> doInBackground(Void... params) {
				return getGuideDao().getSuggestionLabels(getApplicationContext());
			}

			@Override
			protected void onPostExecute(ArrayList<String> items) {
				if (!isFinishing()) {
					final ArrayList<String> rows = items != null ? items : new ArrayList<String>();
					listView.setAdapter(new ShareItemsAdapter(ShareItemsDetailActivity.this, rows, (byte) 0));
					shareButton.setEnabled(!rows.isEmpty());
				}
			}
		}.execute();
	}

	@Override
	public void handleBack() {
		finish();
	}
}
