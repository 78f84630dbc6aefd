/*
 * Shows a yes/no dialog naming one point of interest and passes the answer to whoever hosts it.
 * newInstance stores a fixed action id under "facebook-session" and the POI id, then shows the
 * dialog. onCreateView reads the id back to fill in the name. onClick reports "no" as onItemAction
 * and "yes" as onItemUpdate, then dismisses.
 */
package com.velbevik.view.trip;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.view.fragment.BaseDialogFragment;
import com.velbevik.view.fragment.ItemActionListener;

public class PoiVisitedDialog extends BaseDialogFragment implements View.OnClickListener {


int poiId;
public static PoiVisitedDialog newInstance(FragmentManager fm, int poiId) {
    // Uses the same class-name tag that show is given below, so an earlier copy of this dialog can
    // be found and cleared first.
    removeExistingDialog(fm,PoiVisitedDialog.class.toString());

    PoiVisitedDialog f= new PoiVisitedDialog();
    f.setStyle(DialogFragment.STYLE_NO_TITLE,0);

    Bundle b= new Bundle();
    b.putInt("facebook-session", 38);
    b.putInt("ID_POI_KEY", poiId);

    f.setArguments(b);

    f.show(fm, PoiVisitedDialog.class.toString());
    return f;
}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    
    View vu= inflater.inflate(R.layout.trip_activity_poi_visited_dialog, container);

    // If the argument is missing, -1 is passed to the name lookup.
    poiId=getArguments().getInt("ID_POI_KEY",-1);

    ((TextView)vu.findViewById(R.id.poiNameTV)).setText(getDatabase().getAttractionName2(poiId));
    
    vu.findViewById(R.id.noBtn).setOnClickListener(this);
    vu.findViewById(R.id.yesBtn).setOnClickListener(this);

    
    return vu;
}

@Override
public void onClick(View v) {
    switch (v.getId()) {
    case R.id.noBtn:
        // The parent fragment is checked before the activity, so only one listener is told. If
        // neither implements ItemActionListener, the click only dismisses.
        if(getParentFragment()instanceof ItemActionListener){
            ((ItemActionListener)getParentFragment()).onItemAction(getArguments().getInt("facebook-session"),""+getArguments().getInt("ID_POI_KEY"));
        }else if(getActivity() instanceof ItemActionListener){
            ((ItemActionListener)getActivity()).onItemAction(getArguments().getInt("facebook-session"),""+getArguments().getInt("ID_POI_KEY"));
        }
        dismiss();
        break;
    // "Yes" is reported through onItemUpdate rather than onItemAction, with the same action id and
    // the POI id as a string.
    case R.id.yesBtn:
        if(getParentFragment()instanceof ItemActionListener){
            ((ItemActionListener)getParentFragment()).onItemUpdate(getArguments().getInt("facebook-session"),""+getArguments().getInt("ID_POI_KEY"));
        }else if(getActivity() instanceof ItemActionListener){
            ((ItemActionListener)getActivity()).onItemUpdate(getArguments().getInt("facebook-session"),""+getArguments().getInt("ID_POI_KEY"));
        }
        dismiss();
        break;
    }
}

}
