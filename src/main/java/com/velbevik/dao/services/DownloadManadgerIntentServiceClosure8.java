/*
 * Refreshes the in-app guide list and reports under "product_" plus the guideKey. Success is
 * judged only by whether the directory from getCameraLogDir exists afterwards.
 */
package com.velbevik.dao.services;

import android.content.Context;

import com.depaso.euskadiguide.R;
import com.velbevik.model.ValidationState;
import com.velbevik.storage.InAppManager;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DownloadReporter;

import java.io.File;

final class DownloadManadgerIntentServiceClosure8 extends DownloadTask
{
	final DownloadManadgerIntentService service;
	final ValidationState item;

	DownloadManadgerIntentServiceClosure8(DownloadManadgerIntentService service, String key, ValidationState item)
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

			// Called for its effects, with true and the data manager's normalized guide SKU; the
			// outcome below does not depend on what it returns.
			InAppManager.getInstance(context, service.getString(R.string.app_name)).getGuideList(true, service.getDataManager().getNormalizedGuideSku());	

			File bundle = new File(StoragePaths.getInstance(context).getCameraLogDir());
			// A missing directory yields false without an exception, and a thrown exception also
			// yields false after being logged.
			enabled = bundle.exists();
		}
		catch (Exception e)
		{
			enabled = false;
			AppUtils.logException(e, true);
		}
		finally
		{
			DownloadReporter.report("product_" + item.guideKey, enabled, DownloadManadgerIntentService.isDownloading,
					service.getApplicationContext());
		}
	}
}
