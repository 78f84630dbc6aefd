/*
 * Shows a dialog with a map above Cancel and OK buttons; OK reads the map's camera centre and
 * hands it on as a LocationSelectedListener call, then closes the dialog. The map is a child
 * fragment kept under a fixed tag. It is the Google or the offline locate-on-map fragment, as the
 * activity's setting chooses. The id of its container is generated once and saved with the state,
 * so a map restored after a recreation finds its container again.
 */
package com.velbevik.view.fragment.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.depaso.euskadiguide.R;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.fragment.BaseDialogFragment;

import org.mapsforge.a.a.a_2;

/**
 * A map to pick a location on: the user moves the map and validates; the centre of the map goes to
 * the parent fragment or the activity ({@link LocationSelectedListener}).
 */
public class MapPickerDialogFragment extends BaseDialogFragment {

	private static final String TAG = MapPickerDialogFragment.class.toString();
	private static final String MAP_TAG = "CURRENT_FRAGMENT_MAP";
	private static final String STATE_CONTAINER_ID = "STATE_CONTAINER_ID";

	private int containerId;

	public static void show(FragmentManager fm) {
		removeExistingDialog(fm, TAG);
		new MapPickerDialogFragment().show(fm, TAG);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		FrameLayout mapContainer = new FrameLayout(getActivity());
		// The saved id must be reused: the child map that the fragment manager restores is
		// attached to the view with this id, and a fresh id would leave it without a container.
		containerId = savedInstanceState != null && savedInstanceState.containsKey(STATE_CONTAINER_ID)
				? savedInstanceState.getInt(STATE_CONTAINER_ID) : View.generateViewId();
		mapContainer.setId(containerId);
		// Height 0 with weight 1 gives the map all the height the button row leaves.
		root.addView(mapContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		LinearLayout buttons = new LinearLayout(getActivity());
		Button cancel = new Button(getActivity());
		cancel.setText(R.string.Cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAllowingStateLoss();
			}
		});
		Button ok = new Button(getActivity());
		ok.setText(R.string.OK);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onLocationPicked();
			}
		});
		// Equal weights of 1 split the button row into two halves.
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		buttons.addView(ok, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		FragmentManager fm = getChildFragmentManager();
		// The map is added only when none is found under the tag. After a recreation the manager
		// has already restored it, and adding another would stack a second map on top.
		if (fm.findFragmentByTag(MAP_TAG) == null) {
			// the same map as the "locate on map" screen
			boolean google = getActivity() instanceof AbstractMtripActivity
					&& ((AbstractMtripActivity) getActivity()).isGoogleMapEnabled();
			Fragment map = google ? new MapViewLocateOnMapGoogleFragment() : new OsmLocateFragment();
			fm.beginTransaction().add(containerId, map, MAP_TAG).commit();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_CONTAINER_ID, containerId);
	}

	/**
	 * Hands the centre of the map to the host
	 */
	private void onLocationPicked() {
		Fragment map = getChildFragmentManager().findFragmentByTag(MAP_TAG);
		// The centre is null when the child is not a BaseMapFragment or has no centre; then nobody
		// is told, but the dialog still closes.
		a_2 center = map instanceof BaseMapFragment ? ((BaseMapFragment) map).getCameraCenter() : null;
		if (center != null) {
			// The parent fragment is asked before the activity; when neither listens, the picked
			// point is dropped.
			if (getParentFragment() instanceof LocationSelectedListener) {
				((LocationSelectedListener) getParentFragment()).onLocationSelected(center.getLatitude(), center.getLongitude());
			} else if (getActivity() instanceof LocationSelectedListener) {
				((LocationSelectedListener) getActivity()).onLocationSelected(center.getLatitude(), center.getLongitude());
			}
		}
		dismissAllowingStateLoss();
	}
}
