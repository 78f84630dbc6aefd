package com.velbevik.util;

import android.content.Context;

import com.depaso.euskadiguide.R;

/**
 * Colours of the guide's theme.
 */
public final class ThemeUtils {

    private ThemeUtils() {
    }

    /** Colour of the itinerary markers and lines: the guide's main colour. */
    public static int getItineraryColor(Context context) {
        return AppUtils.getColor(context, R.color.mainColor);
    }
}
