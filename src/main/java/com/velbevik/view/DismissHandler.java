/*
 * Handler that dismisses a dialog fragment when any message arrives, holding the fragment only
 * weakly.
 */
package com.velbevik.view;

import android.os.Handler;
import android.os.Message;

import com.velbevik.view.fragment.BaseAlertDialogFragment;

import java.lang.ref.WeakReference;

final class DismissHandler extends Handler {
	/**
	 * The weak reference lets the fragment be collected while a message is still pending; a
	 * message that arrives after collection does nothing.
	 */
	private final WeakReference<BaseAlertDialogFragment> fragmentRef;

	public DismissHandler(final BaseAlertDialogFragment context) {
		fragmentRef = new WeakReference<BaseAlertDialogFragment>(context);
	}

	@Override
	public final void handleMessage(final Message message) {
		final BaseAlertDialogFragment fragment = fragmentRef.get();
		if (fragment != null) {
			fragment.dismiss();
		}
	}
}
