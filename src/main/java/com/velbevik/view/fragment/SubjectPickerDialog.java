package com.velbevik.view.fragment;

import android.support.v4.app.DialogFragment;

public abstract class SubjectPickerDialog extends DialogFragment {
}
