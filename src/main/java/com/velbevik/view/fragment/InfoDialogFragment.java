package com.velbevik.view.fragment;

/**
 * The "Add a place" entry of the guide's home menu: picks the subject of the new place, like
 * {@link AddPoiDialogFragment}.
 */
public class InfoDialogFragment extends AddPoiDialogFragment {

	public static InfoDialogFragment newInstance() {
		return new InfoDialogFragment();
	}
}
