/*
 * Runs the same check as DestinationCheckTask for a POI holder. Off the UI thread it clears the
 * favorite flag and builds the data state for itemKey. On the UI thread it starts downloads as
 * needed and, when the data can be used, runs PoiLoadTask with itself as the link back to the
 * holder.
 */
package com.velbevik.view;

import android.content.Context;
import android.os.AsyncTask;

import com.velbevik.model.ValidationState;
import com.velbevik.storage.OfflineDataManager;
import com.velbevik.util.AppUtils;

final class PoiCheckTask extends AsyncTask {

	final PoiViewHolder2 holder;
	final Context context;

	PoiCheckTask(PoiViewHolder2 poiViewHolder, Context context1) {

		super();
		holder = poiViewHolder;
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
			if (!holder.activity4.isFinishing()) {
				// A null state or an incomplete one with missing parts only starts the download
				// service.
				if ((validationstate == null)
						|| (!validationstate.isComplete() && validationstate
								.hasMissingParts())) {
					OfflineDataManager.startDownloadService(holder.activity4,
							holder.itemKey, false, holder.connexionType);
				} else {
					holder.activity4.appSettings.setBoolSecure((new StringBuilder(
							"HAS_DEFAULT_FAVORITE_")).append(
							validationstate.guideKey.hashCode()).append("-")
							.append(holder.connexionType).toString(), true);
					// Incomplete with no missing parts: the download starts and PoiLoadTask may
					// still run below.
					if (!validationstate.isComplete()) {
						OfflineDataManager.startDownloadService(
								holder.activity4, holder.itemKey, false,
								holder.connexionType);
					}
					// The HAS_DOWNLOADING_MSG flag for itemKey suppresses PoiLoadTask once and is
					// removed in its place.
					if (!holder.activity4.appSettings
							.isSecureFlag((new StringBuilder(
									"HAS_DOWNLOADING_MSG")).append(
									holder.itemKey).toString())) {
						(new PoiLoadTask(this)).execute(new Void[0]);
					} else {
						holder.activity4.appSettings
								.removePrefPersistent((new StringBuilder(
										"HAS_DOWNLOADING_MSG")).append(
										holder.itemKey).toString());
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
	 * Only the plain HAS_DEFAULT_FAVORITE_ key is cleared, for example HAS_DEFAULT_FAVORITE_42-3.
	 * A failure is logged and returns null, which onPostExecute treats as needing a download.
	 */
	private ValidationState loadValidation() {
		ValidationState validationstate = null;
		try {
			holder.activity4.appSettings
					.removePrefPersistent((new StringBuilder(
							"HAS_DEFAULT_FAVORITE_")).append(
							holder.itemKey.hashCode()).append("-").append(
							holder.connexionType).toString());
			validationstate = OfflineDataManager.buildDataState(context,
					holder.itemKey, false);
		} catch (Exception exception) {
			AppUtils.logException(exception, false);
		}
		return validationstate;
	}
}
