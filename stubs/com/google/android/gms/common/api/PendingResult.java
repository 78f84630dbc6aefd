// Stand-in for com.google.android.gms.common.api.PendingResult (Google Play services): the stand-in services
// answer at once, so the result is already there; callbacks are delivered on the main thread as in the real API.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public class PendingResult<R extends Result> {
	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	/**
	 * The real await throws on the main thread.
	 */
	public R await() {
		return result;
	}

	public R await(long time, TimeUnit units) {
		return result;
	}

	public void setResultCallback(final ResultCallback<? super R> callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(result);
			}
		});
	}
}
