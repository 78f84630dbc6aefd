/*
 * Inflates the layout named by getLayoutId and turns the whole inflated view into a back button
 * that forwards clicks to the host activity's onBackPressed; subclasses change only the layout.
 */
package com.velbevik.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.depaso.euskadiguide.R;
import com.velbevik.view.AbstractMtripActivity;

public class BackButtonFragment extends Fragment {

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(getLayoutId(), container, false);
        if (view != null) {
            // The host activity must be an AbstractMtripActivity, because the click handler casts
            // it before calling onBackPressed.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    ((AbstractMtripActivity) getActivity()).onBackPressed();
                }
            });
        }
        return view;
    }
    
    /**
     * Override hook for the layout; the base class returns the plain back button layout.
     */
    protected int getLayoutId() {
        return R.layout.back_btn_layout;
    }
}
