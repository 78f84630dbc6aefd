package com.velbevik.view.fragment;

/**
 * Host of the subject toggles.
 */
public interface SubjectToggleListener {
    /** A subject was toggled on or off. */
    void onToggleChanged();
}
