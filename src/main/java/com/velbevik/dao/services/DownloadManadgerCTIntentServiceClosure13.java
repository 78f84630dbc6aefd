/*
 * Downloads the mapv3 data archive for a guide into its locale data directory. run() turns the
 * mapv3 JSON array into file names and passes them, with mapv3_size and the two name strings, to
 * service.downloadArchive. It reports the result under "map_" plus the guide key. getRetryLimit()
 * checks GuideUtils.hasGuideArchive. On success it marks version "MV3", sets the favourite and
 * downloading flags for tripKey, and calls completeDownload.
 */
package com.velbevik.dao.services;

import android.content.Context;

import com.velbevik.model.ValidationState;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DownloadReporter;
import com.velbevik.util.GuideUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Download mapsv3 data archive
 * 
 * 
 */
final class DownloadManadgerCTIntentServiceClosure13 extends DownloadCTTask {

	final DownloadManadgerCTIntentService service;
	final JSONObject serverData;
	final ValidationState state;
	final String firstName;
	final String secondName;
	/**
	 * Holds the tripType constructor argument and is used in the favourite flag key and in
	 * completeDownload.
	 */
	final int tripKey;

	DownloadManadgerCTIntentServiceClosure13(DownloadManadgerCTIntentService service, String tasksGroup,
			String taskName, JSONObject serverData, ValidationState state, String firstName, String secondName,
			int tripType) {
		super(service, tasksGroup, taskName);
		this.service = service;
		this.serverData = serverData;
		this.state = state;
		this.firstName = firstName;
		this.secondName = secondName;
		this.tripKey = tripType;
	}

	/**
	 * @return task weight
	 */
	@Override
	public final int getWeight() {
		return 2;
	}

    @Override
    public final void run() {
    	try {
			Context currentContext = service.getApplicationContext();
			// A missing mapv3 key yields null; the length call then throws and the run reports
			// failure.
			JSONArray mapsx = serverData.optJSONArray("mapv3");
            String[] fileNames = new String[mapsx.length()];
			for (int i = 0; i < mapsx.length(); i++) {
			    fileNames[i] = mapsx.getString(i);
			}
			String dirToSave = StoragePaths.getInstance(currentContext).getLocaleDataDir(state.guideKey);
			String dataNameV3 = StoragePaths.getInstance(currentContext).getDataNameV3();
			// Same path as dirToSave joined with dataNameV3, because getDataNameV3 is simply
			// called again.
			String archivePathV3 = dirToSave + "/" + StoragePaths.getInstance(currentContext).getDataNameV3();
			enabled = service.downloadArchive(serverData.optInt("mapv3_size"), dirToSave, dataNameV3,
					archivePathV3, firstName, secondName, fileNames, fileNames.length, this);
		} catch (Exception ex) {
			enabled = false;
			AppUtils.logException(ex, true);
		} finally {
			DownloadReporter.report("map" + "_" + state.guideKey, enabled,
					DownloadManadgerCTIntentService.downloadResults, service.getApplicationContext());
		}
	}

	/**
	 * @return 0 when the downloaded data is in place, -1 otherwise
	 * 
	 */
	@Override
	public final int getRetryLimit() {
		// Stays -1 when the archive check fails, in which case no flags are set and
		// completeDownload is not called.
		int rt = -1;
		
		Context currentContext = service.getApplicationContext();
		if (GuideUtils.hasGuideArchive(currentContext, state.guideKey)) {
			rt = 0;
			service.markDataVersion("MV3");
			service.preferences.setBoolSecure("HAS_DEFAULT_FAVORITE_" + state.guideKey.hashCode() + "-" + tripKey, true);
			service.preferences.setBoolSecure("IS_DOWNLOADING_DATA", true);
			service.completeDownload(state.guideKey, tripKey);
		}
		return rt;
	}

}
