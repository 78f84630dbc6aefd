/*
 * Click listener that closes the flight detail dialog. When the dialog was opened with a true
 * from_edit argument, it first resets the parent fragment or, failing that, the activity. The
 * dismiss is in finally, so the dialog closes even when the reset throws.
 */
package com.velbevik.view.fragment;

import android.view.View;

import com.velbevik.util.AppUtils;
import com.velbevik.view.fragment.flight.Resettable;

final class EqClosure implements View.OnClickListener {

	final FlightDetailDialog dialog;

	EqClosure(FlightDetailDialog flightdetaildialog) {
		super();
		dialog = flightdetaildialog;
	}

	@Override
	public final void onClick(View view) {
		try {
			if ((dialog.getArguments() != null) && dialog.getArguments().getBoolean("from_edit")) {
				if (dialog.getParentFragment() instanceof Resettable) {
					((Resettable) dialog.getParentFragment()).reset();
				} else if (dialog.getActivity() instanceof Resettable) {
					((Resettable) dialog.getActivity()).reset();
				}
			}
			
		} catch (Exception ex) {
			AppUtils.logException(ex, false);
		} finally {
			dialog.dismiss();
		}
	}
}
