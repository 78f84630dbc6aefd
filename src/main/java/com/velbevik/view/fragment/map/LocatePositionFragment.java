/*
 * Shows a full-screen dialog for locating a position on a map, centered on a given latitude and
 * longitude. The static showLocator call stores the center in the fragment's arguments and shows
 * the dialog under a class-based tag. When the view is created, it fills three containers with
 * child fragments: a waiting-for-GPS view, a map that receives the same arguments, and a download
 * progress view. All three are added or re-shown in one child transaction, which is run at once.
 */
package com.velbevik.view.fragment.map;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;
import com.velbevik.view.fragment.BaseDialogFragment;
import com.velbevik.view.fragment.BaseDialogFragment2;
import com.velbevik.view.fragment.DownloadProgressViewFragment;
import com.velbevik.view.fragment.WaitingGPSFragment;

public class LocatePositionFragment  extends BaseDialogFragment2 {

	/**
	 * Removes any dialog already shown under the same tag first, so repeated calls leave at most
	 * one locator open. The center goes into the arguments under "center_latitude_key" and
	 * "center_longitude_key", the same key strings OsmLocateFragment reads. The new fragment is
	 * returned so the caller can keep a handle to it.
	 */
	public static LocatePositionFragment showLocator(final FragmentManager fragmentmanager,
			final double center_latitude,
			final double center_longitude) {
			BaseDialogFragment.removeExistingDialog(fragmentmanager, LocatePositionFragment.class.toString());
			final LocatePositionFragment fragment = new LocatePositionFragment();
			fragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
			final Bundle arguments = new Bundle();
			arguments.putDouble("center_latitude_key", center_latitude);
			arguments.putDouble("center_longitude_key", center_longitude);
			fragment.setArguments(arguments);
			fragment.show(fragmentmanager, LocatePositionFragment.class.toString());
			return fragment;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.locate_position_on_map_fragment, container);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The back button simply dismisses the whole dialog.
		view.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				dismiss();
			}
		});
		
		// Child fragments are looked up by tag before being created, so fragments the child
		// manager restored, for example after a configuration change, are re-shown instead of
		// being added a second time. The one variable is reused for all three children.
		final FragmentManager fragmentManager = getChildFragmentManager();
		final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		final String gpsTag = WaitingGPSFragment.class.toString();
		Fragment mapFragment = fragmentManager.findFragmentByTag(gpsTag);
		if (mapFragment == null) {
			mapFragment = new WaitingGPSFragment();
		}
		if (!mapFragment.isAdded()) {
			fragmentTransaction.add(R.id.gps_fragment_container, mapFragment, gpsTag);
		}else{
			fragmentTransaction.show(mapFragment);
		}
		
		final String tag = "CURRENT_FRAGMENT_MAP";
		mapFragment = fragmentManager.findFragmentByTag(tag);
		// Only a newly created map child gets this dialog's arguments (the center coordinates); a
		// restored one keeps the arguments it already has.
		if (mapFragment == null) {
			mapFragment = new MapViewLocatePoiFragment();
			mapFragment.setArguments(getArguments());
		}
		if (!mapFragment.isAdded()) {
			fragmentTransaction.add(R.id.map_fragment_container, mapFragment, tag);
		}else{
			fragmentTransaction.show(mapFragment);
		}
		
		final String tagDL = DownloadProgressViewFragment.class.toString();
		mapFragment = fragmentManager.findFragmentByTag(tagDL);
		if (mapFragment == null) {
			mapFragment = new DownloadProgressViewFragment();
		}
		if (!mapFragment.isAdded()) {
			fragmentTransaction.add(R.id.dl_fragment_container, mapFragment, tagDL);
		}else{
			fragmentTransaction.show(mapFragment);
		}
		// Committing and then executing pending transactions attaches all three children before
		// this method returns, not on a later pass of the main loop.
		fragmentTransaction.commit();
		fragmentManager.executePendingTransactions();
	}
}
