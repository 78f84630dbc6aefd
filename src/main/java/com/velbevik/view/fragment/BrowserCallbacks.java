package com.velbevik.view.fragment;

/**
 * Host of the browsing lists and maps: the answers of their pickers.
 */
public interface BrowserCallbacks {
    /** A private place (home, hotel ...) of the given kind is requested for the given location type. */
    default void onPrivatePlaceRequest(int kind, int locationType) {
    }

    /** An item was picked in a list: its id and the position (or day) it was picked for. */
    default void onSelectionMade(int id, int position) {
        onSelectionChanged(id, position);
    }

    default void onSelectionChanged(int id, int position) {
    }
}
