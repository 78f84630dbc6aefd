package com.velbevik.dao.services;

import android.content.Context;
import android.content.Intent;

import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;

/**
 * Starts {@link AutoSyncManadgerIntentService}: action 0 syncs the account and the trip journal,
 * action 1 uploads the user's corrections, pictures, suggestions, ratings and reviews.
 */
public final class AutoSyncHelper {

	private AutoSyncHelper() {
	}

	/**
	 * Starts the given sync action; without a connection, an upload stays asked for
	 * and starts the next time the screens check their services.
	 */
	public static void startSyncService(Context context, int action) {
		if (context == null) {
			return;
		}
		final Context appContext = context.getApplicationContext();
		if (!AppUtils.isNetworkAvailable(appContext)) {
			if (action == 1) {
				AppPreferences.setUserAskSync(appContext, true);
			} else {
				AppPreferences.setUserAskSyncJ(appContext, true);
			}
			return;
		}
		try {
			final Intent intent = new Intent(context, AutoSyncManadgerIntentService.class);
			intent.putExtra("action", action);
			context.startService(intent);
		} catch (Exception e) {
			AppUtils.logException(e, false);
		}
	}

	/**
	 * Syncs the account and journal when a connection is there.
	 */
	public static void startSyncIfEnabled(Context context) {
		if (context != null && AppUtils.isNetworkAvailable(context.getApplicationContext())) {
			startSyncService(context, 0);
		}
	}

	/**
	 * Syncs the account and journal now, or as soon as a connection is there.
	 */
	public static void requestImmediateSync(Context context) {
		startSyncService(context, 0);
	}
}
