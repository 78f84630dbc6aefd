/*
 * Runs the expansion-file copy step for one guide as a queued download task. It then reports the
 * outcome under "expansion_" plus the item's guideKey, along with the service's isDownloading
 * flag.
 */
package com.velbevik.dao.services;

import com.velbevik.model.ValidationState;
import com.velbevik.storage.OfflineDataManager;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DownloadReporter;

final class DownloadManadgerIntentServiceClosure extends DownloadTask
{
	final DownloadManadgerIntentService service;
	final ValidationState item;

	DownloadManadgerIntentServiceClosure(DownloadManadgerIntentService service, String key, ValidationState item)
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
			OfflineDataManager.copyExpansionFiles(service.getApplicationContext(), this);
			enabled = true;
		}
		catch (Exception e)
		{
			enabled = true;
			AppUtils.logException(e, true);
		}
		finally
		{
			// Reporting sits in finally, so every run sends one report with the current enabled
			// value, including a run whose copy threw.
			DownloadReporter.report("expansion_" + item.guideKey, enabled, DownloadManadgerIntentService.isDownloading,
					service.getApplicationContext());
		}
	}
}
