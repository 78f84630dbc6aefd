/*
 * Dialog that asks for a coupon code and reports the result to an ItemActionListener. The parent
 * fragment is preferred over the host activity. OK sends the typed text through onItemUpdate, but
 * only when the network is available and the text is not blank. Cancel sends onItemAction. Both
 * calls carry the request code stored in the arguments. While the dialog is open, the soft
 * keyboard is forced visible, and the OK button is enabled or disabled as the text changes.
 */
package com.velbevik.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;
import com.velbevik.view.fragment.BaseAlertDialogFragment;
import com.velbevik.view.fragment.ItemActionListener;

public class CouponCodeDialog extends BaseAlertDialogFragment {

	/**
	 * Creates and shows the coupon code dialog.
	 */
	public static CouponCodeDialog newInstance(FragmentManager fm) {
		// Removes the previous instance of this dialog if present.
		BaseAlertDialogFragment.removeExisting(fm, CouponCodeDialog.class.toString());
		// The previous instance is removed before this one is shown, so only one dialog with this
		// tag is active at a time.
		final CouponCodeDialog dialog = new CouponCodeDialog();

		// Supply the request code as an argument.
		final Bundle args = new Bundle();
		// The request code is stored in the fragment arguments so it survives re-creation, and it
		// is passed back unchanged to the listener.
		args.putInt("facebook-session", 470139);
		dialog.setArguments(args);
		// The tag is the class name, the same key removeExisting looks up on the next call.
		dialog.show(fm, CouponCodeDialog.class.toString());
		return dialog;
	};
	
	@Override
	protected final android.support.v7.app.AlertDialog createDialog() {
		final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_itinerary_name,null);
		final EditText input = (EditText) view.findViewById(R.id.textET);
		final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.MtripAlertDialogStyle);
		builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
		    public void onClick(final DialogInterface dialog, final int which) {
		        // When there is no network or the text is blank, nothing is reported and this
		        // handler does not call dismiss.
		        if (((AbstractMtripActivity) getActivity()).checkNetworkAvailable(R.string.You_are_not_connected_to_the_Internet)
		        		&& !AppUtils.isBlank(input.getText().toString())) {
		        	// The parent fragment is tried first and then the activity. If neither
		        	// implements ItemActionListener, the text is dropped but the dialog still
		        	// closes.
		        	if (getParentFragment() instanceof ItemActionListener) {
						((ItemActionListener) getParentFragment()).onItemUpdate(getArguments().getInt("facebook-session"), input.getText().toString());
					} else if (getActivity() instanceof ItemActionListener) {
						((ItemActionListener) getActivity()).onItemUpdate(getArguments().getInt("facebook-session"), input.getText().toString());
					}
		        	CouponCodeDialog.this.dismiss();
		        }
		    }
		});
		// Cancel reports an action, not an update, with the KY_DATA argument as its payload.
		builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
				if (getParentFragment() instanceof ItemActionListener) {
					((ItemActionListener) getParentFragment()).onItemAction(getArguments().getInt("facebook-session"), getArguments().getString("KY_DATA"));
				} else if (getActivity() instanceof ItemActionListener) {
					((ItemActionListener) getActivity()).onItemAction(getArguments().getInt("facebook-session"), getArguments().getString("KY_DATA"));
				}
				CouponCodeDialog.this.dismiss();
			}
		});
		builder.setView(view);
		builder.setTitle(R.string.Enter_your_coupon_code);

		// The message comes from the KY_TEXT argument, so it is whatever the caller put in the
		// arguments under that key.
		final android.support.v7.app.AlertDialog alertDialog = builder.setMessage(getArguments().getString("KY_TEXT")).create();
		// Each focus change forces the keyboard visible. Failures, such as a missing window, are
		// ignored.
		input.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(final View v, final boolean hasFocus) {
				try {
					alertDialog.getWindow().setSoftInputMode(	LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				} catch (Exception e) {
				}
			}
		});

		// The positive button exists only once the dialog is shown, so its lookup and the text
		// watcher are set up here.
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(final DialogInterface dialog) {
				onDialogShown(alertDialog);
				final Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
				input.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
					}
					
					@Override
					public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
					}

					@Override
					public void afterTextChanged(final Editable s) {
						if (button != null) {
							// Empty text disables OK. The button keeps its default enabled state
							// until the first edit.
							button.setEnabled(!AppUtils.isNullOrEmpty(s));
						}
					}
				});
			}
		});
		return alertDialog;
	}

	/**
	 * The soft keyboard is toggled on close, to undo the forced-visible state. Errors such as a
	 * detached activity are swallowed so that super.onDismiss always runs.
	 */
	@Override
	public void onDismiss(final DialogInterface dialog) {
		try {
			((InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
		} catch (Exception e) {
		}
		super.onDismiss(dialog);
	}

}
