/*
 * Downloads the preview pictures listed under "picture_pre" in a guide's JSON into that guide's
 * pictures directory, using the service's downloadFiles and passing itself as the task. When
 * GuideUtils reports that no download is needed, the task counts as done. Every path ends in one
 * report under "picture_pre_" plus the guide key. getRetryLimit and getWeight give the caller a
 * retry answer and a weight of 2.
 */
package com.velbevik.dao.services;

import android.content.Context;

import com.velbevik.model.ValidationState;
import com.velbevik.storage.InAppManager;
import com.velbevik.storage.OfflineDataManager;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DownloadReporter;
import com.velbevik.util.GuideUtils;

import org.json.JSONArray;
import org.json.JSONObject;

final class DownloadManadgerCTIntentServiceClosure7
  extends DownloadCTTask
{
  final DownloadManadgerCTIntentService service;
  final String folder;
  final JSONObject json;
  final boolean isProductionServer;
  final ValidationState item;
  final String pictSize;
  
  DownloadManadgerCTIntentServiceClosure7(DownloadManadgerCTIntentService service, String taskKey, String taskTitle, String folder, JSONObject json, boolean isProductionServer, ValidationState item, String pictSize)
  {
    super(service, taskKey, taskTitle);
    this.service = service;
    this.folder = folder;
    this.json = json;
    this.isProductionServer = isProductionServer;
    this.item = item;
    this.pictSize = pictSize;
  }
  
  @Override
  public final int getRetryLimit()
  {
    // Returns 0 after marking data version "MV3" when the guide's data state was reset, and -1
    // otherwise.
    if (OfflineDataManager.resetDataState(item.guideKey, service.getApplicationContext()))
    {
      service.markDataVersion("MV3");
      return 0;
    }
    return -1;
  }
  
  @Override
  public final int getWeight()
  {
    return 2;
  }
  
  @Override
  public final void run()
  {
    try
    {
      Context context = service.getApplicationContext();
      if (!GuideUtils.needsDownload(context, folder))
      {
        enabled = true;
        // Returning inside the try still runs the finally block, so a skipped download is reported
        // as a success.
        return;
      }
      // If the array is missing, optJSONArray returns null, the length call throws, and the catch
      // reports failure.
      JSONArray pictures = json.optJSONArray("picture_pre");
      String[] urls = new String[pictures.length()];
      for (int i = 0; i < pictures.length(); i++)
      {
        String url;
        if (isProductionServer)
        {
          // The instance is fetched for the folder before each name is turned into a data URL; on
          // other servers the names are used as given.
          InAppManager.getInstance(context, folder);
          url = InAppManager.getDataUrl(pictures.getString(i));
        }
        else
        {
          url = pictures.getString(i);
        }
        urls[i] = url;
      }
      String picturesDir = StoragePaths.getInstance(context).getPicturesDirFor(item.guideKey);
      // Passes true to getDataName, where the full-picture task passes false; the target path
      // joins directory and name with a slash, so "/p" and "d" give "/p/d".
      enabled = service.downloadFiles(json.optInt("picture_pre_size"), picturesDir, StoragePaths.getDataName(context, true), picturesDir + "/" + StoragePaths.getDataName(context, true), folder, pictSize, urls, urls.length, this);
    }
    catch (Exception exception)
    {
      enabled = false;
      AppUtils.logException(exception, true);
    }
    finally
    {
      DownloadReporter.report("picture_pre_" + item.guideKey, enabled, DownloadManadgerCTIntentService.statusListener, service.getApplicationContext());
    }
  }
}
