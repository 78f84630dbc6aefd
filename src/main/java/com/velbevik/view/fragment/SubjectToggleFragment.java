/*
 * Builds a multiple-choice list of subjects from the cursor given by loadSubjects, with each row
 * checked according to its stored flag. Every tap writes the row's new state to zsubject at once
 * and sets changed; onDismiss then notifies the host a single time. Subclasses swap the query and
 * the host callback by overriding loadSubjects and notifyHost.
 */
package com.velbevik.view.fragment;

import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.depaso.euskadiguide.R;
import com.velbevik.dao.AttractionDao;
import com.velbevik.util.AppUtils;

import java.util.ArrayList;

/**
 * Switches on and off the subjects whose geofenced places the list shows (the subjects "selected by
 * the user"). Each tap saves the subject's state; the host ({@link SubjectToggleListener}) reloads
 * its list when the dialog closes.
 */
public class SubjectToggleFragment extends BaseAlertDialogFragment {

	/**
	 * Subject ids in list order, index-aligned with the names shown, so a tap position maps to its
	 * subject; refilled on each createDialog.
	 */
	private final ArrayList<Integer> subjectIds = new ArrayList<Integer>();
	/**
	 * Set by any saved tap and cleared in onDismiss, so the host is told once per opening of the
	 * dialog.
	 */
	private boolean changed;

	public static SubjectToggleFragment newInstance() {
		return new SubjectToggleFragment();
	}

	/**
	 * @return the subjects offered, with their ZIDMTRIP, ZSUBJECT_TRANSLATION and ZIS_SELECTED_BY_USER
	 */
	protected Cursor loadSubjects(AttractionDao dao) {
		return dao.getGuideScreenItemsByGeofence();
	}

	/**
	 * Has the host reload its list
	 */
	protected void notifyHost() {
		if (getParentFragment() instanceof SubjectToggleListener) {
			((SubjectToggleListener) getParentFragment()).onToggleChanged();
		} else if (getActivity() instanceof SubjectToggleListener) {
			((SubjectToggleListener) getActivity()).onToggleChanged();
		}
	}

	@Override
	protected AlertDialog createDialog() {
		final ArrayList<String> names = new ArrayList<String>();
		final ArrayList<Boolean> selected = new ArrayList<Boolean>();
		subjectIds.clear();
		final AttractionDao dao = getGuideDao();
		Cursor cursor = null;
		try {
			cursor = dao != null ? loadSubjects(dao) : null;
			while (cursor != null && cursor.moveToNext()) {
				final int id = cursor.getInt(cursor.getColumnIndex("ZIDMTRIP"));
				// Ids of zero or less and repeated ids are skipped; rows with ids 5, 5, 0, 7 give
				// two entries.
				if (id <= 0 || subjectIds.contains(id)) {
					continue;
				}
				subjectIds.add(id);
				names.add(cursor.getString(cursor.getColumnIndex("ZSUBJECT_TRANSLATION")));
				// Only the value 1 counts as selected; any other value leaves the row unchecked.
				selected.add(cursor.getInt(cursor.getColumnIndex("ZIS_SELECTED_BY_USER")) == 1);
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		final View view = getActivity().getLayoutInflater().inflate(R.layout.list_view_v3, null);
		final ListView listView = (ListView) view.findViewById(R.id.listView);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_multiple_choice, names));
		// The checked states are applied after setAdapter so that they land on the list's rows.
		for (int i = 0; i < selected.size(); i++) {
			listView.setItemChecked(i, selected.get(i));
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
				if (dao != null) {
					// In multiple-choice mode the ListView toggles the row before calling this
					// listener, so isItemChecked already gives the new state to store.
					dao.execSql("update zsubject set ZIS_SELECTED_BY_USER=" + (listView.isItemChecked(position) ? 1 : 0)
							+ " where zidmtrip=" + subjectIds.get(position));
					changed = true;
				}
			}
		});
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MtripAlertDialogStyle);
		builder.setView(view);
		// The button has no listener of its own; pressing it only dismisses the dialog, and the
		// saves already happened on each tap.
		builder.setPositiveButton(R.string.OK, null);
		return builder.create();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// With no tap saved, the host is not asked to reload.
		if (changed) {
			changed = false;
			notifyHost();
		}
	}
}
