/*
 * Preloads weather for one guide by opening an AttractionDao for its guideKey and handing it to
 * WeatherFragment.loadWeather. It then closes the DAO and reports under "weather_" plus the
 * guideKey.
 */
package com.velbevik.dao.services;

import com.velbevik.dao.AttractionDao;
import com.velbevik.model.ValidationState;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DownloadReporter;
import com.velbevik.view.fragment.WeatherFragment;

final class DownloadManadgerIntentServiceClosure11 extends DownloadTask
{
	final DownloadManadgerIntentService service;
	final ValidationState item;

	DownloadManadgerIntentServiceClosure11(DownloadManadgerIntentService service, String key, ValidationState item)
	{
		super(service, key);
		this.service = service;
		this.item = item;
	}

	@Override
	public final void run(){
		// Set before any work and never changed afterwards, so the report is sent with enabled
		// true even when loading throws and the exception is only logged.
		enabled = true;
		
		//preload weather
		AttractionDao database = null;
		try
		{
			database = new AttractionDao(service.getApplicationContext(), item.guideKey, (byte) 0);
			WeatherFragment.loadWeather(null, database, item.guideKey, service.getApplicationContext());
		}
		catch (Exception e)
		{
			AppUtils.logException(e, true);
		}
		finally
		{
			// Close errors are caught separately so the report below is still sent after a failed
			// close.
			try{	
				if (database != null)
					database.close();
			}
			catch (Exception e2){
				AppUtils.logException(e2, true);
			}
			DownloadReporter.report("weather_" + item.guideKey, enabled, DownloadManadgerIntentService.isDownloading,
					service.getApplicationContext());
		}
		
	}
}
