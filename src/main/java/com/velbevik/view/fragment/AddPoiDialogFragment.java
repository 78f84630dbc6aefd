package com.velbevik.view.fragment;

import android.support.v4.content.Loader;

import com.velbevik.osm.geo.OsmTag;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * "Add a place": picks the subject a new place goes in (the guide's own subjects, not the special
 * entries of the menu). The subject goes to the host's
 * {@link SubjectPickerListener#onSubjectPicked(int)}, which goes on with the category.
 */
public class AddPoiDialogFragment extends SubjectPickerDialog {

	/** Ids from this one on are the special entries of the menu */
	private static final int FIRST_SPECIAL_ID = 900000;

	public static AddPoiDialogFragment newInstance() {
		return new AddPoiDialogFragment();
	}

	@Override
	public void onLoadFinished(Loader<ArrayList<OsmTag>> loader, ArrayList<OsmTag> data) {
		if (data != null) {
			for (Iterator<OsmTag> it = data.iterator(); it.hasNext();) {
				if (it.next().typeId >= FIRST_SPECIAL_ID) {
					it.remove();
				}
			}
		}
		super.onLoadFinished(loader, data);
	}
}
