/*
 * Handler bound to the creating thread's looper. It forwards every message to a PoiCallback held
 * only weakly, so queued messages do not keep the callback alive.
 */
package com.velbevik.view.poi;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class PoiCallbackHandler extends Handler {
	
	private final WeakReference<PoiCallback> listenerRef;
	
	public PoiCallbackHandler(PoiCallback callback) {
		super();
		listenerRef = new WeakReference<PoiCallback>(callback);
	}
	
	@Override
	public final void handleMessage(Message message) {
		final PoiCallback callback = listenerRef.get();
		// Once the callback has been collected, messages are dropped silently.
		if (callback != null) {
			callback.onMessage(message);
		}
	}
}
