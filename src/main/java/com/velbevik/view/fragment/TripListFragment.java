/*
 * Shows a list of either upcoming or past trips, chosen by a boolean argument, inside a
 * pull-to-refresh layout. The factory stores the flags in the arguments, and onAttach reads the
 * upcoming flag so that onCreateView can pick the empty-list text. A pull gesture hands the reload
 * request to the parent fragment or the hosting activity. loadTrips starts a LoadTripsTask for
 * this fragment, and onDestroy drops the activity's loader 0 and clears the view references.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.view.component.list.StickyListHeadersRecyclerGridView;

import java.text.DateFormat;

public final class TripListFragment extends BaseFragment {
	DateFormat dateFormat;
	boolean upcoming;
	SwipeRefreshLayout refreshLayout;
	StickyListHeadersRecyclerGridView listView;
	TripCursorAdapter actionHandler;
	private LayoutInflater inflater;

	public static TripListFragment newInstance(boolean isUpcoming, boolean executeFetch) {
		TripListFragment instance = new TripListFragment();
		Bundle args = new Bundle();
		// The upcoming flag is stored under this key, and onAttach must read the same key back.
		args.putBoolean("facebook-session", isUpcoming);
		args.putBoolean("EXECUTE_FETCH_OPERATION", executeFetch);
		instance.setArguments(args);
		return instance;
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// This runs before onCreateView, so upcoming is set when the empty text is chosen; the
		// arguments exist only when the fragment was built through newInstance.
		upcoming = getArguments().getBoolean("facebook-session");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.guide_load_travel_past_fragment, container, false);
		dateFormat = DateFormat.getDateInstance(DateFormat.LONG);
		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
		refreshLayout.setColorScheme(R.color.mainColor, R.color.mainColor_pressed, R.color.mainColor, R.color.mainColor_pressed);
		// setDistanceToTriggerSync(settings.swipeDistance): the SwipeRefreshLayout of support-v4 19.1.0 has a fixed trigger distance
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				listView.hideEmptyView();
				refreshLayout.setRefreshing(true);
				// The parent fragment takes precedence over the activity; if neither implements
				// RefreshRequestListener, the spinner stays on and no reload is requested.
				if (getParentFragment() instanceof RefreshRequestListener) {
					((RefreshRequestListener) getParentFragment()).onRefreshRequested();
				} else if (getActivity() instanceof RefreshRequestListener) {
					((RefreshRequestListener) getActivity()).onRefreshRequested();
				}
			}
		});
		listView = (StickyListHeadersRecyclerGridView) view.findViewById(android.R.id.list);
		TextView emptyView = (TextView) view.findViewById(R.id.emptyView);
		emptyView.setText(upcoming ? R.string.No_coming_trips : R.string.No_past_trips);
		listView.setEmptyView(emptyView);
		listView.setHasFixedSize(true);
		listView.setLayoutManager(new LinearLayoutManager(getActivity()));
		final int itemSpacing = (int) getResources().getDimension(R.dimen.dip_margin_left_nav);
		// Spacing below every item and above the first one
		listView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				// Each item gets itemSpacing below it, and only position 0 also gets it above, so
				// with a spacing of 16 px the gaps are 16 before the first item and 16 between
				// items, never 32.
				outRect.bottom = itemSpacing;
				outRect.left = 0;
				outRect.right = 0;
				if (parent.getChildAdapterPosition(view) == 0) {
					outRect.top = itemSpacing;
				}
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Nothing in this class turns the spinner off; it stays on until setRefreshing(false) is
		// called on refreshLayout.
		refreshLayout.setRefreshing(true);
	}

	public void loadTrips() {
		new LoadTripsTask(this).execute(new Void[0]);
	}

	public LayoutInflater getInflater() {
		if (inflater == null) {
			// The inflater is cached after the first lookup, but that lookup needs getActivity()
			// to be non-null, so call this only while the fragment is attached.
			inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		return inflater;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This needs the activity still reachable and removes loader 0 from the activity's
		// LoaderManager rather than the fragment's.
		getActivity().getSupportLoaderManager().destroyLoader(0);
		actionHandler = null;
		listView = null;
		dateFormat = null;
		refreshLayout = null;
		inflater = null;
	}
}
