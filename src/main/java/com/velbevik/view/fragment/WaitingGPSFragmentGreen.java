/*
 * Same location button as WaitingGPSFragment, but it inflates the green layout through the
 * getLayoutResId hook.
 */
package com.velbevik.view.fragment;

import com.depaso.euskadiguide.R;

public class WaitingGPSFragmentGreen extends WaitingGPSFragment {
    public WaitingGPSFragmentGreen() {
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.gps_waiting_navigation_green;
    }
}
