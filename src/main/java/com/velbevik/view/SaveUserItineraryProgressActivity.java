package com.velbevik.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.storage.AccountUtils;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GuideUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Saves the user's itinerary on the account: sends the trips of the guide and the itinerary's link
 * with the account's synchronisation request. It answers RESULT_OK once the server has them (the caller
 * then offers to share the itinerary's link) and RESULT_CANCELED when the server cannot be reached.
 */
public class SaveUserItineraryProgressActivity extends AbstractMtripActivity {

	@Override
	protected void checkServices(Bundle savedInstanceState) {
		super.checkServices(savedInstanceState);
		setContentView(R.layout.progress_task_activity);
		((TextView) findViewById(R.id.mainTitleTV)).setText(R.string.Save_your_itinerary);
		final Context appContext = getApplicationContext();
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					final AccountUtils account = new AccountUtils(appContext, getGuideDao());
					final JSONObject request = new JSONObject();
					account.fillRequest(request);
					request.put("trips", new JSONArray(getGuideDao().getTripKeys()));
					request.put("itinerary_url", GuideUtils.buildItineraryUrl(getGuideDao()));
					return account.sendRequest(request);
				} catch (Exception e) {
					AppUtils.logException(e, false);
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean sent) {
				if (!isFinishing()) {
					if (!sent) {
						GuideUtils.showLongToast(SaveUserItineraryProgressActivity.this, R.string.The_connection_to_the_server_failed);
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
