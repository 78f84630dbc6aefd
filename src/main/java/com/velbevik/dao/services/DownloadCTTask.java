/*
 * Base for staged download jobs of DownloadManadgerCTIntentService. It turns each task's progress
 * into an overall position on a scale of 200 units per task and broadcasts it with the title and
 * extra value through the service's shared broadcastIntent. The position counts 200 for each task
 * in service.completedCount, adds this task's share, and adds delta for each stage already done in
 * stageIndex. Progress is sent only while the static isDownloading flag is set, but
 * broadcastFinished sends regardless of that flag.
 */
package com.velbevik.dao.services;

import android.os.Bundle;

import com.depaso.euskadiguide.R;
import com.velbevik.util.ProgressListener;

abstract class DownloadCTTask implements ProgressListener, Runnable{

	/**
	 * Counts the stages already done within this task; each one adds delta, which is 100 /
	 * getWeight(), to the reported position.
	 */
	int stageIndex;
	public boolean enabled;
	private final String title;
	private final String extraValue;
	
	final DownloadManadgerCTIntentService service;
	
	public DownloadCTTask(DownloadManadgerCTIntentService service, String title,String extraValue) {
		this.service = service;
		enabled = true;
		stageIndex = 0;
		this.title = title;
		this.extraValue = extraValue;
	}
	/**
	 * Defaults to -1; subclasses may override it.
	 */
	public int getRetryLimit(){
		return -1;
	}
	public final void broadcastProgress(int[] progress) {
    	if(service.broadcastIntent!= null && DownloadManadgerCTIntentService.isDownloading){
    		// getWeight must be nonzero, and the division is integer, so a weight of 3 gives a
    		// delta of 33.
    		final int delta = 100 / getWeight();
    		// Rewrites the caller's array in place. Example: progress {50, 25}, weight 1,
    		// completedCount 1, stageIndex 0, totalCount 2 gives x = 0.5, position 50 + 200 = 250
    		// and total 400, so {400, 250} is sent.
    		final double x = progress[1] / (double) progress[0];
			int tempProgress = (int) (x * delta + ((100 * service.completedCount) + (100 * service.completedCount)));
			progress[1] = tempProgress + delta * stageIndex;
			progress[0] = (100 * service.totalCount) + (100 * service.totalCount);
    		service.broadcastIntent.putExtra("mode", 124);
    		service.broadcastIntent.putExtra("BRODCAST_INFO_INTENT", progress);
    		service.broadcastIntent.putExtra("BRODCAST_INFO_BUNDLE_TITLE",title);
    		service.broadcastIntent.putExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER",extraValue);
    		service.sendBroadcast(service.broadcastIntent);
    	}
    }
	public int getWeight(){
		return 1; // equal weight
	}
    public final String getTitle(){
    	return title;
    }
    public final void broadcastFinished() {
    	if(service.broadcastIntent!= null){
    		service.broadcastIntent.putExtra("mode",  121);
    		service.broadcastIntent.putExtra("BRODCAST_INFO_INTENT", (Bundle)null );
    		service.broadcastIntent.putExtra("BRODCAST_INFO_BUNDLE_TITLE", title);
    		service.broadcastIntent.putExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER",extraValue);
    		service.sendBroadcast(service.broadcastIntent);
    	}
    }
    public final void sendProgressMessage(int[] progress,String message){
    	if(service.broadcastIntent!= null && DownloadManadgerCTIntentService.isDownloading){
    		service.broadcastIntent.putExtra("mode",  124);
    		service.broadcastIntent.putExtra("BRODCAST_INFO_INTENT", progress);
    		service.broadcastIntent.putExtra("BRODCAST_INFO_BUNDLE_TITLE",message==null?title:message);
    		service.broadcastIntent.putExtra("BCD_DL_HACK_FOR_CHINESE_CARACTER",extraValue);
    		service.sendBroadcast(service.broadcastIntent);
    	}
    }
    @Override
    public final void onExtracting(int current) {
    	int delta = 100 / getWeight();
		// Example: current 4, weight 1, completedCount 0, stageIndex 0 gives 0.25 * 100 + 100 =
		// 125 on the scale of 200 * totalCount.
		int tempProgress = (int) (1.0 / current * (100 / getWeight()) + 100.0 + ((100 * service.completedCount) + (100 * service.completedCount)));
		int[] progress = {(100 * service.totalCount) + (100 * service.totalCount), tempProgress + delta * stageIndex};
		sendProgressMessage(progress,service.getString(R.string.Extracting_data));
    }
    @Override
    public final void onProgressUpdate(int current, int length) {
    	int delta = 100/getWeight();
		// Uses the same scale as onExtracting: current 30 of length 60, with weight 1 and nothing
		// completed, gives 0.5 * 100 + 100 = 150.
		int tempProgress = (int) ((double) current / length * (100 / getWeight()) + 100.0 + ((100 * service.completedCount) + (100 * service.completedCount)));
		int[] progress = {(100 * service.totalCount) + (100 * service.totalCount), tempProgress + delta * stageIndex};
		sendProgressMessage(progress,service.getString(R.string.Extracting_data));
    }
    @Override
    public final boolean isRunning() {
        return DownloadManadgerCTIntentService.isDownloading; 
    }
    
}
