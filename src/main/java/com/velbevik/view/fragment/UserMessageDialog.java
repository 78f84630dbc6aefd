/*
 * Full-screen dialog for writing a message, optionally pre-filled, and passing it back together
 * with a position chosen by the caller. showMessageDialog replaces any dialog with the same tag,
 * stores the title, previous text and position as arguments and shows it. onViewCreated fills the
 * view from those arguments and wires two buttons: back only dismisses, while send delivers the
 * text to the parent fragment, or else the Activity, if either implements MessageSendListener and
 * then dismisses.
 */
package com.velbevik.view.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;

public class UserMessageDialog extends BaseDialogFragment {

	public static UserMessageDialog showMessageDialog(FragmentManager fm,
			String title,
			String comment,
			int position){

		// The class name string serves as the tag, so a second call closes the earlier dialog
		// instead of stacking another.
		removeExistingDialog(fm, UserMessageDialog.class.toString());

		UserMessageDialog dialogFragment = new UserMessageDialog();
		dialogFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
		Bundle args = new Bundle();
		args.putString("title_key", title);
		args.putString("previous_message_key", comment);
		// Stored under "facebook-session" and returned untouched as onMessageSent's second
		// argument.
		args.putInt("facebook-session", position);
		dialogFragment.setArguments(args);

		dialogFragment.show(fm, UserMessageDialog.class.toString());

		return dialogFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {


		final View theView	= inflater.inflate(R.layout.get_user_message_activity, container);

		return theView;
	}


	@Override
	public void onViewCreated(View theView, Bundle savedInstanceState) {


		final EditText messageET		= (EditText)theView.findViewById(R.id.messageET);

		final String previousComment	= getArguments().getString("previous_message_key");
		final String title				= getArguments().getString("title_key");

		// A null or empty title keeps the layout's own text, and the same holds for the previous
		// comment below.
		if(!AppUtils.isNullOrEmpty(title)){
			((TextView)theView.findViewById(R.id.titleGuidePoiRateActivity)).setText(title);
		}
		if(!AppUtils.isNullOrEmpty(previousComment)){
			messageET.setText(previousComment);
		}

		// Back closes the dialog without notifying any listener, so the typed text is lost.
		theView.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {

			public final void onClick(View v) {
				dismiss();
			}
		});

		theView.findViewById(R.id.sendBtn).setOnClickListener(new View.OnClickListener() {

			public final void onClick(View v) {

				// The parent fragment takes priority over the Activity; the text is sent as typed,
				// even when empty.
				if(getParentFragment() instanceof MessageSendListener){
					((MessageSendListener)getParentFragment()).onMessageSent(messageET.getText().toString(), getArguments().getInt("facebook-session"));
				} else 	if(getActivity() instanceof MessageSendListener){
					((MessageSendListener)getActivity()).onMessageSent(messageET.getText().toString(), getArguments().getInt("facebook-session"));
				}
				// Dismissal happens whether or not a listener was found.
				dismiss();
			}
		});

	}
}
