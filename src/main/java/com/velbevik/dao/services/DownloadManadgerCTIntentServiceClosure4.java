/*
 * Downloads the metro route database archive for a guide unless all metro files are already
 * present. run() opens an AttractionDao, asks GuideUtils whether every metro file exists, and
 * otherwise reads the guide's product SKU. The DAO is closed in a finally before any download
 * begins. The SKU is stored as metroName and selects the route folder for the route_metro archive.
 * getRetryLimit() checks that folder through GuideUtils.hasMetroFiles. Each exit from run()
 * reports under "metro_" plus the guide key.
 */
package com.velbevik.dao.services;

import android.content.Context;

import com.velbevik.dao.AttractionDao;
import com.velbevik.model.ValidationState;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DownloadReporter;
import com.velbevik.util.GuideUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Download metro index db
 * 
 * 
 */
final class DownloadManadgerCTIntentServiceClosure4 extends DownloadCTTask {

	/**
	 * Not final because it is assigned in run() only once a non-null SKU is known. It stays null
	 * after any early exit.
	 */
	String metroName;
	final DownloadManadgerCTIntentService service;
	final ValidationState state;
	final JSONObject serverData;
	final String firstName;
	final String secondName;

	DownloadManadgerCTIntentServiceClosure4(DownloadManadgerCTIntentService service, String tasksGroup,
			String taskName, ValidationState state, JSONObject serverData, String firstName, String secondName) {
		super(service, tasksGroup, taskName);
		this.service = service;
		this.state = state;
		this.serverData = serverData;
		this.firstName = firstName;
		this.secondName = secondName;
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
			AttractionDao dao = null;
			String metroid;
			try {
				dao = new AttractionDao(currentContext, state.guideKey, (byte) 0);
				if (GuideUtils.hasAllMetroFiles(currentContext, dao)) {
					// The files are already complete, so the task succeeds without downloading;
					// the DAO is still closed and the result is still reported.
					enabled = true;
					return;
				}
				metroid = dao.getGuideProductSku();
			} catch (Exception ex) {
				// DAO failures end the run as a failure with no download attempted.
				enabled = false;
				AppUtils.logException(ex, true);
				return;
			} finally {
				// the dao is closed before the download starts
				if (dao != null)
					dao.close();
			}
			// A null SKU leaves no route folder name, so the task fails.
			if (metroid == null) {
				enabled = false;
				return;
			}
			this.metroName = metroid;
			JSONArray mapsx = serverData.optJSONArray("route_metro");
            String[] fileNames = new String[mapsx.length()];
			for (int i = 0; i < mapsx.length(); i++) {
			    fileNames[i] = mapsx.getString(i);
			}
			String dirToSave = StoragePaths.getInstance(currentContext).getRouteFolder(metroName);
			// The archive is named route_db and written to dirToSave/r_db, with route_metro_size
			// as the expected size.
			enabled = service.downloadArchive(serverData.optInt("route_metro_size"), dirToSave, "route_db",
					dirToSave + "/r_db", firstName, secondName, fileNames,fileNames.length,this);
		} catch (Exception ex) {
			enabled = false;
			AppUtils.logException(ex, true);
		} finally {
			DownloadReporter.report("metro" + "_" + state.guideKey, enabled,
					DownloadManadgerCTIntentService.downloadResults, service.getApplicationContext());
		}
	}

	/**
	 * @return 0 when the downloaded data is in place, -1 otherwise
	 * 
	 */
	@Override
	public final int getRetryLimit() {
		// Looks only at the folder named by metroName, as set by the last run().
		return GuideUtils.hasMetroFiles(service.getApplicationContext(), this.metroName) ? 0 : -1;
	}

}
