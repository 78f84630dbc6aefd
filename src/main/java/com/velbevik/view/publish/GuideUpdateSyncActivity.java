package com.velbevik.view.publish;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.dao.services.AutoSyncHelper;
import com.velbevik.storage.AccountUtils;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.view.AbstractMtripActivity;

/**
 * The update of the user's data (the More panel's update item, request code 35): reads the account
 * again and marks its favourite places in the guide, then starts the upload of the user's ratings,
 * reviews, pictures and suggestions. It answers RESULT_OK once the account is read, RESULT_CANCELED when
 * the server cannot be reached.
 */
public class GuideUpdateSyncActivity extends AbstractMtripActivity {

	@Override
	protected void checkServices(Bundle savedInstanceState) {
		super.checkServices(savedInstanceState);
		setContentView(R.layout.progress_task_activity);
		((TextView) findViewById(R.id.mainTitleTV)).setText(R.string.sync_result_title);
		final Context appContext = getApplicationContext();
		if (!AccountUtils.isAvailable(appContext)) {
			// without an account or a connection, only the upload is asked for: it starts once online
			AutoSyncHelper.startSyncService(this, 1);
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					final AccountUtils account = new AccountUtils(appContext, getGuideDao());
					return account.syncAccount() && account.syncAccountData();
				} catch (Exception e) {
					AppUtils.logException(e, false);
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean synced) {
				if (!isFinishing()) {
					AutoSyncHelper.startSyncService(GuideUpdateSyncActivity.this, 1);
					if (!synced) {
						GuideUtils.showLongToast(GuideUpdateSyncActivity.this, R.string.The_connection_to_the_server_failed);
					}
					setResult(synced ? RESULT_OK : RESULT_CANCELED);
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
