package com.velbevik.view.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.widget.ProgressBar;

/**
 * The guide's alert dialog with a spinning wheel: a message shown while a job runs, with up to two
 * buttons answering like {@link BaseAlertDialogFragment}'s. It is removed by its tag.
 */
public class ProgressDialog extends BaseAlertDialogFragment {

	/**
	 * Shows the dialog under the tag, in place of the one shown under it before
	 * 
	 * @param leftLabel label of the left button, null for none
	 * @param rightLabel label of the right button, null for none
	 * @param message the message
	 * @param requestCode handed back with the answers
	 * @param data handed back with the answers
	 * @param tag the tag the dialog is shown (and removed) under
	 */
	public static void show(FragmentManager fm, String leftLabel, String rightLabel, String message, int requestCode,
			String data, String tag) {
		show(fm, new ProgressDialog(), leftLabel, rightLabel, message, requestCode, data, tag);
	}

	static void show(FragmentManager fm, ProgressDialog dialog, String leftLabel, String rightLabel, String message,
			int requestCode, String data, String tag) {
		removeExisting(fm, tag);
		Bundle args = new Bundle();
		args.putInt("facebook-session", requestCode);
		args.putString("KEY_BTN_NEGATIVE", leftLabel);
		args.putString("KEY_BTN_POSITIVE", rightLabel);
		args.putString("KY_DATA", data);
		args.putString("KY_TEXT", message);
		dialog.setArguments(args);
		dialog.setCancelable(false);
		fm.beginTransaction().add(dialog, tag).commitAllowingStateLoss();
	}

	@Override
	protected AlertDialog createDialog() {
		AlertDialog dialog = buildDialog();
		ProgressBar progress = new ProgressBar(getActivity());
		progress.setIndeterminate(true);
		dialog.setView(progress);
		return dialog;
	}
}
