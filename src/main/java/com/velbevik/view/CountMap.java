package com.velbevik.view;

import android.content.Intent;
import android.os.AsyncTask;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GuideUtils;

import java.lang.ref.WeakReference;

/**
 * Shares the booking page the user is looking at: builds the message with the page's address
 * (the task's argument) and lets the user pick the app to send it with.
 */
final class CountMap extends AsyncTask<String, Void, Intent> {
	private final WeakReference<GuideBookingWebViewActivity> activityRef;

	CountMap(final GuideBookingWebViewActivity activity) {
		activityRef = new WeakReference<GuideBookingWebViewActivity>(activity);
	}

	@Override
	protected final Intent doInBackground(final String... params) {
		final GuideBookingWebViewActivity activity = activityRef.get();
		if (activity == null || params == null || params.length == 0 || AppUtils.isNullOrEmpty(params[0])) {
			return null;
		}
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.Book_your_hotel));
		intent.putExtra(Intent.EXTRA_TEXT, params[0]);
		return Intent.createChooser(intent, activity.getString(R.string.Book_your_hotel));
	}

	@Override
	protected final void onPostExecute(final Intent intent) {
		final GuideBookingWebViewActivity activity = activityRef.get();
		if (activity != null && !activity.isFinishing() && intent != null) {
			try {
				activity.startActivity(intent);
			} catch (Exception e) {
				GuideUtils.showLongToast(activity, "No app available for this action");
			}
		}
	}
}
