/*
 * Shows a dialog with a list of city areas that can't be selected, loaded from the guide DAO,
 * above a row of filter buttons. onCreateDialog inflates the layout, creates the filter controller
 * and makes this fragment the list's click listener. onActivityResult passes results on to that
 * controller, so it needs onCreateDialog to have run first. reloadData restarts loader 0 to fetch
 * the areas again.
 */
package com.velbevik.view.trip;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.depaso.euskadiguide.R;
import com.velbevik.view.ListDialogFragment;
import com.velbevik.view.listener.DataLoadListener;
import com.velbevik.view.filter.FilterButtonController;
import com.velbevik.view.model.GuideCategory;

import java.util.List;

public class CityAreaListDialog extends ListDialogFragment implements DataLoadListener {

	private FilterButtonController filter;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// filter is only assigned in onCreateDialog, so a result that arrives before the dialog is
		// built goes only to super.
		if (filter != null) {
			// The listener that receives the filtered result is picked in order: the parent
			// fragment, then the activity, then this dialog. Whichever owner handles data loading
			// first gets to reload.
			if (getParentFragment() instanceof DataLoadListener) {
				filter.handleActivityResult(requestCode, resultCode, data, (DataLoadListener)getParentFragment());
			} else if (getActivity() instanceof DataLoadListener) {
				filter.handleActivityResult(requestCode, resultCode, data, (DataLoadListener)getActivity());
			} else {
				filter.handleActivityResult(requestCode, resultCode, data, this);
			}
		}
	}

	@Override
	protected int getRequestCode() {
		return 1041;
	}

	@Override
	public final boolean isSelectable() {
		return false;
	}

	@Override
	protected final int getLayoutResId() {
		return R.layout.list_view_v3_city_area;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MtripAlertDialogStyle);
		LayoutInflater inflater = (LayoutInflater) builder.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(getLayoutResId(), null);
		// The controller gets this dialog as a DataLoadListener, along with the filter button
		// container found in the freshly inflated view.
		filter = new FilterButtonController(getActivity().getSupportFragmentManager(), contentView.findViewById(R.id.filterBtnLL), getGuideDao(), false, this);
		listView = (ListView)contentView.findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		final AlertDialog dialog = builder.setView(contentView).create();
		// The show listener is attached before the dialog is returned, so it runs on the first
		// show.
		dialog.setOnShowListener(new AClosure(this, dialog));
		return dialog;
	}

	@Override
	protected List<GuideCategory> loadItems() {
		// Any exception from the DAO becomes a null result instead of a list.
		try {
			return getGuideDao().getCityAreas();
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public void reloadData() {
		// Restarting loader id 0 with no arguments, with this fragment as callbacks, runs
		// loadItems again.
		getLoaderManager().restartLoader(0, null, this);
	}

}
