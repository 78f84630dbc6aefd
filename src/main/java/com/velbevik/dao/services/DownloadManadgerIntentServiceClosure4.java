/*
 * Installs the route metro data for a trip as a queued task, and does nothing when GuideUtils
 * already reports every metro file present. Otherwise it tries installRawMeData. If that throws,
 * it may try installMainData, and it finally downloads the files listed under route_metro through
 * service.downloadFile. getRetryLimit repeats the same metro-file check. The result is reported
 * under "route_metro_" plus the guideKey.
 */
package com.velbevik.dao.services;

import android.content.Context;

import com.velbevik.model.ValidationState;
import com.velbevik.storage.OfflineDataManager;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DownloadReporter;
import com.velbevik.util.GuideUtils;

import org.json.JSONArray;
import org.json.JSONObject;

final class DownloadManadgerIntentServiceClosure4 extends DownloadTask
{
	final DownloadManadgerIntentService service;
	final boolean checkRawData;
	final String tripId;
	final ValidationState item;
	final JSONObject routeJson;
	final String routeKey;

	DownloadManadgerIntentServiceClosure4(DownloadManadgerIntentService service, String key, boolean checkRawData, String tripId, ValidationState item, JSONObject routeJson, String routeKey)
	{
		super(service, key);
		this.service = service;
		this.checkRawData = checkRawData;
		this.tripId = tripId;
		this.item = item;
		this.routeJson = routeJson;
		this.routeKey = routeKey;
	}

	@Override
	public final int getWeight() {
		// Weight is 3 when raw data is also checked, and 2 otherwise.
		return checkRawData ? 3 : 2;
	}
	@Override
	public final void run()
	{
		try
		{

			// Complete metro data counts as success without touching IS_DOWNLOADING_DATA.
			if (GuideUtils.hasAllMetroFiles(service.getApplicationContext(), service.getDataManager())){
				enabled = true;
			}else{
				try{
					service.settings.setBoolPref("IS_DOWNLOADING_DATA", true);
					enabled = OfflineDataManager.installRawMeData(tripId, service.getApplicationContext(), this);
					service.settings.setBoolPref("IS_DOWNLOADING_DATA", false);
				}
				catch (Exception e){
					enabled = false;
					AppUtils.logException(e, true);

					// installMainData is tried only when checkRawData is set. The return below
					// still runs the outer finally, so that path is reported too.
					if (checkRawData){
						enabled = OfflineDataManager.installMainData(item.guideKey, service.getApplicationContext(), this);

						if (enabled 
								&& GuideUtils.hasAllMetroFiles(service.getApplicationContext(), service.getDataManager())){
							service.settings.setBoolPref("IS_DOWNLOADING_DATA", false);
							return;
						}	
					}

					// The download fallback runs when installMainData was skipped, returned false,
					// or left metro files missing.
					service.settings.setBoolPref("IS_DOWNLOADING_DATA", true);

					Context context = service.getApplicationContext();
					// Copies each entry of route_metro into files. For example, three entries give
					// a three-element array, and its length 3 is passed to downloadFile.
					JSONArray jasonRoute = routeJson.getJSONArray("route_metro");
					String files[] = new String[jasonRoute.length()];
					for (int i = 0; i < jasonRoute.length(); i++)
						files[i] = jasonRoute.getString(i);
					StoragePaths storage = StoragePaths.getInstance(context);
					String destFolder = storage.getRouteFolder(tripId);
					// The expected size comes from route_metro_size, which optInt reads as 0 when
					// the key is absent. The last two arguments are true and the trip's route
					// folder.
					enabled = service.downloadFile(routeJson.optInt("route_metro_size"), storage.getRouteDataDir(tripId), "route_db", tripId, routeKey, files, files.length, this, true, StoragePaths.getInstance(service.getApplicationContext()).getRouteFolder(tripId));
				}
			}
		}
		catch (Exception e)
		{
			enabled = false;
			AppUtils.logException(e, true);
		}
		finally
		{
			DownloadReporter.report("route_metro_" + item.guideKey, enabled, DownloadManadgerIntentService.isDownloading,
					service.getApplicationContext());
		}
	}
	@Override
	public final int getRetryLimit() {
		// Returns 0 and clears IS_DOWNLOADING_DATA once every metro file is present; otherwise it
		// returns -1 with no side effects.
		if (GuideUtils.hasAllMetroFiles(service.getApplicationContext(), service.getDataManager())){
			service.settings.setBoolPref("IS_DOWNLOADING_DATA", false);
			return 0;
		}
		return -1;
	}
}
