/*
 * Installs the wiki content for one guide and reports the result under "wiki_" plus the guideKey.
 * A run that does not throw clears IS_DOWNLOADING_WIKI and writes the wiki flag file.
 * getRetryLimit calls GuideUtils.isGuideReady with true. When that holds, it repeats that cleanup,
 * broadcasts a status of true and returns 0; otherwise it returns -1.
 */
package com.velbevik.dao.services;

import android.content.Context;

import com.velbevik.model.ValidationState;
import com.velbevik.storage.OfflineDataManager;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DownloadReporter;
import com.velbevik.util.GuideUtils;

import org.json.JSONObject;

final class DownloadManadgerIntentServiceClosure5 extends DownloadTask
{
	final DownloadManadgerIntentService service;
	final ValidationState item;
	final boolean checkWiki;
	final JSONObject json;
	final String dBKey;
	final String dBName;

	DownloadManadgerIntentServiceClosure5(DownloadManadgerIntentService service, String key, ValidationState item, boolean checkWiki, JSONObject json, String dBKey, String dBName)
	{
		super(service, key);
		this.service = service;
		this.item = item;
		this.checkWiki = checkWiki;
		this.json = json;
		this.dBKey = dBKey;
		this.dBName = dBName;
	}

	@Override
	public final void run() {
		try{
			Context context = service.getApplicationContext();

			//download wiki
			enabled = OfflineDataManager.installWiki(item.guideKey, context, this);
			// Runs even when installWiki returns false, since only an exception skips these two
			// steps.
			service.settings.setBoolPref("IS_DOWNLOADING_WIKI", false);
			GuideUtils.writeWikiFlagFile(context);
		}
		catch (Exception e)
		{
			enabled = false;
			AppUtils.logException(e, true);
		}
		finally
		{
			DownloadReporter.report("wiki_" + item.guideKey, enabled, DownloadManadgerIntentService.isDownloading,
					service.getApplicationContext());
		}
	}
	@Override
	public final int getRetryLimit() {
		Context context = service.getApplicationContext();
		// The readiness check alone picks the return value: ready gives cleanup, a broadcast and
		// 0, and not ready gives -1.
		boolean wiki = GuideUtils.isGuideReady(context, true, item.guideKey);
		if (wiki){
			GuideUtils.writeWikiFlagFile(context);
			service.settings.setBoolPref("IS_DOWNLOADING_WIKI", false);
			service.broadcastStatus(true);
			return 0;
		}else{
			return -1;
		}
	}
}
