package com.velbevik.view.component.waiting;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.depaso.euskadiguide.R;

/**
 * Simple implementation of a DialogFragment that responds to its creation
 * parameter and shows a waiting popup.
 */
public class WaitingDialogFragment extends DialogFragment {
	
	/** 
	 * Parameter for custom layout type.
	 */
	private static final String ARG_PARAM1 = "param1";
	
	/** 
	 * The layout type.
	 */
	private int layoutType;
	
	/**
	 * Initializes a new instance of the WaitingDialogFragment class.
	 */
	public WaitingDialogFragment() {
	}
	
	/**
	 *Show this loading dialog fragment.
	 *
	 *@param fm Target fragment manager where to find any fragments.
	 *@param layoutType Layout type to use. If it is 95 it will use R.layout.popup_waiting,
	 * if not, it will use R.layout.popup_waiting_with_text
	 */
	public static void show(FragmentManager fm, int layoutType) {
		dismissExisting(fm);
		
		final WaitingDialogFragment fragment = new WaitingDialogFragment();
		fragment.setStyle(STYLE_NO_TITLE, 0);
		
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, layoutType);
        fragment.setArguments(args);
        
		fragment.show(fm, WaitingDialogFragment.class.toString());
	}
	
	/**
	 * Dismiss existing fragment.
	 *
	 * @param fm The fragment manager
	 */
	public static void dismissExisting(FragmentManager fm) {
		try {
			FragmentTransaction ft = fm.beginTransaction();
			Fragment prevShown = fm.findFragmentByTag(WaitingDialogFragment.class.toString());
	        if (prevShown != null) {
	        	ft.remove(prevShown);
	        }
	        
	        ft.commit();
		} catch (Exception ex) {
			;
		}
        
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.DialogFragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			layoutType = getArguments().getInt(ARG_PARAM1);
		}
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.DialogFragment#onCreateDialog(android.os.Bundle)
	 */
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCancelable(true);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.DialogFragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(layoutType == 95 ? R.layout.popup_waiting : R.layout.popup_waiting_with_text, container);
        return v;
    }
}
