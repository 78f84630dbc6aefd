package com.velbevik.view.component;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbevik.dao.AttractionDao;
import com.velbevik.osm.geo.GeoBounds;
import com.velbevik.view.AbstractMtripActivity;
import com.velbevik.view.ItemSelectListener;
import com.velbevik.view.fragment.ItemListFragment;
import com.velbevik.view.fragment.map.BaseMapFragment;

/**
 * Shows the city or city area the map is on. A tap opens the list of the cities and areas; the area
 * chosen is shown and the map (the fragment tagged "CURRENT_FRAGMENT_MAP") moves to it.
 */
public class CityAreaSelectorFragment extends Fragment implements View.OnClickListener, ItemSelectListener {

	/** Request code of the city list */
	private static final int REQUEST_AREA = 1041;

	private TextView areaView;
	private GeoBounds area;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		areaView = new TextView(getActivity());
		areaView.setOnClickListener(this);
		showArea();
		return areaView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		areaView = null;
	}

	/**
	 * @param bounds the area the map shows
	 */
	public final void onAreaSelected(GeoBounds bounds) {
		area = bounds;
		showArea();
	}

	private void showArea() {
		if (areaView != null) {
			areaView.setText(area != null && area.name != null ? area.name : "");
			areaView.setVisibility(area != null ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (isAdded()) {
			ItemListFragment.show(getChildFragmentManager(), REQUEST_AREA);
		}
	}

	@Override
	public void onItemSelected(int requestCode, int itemId) {
		if (requestCode != REQUEST_AREA || !(getActivity() instanceof AbstractMtripActivity)) {
			return;
		}
		AttractionDao dao = ((AbstractMtripActivity) getActivity()).getGuideDao();
		GeoBounds bounds = dao != null ? dao.findTileByPk(itemId, true) : null;
		if (bounds != null) {
			onAreaSelected(bounds);
			Fragment map = getFragmentManager().findFragmentByTag("CURRENT_FRAGMENT_MAP");
			if (map instanceof BaseMapFragment) {
				((BaseMapFragment) map).fitToBounds(bounds, true);
			}
		}
	}
}
