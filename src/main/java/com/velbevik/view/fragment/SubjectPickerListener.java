package com.velbevik.view.fragment;

/**
 * Host of the subject picker dialog.
 */
public interface SubjectPickerListener {
    void onSubjectPicked(int subject);
}
