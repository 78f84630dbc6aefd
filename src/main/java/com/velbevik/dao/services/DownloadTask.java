/*
 * Base for download jobs of DownloadManadgerIntentService, reporting progress on a scale of 200
 * units per task in service.totalCount. Each update goes out as a broadcast on the service's
 * shared broadcastIntent and, when an expansion client is attached, also as a DownloadProgressInfo
 * to that client. The position is 200 for each completed task plus this task's share, with no
 * per-stage offset. Nothing is sent, not even the finished notice, unless the static isDownloading
 * flag is set.
 */
package com.velbevik.dao.services;

import android.os.Bundle;

import com.depaso.euskadiguide.R;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.velbevik.util.ProgressListener;

abstract class DownloadTask implements ProgressListener, Runnable {

	public boolean enabled;
	private String title;
	final DownloadManadgerIntentService service;
	
	public DownloadTask(DownloadManadgerIntentService service, String title) {
		this.service = service;
		enabled = true;
		this.title = title;
	}
	public final String getTitle(){
    	return title;
    }

	/**
	 * Defaults to -1; subclasses may override it.
	 */
	public int getRetryLimit(){
		return -1;
	}
	public final void broadcastProgress(int[] progress,String message) {
    	if(service.broadcastIntent!= null && DownloadManadgerIntentService.isDownloading){
    		// getWeight must be nonzero, and the result comes from integer division.
    		final int delta = 100 / getWeight();
    		// Overwrites the caller's array. Example: progress {200, 50}, weight 1, completedCount
    		// 2, totalCount 3 gives x = 0.25, position 25 + 400 = 425 and total 600, so {600, 425}
    		// is broadcast and passed to the client.
    		final double x = progress[1] / (double) progress[0];
    		int tempProgress =  (int) (x *delta + (100 * service.completedCount + 100 * service.completedCount));
			int progressTotal =  100 * service.totalCount;
    		int expansionProgressTotal = progressTotal + (100 * service.totalCount);
    		progress[0] = expansionProgressTotal;
			progress[1] = tempProgress;
    		service.broadcastIntent.putExtra("mode", 124);
    		service.broadcastIntent.putExtra("BRODCAST_INFO_INTENT", progress);
    		service.broadcastIntent.putExtra("BRODCAST_INFO_BUNDLE_TITLE",message==null?title:message);
    		if(service.expansionClient !=null)
    			service.expansionClient.onDownloadProgress(new DownloadProgressInfo(expansionProgressTotal, tempProgress, 1, -1));
    		service.sendBroadcast(service.broadcastIntent);
    	}
    }
	public int getWeight(){
		return 1; // equal weight
	}

    @Override
    public final void onExtracting(int current) {
		// Example: current 2, weight 1, completedCount 0 gives 0.5 * 100 + 100 = 150 out of 200 *
		// totalCount.
		int tempProgress =  (int) (1.0 / current * (100 / getWeight()) + 100.0 + (100 * service.completedCount + 100 * service.completedCount));
		int[] progress = {(100 * service.totalCount) + (100 * service.totalCount), tempProgress};
		sendProgressMessage(progress, service.getString(R.string.Extracting_data));
    }
    private void sendProgressMessage(int[] progress, String message) {
    	if(service.broadcastIntent!= null && DownloadManadgerIntentService.isDownloading){
    		service.broadcastIntent.putExtra("mode", 124);
    		service.broadcastIntent.putExtra("BRODCAST_INFO_INTENT", progress);
    		service.broadcastIntent.putExtra("BRODCAST_INFO_BUNDLE_TITLE",message==null?title:message);
    		// The client receives the same total and position as the broadcast array.
    		if(service.expansionClient !=null)
    			service.expansionClient.onDownloadProgress(new DownloadProgressInfo(progress[0], progress[1], 1, -1));
    		service.sendBroadcast(service.broadcastIntent);
    	}
	}
    @Override
    public final void onProgressUpdate(int current, int count) {
		// Example: current 10 of count 40, weight 1, completedCount 1 gives 25 + 100 + 200 = 325.
		int tempProgress = (int) ((double) current / count * (100 / getWeight()) + 100.0 + (100 * service.completedCount + 100 * service.completedCount));
		int[] progress = {(100 * service.totalCount) + (100 * service.totalCount), tempProgress};
    	sendProgressMessage(progress, service.getString(R.string.Extracting_data));
    		
    }
    
    public final void broadcastFinished() {
    	if(service.broadcastIntent!= null && DownloadManadgerIntentService.isDownloading){
    		service.broadcastIntent.putExtra("mode",  121);
    		service.broadcastIntent.putExtra("BRODCAST_INFO_INTENT", (Bundle)null );
    		service.broadcastIntent.putExtra("BRODCAST_INFO_BUNDLE_TITLE", title);
    		if(service.expansionClient !=null)
    			service.expansionClient.onDownloadStateChanged(19);
    		service.sendBroadcast(service.broadcastIntent); 
    	}
    }
    @Override
    public final boolean isRunning() {
        return DownloadManadgerIntentService.isDownloading; 
    }
    
}
