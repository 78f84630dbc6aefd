package com.velbevik.view.filter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.velbevik.dao.AttractionDao;
import com.velbevik.view.fragment.ItemListFragment;
import com.velbevik.view.listener.DataLoadListener;

/**
 * The filter button of a list of areas: it opens the list of the cities and city areas of the guide
 * (the choice goes to the activity), and has the list reloaded when a screen it led to comes back
 * with a result.
 */
public final class FilterButtonController implements View.OnClickListener {

	/** Request code of the city list */
	public static final int REQUEST_CITY = 1042;

	private final FragmentManager fragmentManager;
	private final DataLoadListener listener;

	/**
	 * @param fm the manager the city list is shown with
	 * @param filterButton the button, hidden when the guide has no city areas
	 * @param dao the guide's database
	 * @param selected whether the button shows as selected
	 * @param listener the list to reload
	 */
	public FilterButtonController(FragmentManager fm, View filterButton, AttractionDao dao, boolean selected,
			DataLoadListener listener) {
		this.fragmentManager = fm;
		this.listener = listener;
		if (filterButton != null) {
			filterButton.setSelected(selected);
			filterButton.setVisibility(dao != null && dao.hasCityArea() ? View.VISIBLE : View.GONE);
			filterButton.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (fragmentManager != null) {
			ItemListFragment.show(fragmentManager, REQUEST_CITY);
		}
	}

	/**
	 * Reloads the list when the screen returns successfully
	 * 
	 * @param target the list to reload, else the one given at creation
	 */
	public void handleActivityResult(int requestCode, int resultCode, Intent data, DataLoadListener target) {
		if (resultCode == Activity.RESULT_OK) {
			DataLoadListener reloaded = target != null ? target : listener;
			if (reloaded != null) {
				reloaded.reloadData();
			}
		}
	}
}
