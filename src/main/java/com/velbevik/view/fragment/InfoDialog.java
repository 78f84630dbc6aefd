package com.velbevik.view.fragment;

import android.support.v4.app.FragmentManager;

/**
 * A "please wait" message with a spinning wheel and one button, shown under the progress dialogs' tag
 * so that hiding the progress (see {@link BaseAlertDialogFragment#dismissProgress}) removes it. The
 * button answers {@link ItemActionListener#onItemUpdate} with the request code and the data.
 */
public final class InfoDialog extends ProgressDialog {

	/**
	 * @param buttonLabel label of the button
	 * @param message the message
	 */
	public static void show(FragmentManager fm, String buttonLabel, String message, int requestCode, String data) {
		show(fm, new InfoDialog(), null, buttonLabel, message, requestCode, data, "loading");
	}
}
