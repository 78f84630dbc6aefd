/*
 * Shows an alert dialog with one text field and reports the result to whichever of the parent
 * fragment or the host Activity implements ItemActionListener. newInstance stores the title and a
 * fixed int under "facebook-session", and both buttons pass that int back. OK sends the typed text
 * through onItemUpdate, Cancel sends the "KY_DATA" argument through onItemAction, and each then
 * dismisses. Once editing starts, OK is enabled only while the field has text, and the soft
 * keyboard is toggled again when the dialog is dismissed.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;

public class RadiusNameDialog extends BaseAlertDialogFragment {

	public static RadiusNameDialog newInstance(String message) {

		RadiusNameDialog frag = new RadiusNameDialog();
		Bundle args = new Bundle();
	    // This value comes back unchanged as the first argument of both listener calls.
	    args.putInt("facebook-session", 570139);
		args.putString("title_key", message);
		frag.setArguments(args);
		return frag;
	}


	@Override
	protected AlertDialog createDialog() {
		
		final View view						= getActivity().getLayoutInflater().inflate(R.layout.dialog_itinerary_name, null);
		final EditText	text			= (EditText)view.findViewById(R.id.textET);
		final AlertDialog.Builder builder				= new AlertDialog.Builder(getActivity(), R.style.MtripAlertDialogStyle);
		builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// The parent fragment is checked first; if neither it nor the Activity implements
				// the interface, the text is dropped but the dialog still closes.
				if(getParentFragment() instanceof ItemActionListener){
					((ItemActionListener)getParentFragment()).onItemUpdate(getArguments().getInt("facebook-session"), text.getText().toString());
				} else if(getActivity() instanceof ItemActionListener){
					((ItemActionListener)getActivity()).onItemUpdate(getArguments().getInt("facebook-session"),  text.getText().toString());
				}
				dismiss();
			}
		});

		builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {			
			public void onClick(DialogInterface dialog, int whichButton) {
				if(getParentFragment() instanceof ItemActionListener){
					((ItemActionListener)getParentFragment()).onItemAction(getArguments().getInt("facebook-session"), getArguments().getString("KY_DATA"));
				} else if(getActivity() instanceof ItemActionListener){
					((ItemActionListener)getActivity()).onItemAction(getArguments().getInt("facebook-session"), getArguments().getString("KY_DATA"));
				}

				dismiss();
			}
		});
		builder.setView(view);

		builder.setTitle(getArguments().getString("title_key"));
		// Likewise "KY_TEXT" is absent from arguments built by newInstance, so the message is
		// null.
		builder.setMessage(getArguments().getString("KY_TEXT"));

		final AlertDialog dialog				= builder.create();
		
		
		text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				try{
					// Requests the keyboard on every focus change; any exception, such as one from
					// a null window, is swallowed.
					dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				} catch(Exception e){
				}
			}
		});

		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface arg0) {
				// Hands the shown dialog to the base class hook before the watcher is attached.
				onDialogShown(dialog);
				

				// Attached only after showing because getButton returns null until then; the null
				// check below still guards it.
				text.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {

						final Button button	= dialog.getButton(DialogInterface.BUTTON_POSITIVE);
						// For example, clearing the field disables OK, and typing one character
						// enables it again.
						if(button != null) button.setEnabled(!AppUtils.isNullOrEmpty(s));
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
			}
		});

		return dialog;

	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Toggles the keyboard through InputMethodManager; failures are ignored so that
		// super.onDismiss is always reached.
		try{
			((InputMethodManager)
					getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE)).
					toggleSoftInput(1,0);
		} catch(Exception e){
		}
		super.onDismiss(dialog);
	}
}
