/*
 * Deletes the expansion directory from StoragePaths recursively as a queued task, then sets
 * enabled to true and sends no report.
 */
package com.velbevik.dao.services;

import android.content.Context;

import com.velbevik.storage.StoragePaths;
import com.velbevik.util.Utils;

import java.io.File;

final class DownloadManadgerIntentServiceClosure6 extends DownloadTask
{
	final DownloadManadgerIntentService service;

	DownloadManadgerIntentServiceClosure6(DownloadManadgerIntentService service, String key)
	{
		super(service, key);
		this.service = service;
	}

	@Override
	public final void run() {		
		Context context = service.getApplicationContext();
		Utils.deleteRecursive(new File(StoragePaths.getInstance(context).getExpansionDir()));
		enabled = true;
	}
}
