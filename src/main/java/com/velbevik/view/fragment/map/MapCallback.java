package com.velbevik.view.fragment.map;

/**
 * Host of a map fragment: told when the map shows new data and when an annotation is selected.
 */
public interface MapCallback {
    /** The map shows new data. */
    void onMapUpdated();

    /** @return true when the host handled the selection of the annotation of the id */
    boolean onAnnotationSelected(int id);
}
