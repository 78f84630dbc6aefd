/*
 * Loads weather for one guide through a newly opened AttractionDao, then reports the result to the
 * service's shared status listener under "weather_" plus the guide key.
 */
package com.velbevik.dao.services;

import com.velbevik.dao.AttractionDao;
import com.velbevik.model.ValidationState;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DownloadReporter;
import com.velbevik.view.fragment.WeatherFragment;

final class DownloadManadgerCTIntentServiceClosure6
  extends DownloadCTTask
{
  final DownloadManadgerCTIntentService service;
  final ValidationState item;
  
  DownloadManadgerCTIntentServiceClosure6(DownloadManadgerCTIntentService service, String taskKey, String taskTitle, ValidationState item)
  {
    super(service, taskKey, taskTitle);
    this.service = service;
    this.item = item;
  }
  
  @Override
  public final void run()
  {
    try
    {
      // This is set before any work and never cleared here, so the finally report passes true even
      // when the weather load throws and is only logged.
      enabled = true;
      AttractionDao attractionDao = null;
      try
      {
        attractionDao = new AttractionDao(service.getApplicationContext(), item.guideKey, (byte)0);
        WeatherFragment.loadWeather(null, attractionDao, item.guideKey, service.getApplicationContext());
      }
      catch (Exception exception)
      {
        AppUtils.logException(exception, true);
      }
      finally
      {
        // The DAO is null when its constructor threw, so the close is skipped; otherwise it is
        // closed whether or not loading succeeded.
        if (attractionDao != null) {
          attractionDao.close();
        }
      }
    }
    catch (Exception exception)
    {
      AppUtils.logException(exception, true);
    }
    finally
    {
      DownloadReporter.report("weather_" + item.guideKey, enabled, DownloadManadgerCTIntentService.statusListener, service.getApplicationContext());
    }
  }
}
