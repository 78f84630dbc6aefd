package com.velbevik.view.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.depaso.euskadiguide.R;
import com.velbevik.dao.AttractionDao;
import com.velbevik.util.AppUtils;
import com.velbevik.view.ItemSelectListener;

import java.util.ArrayList;

/**
 * List of the cities and city areas of the guide, the main one checked. The bounding box of the row
 * tapped goes to the parent fragment or the activity ({@link ItemSelectListener}, with the request
 * code given to {@link #show}).
 */
public class ItemListFragment extends BaseDialogFragment implements AdapterView.OnItemClickListener {

	private static final String TAG = ItemListFragment.class.toString();

	/**
	 * Colour of the row labels
	 */
	int textColor;
	private ListView listView;

	/**
	 * Shows the list; the choice comes back with the request code
	 */
	public static void show(FragmentManager fm, int requestCode) {
		removeExistingDialog(fm, TAG);
		ItemListFragment fragment = new ItemListFragment();
		Bundle args = new Bundle();
		args.putInt("facebook-session", requestCode);
		fragment.setArguments(args);
		fragment.show(fm, TAG);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		textColor = AppUtils.getColor(getActivity().getApplicationContext(), R.color.TGDarkGreyColor);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.list_view_v3, container, false);
		listView = (ListView) view.findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		ArrayList<CityListItem> items = new ArrayList<CityListItem>();
		AttractionDao dao = getDatabase();
		if (dao != null) {
			try {
				items = dao.getCityItems(items, true);
				items = dao.getCityAreaItems(items, true);
			} catch (Exception e) {
				AppUtils.logException(e, false);
			}
		}
		listView.setAdapter(new ItemListAdapter(this, items, getActivity().getApplicationContext()));
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		listView = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int requestCode = getArguments() != null ? getArguments().getInt("facebook-session") : 0;
		if (getParentFragment() instanceof ItemSelectListener) {
			((ItemSelectListener) getParentFragment()).onItemSelected(requestCode, (int) id);
		} else if (getActivity() instanceof ItemSelectListener) {
			((ItemSelectListener) getActivity()).onItemSelected(requestCode, (int) id);
		}
		dismissAllowingStateLoss();
	}
}
