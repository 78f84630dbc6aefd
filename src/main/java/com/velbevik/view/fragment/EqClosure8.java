/*
 * Click listener that opens the transport share dialog with the flight JSON serialized to a
 * string. Any exception is logged instead of being thrown.
 */
package com.velbevik.view.fragment;

import android.view.View;

import com.velbevik.util.AppUtils;
import com.velbevik.view.TransportShareDialog;

import org.json.JSONObject;

final class EqClosure8
	implements android.view.View.OnClickListener
{

	final JSONObject json;

    final FlightDetailDialog dialog;

    EqClosure8(FlightDetailDialog flightdetaildialog, JSONObject jsonobject)
	{
		super();
		dialog = flightdetaildialog;
		json = jsonobject;
	}

	@Override
	public final void onClick(View view) {
        try {
			TransportShareDialog.newInstance(dialog.getActivity().getSupportFragmentManager(), json.toString());
        } catch (Exception ex) {
            AppUtils.logException(ex, false);
        }
	}
}
