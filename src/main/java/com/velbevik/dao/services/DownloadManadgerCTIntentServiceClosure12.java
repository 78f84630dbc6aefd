/*
 * Checks whether the trip database is already available. If it is and the guide has offline data,
 * the task sets the favourite and downloading flags and finishes the download through
 * completeDownload.
 */
package com.velbevik.dao.services;

import com.velbevik.model.ValidationState;
import com.velbevik.util.AppUtils;

//------------------ Verify trip database availability ---------------------

final class DownloadManadgerCTIntentServiceClosure12 extends DownloadCTTask {

	//------------------- Local variables --------------------
	final DownloadManadgerCTIntentService service;
	final ValidationState state;
	final int tripType;
	
	//------------------- Constructor ------------------------
	DownloadManadgerCTIntentServiceClosure12(DownloadManadgerCTIntentService service, String tasksGroup,
			String taskName, ValidationState state, int tripType) {
		super(service, tasksGroup, taskName);
		this.service = service;
		this.state = state;
		this.tripType = tripType;
	}

	@Override
	public final void run() {
		try {
			// The result of checkTripDatabase becomes the task status directly. Unlike the trip db
			// task, no hasMaps condition applies here.
			enabled = DownloadManadgerCTIntentService.checkTripDatabase(service.getApplicationContext());
			if (state.hasOffline && enabled) {
			    // Same key scheme as the other tasks: the hashCode of guideKey, a dash, then
			    // tripType.
			    service.preferences.setBoolSecure("HAS_DEFAULT_FAVORITE_" + state.guideKey.hashCode() + "-" + tripType, true );
                service.preferences.setBoolSecure("IS_DOWNLOADING_DATA", true);
                service.completeDownload(state.guideKey, tripType);
			}
		} catch (Exception ex) {
			enabled = false;
			AppUtils.logException(ex, true);
		}
	}
}
