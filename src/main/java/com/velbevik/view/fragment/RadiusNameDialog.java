package com.velbevik.view.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.h;
import android.support.v7.app.i;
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
	    args.putInt("facebook-session", 570139);
		args.putString("title_key", message);
		frag.setArguments(args);
		return frag;
	}


	@Override
	protected h createDialog() {
		
		final View view						= getActivity().getLayoutInflater().inflate(R.layout.dialog_itinerary_name, null);
		final EditText	text			= (EditText)view.findViewById(R.id.textET);
		final i builder				= new i(getActivity(), R.style.MtripAlertDialogStyle);
		builder.a(R.string.OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				if(getParentFragment() instanceof ItemActionListener){
					((ItemActionListener)getParentFragment()).onTextConfirmed(getArguments().getInt("facebook-session"), text.getText().toString());
				} else if(getActivity() instanceof ItemActionListener){
					((ItemActionListener)getActivity()).onTextConfirmed(getArguments().getInt("facebook-session"),  text.getText().toString());
				}
				dismiss();
			}
		});

		builder.b(R.string.Cancel, new DialogInterface.OnClickListener() {			
			public void onClick(DialogInterface dialog, int whichButton) {
				if(getParentFragment() instanceof ItemActionListener){
					((ItemActionListener)getParentFragment()).onTextCancelled(getArguments().getInt("facebook-session"), getArguments().getString("KY_DATA"));
				} else if(getActivity() instanceof ItemActionListener){
					((ItemActionListener)getActivity()).onTextCancelled(getArguments().getInt("facebook-session"), getArguments().getString("KY_DATA"));
				}

				dismiss();
			}
		});
		builder.b(view);

		builder.a(getArguments().getString("title_key"));
		builder.b(getArguments().getString("KY_TEXT"));

		final h dialog				= builder.b();
		
		
		text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				try{
					dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				} catch(Exception e){
				}
			}
		});

		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface arg0) {
				onDialogShown(dialog);
				

				text.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {

						final Button button	= dialog.a(DialogInterface.BUTTON_POSITIVE);
						if(button != null) button.setEnabled(!AppUtils.isEmpty(s));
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
		try{
			((InputMethodManager)
					getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE)).
					toggleSoftInput(1,0);
		} catch(Exception e){
		}
		super.onDismiss(dialog);
	}
}
