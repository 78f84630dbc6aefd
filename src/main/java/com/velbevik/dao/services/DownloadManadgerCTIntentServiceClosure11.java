/*
 * Downloads the trip POI database archive for one guide and trip type, then upgrades the offline
 * data and marks the trip as loaded. run() clears a secure favourite flag and picks the poi_db_pre
 * or poi_db list from poix, depending on isMaintenance. It hands the resulting file names to
 * service.downloadArchive, with this task as the last argument. getRetryLimit() runs
 * OfflineDataManager.upgradeData and, on success, records the trip. When the guide has both
 * offline and maps data, it also sets the favourite and downloading flags and calls
 * completeDownload.
 */
package com.velbevik.dao.services;

import android.content.Context;

import com.velbevik.model.ValidationState;
import com.velbevik.storage.InAppManager;
import com.velbevik.storage.OfflineDataManager;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppPreferences;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DownloadReporter;

import org.json.JSONArray;
import org.json.JSONObject;

//------------------- Download trip db -------------------
final class DownloadManadgerCTIntentServiceClosure11 extends DownloadCTTask {

	//------------------- Local variables --------------------
	final DownloadManadgerCTIntentService service;
	final String textCommand;
	final ValidationState state;
	final int tripType;
	final boolean isMaintenance;
	/**
	 * Server JSON holding the poi_db and poi_db_pre file lists and their matching _size values.
	 */
	final JSONObject poix;
	final String poiFileName;

	//------------------- Constructor ------------------------
	DownloadManadgerCTIntentServiceClosure11(DownloadManadgerCTIntentService service, String tasksGroup,
			String taskName, String command, ValidationState state, int tripType, boolean isMaintenance,
			JSONObject poix, String fileName) {
		super(service, tasksGroup, taskName);
		this.service = service;
		this.textCommand = command;
		this.state = state;
		this.tripType = tripType;
		this.isMaintenance = isMaintenance;
		this.poix = poix;
		this.poiFileName = fileName;
	}

	@Override
	public final void run() {
		try {
			Context currentContext = service.getApplicationContext();
			// The key joins the guide key's hashCode and tripType: hash 42 with trip 1 gives
			// HAS_DEFAULT_FAVORITE_242-1. This is a different key from the HAS_DEFAULT_FAVORITE_
			// flag that getRetryLimit sets on success.
			service.preferences.setBoolSecure("HAS_DEFAULT_FAVORITE_2" + state.guideKey.hashCode() + "-" + tripType, false);
			JSONArray poix;
			if(isMaintenance){
				// optJSONArray returns null when the key is absent; poix.length() then throws and
				// the run reports failure.
				poix = this.poix.optJSONArray("poi_db_pre");
			}else{
				poix = this.poix.optJSONArray("poi_db");
			}
			
            String[] fileNames = new String[poix.length()];
            for (int i = 0; i < poix.length(); i++) {
                String inAppTripPurchase;
                if (isMaintenance) {
                    // In maintenance mode each entry is a key resolved to a URL through
                    // InAppManager, and getInstance is called with textCommand before every
                    // getDataUrl lookup. Otherwise entries are used exactly as given.
                    InAppManager.getInstance(currentContext, textCommand);
                    inAppTripPurchase = InAppManager.getDataUrl(poix.getString(i));
                } else {
                    inAppTripPurchase = poix.getString(i);
                }
                fileNames[i] = inAppTripPurchase;
            }
			
            String infDataDbSql = StoragePaths.poiDbName(state.guideKey, currentContext);
			String saveDbDir = StoragePaths.getInstance(currentContext).getDatabaseDir();
			String pathToSave = saveDbDir + "/" + infDataDbSql;
			// The expected size is taken from poi_db_pre_size or poi_db_size to match the chosen
			// list, and a missing size defaults to 0. The archive is saved in the database
			// directory under the name returned by poiDbName.
			enabled = service.downloadArchive((isMaintenance) ? this.poix.optInt("poi_db_pre_size") : this.poix.optInt("poi_db_size"), 
			                  saveDbDir, infDataDbSql, pathToSave, 
			                  this.textCommand, this.poiFileName, fileNames, fileNames.length, this);
		} catch (Exception ex) {
			enabled = false;
			AppUtils.logException(ex, true);
		} finally {
			DownloadReporter.report("trip_db" + "_" + state.guideKey, enabled,
					DownloadManadgerCTIntentService.downloadResults, service.getApplicationContext());
		}
	}

	
	/**
	 * @return 0 when the downloaded data is in place, -1 otherwise
	 * 
	 */
	@Override
	public final int getRetryLimit() {
	    Context currentContext = service.getApplicationContext();
	    int rt;
	    // stageIndex is set to 1 before upgradeData is called, and upgradeData receives this task.
	    this.stageIndex = 1;
	    boolean isUpgradeSuccessful = OfflineDataManager.upgradeData(this.textCommand, currentContext, this);
	    if (isUpgradeSuccessful) {
	        // The trip is recorded under guideKey_tripType, for example "abc_2".
	        AppPreferences.markTripLoaded(currentContext, state.guideKey+"_"+tripType);
	        // Completion runs only when the guide has both offline data and maps; otherwise the
	        // trip is only marked loaded.
	        if (state.hasOffline && state.hasMaps) {
                service.preferences.setBoolSecure("HAS_DEFAULT_FAVORITE_" + state.guideKey.hashCode() + "-" + tripType, true );
                service.preferences.setBoolSecure("IS_DOWNLOADING_DATA", true);
                service.completeDownload(state.guideKey, tripType);
	        }
	        rt = 0;
	    } else {
	        rt = -1;
	    }
	    return rt;
	}
	
	/**
     * @return task weight
     * 
     */
    @Override
    public final int getWeight() {
    	// Weight 3, above the 2 returned by the other archive tasks in this package.
    	return 3;
    }
}
