/*
 * Dialog that lets the user pick arrival and departure dates for the current trip through a child
 * date fragment, then saves them. onCreateView adds the child or reuses an existing one and wires
 * the set button to it. On click, the dates are copied into the host activity's trip info, the
 * trip is saved and set, and a listener gets update code 39 before the dialog closes.
 * onDatesShown, the DateHostListener callback, fills the child with the trip's existing start and
 * end days.
 */
package com.velbevik.view.poi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;
import com.velbevik.model.ContentPeriod;
import com.velbevik.view.component.calendar.DateHostListener;
import com.velbevik.view.component.calendar.TowDateFragment;
import com.velbevik.view.fragment.BaseDialogFragment2;
import com.velbevik.view.fragment.ItemActionListener;

public class SetItineraryDialogFragment extends BaseDialogFragment2 implements DateHostListener {


@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.guide_html_set_itinerary_dialog, container);

    TowDateFragment tdf;
    final FragmentManager fm = getChildFragmentManager();
    // Looking up by tag first reuses a child fragment that was restored after recreation, instead
    // of adding a second copy.
    Fragment frag = fm.findFragmentByTag(TowDateFragment.class.toString());

    if (frag == null) {
        tdf = new TowDateFragment();
        // commit is asynchronous, so the child may not be attached yet when this method returns;
        // the click listener only keeps the reference.
        fm.beginTransaction().replace(R.id.tripDateFL, tdf, TowDateFragment.class.toString()).commit();
    } else {
        tdf = (TowDateFragment) frag;
    }
    View setButton = view.findViewById(R.id.createYourItineraryBtn);
    setButton.setOnClickListener(new OnSetDateClicked(tdf));

    return view;
}

private final class OnSetDateClicked implements View.OnClickListener {

    final TowDateFragment dateFragment;

    public OnSetDateClicked(TowDateFragment dateFragment) {
        this.dateFragment = dateFragment;
    }

    @Override
    public void onClick(View v) {
        if (dateFragment != null) {


            // The host activity must be an AbstractGuideHtmlPoiActivity; the trip info it returns
            // is changed through its setters and then saved.
            ContentPeriod cp = ((AbstractGuideHtmlPoiActivity) getActivity()).getTripInfo();

            cp.setStartMillis(dateFragment.getArrivalMillis());
            cp.setEndMillis(dateFragment.getDepartureMillis());

            getDataManager().saveTrip(cp, true);
            getDataManager().setTrip(cp.id, false);

            // The parent fragment takes priority over the activity; if neither implements
            // ItemActionListener, no update is sent, but the dialog still closes.
            if (getParentFragment() instanceof ItemActionListener) {
                ((ItemActionListener) getParentFragment())
                        .onItemUpdate(39, null);
            } else if (getActivity() instanceof ItemActionListener) {
                ((ItemActionListener) getActivity())
                        .onItemUpdate(39, null);
            }

            dismiss();
        }
    }

}


@Override
public final void onDatesShown() {

    ContentPeriod cp = ((AbstractGuideHtmlPoiActivity) getActivity()).getTripInfo();
    // If there is no trip info yet, the child keeps its own default dates.
    if (cp != null) {
        Fragment frag = getChildFragmentManager().findFragmentByTag(TowDateFragment.class.toString());
        if (frag != null) {
            ((TowDateFragment) frag).showDates(cp.getStartDay(), cp.getEndDay(), getActivity().getApplicationContext());
        }
    }
}
}
