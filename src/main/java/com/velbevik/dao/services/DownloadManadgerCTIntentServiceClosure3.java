/*
 * Downloads the street route database archive for a guide unless all street files are already
 * present. run() opens an AttractionDao for the guide, asks GuideUtils whether every street file
 * exists, and reads the guide's product SKU. The DAO is closed before any network work starts. The
 * SKU becomes streetName, which names the route folder that receives the route_street archive.
 * getRetryLimit() later checks that same name with GuideUtils.hasStreetsFiles. Every exit from
 * run() reports under "street_" plus the guide key.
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
 * Download street index db
 * 
 * 
 */
final class DownloadManadgerCTIntentServiceClosure3 extends DownloadCTTask {

	/**
	 * Not final because it is set in run() only after a non-null SKU is read. It stays null when
	 * run() leaves early.
	 */
	String streetName;
	final DownloadManadgerCTIntentService service;
	final ValidationState state;
	final JSONObject serverData;
	final String firstName;
	final String secondName;

	DownloadManadgerCTIntentServiceClosure3(DownloadManadgerCTIntentService service, String tasksGroup,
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
			String streetId;
			try {
				dao = new AttractionDao(currentContext, state.guideKey, (byte) 0);
				if (GuideUtils.hasAllStreetsFiles(currentContext, dao)) {
					// This early success skips the download; the return still passes through the
					// inner finally, which closes the DAO, and the outer finally, which reports.
					enabled = true;
					return;
				}
				streetId = dao.getGuideProductSku();
			} catch (Exception ex) {
				// Any DAO error fails the task and returns before any download is attempted.
				enabled = false;
				AppUtils.logException(ex, true);
				return;
			} finally {
				// the dao is closed before the download starts
				if (dao != null)
					dao.close();
			}
			// Without a SKU there is no route folder to write into, so the task fails.
			if (streetId == null) {
				enabled = false;
				return;
			}
			this.streetName = streetId;
			JSONArray mapsx = serverData.optJSONArray("route_street");
            String[] fileNames = new String[mapsx.length()];
			for (int i = 0; i < mapsx.length(); i++) {
			    fileNames[i] = mapsx.getString(i);
			}
			String dirToSave = StoragePaths.getInstance(currentContext).getRouteFolder(streetName);
			// The archive is named route_db and saved as dirToSave/r_db, with route_street_size as
			// the expected size.
			enabled = service.downloadArchive(serverData.optInt("route_street_size"), dirToSave, "route_db",
					dirToSave + "/r_db", firstName, secondName, fileNames,fileNames.length,this);
		} catch (Exception ex) {
			enabled = false;
			AppUtils.logException(ex, true);
		} finally {
			DownloadReporter.report("street" + "_" + state.guideKey, enabled,
					DownloadManadgerCTIntentService.downloadResults, service.getApplicationContext());
		}
	}

	/**
	 * @return 0 when the downloaded data is in place, -1 otherwise
	 * 
	 */
	@Override
	public final int getRetryLimit() {
		// Checks the folder named by streetName, which holds only what the last run() stored
		// there.
		return GuideUtils.hasStreetsFiles(service.getApplicationContext(), this.streetName) ? 0 : -1;
	}

}
