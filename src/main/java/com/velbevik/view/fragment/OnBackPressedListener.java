package com.velbevik.view.fragment;

import android.location.Location;

/**
 * A fragment that handles the back key, the search key and the position updates of its activity.
 */
public interface OnBackPressedListener {
    /** @return true when the fragment handled the back key */
    boolean onBackPressed();

    default boolean onBackPressed2() {
        return onBackPressed();
    }

    /** @return true when the fragment opened its search */
    default boolean onSearchRequested() {
        return false;
    }

    default void onLocationChanged(Location location) {
    }
}
