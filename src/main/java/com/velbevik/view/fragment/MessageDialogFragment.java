/*
 * Shows the offer to upgrade. show() stores the title and message in the arguments and adds the
 * dialog under the class tag, and createDialog() reads them back to build the alert. The Upgrade
 * button makes sure a session exists and then asks the hosting guide activity to start the
 * purchase of the session's product.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.depaso.euskadiguide.R;
import com.velbevik.util.SessionUtils;
import com.velbevik.view.AbstractMtripActivity;

/**
 * The offer to upgrade to the premium guide: a title, what the upgrade brings, and a button that
 * starts the purchase.
 */
public class MessageDialogFragment extends BaseAlertDialogFragment {

	private static final String TAG = MessageDialogFragment.class.toString();

	public static void show(FragmentManager fm, String title, String message) {
		removeExisting(fm, TAG);
		MessageDialogFragment dialog = new MessageDialogFragment();
		Bundle args = new Bundle();
		args.putString("title_key", title);
		args.putString("KY_TEXT", message);
		dialog.setArguments(args);
		// commitAllowingStateLoss lets the offer be added even after the activity has saved its
		// state, where commit() would throw; the dialog may then be missing after a restore.
		fm.beginTransaction().add(dialog, TAG).commitAllowingStateLoss();
	}

	@Override
	protected AlertDialog createDialog() {
		// Falls back to an empty bundle so a dialog created without arguments shows with no title
		// or message rather than failing.
		final Bundle args = getArguments() != null ? getArguments() : new Bundle();
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MtripAlertDialogStyle);
		builder.setTitle(args.getString("title_key"));
		builder.setMessage(args.getString("KY_TEXT"));
		builder.setPositiveButton(R.string.Upgrade, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (getActivity() instanceof AbstractMtripActivity && !isDismissed()) {
					AbstractMtripActivity activity = (AbstractMtripActivity) getActivity();
					Context context = activity.getApplicationContext();
					// The session is ensured first so that getProductId reads the product from an
					// existing session.
					SessionUtils.ensureSession(context);
					activity.startPurchase(SessionUtils.getProductId(context), true);
				}
			}
		});
		// A null listener means Cancel only closes the dialog.
		builder.setNegativeButton(R.string.Cancel, null);
		return builder.create();
	}
}
