/*
 * Callback that switches a receiver into or out of edit mode.
 */
package com.velbevik.view.fragment;

public interface EditModeListener {
    void setEditMode(boolean editMode);
}
