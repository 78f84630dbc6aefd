/*
 * Full-screen dialog fragment shown under the tag vtwocd and closed by its back button. The static
 * show method replaces any instance already present with a new one.
 */
package com.velbevik.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;

public final class WaitOnlineCheckingFragment extends BaseDialogFragment {

	public WaitOnlineCheckingFragment() {
		// Required empty public constructor
	}

	/**
	 * An existing dialog with the same tag is removed first, so repeated taps leave a single
	 * instance. Errors during that removal are swallowed, and a new dialog is still shown.
	 */
	public static WaitOnlineCheckingFragment show(FragmentManager fragmentmanager) {
		
		try {
			FragmentTransaction fragmenttransaction = fragmentmanager.beginTransaction();
			
			Fragment fragment = fragmentmanager.findFragmentByTag("vtwocd");
			if (fragment != null) {
				fragmenttransaction.remove(fragment);
			}

			// The removal is committed in its own transaction before show adds the new dialog.
			fragmenttransaction.commit();
		} catch (Exception exception) {
		}
		
		WaitOnlineCheckingFragment waitonlinecheckingfragment = new WaitOnlineCheckingFragment();
		// Style 0 is DialogFragment.STYLE_NORMAL, combined here with the full-screen theme.
		waitonlinecheckingfragment.setStyle(0, R.style.Theme_Mtrip_Dialog_FullScreen);
		waitonlinecheckingfragment.show(fragmentmanager, "vtwocd");
		return waitonlinecheckingfragment;
	}

	@Override
	public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
	{
		View view = layoutinflater.inflate(R.layout.voyage_transport_wait_online_checking, viewgroup);
		view.findViewById(R.id.backBtn).setOnClickListener(new BackClickListener(this));
		
		return view;
	}

	static final class BackClickListener implements View.OnClickListener {

		private final WaitOnlineCheckingFragment dialog;

		BackClickListener(WaitOnlineCheckingFragment dialog) {
			this.dialog = dialog;
		}

		@Override
		public final void onClick(View view) {
			dialog.dismiss();
		}
	}
}
