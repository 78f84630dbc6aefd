/*
 * Checks off the UI thread whether a destination's offline data is complete. Back on the UI thread
 * it either starts the download service, or records the guide as a default favorite and hands it
 * to the activity. DestinationViewHolder.performAction starts it after storing the session keys,
 * and both phases read the holder's destinationId and connexionType.
 */
package com.velbevik.view;

import android.content.Context;
import android.os.AsyncTask;

import com.velbevik.model.ValidationState;
import com.velbevik.storage.OfflineDataManager;
import com.velbevik.util.AppUtils;

final class DestinationCheckTask extends AsyncTask {

	final Context context;
	final DestinationViewHolder holder;

	DestinationCheckTask(DestinationViewHolder viewHolder, Context context1) {
		super();
		holder = viewHolder;
		context = context1;
	}

	@Override
	protected final Object doInBackground(Object params[]) {
		return loadValidation();
	}

	@Override
	protected final void onPostExecute(Object obj) {
		ValidationState validationstate = (ValidationState) obj;
		super.onPostExecute(validationstate);
		try {
			if (!holder.activity3.isFinishing()) {
				// A null state, which is what a failed check returns, or an incomplete state with
				// missing parts only triggers a download, and nothing is marked as favorite.
				if ((validationstate == null)
						|| (!validationstate.isComplete() && validationstate
								.hasMissingParts())) {
					OfflineDataManager.startDownloadService(holder.activity3,
							holder.destinationId, false, holder.connexionType);
				} else {
					// Key example: a guideKey hash of 42 with connexionType 3 gives
					// HAS_DEFAULT_FAVORITE_42-3, the same form as the keys cleared in
					// loadValidation.
					holder.activity3.appSettings.setBoolSecure((new StringBuilder(
							"HAS_DEFAULT_FAVORITE_")).append(
							validationstate.guideKey.hashCode()).append("-")
							.append(holder.connexionType).toString(), true);
					// Reaching here means incomplete with no missing parts, so the download starts
					// and the steps below still run.
					if (!validationstate.isComplete()) {
						OfflineDataManager.startDownloadService(
								holder.activity3, holder.destinationId, false,
								holder.connexionType);
					}
					// The HAS_DOWNLOADING_MSG flag, keyed by the raw destinationId rather than its
					// hash, is consumed once: when it is set it is removed instead of calling the
					// activity.
					if (!holder.activity3.appSettings
							.isSecureFlag((new StringBuilder(
									"HAS_DOWNLOADING_MSG")).append(
									holder.destinationId).toString())) {
						GuideVoyageActivity.access$5200(holder.activity3,
								holder.destinationId, holder.connexionType);
					} else {
						holder.activity3
								.appSettings
								.removePrefPersistent((new StringBuilder(
										"HAS_DOWNLOADING_MSG"))
										.append(holder.destinationId)
										.toString());
					}
				}
			}
		} catch (Exception exception) {
			AppUtils.logException(exception, false);
		}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * Clears both favorite flags for this destination before the check, so a failed check leaves
	 * them unset; exceptions are logged and yield null.
	 */
	private ValidationState loadValidation() {
		ValidationState validationstate = null;
		try {
			holder.activity3.appSettings
					.removePrefPersistent((new StringBuilder(
							"HAS_DEFAULT_FAVORITE_2"))
							.append(holder.destinationId.hashCode())
							.append("-").append(holder.connexionType)
							.toString());
			holder.activity3.appSettings
					.removePrefPersistent((new StringBuilder(
							"HAS_DEFAULT_FAVORITE_"))
							.append(holder.destinationId.hashCode())
							.append("-").append(holder.connexionType)
							.toString());
			validationstate = OfflineDataManager.buildDataState(context,
					holder.destinationId, false);
		} catch (Exception exception) {
			AppUtils.logException(exception, false);
		}
		return validationstate;
	}
}
