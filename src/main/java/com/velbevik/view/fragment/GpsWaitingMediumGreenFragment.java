/*
 * Picks the medium green navigation text layout for the inherited GPS-waiting fragment behaviour.
 */
package com.velbevik.view.fragment;

import com.depaso.euskadiguide.R;

public final class GpsWaitingMediumGreenFragment extends WaitingGPSFragment {


    @Override
    protected final int getLayoutResId() {
        return R.layout.gps_waiting_navigation_text_medium_green;
    }
}
