/*
 * Synchronises the pictures for one guide. After the service's pause, access$2900, pause sequence
 * it runs downloadPictures and reports the result under "picture_sync_" plus the guideKey. Any
 * exception sets enabled to false and is logged before the report.
 */
package com.velbevik.dao.services;

import android.content.Context;

import com.velbevik.model.ValidationState;
import com.velbevik.storage.OfflineDataManager;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DownloadReporter;

final class DownloadManadgerIntentServiceClosure2 extends DownloadTask
{
	final DownloadManadgerIntentService service;
	final ValidationState item;

	DownloadManadgerIntentServiceClosure2(DownloadManadgerIntentService service, String key, ValidationState item)
	{
		super(service, key);
		this.service = service;
		this.item = item;
	}

	@Override
	public final void run()
	{
		try
		{
			Context context = service.getApplicationContext();
			// pause runs before and after access$2900, so the picture download does not begin
			// until both calls have returned.
			DownloadManadgerIntentService.pause();

			DownloadManadgerIntentService.access$2900(service);

			DownloadManadgerIntentService.pause();
			
			enabled = OfflineDataManager.downloadPictures(item.guideKey, context, this);
		}
		catch (Exception e)
		{
			enabled = false;
			AppUtils.logException(e, true);
		}
		finally
		{
			DownloadReporter.report("picture_sync_" + item.guideKey, enabled, DownloadManadgerIntentService.isDownloading,
					service.getApplicationContext());
		}
	}
}
