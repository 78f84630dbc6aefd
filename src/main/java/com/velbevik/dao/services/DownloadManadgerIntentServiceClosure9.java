/*
 * Installs the v3 map data for one guide, trying three sources in order: unpackMap, then
 * installV3Data when checkRawData is set, then a download of the files listed under mapv3 in json.
 * A local source counts only if GuideUtils.hasGuideArchive also holds afterwards. A local success
 * sets IS_DOWNLOADING_DATA and runs access$2900 then pause. The result is reported under "map_"
 * plus the guideKey.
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

final class DownloadManadgerIntentServiceClosure9 extends DownloadTask
{
	final DownloadManadgerIntentService service;
	final boolean checkRawData;
	final ValidationState item;
	final JSONObject json;
	final String dBKey;
	final String dBName;

	DownloadManadgerIntentServiceClosure9(DownloadManadgerIntentService service, String key, boolean checkRawData, ValidationState item, JSONObject json, String dBKey, String dBName)
	{
		super(service, key);
		this.service = service;
		this.checkRawData = checkRawData;
		this.item = item;
		this.json = json;
		this.dBKey = dBKey;
		this.dBName = dBName;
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
			Context context = service.getApplicationContext();
			// && short-circuits, so the archive is checked only when unpackMap returns true.
			enabled = OfflineDataManager.unpackMap(item.guideKey, context, this) && GuideUtils.hasGuideArchive(service.getApplicationContext(), item.guideKey);

			if (enabled){
				service.settings.setBoolPref("IS_DOWNLOADING_DATA", true);
				DownloadManadgerIntentService.access$2900(service);
				DownloadManadgerIntentService.pause();
			}else{
				if (checkRawData){
					enabled = OfflineDataManager.installV3Data(item.guideKey, context, this) && GuideUtils.hasGuideArchive(service.getApplicationContext(), item.guideKey);
					if (enabled){
						service.settings.setBoolPref("IS_DOWNLOADING_DATA", true);

						DownloadManadgerIntentService.access$2900(service);

						DownloadManadgerIntentService.pause();
						// Returning inside try still runs finally, so this path is reported too.
						return;
					}
				}

				// Reached when unpackMap gave no archive and either checkRawData is false or
				// installV3Data also gave none.
				JSONArray jasonRoute = json.getJSONArray("mapv3");
				String files[] = new String[jasonRoute.length()];
				for (int i = 0; i < jasonRoute.length(); i++)
					files[i] = jasonRoute.getString(i);

				StoragePaths storage = StoragePaths.getInstance(context);
				String destFolder = storage.getCurrentLocaleDataDir(context);
				// The size comes from mapv3_size, which is 0 when absent. Files go to the current
				// locale's data directory under getDataNameV3, keyed by dBKey and dBName, with
				// false and null as the last two arguments.
				enabled = service.downloadFile(json.optInt("mapv3_size"), destFolder, storage
						.getDataNameV3(), dBKey, dBName, files, files.length, this, false, null);
			}
		}
		catch (Exception e)
		{
			enabled = false;
			AppUtils.logException(e, true);
		}
		finally
		{
			DownloadReporter.report("map_" + item.guideKey, enabled, DownloadManadgerIntentService.isDownloading,
					service.getApplicationContext());
		}
	}
	@Override
	public final int getRetryLimit() {
		// Only the archive decides the result here. If present, the method sets the flag,
		// broadcasts true, runs pause, access$2900 and pause, and returns 0. If absent, it returns
		// -1 with no side effects.
		boolean done = GuideUtils.hasGuideArchive(service.getApplicationContext(), item.guideKey);
		if (done){
			service.settings.setBoolPref("IS_DOWNLOADING_DATA", true);
			service.broadcastStatus(true);
			DownloadManadgerIntentService.pause();

			DownloadManadgerIntentService.access$2900(service);

			DownloadManadgerIntentService.pause();

			return 0;
		}
		return -1;
	}
}
