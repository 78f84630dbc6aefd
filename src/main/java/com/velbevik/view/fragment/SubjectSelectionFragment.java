package com.velbevik.view.fragment;

import android.database.Cursor;

import com.velbevik.dao.AttractionDao;

/**
 * Switches on and off the subjects whose places the favourites list shows. Each tap saves the
 * subject's state; the host reloads its list when the dialog closes
 * ({@link DateSelectionListener#onSelectionChanged()}).
 */
public class SubjectSelectionFragment extends SubjectToggleFragment {

	public static SubjectSelectionFragment newInstance() {
		return new SubjectSelectionFragment();
	}

	@Override
	protected Cursor loadSubjects(AttractionDao dao) {
		return dao.getGuideScreenItemsWithSelection();
	}

	@Override
	protected void notifyHost() {
		if (getParentFragment() instanceof DateSelectionListener) {
			((DateSelectionListener) getParentFragment()).onSelectionChanged();
		} else if (getActivity() instanceof DateSelectionListener) {
			((DateSelectionListener) getActivity()).onSelectionChanged();
		}
	}
}
