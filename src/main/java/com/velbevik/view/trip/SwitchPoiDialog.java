/*
 * Lets the user re-time, re-date or delete one visit in the trip plan. newInstance packs the
 * period, subject and visit ids into arguments. onCreateView hosts a TripDateFragment child, adds
 * one radio button per period of the subject, and wires a delete row that opens a yes/no choice
 * whose answer comes back through onItemAction. Period clicks, date picks and deletion write to
 * the database, then notify a SwitchPoiListener, checking the parent fragment first and the
 * activity second. onDestroy clears the view fields, which is why updateClosedButton checks them
 * for null.
 */
package com.velbevik.view.trip;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.ActivityNavigator;
import com.velbevik.model.ContentPeriod;
import com.velbevik.model.PointOfInterest2;
import com.velbevik.time.TimeUtils;
import com.velbevik.util.FontUtils;
import com.velbevik.view.component.calendar.TripDateFragment;
import com.velbevik.view.fragment.DateSelectionListener;
import com.velbevik.view.fragment.BaseDialogFragment;
import com.velbevik.view.fragment.ItemActionListener;

import java.util.Date;

public class SwitchPoiDialog extends BaseDialogFragment implements DateSelectionListener, ItemActionListener {
    TripDateFragment dateFragment;
    View closedButton;
    /** Visit rules for visit ID. */
    PointOfInterest2 visitRules;
    /**
     * Used both as the visit id and as the POI id for the name and opening-rule lookups.
     */
    int visitId;
    int subjectId;
    /**
     * Holds the result of getVisitId. Every period and day update in this dialog writes through
     * it.
     */
    int period;
    private RadioGroup periodGroup;
    private ContentPeriod tripSession;

    public static SwitchPoiDialog newInstance(FragmentManager fm, int sessionId, int currentSubject,
            int visitId) {
        removeExistingDialog(fm,SwitchPoiDialog.class.toString());

        SwitchPoiDialog f= new SwitchPoiDialog();
        f.setStyle(DialogFragment.STYLE_NO_TITLE,0);

        Bundle b= new Bundle();
        b.putInt("facebook-session", -10000);
        b.putInt("KY_PERIOD", sessionId);
        b.putInt("KY_CURRENT_SUBJECT", currentSubject);
        b.putInt("KY_ID_VISIT", visitId);

        f.setArguments(b);

        f.show(fm, SwitchPoiDialog.class.toString());
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        View vu= inflater.inflate(R.layout.trip_activity_switch_poi_dialog, container, false);
// The period the visit is in now. It pre-checks the matching radio button and feeds the getVisitId
// lookup; it is -1 if absent.
int neiba=getArguments().getInt("KY_PERIOD",-1);
subjectId=getArguments().getInt("KY_CURRENT_SUBJECT",-1);
visitId=getArguments().getInt("KY_ID_VISIT",-1);
final FragmentManager fm= getChildFragmentManager();
// After the dialog is recreated, the child manager has already restored the date fragment, so it
// is reused rather than added a second time.
Fragment ftag= fm.findFragmentByTag("date_container");
if(ftag==null){  
    dateFragment= new TripDateFragment();        
    fm.beginTransaction().add(R.id.dateContainer, dateFragment, "date_container").commit();
}else{
    dateFragment=(TripDateFragment)ftag;
}
dateFragment.selectIndex(dateFragment.getSelectedIndex());
((TextView)vu.findViewById(R.id.poiNameTV)).setText(getDatabase().getAttractionName2(visitId));
periodGroup=(RadioGroup)vu.findViewById(R.id.periodRG);
vu.findViewById(R.id.deleteRow).setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
        ActivityNavigator.getInstance();
        // The message resource id doubles as the action id, and onItemAction compares against that
        // same id to recognise the answer.
        ActivityNavigator.showChoiceDialogWithTag(fm, getString(R.string.YES), getString(R.string.NO), getString(R.string.Do_you_want_to_delete_this_visit_from_your_trip__), R.string.Do_you_want_to_delete_this_visit_from_your_trip__, null);
        
    }
});
tripSession = getDatabase().getTripPlan();
visitRules=getDatabase().getPoi(visitId);
closedButton =vu.findViewById(R.id.closedBtn2);

period=getDatabase().getVisitId(visitId,tripSession.dayToShow,neiba,tripSession.id);

// Each button's view id is set to its period id, so click handlers and checkedId yield the period
// directly.
for(Integer i: getDatabase().getPeriodIds(subjectId)){
    RadioButton rb=(RadioButton)inflater.inflate(R.layout.trip_journal_poi_radiobutton, null);
    rb.setTypeface(FontUtils.getTypeface(getActivity()
            .getApplicationContext()));
    rb.setId(i.intValue());
    rb.setText(getDatabase().getPeriodName(i));
    // Only the button whose id equals the KY_PERIOD argument starts checked.
    rb.setChecked(neiba==i);
    rb.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stores the clicked button's period id as the new period type of this visit.
            getDatabase().setVisitPeriodType(period, v.getId());
            if(getParentFragment()instanceof SwitchPoiListener){
                ((SwitchPoiListener)getParentFragment()).onVisitChanged();
            }else if(getActivity() instanceof SwitchPoiListener){
                ((SwitchPoiListener)getActivity()).onVisitChanged();
            }           
        }
    });

    // The buttons are checked and added before the change listener is set on the next lines, so
    // the initial check does not run the open/closed test.
    periodGroup.addView(rb);
}

// The closed marker stays hidden until a period change or updateClosedButton finds the POI not
// open.
closedButton.setVisibility(View.GONE);
periodGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Date date = dateFragment.getSelectedDate();
        getActivity().getApplicationContext();
        // Tests opening hours for the selected date and the newly checked period, and shows the
        // marker only when the POI is closed.
        closedButton.setVisibility(visitRules.isOpenAt(date, getDatabase(), TimeUtils.fromId(checkedId))?View.GONE :View.VISIBLE);
    }
});
return vu;
    }
    
   @Override
    public void onDestroy() {
        super.onDestroy();
        tripSession = null;
        periodGroup = null;
        dateFragment = null;
        closedButton= null;
        visitRules= null;
    }


    @Override
    public final void onItemAction(int actionId, String itemId) {
        if (actionId == R.string.Do_you_want_to_delete_this_visit_from_your_trip__) {
            final int day = dateFragment.getSelectedDayNumber();
            // When subjectId is 900000, the accommodation period type is used. Otherwise the
            // checked button's id is used, which is -1 if none is checked.
            int it= subjectId==900000?TimeUtils.ACCOMMODATION.id:periodGroup.getCheckedRadioButtonId();
            if(getDatabase().isAccommodationPeriodType(it)){
                getDatabase().hasAccommodation(tripSession.id);
            }else{
                // Removes the visit from the day currently selected in the date fragment.
                getDatabase().removeFromItinerary(visitId, day, it, true, true, tripSession.id, true,null);
            }
            // The host is told before dismiss, while getParentFragment and getActivity are still
            // available.
            if(getParentFragment()instanceof SwitchPoiListener){
                ((SwitchPoiListener)getParentFragment()).onVisitDeleted();
            }else if(getActivity() instanceof SwitchPoiListener){
                ((SwitchPoiListener)getActivity()).onVisitDeleted();
            }
            dismiss();
        }
    }

    @Override
    public final void onItemUpdate(int actionId, String itemId) {
        // irrelevant
    }

    @Override
    public final void onItemRemoved(int itemId) {
        // irrelevant
       
    }
    
    @Override
    public final void onPeriodClicked(int dayIndex) {
        // Day numbers stored in the database are one-based, so index 0 becomes day 1.
        getDatabase().setVisitDayNumber(period, dayIndex + 1);
        notifyParentRefresh();
    }
    
    /**
     * Uses the same parent-fragment-then-activity order as the other notifications.
     */
    private void notifyParentRefresh() {
        if(getParentFragment()instanceof SwitchPoiListener){
            ((SwitchPoiListener)getParentFragment()).onPeriodChanged();
        }else if(getActivity() instanceof SwitchPoiListener){
            ((SwitchPoiListener)getActivity()).onPeriodChanged();
        }
    }


    @Override
    public final void onPeriodSelected(int dayIndex) {
        // Same conversion as onPeriodClicked: index 2 is stored as day 3.
        getDatabase().setVisitDayNumber(period, dayIndex + 1);
        notifyParentRefresh();
    }
    
    @Override
    public final void updateClosedButton(int dayIndex) {
        // Checks against the KY_PERIOD argument, not the currently checked button, so it reflects
        // the period the dialog was opened with.
        if(closedButton!=null && visitRules!=null && dateFragment!=null && !isStale()){
            Date date = dateFragment.getSelectedDate();
            getActivity().getApplicationContext();
            closedButton.setVisibility(visitRules.isOpenAt(date, getDatabase(), TimeUtils.fromId(getArguments().getInt("KY_PERIOD",-1)))?View.GONE :View.VISIBLE);
        }
    }
}
