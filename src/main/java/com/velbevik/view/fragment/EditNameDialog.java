package com.velbevik.view.fragment;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.depaso.euskadiguide.R;
import com.velbevik.dao.AttractionDao;
import com.velbevik.util.AppUtils;
import com.velbevik.view.AbstractMtripActivity;

import java.util.ArrayList;

/**
 * Picks the category of a subject that a new place goes in. The category chosen goes to the
 * activity, which opens the place editor ({@link AbstractMtripActivity#showDialog(int, int)} or
 * {@link AbstractMtripActivity#onRouteSelected(int, int)}, with the category and the subject).
 */
public class EditNameDialog extends BaseAlertDialogFragment {

	/** Ids (ZCATEGORY_ZIDMTRIP) and names of the categories listed */
	protected final ArrayList<Integer> categoryIds = new ArrayList<Integer>();
	protected final ArrayList<String> categoryNames = new ArrayList<String>();

	public static EditNameDialog newInstance(int subjectId) {
		EditNameDialog dialog = new EditNameDialog();
		dialog.setArguments(subjectArguments(subjectId));
		return dialog;
	}

	public static void show(FragmentManager fm, int subjectId) {
		removeExisting(fm, EditNameDialog.class.toString());
		newInstance(subjectId).show(fm, EditNameDialog.class.toString());
	}

	static Bundle subjectArguments(int subjectId) {
		Bundle args = new Bundle();
		args.putInt("KY_SUBJECT", subjectId);
		return args;
	}

	protected final int getSubjectId() {
		return getArguments() != null ? getArguments().getInt("KY_SUBJECT") : -1;
	}

	@Override
	protected AlertDialog createDialog() {
		loadCategories();
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MtripAlertDialogStyle);
		builder.setItems(categoryNames.toArray(new CharSequence[categoryNames.size()]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (!isDismissed()) {
					onCategoryPicked(categoryIds.get(which));
				}
				dismissAllowingStateLoss();
			}
		});
		return builder.create();
	}

	/**
	 * Reads the categories of the subject
	 */
	protected void loadCategories() {
		categoryIds.clear();
		categoryNames.clear();
		final AttractionDao dao = getGuideDao();
		Cursor cursor = null;
		try {
			cursor = dao != null ? dao.getCategories(getSubjectId()) : null;
			if (cursor != null) {
				final int idColumn = cursor.getColumnIndex("ZCATEGORY_ZIDMTRIP");
				final int nameColumn = cursor.getColumnIndex("ZCATEGORYTRANSLATION_zname");
				final int defaultNameColumn = cursor.getColumnIndex("ZCATEGORY_ZNAME");
				while (cursor.moveToNext()) {
					final int id = cursor.getInt(idColumn);
					if (categoryIds.contains(id)) {
						continue;
					}
					String name = nameColumn != -1 ? cursor.getString(nameColumn) : null;
					if (AppUtils.isNullOrEmpty(name) && defaultNameColumn != -1) {
						name = cursor.getString(defaultNameColumn);
					}
					categoryIds.add(id);
					categoryNames.add(AppUtils.isNullOrEmpty(name) ? getString(R.string.Others) : name);
				}
			}
		} catch (Exception e) {
			AppUtils.logException(e, false);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Has the activity open the editor of a new place of the category
	 */
	protected void onCategoryPicked(int categoryId) {
		if (getActivity() instanceof AbstractMtripActivity) {
			AbstractMtripActivity activity = (AbstractMtripActivity) getActivity();
			// a host overrides one of the two
			activity.showDialog(categoryId, getSubjectId());
			activity.onRouteSelected(categoryId, getSubjectId());
		}
	}
}
