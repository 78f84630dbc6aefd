/*
 * Installs the pictures for one guide as a task of weight 2, with IS_DOWNLOADING_PICTURE set while
 * it works. When installation fails it falls back to a full picture download. Either way it
 * reports under "picture_pre_" plus the guideKey.
 */
package com.velbevik.dao.services;

import android.content.Context;

import com.velbevik.model.ValidationState;
import com.velbevik.storage.OfflineDataManager;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DownloadReporter;

final class DownloadManadgerIntentServiceClosure12 extends DownloadTask
{
	final DownloadManadgerIntentService service;
	final ValidationState item;

	DownloadManadgerIntentServiceClosure12(DownloadManadgerIntentService service, String key, ValidationState item)
	{
		super(service, key);
		this.service = service;
		this.item = item;
	}

	@Override
	public final int getWeight() {
		return 2;
	}
	/**
	 * Télécharge les images 
	 */
	@Override
	public final void run()
	{
		try
		{
			Context context = service.getApplicationContext();
			service.settings.setBoolPref("IS_DOWNLOADING_PICTURE", true);
			enabled = OfflineDataManager.installPictures(item.guideKey, item.premium, context, this);
			// The picture flag is cleared only when installPictures succeeded and resetDataState
			// also returned true; otherwise it stays set.
			if(enabled && OfflineDataManager.resetDataState(item.guideKey, context)){
				service.settings.setBoolPref("IS_DOWNLOADING_PICTURE", false);
			}
		}
		catch (Exception e)
		{
			enabled = false;
			AppUtils.logException(e, true);
		}
		finally
		{
			// Fallback path, taken when installing returned false or threw. The downloadPictures
			// result replaces enabled, and each branch sends exactly one report.
			if(!enabled){
				try{
					enabled = OfflineDataManager.downloadPictures(item.guideKey, service.getApplicationContext(), this);				
				}
				catch (Exception e){
					enabled = false;
					AppUtils.logException(e, true);
				}
				finally
				{
					DownloadReporter.report("picture_pre_" + item.guideKey, enabled, DownloadManadgerIntentService.isDownloading,
							service.getApplicationContext());
				}
			}
			else
				DownloadReporter.report("picture_pre_" + item.guideKey, enabled, DownloadManadgerIntentService.isDownloading,
						service.getApplicationContext());	
		}
	}
}
