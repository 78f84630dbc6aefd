// Stand-in for com.google.android.vending.expansion.downloader.impl.c, the obfuscated DownloadNotification of the
// APK expansion downloader library (a(PendingIntent) = setClientIntent, c() = clear). The project's own download
// service reports its progress to it; the stand-in keeps the latest state and progress and shows nothing.
package com.google.android.vending.expansion.downloader.impl;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;

public class c {
	public static final int STATE_IDLE = 1;

	private final Context context;
	private PendingIntent clientIntent;
	private int state = STATE_IDLE;
	private DownloadProgressInfo progressInfo;

	public c(Context context) {
		this.context = context;
	}

	/** setClientIntent: the intent opened from the notification. */
	public void a(PendingIntent clientIntent) {
		this.clientIntent = clientIntent;
	}

	public void onDownloadStateChanged(int newState) {
		this.state = newState;
	}

	public void onDownloadProgress(DownloadProgressInfo progress) {
		this.progressInfo = progress;
	}

	/** Clears the notification: back to idle with no progress. */
	public void c() {
		this.state = STATE_IDLE;
		this.progressInfo = null;
	}

	/** Releases what the notifications share between instances; the stand-in shares nothing. */
	public static void b() {
	}
}
