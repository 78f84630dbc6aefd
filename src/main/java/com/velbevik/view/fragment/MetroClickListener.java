/*
 * Forwards a tap on the uber button as transport mode 4. The parent fragment is tried first as the
 * ModeSelectionListener, then the hosting activity; if neither implements it, the tap does
 * nothing.
 */
package com.velbevik.view.fragment;

import android.view.View;

final class MetroClickListener implements View.OnClickListener{
	final MetroCheckTask task;

	MetroClickListener(MetroCheckTask metroCheckTask) {
		task = metroCheckTask;
	}

	@Override
	public final void onClick(View v) {
		if(task.tmf.getParentFragment() instanceof ModeSelectionListener){
			((ModeSelectionListener)task.tmf.getParentFragment()).onModeSelected(4);
		}else if(task.tmf.getActivity() instanceof ModeSelectionListener){
			((ModeSelectionListener)task.tmf.getActivity()).onModeSelected(4);
		}
	}
}
