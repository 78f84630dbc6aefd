/*
 * Runs only the OfflineDataManager picture download for one guide, passing itself as the task, and
 * reports the result under "picture_sync_" plus the guide key. An exception is logged and reported
 * as a failure.
 */
package com.velbevik.dao.services;

import com.velbevik.model.ValidationState;
import com.velbevik.storage.OfflineDataManager;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DownloadReporter;

final class DownloadManadgerCTIntentServiceClosure9
  extends DownloadCTTask
{
  final DownloadManadgerCTIntentService service;
  final ValidationState item;
  
  DownloadManadgerCTIntentServiceClosure9(DownloadManadgerCTIntentService service, String taskKey, String taskTitle, ValidationState item)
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
      enabled = OfflineDataManager.downloadPictures(item.guideKey, service.getApplicationContext(), this);
    }
    catch (Exception exception)
    {
      enabled = false;
      AppUtils.logException(exception, true);
    }
    finally
    {
      // This runs on every path, so the status listener hears exactly one result for this task.
      DownloadReporter.report("picture_sync_" + item.guideKey, enabled, DownloadManadgerCTIntentService.statusListener, service.getApplicationContext());
    }
  }
}
