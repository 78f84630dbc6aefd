package com.velbevik.storage;

import android.location.Location;
import android.os.Handler;
import android.os.Message;

import com.velbevik.view.AbstractMainMtripActivity;
import com.velbevik.view.component.waiting.WaitingDialogFragment;

import java.lang.ref.WeakReference;

/** Handler class for manage messages */
public final class MainActivityHandler extends Handler {

	/**
	 * Reference to the main activity
	 */
	private WeakReference<AbstractMainMtripActivity> activityRef;

	/**
	 * Creates a new MainActivityHandler instance.
	 * 
	 * @param activity
	 *            The activity to manage
	 */
	public MainActivityHandler(final AbstractMainMtripActivity activity) {
		super();

		activityRef = new WeakReference<AbstractMainMtripActivity>(activity);
	}

    @Override
	/**
	 * Handles messages from activity
	 * 
	 * @param message
	 *            The message instance
	 */
	public final void handleMessage(Message message) {
		try {
			if (activityRef != null) {
				AbstractMainMtripActivity activity = activityRef.get();

				if (activity != null && !activity.isFinishing()) {

					switch (message.what) {
					case 90:
						if (message.obj != null && message.obj instanceof Location) {
							activity.onLocationReceived((Location) message.obj);
						}
						break;

					case 93:
						WaitingDialogFragment.show(activity.getSupportFragmentManager(), message.what);
						break;

					case 95:
						WaitingDialogFragment.show(activity.getSupportFragmentManager(), message.what);
						break;

					case 346:
						WaitingDialogFragment.dismissExisting(activity.getSupportFragmentManager());
						break;
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Release the activity instance attach to the handler
	 */
	public final void releaseActivity() {
		if (activityRef != null) {
			activityRef.clear();
			activityRef = null;
		}
	}

}
