package com.velbevik.view.fragment.flight;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.h;
import android.support.v7.app.i;
import android.text.Html;

import com.depaso.euskadiguide.R;
import com.velbevik.view.fragment.BaseAlertDialogFragment;

public final class FlightNotFoundDialogFragment extends BaseAlertDialogFragment {
	
	public static FlightNotFoundDialogFragment newInstance(String title, String msg) {
		FlightNotFoundDialogFragment dialog = new FlightNotFoundDialogFragment();
		Bundle args = new Bundle();
		args.putString("title_key", title);
		args.putString("KY_TEXT", msg);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	protected final h onCreateDialog() {
		
		i builder = new i(getActivity(), R.style.MtripAlertDialogStyle);
		
		builder.a(R.string.Search_again, new DialogInterface.OnClickListener() {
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

		builder.b(R.string.Add_Manually, new DialogInterface.OnClickListener() {
			@Override
			public final void onClick(DialogInterface dialog, int which) {
				Fragment parent = getParentFragment();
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

		builder.a(getArguments().getString("title_key"));
		
		final h dialog = builder.b(Html.fromHtml(getArguments().getString("KY_TEXT"))).b();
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
