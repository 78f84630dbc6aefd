// Stand-in for com.google.android.vending.expansion.downloader.impl.DownloaderService (APK expansion downloader
// library; static a(Context,Intent,Class) = startDownloadServiceIfRequired). No expansion file is served here:
// the service starts no download and no download is ever required.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

public abstract class DownloaderService extends Service {
	public static final int NO_DOWNLOAD_REQUIRED = 0;

	public DownloaderService() {
	}

	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	public abstract String getAlarmReceiverClassName();

	/**
	 * startDownloadServiceIfRequired: reads the package (as the real one does, hence the exception) and starts
	 * nothing, since there is no expansion file to fetch.
	 */
	public static int a(Context context, Intent notificationClient, Class<?> serviceClass)
			throws PackageManager.NameNotFoundException {
		context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		return NO_DOWNLOAD_REQUIRED;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
