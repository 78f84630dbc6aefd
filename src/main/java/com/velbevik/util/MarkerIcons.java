package com.velbevik.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Typeface of the symbols drawn on the map markers.
 */
public final class MarkerIcons {

    private MarkerIcons() {
    }

    /** The icon font, whose glyphs are the subject symbols. */
    public static Typeface getIcon(Context context) {
        return FontUtils.getIconTypeface(context);
    }
}
