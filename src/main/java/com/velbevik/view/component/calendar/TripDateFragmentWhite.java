/*
 * Variant of TripDateFragment that inflates a white layout and turns its white-theme flag on; both
 * overrides are final.
 */
package com.velbevik.view.component.calendar;

import com.depaso.euskadiguide.R;

public class TripDateFragmentWhite extends TripDateFragment {
    @Override
    protected final int getLayoutResource() {
        return R.layout.trip_date_fragment_white;
    }
    @Override
    protected final boolean useWhiteTheme() {
        return true;
    }
}
