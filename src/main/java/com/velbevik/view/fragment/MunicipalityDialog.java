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

/**
 * Picks the municipality the list of a subject is restricted to ("All cities" lifts the restriction,
 * "Others" keeps the places without municipality). The choice goes to the host (the parent fragment or
 * the activity, a {@link CategorySelectionListener}).
 */
public class MunicipalityDialog extends BaseAlertDialogFragment {

	private static final String TAG = MunicipalityDialog.class.toString();

	/** Value of the places without municipality */
	private static final String NONE = "_none_";

	/**
	 * Shows the municipalities of the places of the subject
	 */
	public static void showDialog(FragmentManager fm, int subjectId) {
		removeExisting(fm, TAG);
		MunicipalityDialog dialog = new MunicipalityDialog();
		Bundle args = new Bundle();
		args.putInt("KY_SUBJECT", subjectId);
		dialog.setArguments(args);
		fm.beginTransaction().add(dialog, TAG).commitAllowingStateLoss();
	}

	@Override
	protected AlertDialog createDialog() {
		// the values handed to the host, and their labels; the first one lifts the restriction
		final ArrayList<String> values = new ArrayList<String>();
		final ArrayList<String> labels = new ArrayList<String>();
		values.add("");
		labels.add(getString(R.string.All_cities));
		final AttractionDao dao = getGuideDao();
		Cursor cursor = null;
		try {
			cursor = dao != null ? dao.getMunicipalities(getArguments().getInt("KY_SUBJECT")) : null;
			while (cursor != null && cursor.moveToNext()) {
				final String municipality = cursor.getString(0);
				if (!AppUtils.isNullOrEmpty(municipality) && !values.contains(municipality)) {
					values.add(municipality);
					labels.add(NONE.equalsIgnoreCase(municipality) ? getString(R.string.Others) : municipality);
				}
			}
		} catch (Exception e) {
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
				CategorySelectionListener host = getParentFragment() instanceof CategorySelectionListener
						? (CategorySelectionListener) getParentFragment()
						: getActivity() instanceof CategorySelectionListener ? (CategorySelectionListener) getActivity() : null;
				if (host != null) {
					host.setMunicipality(values.get(which));
				}
				dismissAllowingStateLoss();
			}
		});
		return builder.create();
	}
}
