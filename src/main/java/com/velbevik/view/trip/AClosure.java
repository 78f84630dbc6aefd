/*
 * Forwards an AlertDialog's show event to CityAreaListDialog.onDialogShown, passing the dialog
 * captured at construction instead of the DialogInterface given to onShow.
 */
package com.velbevik.view.trip;

import android.content.DialogInterface;

final class AClosure implements DialogInterface.OnShowListener {
	
	AClosure(final CityAreaListDialog listDialog,
			final android.support.v7.app.AlertDialog dialog) {
		super();
		this.listDialog = listDialog;
		this.dialog = dialog;
	}

	@Override
	public final void onShow(final DialogInterface dialogInterface) {
		listDialog.onDialogShown(this.dialog);
	}

	
	final CityAreaListDialog listDialog;
	final android.support.v7.app.AlertDialog dialog;
}
