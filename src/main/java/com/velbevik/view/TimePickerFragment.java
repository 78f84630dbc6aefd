/*
 * Time picker dialog that starts at an hour and minute from its arguments and passes the chosen
 * time to a TimeSetListener. The parent fragment is preferred over the activity.
 */
package com.velbevik.view;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import com.depaso.euskadiguide.R;
import com.velbevik.view.fragment.BaseDialogFragment2;

import java.util.Calendar;

public class TimePickerFragment extends BaseDialogFragment2 implements TimePickerDialog.OnTimeSetListener {

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		// Use the current time as the default time in the picker
		final Calendar c = Calendar.getInstance();
		// Arguments must be set, because getArguments is used without a null check. Missing keys
		// default to the current hour and minute.
		final int hour = getArguments().getInt("KEY_HOUR_OF_DAY", c.get(Calendar.HOUR_OF_DAY));
		final int minute = getArguments().getInt("KEY_MINUTE", c.get(Calendar.MINUTE));
		// Uses the 24-hour clock when the device is set to it.
		return new TimePickerDialog(getActivity(), R.style.Theme_datePiker, this, hour, minute, android.text.format.DateFormat.is24HourFormat(getActivity()));
	}

	@Override
	public void onTimeSet(final TimePicker view, final int hour, final int minute) {
		// The request code defaults to -1 when the arguments do not hold it. If neither the parent
		// nor the activity implements TimeSetListener, the time is dropped but the dialog still
		// closes.
		if (getParentFragment() instanceof TimeSetListener) {
			((TimeSetListener) getParentFragment()).onTimeChosen(hour, minute, getArguments().getInt("facebook-session", -1));
		} else if (getActivity() instanceof TimeSetListener) {
			((TimeSetListener) getActivity()).onTimeChosen(hour, minute, getArguments().getInt("facebook-session", -1));
		}
		dismiss();
	}

}
