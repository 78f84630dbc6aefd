/*
 * Base for background sync jobs run by AutoSyncManadgerIntentService: each task keeps a FIFO queue
 * of follow-up tasks and reports progress by filling the service's shared broadcastIntent and
 * sending it. Every progress callback and broadcast helper writes to that one Intent, so each call
 * overwrites the extras of the previous one, and nothing is sent unless the intent exists and the
 * service's static running flag is set.
 */
package com.velbevik.dao.services;

import android.os.Bundle;

import com.depaso.euskadiguide.R;
import com.velbevik.util.ProgressListener;

import java.util.LinkedList;

public abstract class AutoSyncTask implements ProgressListener, Runnable {

	public boolean paused;
	public boolean enabled;
	private LinkedList<AutoSyncTask> queue;
	final String title;
	final AutoSyncManadgerIntentService service;

	public AutoSyncTask(AutoSyncManadgerIntentService service, String title) {
		this.service = service;
		enabled = true;
		queue = new LinkedList<AutoSyncTask>();
		this.title = title;
	}

	/**
	 * Tasks offered after the service has stopped are dropped and not counted. The add, the
	 * increment of the service's queueCount and the notify all happen under the queue's monitor,
	 * so a thread waiting on that monitor wakes only after the count is updated.
	 */
	public final void enqueue(AutoSyncTask task) {
		if (AutoSyncManadgerIntentService.isStopped()) {
			return;
		}
		if (queue == null)
			queue = new LinkedList<AutoSyncTask>();
		synchronized (queue) {
			queue.addLast(task);
			service.queueCount++;
			queue.notify();
		}
	}

	public final AutoSyncTask dequeue() {
		// Returns null rather than throwing when the queue is empty or was never created.
		return hasQueued() ? queue.removeFirst() : null;
	}

	public final boolean hasQueued() {
		return queue != null && !queue.isEmpty();
	}

	public boolean isCancelable() {
		return false;
	}

	public final void broadcastProgress(int[] progress) {
		if (service.broadcastIntent != null && AutoSyncManadgerIntentService.running) {
			service.broadcastIntent.putExtra("mode", 124);
			service.broadcastIntent.putExtra("BRODCAST_INFO_INTENT", progress);
			service.broadcastIntent.putExtra("BRODCAST_INFO_BUNDLE_TITLE", title);
			service.sendBroadcast(service.broadcastIntent);
		}
	}

	public final void broadcastFinished() {
		if (service.broadcastIntent != null && AutoSyncManadgerIntentService.running) {
			service.broadcastIntent.putExtra("mode",  121);
			service.broadcastIntent.putExtra("BRODCAST_INFO_INTENT", (Bundle)null);
			service.broadcastIntent.putExtra("BRODCAST_INFO_BUNDLE_TITLE", title);
			service.sendBroadcast(service.broadcastIntent);
		}
	}

	@Override
	public final void onExtracting(int current) {
		// Packs the extraction step as {current, 1}, unlike onProgressUpdate, which puts the total
		// first.
		int [] progress = {current,1};
		sendProgressMessage(progress,
				service.getString(R.string.Extracting_data));
	}

	private void sendProgressMessage(int[] progress, String message) {
		if (service.broadcastIntent != null && AutoSyncManadgerIntentService.running) {
			service.broadcastIntent.putExtra("mode", 123);
			service.broadcastIntent.putExtra("BRODCAST_INFO_INTENT", progress);
			service.broadcastIntent.putExtra("BRODCAST_INFO_BUNDLE_TITLE",
					message == null ? title : message);
			service.sendBroadcast(service.broadcastIntent);
		}
	}

	@Override
	public final void onProgressUpdate(int current, int count) {
		// The total goes first: current 3 of count 10 gives {10, 3}.
		int [] progress = {count,current};
		sendProgressMessage(progress,
				service.getString(R.string.Extracting_data));
	}

	@Override
	public final boolean isRunning() {
		return AutoSyncManadgerIntentService.running;
	}

}
