package com.velbevik.view;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import com.depaso.euskadiguide.R;
import com.velbevik.view.fragment.BaseDialogFragment2;
import com.velbevik.view.fragment.DateSelectionListener;

import java.util.Calendar;

/**
 * Date picker dialog. The arguments give the date shown first ("KY_d", now when absent), whether the
 * date is the first day of a range ("KY_IS_FIRST_DAY", handed back with the date) and whether the
 * date is taken as soon as it is changed ("auto_validate"). The date goes to the parent fragment's
 * or the activity's {@link DateSelectionListener#onDateSelected(long, boolean)}.
 */
public class DatePickerFragment extends BaseDialogFragment2 implements DatePickerDialog.OnDateSetListener {

	/**
	 * Whether the date has been handed back already
	 */
	private boolean delivered;

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		final Calendar c = Calendar.getInstance();
		final long selected = getArguments() != null ? getArguments().getLong("KY_d", -1) : -1;
		if (selected > 0) {
			c.setTimeInMillis(selected);
		}
		final DatePickerDialog dialog = new DatePickerDialog(getActivity(), R.style.Theme_datePiker, this,
				c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		if (getArguments() != null && getArguments().getBoolean("auto_validate")) {
			dialog.getDatePicker().init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
					new DatePicker.OnDateChangedListener() {
						@Override
						public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							onDateSet(view, year, monthOfYear, dayOfMonth);
						}
					});
		}
		return dialog;
	}

	@Override
	public void onDateSet(final DatePicker view, final int year, final int month, final int day) {
		if (delivered || isFragmentGone()) {
			return;
		}
		delivered = true;
		final Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, day);
		final boolean firstDay = getArguments() != null && getArguments().getBoolean("KY_IS_FIRST_DAY");
		if (getParentFragment() instanceof DateSelectionListener) {
			((DateSelectionListener) getParentFragment()).onDateSelected(c.getTimeInMillis(), firstDay);
		} else if (getActivity() instanceof DateSelectionListener) {
			((DateSelectionListener) getActivity()).onDateSelected(c.getTimeInMillis(), firstDay);
		}
		dismissAllowingStateLoss();
	}
}
