package com.velbevik.view.fragment;

/**
 * Host of the subject name editor.
 */
public interface SubjectNameEditListener {
    /** @return whether the subject names can be edited */
    boolean isEditable();
}
