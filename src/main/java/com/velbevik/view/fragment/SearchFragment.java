package com.velbevik.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.depaso.euskadiguide.R;
import com.velbevik.dao.AttractionDao;
import com.velbevik.util.SessionUtils;

/**
 * The search of the guide: a page searching the places and, when the guide has street names, a page
 * searching the streets, with a tab for each.
 */
public class SearchFragment extends BaseFragment {

	/**
	 * Whether the guide's map is installed, as last seen by a search: new places can then be located
	 * and added from the search
	 */
	private static boolean mapAvailable;

	/** Text searched first, from the arguments ("KY_TEXT"); empty when there is none */
	String searchQuery;
	private boolean poiOnly = true;
	private ViewPager pager;

	/**
	 * @return whether places can be added from the search (the map is installed)
	 */
	public static boolean isAvailable() {
		return mapAvailable;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context context = getAppContext();
		mapAvailable = !SessionUtils.isMapDisabled(context);
		// the street page takes up what is typed only from a query that is set, if empty
		searchQuery = getArguments() != null ? getArguments().getString("KY_TEXT", "") : "";
		AttractionDao dao = getDao();
		poiOnly = dao == null || !dao.hasResults("select ZKEY from ZSTREETNAME limit 1");
	}

	/**
	 * @return true when only places are searched (the guide has no street names)
	 */
	public final boolean isPoiOnly() {
		return poiOnly;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		pager = new ViewPager(getActivity());
		pager.setId(View.generateViewId());
		if (!poiOnly) {
			LinearLayout tabs = new LinearLayout(getActivity());
			tabs.addView(createTab(R.string.Places, 0), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
			tabs.addView(createTab(R.string.Streets, 1), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
			root.addView(tabs, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		pager.setAdapter(new SearchPagerAdapter(this, getChildFragmentManager()));
		return root;
	}

	private View createTab(int labelRes, final int page) {
		Button tab = new Button(getActivity());
		tab.setText(labelRes);
		tab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pager != null) {
					pager.setCurrentItem(page);
				}
			}
		});
		return tab;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		pager = null;
	}

	/**
	 * Refreshes the search pages (see {@link Refreshable})
	 */
	public final void refresh() {
		PagerAdapter adapter = pager != null ? pager.getAdapter() : null;
		if (adapter != null && !isFragmentGone()) {
			adapter.notifyDataSetChanged();
		}
	}
}
