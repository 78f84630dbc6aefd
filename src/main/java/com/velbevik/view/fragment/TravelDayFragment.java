/*
 * Shows one page of a travel-day pager as a sticky-header recycler list whose content a background
 * task loads once the activity exists. onCreate runs first and resolves the owning travel fragment
 * and the page number. onCreateView needs that fragment for its context, so this order matters.
 */
package com.velbevik.view.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;
import com.velbevik.view.component.list.StickyListHeadersRecyclerGridView;

@SuppressLint("ValidFragment")
public final class TravelDayFragment extends Fragment
{
    /**
     * Page index from the "num" argument, or 1 when no arguments were given.
     */
    int pageNumber;
    StickyListHeadersRecyclerGridView itemsList;
    TripActivityFragmentTravel travel;

    public TravelDayFragment()
    {
    }

    public TravelDayFragment(TripActivityFragmentTravel tripactivityfragmenttravel)
    {
        super();
        travel = tripactivityfragmenttravel;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        View view = layoutinflater.inflate(R.layout.trip_activity_list_pager_travel, viewgroup, false);
        itemsList = (StickyListHeadersRecyclerGridView)view.findViewById(R.id.itemsLV);
        itemsList.setHasFixedSize(true);
        // Vertical linear layout whose context comes from the travel fragment, not this fragment.
        itemsList.setLayoutManager(new LinearLayoutManager(travel.getAppContext()));
        // getDimension returns pixels as a float, truncated here to int for the spacing
        // decoration.
        int i = (int)getResources().getDimension(R.dimen.dip_margin_left_nav);
        itemsList.addItemDecoration(new TravelItemSpacing(this, i));
        return view;
    }

    /**
     * Runs after onCreateView, so the list is already configured when the load task starts.
     */
    @Override
    public final void onActivityCreated(Bundle bundle)
    {
        super.onActivityCreated(bundle);
        (new TravelListLoadTask(this, (byte)0)).execute(new Void[0]);
    }

    @Override
    public final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        if (travel == null) // restored by the pager's fragment manager
        {
            travel = (TripActivityFragmentTravel) getParentFragment();
        }
        int i;
        if (getArguments() != null)
        {
            i = getArguments().getInt("num");
        } else
        {
            i = 1;
        }
        pageNumber = i;
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
    }
}
