/*
 * Shows a share menu as an alert dialog. A static factory clears any dialog shown under the same
 * tag and then shows a new one, and createDialog builds the option list and its click handling.
 * Each click runs an action on the host activity and then closes the dialog, so the host must be
 * castable to the activity types used in the listener.
 */
package com.velbevik.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.share.ShareHelper;
import com.velbevik.util.AppUtils;
import com.velbevik.util.GuideUtils;
import com.velbevik.view.fragment.BaseAlertDialogFragment;

public class FacebookShareDialog extends BaseAlertDialogFragment {

	
	/**
	 * The class name is passed as the tag to both removeExisting and show, so any earlier dialog
	 * under that tag is targeted before the new one appears.
	 */
	public static FacebookShareDialog newInstance(FragmentManager fm){
		removeExisting(fm, FacebookShareDialog.class.toString());	
		final FacebookShareDialog dialog = new FacebookShareDialog();
		final Bundle bundle = new Bundle();
        bundle.putInt("facebook-session", -111);
        dialog.setArguments(bundle);
        dialog.show(fm, FacebookShareDialog.class.toString());        
        return dialog;
	}
	
	@Override
	protected final android.support.v7.app.AlertDialog createDialog() {
		final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.MtripAlertDialogStyle);		
		final String pageUrl = GuideUtils.buildUserUrl(getActivity().getApplicationContext());
		// The list order fixes the indexes the switch tests: Facebook is 0 and Email is 1, and
		// Visit page exists, as index 2, only when pageUrl is non-empty.
		builder.setItems(AppUtils.isNullOrEmpty(pageUrl) ? new CharSequence[]{getString(R.string.Share_on_Facebook),getString(R.string.Email)}
			:new CharSequence[]{getString(R.string.Share_on_Facebook),getString(R.string.Email), getString(R.string.Visit_page)}, new DialogInterface.OnClickListener() {
			

			@Override
			public final void onClick(final DialogInterface dialog, final int which) {
				
				// which is the tapped item's index; for example, with an empty pageUrl only 0 or 1
				// can arrive, so case 2 never builds a URL from an empty value.
				switch (which) {
					case 1:
						((AbstractMtripActivity) getActivity()).validateSimple("UserPage", "Share", "Email");
						ShareHelper.shareDashboard(((AbstractMtripActivity) getActivity()), getGuideDao());
						break;
					case 0:
						((AbstractFacebookActivity) getActivity()).shareToFacebook(303);
						break;
					case 2:
						ActivityNavigator.getInstance();
						ActivityNavigator.openExternalUrl("http://" + pageUrl,  (AbstractMtripActivity) getActivity());
						break;
					default:
						break;
				}
				// Every branch, including default, reaches this dismiss.
				dismiss();
				return;				
			}
		});	
		
		// Create the AlertDialog object and return it
		final android.support.v7.app.AlertDialog dialog = builder.setMessage(getArguments().getString("KY_TEXT")).create();
		// onDialogShown waits until the dialog is actually displayed rather than running at
		// creation.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(final DialogInterface iface) {
				onDialogShown(dialog);
			}
		});
		return dialog;
	}
}
