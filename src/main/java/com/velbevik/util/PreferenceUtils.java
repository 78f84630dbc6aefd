package com.velbevik.util;

import android.content.Context;

/**
 * Preferences kept per guide.
 */
public final class PreferenceUtils {

    private PreferenceUtils() {
    }

    /** Records that the user opened a subject of the current guide. */
    public static void setGuideVisited(Context context, boolean visited) {
        SessionUtils.ensureSession(context);
        AppPreferences.getInstance(context).setBoolPref("KY_GUIDE_VISITED_" + SessionUtils.getCurrentGuideKey(), visited);
    }
}
