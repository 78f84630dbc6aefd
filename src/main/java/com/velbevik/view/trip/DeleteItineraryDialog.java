/*
 * Confirmation dialog for deleting the itinerary. show() removes any earlier instance under the
 * class-name tag and packs the button labels, message and title into the argument bundle. It then
 * shows the dialog under that same tag. buildDialog takes the base dialog and colours its positive
 * button red each time it is shown.
 */
package com.velbevik.view.trip;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.widget.Button;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;
import com.velbevik.view.fragment.BaseAlertDialogFragment;

public class DeleteItineraryDialog extends BaseAlertDialogFragment {

	public static DeleteItineraryDialog show(FragmentActivity fragmentActivity) {
		final FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
		// Removing the old instance first keeps repeated calls from stacking two dialogs under one
		// tag.
		removeExisting(fragmentManager, DeleteItineraryDialog.class.toString());
		DeleteItineraryDialog fragment = new DeleteItineraryDialog();
		Bundle args = new Bundle();
		// The integer 1047 goes in under the key "facebook-session". The other entries hold button
		// labels, text, title and a null data value.
		args.putInt("facebook-session", 1047);
		args.putString("KEY_BTN_NEGATIVE", fragmentActivity.getString(R.string.Cancel));
		args.putString("KEY_BTN_POSITIVE", fragmentActivity.getString(R.string.Delete));
		args.putString("KY_DATA", null);
		args.putString("KY_TEXT", fragmentActivity.getString(R.string.Pressing_reset_trip_button_will_remove_all_the_visits_of_your_trip));
		args.putString("title_key", fragmentActivity.getString(R.string.Delete_itinerary));
		fragment.setArguments(args);
		fragment.show(fragmentManager, DeleteItineraryDialog.class.toString());
		return fragment;
	}
	
	@Override
	protected final AlertDialog buildDialog() {
		final AlertDialog dialog = super.buildDialog();
		// The colour is set in the show listener because an AlertDialog creates its buttons only
		// when shown, and getButton returns null before that.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface d) {
				final Button positiveBtn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
				positiveBtn.setTextColor(AppUtils.getColorStateList(getContext(), R.drawable._txt_icon_red_color));
			}}) ;
		return dialog;
	}

}
