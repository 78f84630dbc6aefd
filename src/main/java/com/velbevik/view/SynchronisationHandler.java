/*
 * Handler that starts the sync service on the weakly held activity for any message, and first sets
 * its ready flag when the message code is 444.
 */
package com.velbevik.view;

import android.os.Handler;
import android.os.Message;

import com.velbevik.util.AppUtils;

import java.lang.ref.WeakReference;

final class SynchronisationHandler extends Handler {
	private final WeakReference<SynchronisationTaskUpdateActivity> activityRef;

	public SynchronisationHandler(final SynchronisationTaskUpdateActivity activity) {
		activityRef = new WeakReference<SynchronisationTaskUpdateActivity>(activity);
	}

	@Override
	public final void handleMessage(final Message msg) {
		try {
			final SynchronisationTaskUpdateActivity activity = activityRef.get();
			if (activity != null && !activity.isFinishing()) {
				// Code 444 marks the activity ready before syncing. Any other code starts the sync
				// without changing ready.
				if (msg.what == 444) {
					activity.ready = true;
					activity.startSyncService();
				} else {
					activity.startSyncService();
				}
			}
		} catch (Exception e) {
			// Failures are logged, not thrown, so the handler's thread keeps running.
			AppUtils.logException(e, false);
		}
	}
}
