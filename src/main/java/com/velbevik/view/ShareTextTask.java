/*
 * AsyncTask that shares a comment through ACTION_SEND. The text is the comment from params[0], a
 * gap, and the guide download links, formatted as HTML. Progress message 93 is posted before the
 * task and reported after it, and the intent is started only if it was built while the activity is
 * still active.
 */
package com.velbevik.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.util.Utils;

/**
 * Share the user item(s)
 * 
 */
public final class ShareTextTask extends AsyncTask<Object, Void, Object> {

	final AbstractMtripActivity activity;

	/**
	 * @param activity
	 */
	public ShareTextTask(final AbstractMtripActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	protected final Object doInBackground(final Object... params) {
		return buildShareIntent(params);
	}

	@Override
	protected final void onPostExecute(final Object shareIntentObject) {
		final Intent shareIntent = (Intent) shareIntentObject;
		if (!activity.isFinishing()) {
			if (shareIntent != null) {
				activity.startActivity(shareIntent);
			}
			// Progress is reported even when building the intent failed, but only while the
			// activity is not finishing.
			activity.notifyProgress(93);
			super.onPostExecute(shareIntent);
		}
	}

	@Override
	protected final void onPreExecute() {
		if (!activity.isFinishing() 
				&& activity.checkNetworkAvailable(R.string.You_are_not_connected_to_the_Internet)
		) {
			// With no network, the message is skipped, but the background step still runs.
			activity.sendHandlerMessage(93);
			super.onPreExecute();
		}
	}
	
	private Intent buildShareIntent(final Object... params) {
		try {
			// The condition reduces to params being non-null and non-empty.
			if (params != null && (params == null || params.length > 0)) { // Share body
	
				final Intent i = new Intent(android.content.Intent.ACTION_SEND);
				i.setType("text/html");
				// params[0] must be a String or null. A null or empty comment becomes "", so the
				// text is just the gap and the links.
				String commentBase = Utils.defaultIfEmpty((String) params[0], "") + "<br/><br/> ";
				i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(commentBase + GuideUtils.buildDownloadLinks(activity.guideDao)));
				i.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.Check_out_where_I_went_during_my_trip));
				// This overrides text/html, so the final type is plain/text.
				i.setType("plain/text");
				return i;
	
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
		return null;
	}
}
