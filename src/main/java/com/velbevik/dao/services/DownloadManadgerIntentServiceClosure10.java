/*
 * Downloads the graphics for one guide as a queued task of weight 2. The work is bracketed by the
 * IS_DOWNLOADING_DATA preference, and the guide's KY_DO_NOT_CHECK_WIKI_n2 preference is set
 * afterwards. The result of downloadGraphics becomes enabled and is reported under "trip_" plus
 * the guideKey.
 */
package com.velbevik.dao.services;

import com.velbevik.model.ValidationState;
import com.velbevik.storage.OfflineDataManager;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DownloadReporter;

final class DownloadManadgerIntentServiceClosure10 extends DownloadTask
{
	final DownloadManadgerIntentService service;
	final ValidationState item;
	final boolean removePictureOnEnd;

	DownloadManadgerIntentServiceClosure10(DownloadManadgerIntentService service, String key, ValidationState item, boolean removePictureOnEnd)
	{
		super(service, key);
		this.service = service;
		this.item = item;
		this.removePictureOnEnd = removePictureOnEnd;
	}

	@Override
	public final int getWeight() {
		return 2;
	}

	@Override
	public final void run()
	{
		try
		{
			// Calls pause, then access$2900 on the service, then pause again, so the graphics
			// download starts only after all three have returned.
			DownloadManadgerIntentService.pause();

			DownloadManadgerIntentService.access$2900(service);

			DownloadManadgerIntentService.pause();
			service.settings.setBoolPref("IS_DOWNLOADING_DATA", true);
			enabled = OfflineDataManager.downloadGraphics(item.guideKey, service.getApplicationContext(), this);
			// Reached only when downloadGraphics returns without throwing. An exception leaves
			// IS_DOWNLOADING_DATA true and this wiki flag unset.
			service.settings.setBoolPref("KY_DO_NOT_CHECK_WIKI_n2" + item.guideKey, true);
			service.settings.setBoolPref("IS_DOWNLOADING_DATA", false);
		}
		catch (Exception e)
		{
			enabled = false;
			AppUtils.logException(e, true);
		}
		finally
		{
			DownloadReporter.report("trip_" + item.guideKey, enabled, DownloadManadgerIntentService.isDownloading,
					service.getApplicationContext());
		}
	}
}
