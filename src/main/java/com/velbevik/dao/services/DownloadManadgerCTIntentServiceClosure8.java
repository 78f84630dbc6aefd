/*
 * Downloads the full pictures listed under "picture" in a guide's JSON into its pictures directory
 * through the service's downloadFiles. When that fails, it falls back to
 * OfflineDataManager.downloadPictures. Exactly one report under "picture_" plus the guide key is
 * sent whichever branch runs, and it carries the final result. Retry handling matches the preview
 * task; the weight here is 3.
 */
package com.velbevik.dao.services;

import android.content.Context;

import com.velbevik.model.ValidationState;
import com.velbevik.storage.OfflineDataManager;
import com.velbevik.storage.StoragePaths;
import com.velbevik.util.AppUtils;
import com.velbevik.util.DownloadReporter;
import com.velbevik.util.GuideUtils;

import org.json.JSONArray;
import org.json.JSONObject;

final class DownloadManadgerCTIntentServiceClosure8
  extends DownloadCTTask
{
  final DownloadManadgerCTIntentService service;
  final String folder;
  final JSONObject json;
  final ValidationState item;
  final String pictSize;
  
  DownloadManadgerCTIntentServiceClosure8(DownloadManadgerCTIntentService service, String taskKey, String taskTitle, String folder, JSONObject json, ValidationState item, String pictSize)
  {
    super(service, taskKey, taskTitle);
    this.service = service;
    this.folder = folder;
    this.json = json;
    this.item = item;
    this.pictSize = pictSize;
  }
  
  @Override
  public final int getRetryLimit()
  {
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
    return 3;
  }
  
  @Override
  public final void run()
  {
    try
    {
      Context context = service.getApplicationContext();
      if (!GuideUtils.needsDownload(context, folder))
      {
        // A guide that needs no download reaches the finally block with enabled true, so it is
        // reported as a success and the fallback is skipped.
        enabled = true;
        return;
      }
      JSONArray pictures = json.optJSONArray("picture");
      String[] urls = new String[pictures.length()];
      for (int i = 0; i < pictures.length(); i++)
      {
        // Names go to downloadFiles as given, with no production-server rewriting.
        urls[i] = pictures.getString(i);
      }
      String picturesDir = StoragePaths.getInstance(context).getPicturesDirFor(item.guideKey);
      // Passes false to getDataName, where the preview task passes true; the path is the
      // directory, a slash and that name.
      enabled = service.downloadFiles(json.optInt("picture_size"), picturesDir, StoragePaths.getDataName(context, false), picturesDir + "/" + StoragePaths.getDataName(context, false), folder, pictSize, urls, urls.length, this);
    }
    catch (Exception exception)
    {
      enabled = false;
      AppUtils.logException(exception, true);
    }
    finally
    {
      // fall back to the picture sync when the bulk download did not succeed
      if (!enabled)
      {
        try
        {
          // This task is passed along, as with downloadFiles; an exception here is logged and
          // leaves the result false.
          enabled = OfflineDataManager.downloadPictures(item.guideKey, service.getApplicationContext(), this);
        }
        catch (Exception exception)
        {
          enabled = false;
          AppUtils.logException(exception, true);
        }
        finally
        {
          DownloadReporter.report("picture_" + item.guideKey, enabled, DownloadManadgerCTIntentService.statusListener, service.getApplicationContext());
        }
      }
      else
      {
        DownloadReporter.report("picture_" + item.guideKey, enabled, DownloadManadgerCTIntentService.statusListener, service.getApplicationContext());
      }
    }
  }
}
