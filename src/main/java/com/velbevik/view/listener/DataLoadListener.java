package com.velbevik.view.listener;

/**
 * A screen or dialog whose data the pickers it opens can reload.
 */
public interface DataLoadListener {
    /** Loads the data again. */
    default void reloadData() {
    }

    /** @return whether the items can be selected */
    default boolean isSelectable() {
        return true;
    }
}
