/*
 * Builds a list of the sort keys that the guide database holds for one subject. When the user taps
 * one, it hands that key and the host's date range to the host. showDialog stores the subject id
 * in the arguments, createDialog reads it back to query the keys, and the click listener passes
 * the chosen key to applySort, which picks the host and calls its callback.
 */
package com.velbevik.view.fragment;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.depaso.euskadiguide.R;
import com.velbevik.dao.AttractionDao;
import com.velbevik.util.AppUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * Picks the sort order of the list of a subject among the subject's sort keys (name, distance,
 * municipality ...). The key chosen goes to the host, the parent fragment or the activity, with the
 * host's date range.
 */
public class SortDialog extends BaseAlertDialogFragment {

	private static final String TAG = SortDialog.class.toString();

	/**
	 * Shows the sort keys of the subject
	 */
	public static void showDialog(FragmentManager fm, int subjectId) {
		removeExisting(fm, TAG);
		SortDialog dialog = new SortDialog();
		Bundle args = new Bundle();
		args.putInt("KY_SUBJECT", subjectId);
		dialog.setArguments(args);
		// commitAllowingStateLoss lets the dialog be added even after the host's state was saved;
		// the cost is that the addition may be lost if the state is restored.
		fm.beginTransaction().add(dialog, TAG).commitAllowingStateLoss();
	}

	@Override
	protected AlertDialog createDialog() {
		final ArrayList<String> keys = new ArrayList<String>();
		final ArrayList<String> labels = new ArrayList<String>();
		final AttractionDao dao = getGuideDao();
		Cursor cursor = null;
		try {
			// The subject id is the one showDialog put in the arguments; with no dao the cursor
			// stays null and the dialog opens with no items.
			cursor = dao != null ? dao.getSubjectCategories(getArguments().getInt("KY_SUBJECT")) : null;
			if (cursor != null) {
				final int keyColumn = cursor.getColumnIndex("ZSORTKEY");
				final int nameColumn = cursor.getColumnIndex("ZCATEGORY_ZNAME");
				// A keyColumn of -1 means the cursor has no ZSORTKEY column, so the loop never
				// runs and the list stays empty.
				while (keyColumn != -1 && cursor.moveToNext()) {
					final String key = cursor.getString(keyColumn);
					// Blank and repeated keys are dropped, so keys and labels stay index-aligned
					// with one entry per distinct key; rows with keys A, A, B give two items.
					if (!AppUtils.isNullOrEmpty(key) && !keys.contains(key)) {
						final String name = nameColumn != -1 ? cursor.getString(nameColumn) : null;
						keys.add(key);
						// The category name is the label when present; otherwise the dao supplies
						// one for the key.
						labels.add(AppUtils.isNullOrEmpty(name) ? dao.getLabel(key) : name);
					}
				}
			}
		} catch (Exception e) {
			// A failure is only logged; the dialog still shows the entries collected before it.
			AppUtils.logException(e, false);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MtripAlertDialogStyle);
		builder.setItems(labels.toArray(new CharSequence[labels.size()]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which indexes labels, and keys was filled in the same order, so keys.get(which)
				// is the tapped row's key.
				applySort(keys.get(which));
				dismissAllowingStateLoss();
			}
		});
		return builder.create();
	}

	/**
	 * Hands the sort key to the host; a host implements one of the two callbacks
	 */
	private void applySort(String key) {
		// The parent fragment is the host only when it implements one of the two selection
		// interfaces; otherwise the activity is used, and if it implements neither, no callback
		// runs.
		final Object host = getParentFragment() instanceof SubjectSelectionListener
				|| getParentFragment() instanceof CategorySelectionListener ? getParentFragment() : getActivity();
		Date start = null;
		Date end = null;
		// Without a DateFilterListener host both dates stay null.
		if (host instanceof DateFilterListener) {
			start = ((DateFilterListener) host).getStartDate();
			end = ((DateFilterListener) host).getEndDate();
		}
		// These checks are independent, so a host implementing both interfaces gets both
		// callbacks.
		if (host instanceof SubjectSelectionListener) {
			((SubjectSelectionListener) host).applySubject(key, start, end);
		}
		if (host instanceof CategorySelectionListener) {
			((CategorySelectionListener) host).onCategoryChanged(key, start, end);
		}
	}
}
