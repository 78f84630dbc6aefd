/*
 * Lets the user check which categories of a subject a list shows, and hands the result to the host
 * that filters that list. showDialog puts the subject id in the arguments. createDialog loads the
 * category names and ids from the guide's database, checks rows from the host's current filter,
 * and OK passes the checked rows to applySelection. The categoryIds field is shared between these
 * steps: row i of the list stands for categoryIds.get(i), so it must be filled before rows are
 * checked or read.
 */
package com.velbevik.view.fragment;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.depaso.euskadiguide.R;
import com.velbevik.dao.AttractionDao;
import com.velbevik.util.AppUtils;

import java.util.ArrayList;

/**
 * Picks the categories of a subject that the list shows. The categories checked when the dialog is
 * validated become the host's selected categories (the parent fragment or the activity, a
 * {@link CategorySelectionListener}); all or none checked means no filter.
 */
public class CategoryDialog extends BaseAlertDialogFragment {

	/**
	 * The same tag lets showDialog dismiss a copy already shown before adding a new one.
	 */
	private static final String TAG = CategoryDialog.class.toString();

	/** Ids (ZCATEGORY_ZIDMTRIP) of the categories listed */
	private final ArrayList<Integer> categoryIds = new ArrayList<Integer>();

	/**
	 * Shows the categories of the subject
	 */
	public static void showDialog(FragmentManager fm, int subjectId) {
		removeExisting(fm, TAG);
		CategoryDialog dialog = new CategoryDialog();
		Bundle args = new Bundle();
		args.putInt("KY_SUBJECT", subjectId);
		dialog.setArguments(args);
		fm.beginTransaction().add(dialog, TAG).commitAllowingStateLoss();
	}

	@Override
	protected AlertDialog createDialog() {
		final View view = getActivity().getLayoutInflater().inflate(R.layout.list_view_v3, null);
		final ListView listView = (ListView) view.findViewById(R.id.listView);
		// Must run before the check loop below, since it fills categoryIds in the same order as
		// the returned names.
		final ArrayList<String> names = loadCategories(getArguments().getInt("KY_SUBJECT"));
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_multiple_choice, names));
		final CategorySelectionListener host = getHost();
		final ArrayList<Integer> selected = host != null ? host.getSelectedCategories() : null;
		// With no filter every row starts checked. Otherwise only the ids in the host's list are
		// checked: with ids [2, 4, 7] and selected [4], only row 1 is checked.
		final boolean noFilter = host == null || host.isNoCategorySelected() || selected == null || selected.isEmpty();
		for (int i = 0; i < categoryIds.size(); i++) {
			listView.setItemChecked(i, noFilter || selected.contains(categoryIds.get(i)));
		}
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MtripAlertDialogStyle);
		builder.setView(view);
		builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				applySelection(listView);
			}
		});
		// Cancel only closes the dialog and leaves the host's filter as it was.
		builder.setNegativeButton(R.string.Cancel, null);
		return builder.create();
	}

	/**
	 * @return the names of the subject's categories; their ids go to {@link #categoryIds}
	 */
	private ArrayList<String> loadCategories(int subjectId) {
		final ArrayList<String> names = new ArrayList<String>();
		// Cleared so that the ids stay aligned with the names returned, even when called again on
		// the same instance.
		categoryIds.clear();
		final AttractionDao dao = getGuideDao();
		Cursor cursor = null;
		try {
			cursor = dao != null ? dao.getCategories(subjectId) : null;
			if (cursor != null) {
				final int idColumn = cursor.getColumnIndex("ZCATEGORY_ZIDMTRIP");
				final int nameColumn = cursor.getColumnIndex("ZCATEGORYTRANSLATION_zname");
				final int defaultNameColumn = cursor.getColumnIndex("ZCATEGORY_ZNAME");
				while (cursor.moveToNext()) {
					final int id = cursor.getInt(idColumn);
					// A category that comes back in several rows is listed once, with the name
					// from its first row.
					if (categoryIds.contains(id)) {
						continue;
					}
					// The translated name comes first, then the default name, then the "Others"
					// label.
					String name = nameColumn != -1 ? cursor.getString(nameColumn) : null;
					if (AppUtils.isNullOrEmpty(name) && defaultNameColumn != -1) {
						name = cursor.getString(defaultNameColumn);
					}
					categoryIds.add(id);
					names.add(AppUtils.isNullOrEmpty(name) ? getString(R.string.Others) : name);
				}
			}
		} catch (Exception e) {
			// A failing query is logged and the names read so far are kept; the finally block
			// still closes the cursor.
			AppUtils.logException(e, false);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return names;
	}

	/**
	 * Hands the checked categories to the host
	 */
	private void applySelection(ListView listView) {
		final CategorySelectionListener host = getHost();
		if (host == null) {
			return;
		}
		final ArrayList<Integer> checked = new ArrayList<Integer>();
		for (int i = 0; i < categoryIds.size(); i++) {
			if (listView.isItemChecked(i)) {
				checked.add(categoryIds.get(i));
			}
		}
		// Checking all or none means no filter. With 3 categories and 3 checked, the host's list
		// is emptied and both flags are set to true.
		final boolean noFilter = checked.isEmpty() || checked.size() == categoryIds.size();
		final ArrayList<Integer> selected = host.getSelectedCategories();
		// The host's own list is changed in place; a host that returns null only gets the flags.
		if (selected != null) {
			selected.clear();
			if (!noFilter) {
				selected.addAll(checked);
			}
		}
		// a host implements one of the two
		host.setNoCategorySelection(noFilter);
		host.setAllCategories(noFilter);
	}

	/**
	 * The parent fragment is asked first, then the activity.
	 */
	private CategorySelectionListener getHost() {
		if (getParentFragment() instanceof CategorySelectionListener) {
			return (CategorySelectionListener) getParentFragment();
		}
		if (getActivity() instanceof CategorySelectionListener) {
			return (CategorySelectionListener) getActivity();
		}
		return null;
	}
}
