/*
 * Alert dialog with a title and an HTML message from its arguments, offering "Search again" and
 * "Add manually" buttons. Add manually forwards to the nearest AddManuallyListener, trying the
 * grandparent fragment, then the parent fragment, then the activity. Either button dismisses the
 * dialog. Once the dialog is shown, it is handed to the base class's onDialogShown.
 */
package com.velbevik.view.fragment.flight;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;

import com.depaso.euskadiguide.R;
import com.velbevik.view.fragment.BaseAlertDialogFragment;

public final class FlightNotFoundDialogFragment extends BaseAlertDialogFragment {
	
	public static FlightNotFoundDialogFragment newInstance(String title, String msg) {
		FlightNotFoundDialogFragment dialog = new FlightNotFoundDialogFragment();
		Bundle args = new Bundle();
		args.putString("title_key", title);
		// onCreateDialog parses this text as HTML, so markup in msg is rendered rather than shown
		// literally.
		args.putString("KY_TEXT", msg);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	protected final AlertDialog onCreateDialog() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MtripAlertDialogStyle);
		
		builder.setPositiveButton(R.string.Search_again, new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
					Fragment parent = getParentFragment();
					if(parent!=null && parent.getParentFragment()!=null && parent.getParentFragment() instanceof AddManuallyListener) {
						parent.getParentFragment();
					} else if (!(parent instanceof AddManuallyListener) && getActivity() instanceof AddManuallyListener) {
						getActivity();
					}
				dismiss();
			}
		});

		builder.setNegativeButton(R.string.Add_Manually, new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				Fragment parent = getParentFragment();
				// The grandparent is checked first, for example when the dialog is opened from a
				// child of the fragment that implements the listener. If no candidate implements
				// it, the dialog simply closes.
				if(parent!=null && parent.getParentFragment()!=null && parent.getParentFragment() instanceof AddManuallyListener) {
					((AddManuallyListener) parent.getParentFragment()).onAddManually();
				} else if (parent instanceof AddManuallyListener) {
					((AddManuallyListener)parent).onAddManually();
				} else if (getActivity() instanceof AddManuallyListener) {
					((AddManuallyListener)getActivity()).onAddManually();
				}
				dismiss();
			}
		});

		builder.setTitle(getArguments().getString("title_key"));
		
		final AlertDialog dialog = builder.setMessage(Html.fromHtml(getArguments().getString("KY_TEXT"))).create();
        // The base class's onDialogShown runs only once the dialog is on screen, not when it is
        // created.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@SuppressWarnings("synthetic-access")
			@Override
			public final void onShow(DialogInterface dia) {
				onDialogShown(dialog);
			}
		});
        return dialog;
	}
	


}
