/*
 * Unpacks a trip database, optionally falling back to copying the expansion file, and then
 * upgrades the data. It reports under "trip_db_pre_" or "trip_db_" plus the guideKey, depending on
 * item.premium.
 */
package com.velbevik.dao.services;

import android.content.Context;

import com.velbevik.model.ValidationState;
import com.velbevik.storage.OfflineDataManager;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DownloadReporter;

final class DownloadManadgerIntentServiceClosure7 extends DownloadTask
{
	final DownloadManadgerIntentService service;
	final boolean checkRawData;
	final String tripId;
	final ValidationState item;

	DownloadManadgerIntentServiceClosure7(DownloadManadgerIntentService service, String key, boolean checkRawData, String tripId, ValidationState item)
	{
		super(service, key);
		this.service = service;
		this.checkRawData = checkRawData;
		this.tripId = tripId;
		this.item = item;
	}

	@Override
	public final int getWeight() {
		return checkRawData ? 3 : 2;
	}

	@Override
	public final void run()
	{

		// Starts true so each &= below acts as an AND over the stages. The fallback copy assigns
		// instead, so a successful copy restores true after a failed unpack.
		enabled = true;

		try{
			Context context = service.getApplicationContext();
			enabled &= OfflineDataManager.unpackDatabase(tripId, item.premium, context, this);

			//if the guide does not contain resource, we try to re-install from raw
			if (!enabled && checkRawData){
				enabled = OfflineDataManager.copyExpansionFile(item.guideKey, context, this);
			}

			//upgrade data
			enabled &= OfflineDataManager.upgradeData(tripId, context, this);

			// Only a fully successful run on an item with hasOffline sets IS_DOWNLOADING_DATA and
			// calls access$2900 followed by pause.
			if (enabled && item.hasOffline){
				service.settings.setBoolPref("IS_DOWNLOADING_DATA", true);
				DownloadManadgerIntentService.access$2900(service);

				DownloadManadgerIntentService.pause();

			}	

		}
		catch (Exception e)
		{
			enabled = false;
			AppUtils.logException(e, true);
		}
		finally
		{
			// The premium flag picks the report prefix, so premium and regular database installs
			// are reported under separate keys.
			DownloadReporter.report(
					(item.premium ? "trip_db_pre_" : "trip_db_") + item.guideKey,
					enabled, DownloadManadgerIntentService.isDownloading,
					service.getApplicationContext());
		}
	}

}
