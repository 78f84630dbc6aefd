/*
 * Each constructor passes its arguments to AutoCompleteTextView and then calls applyTypeface, so
 * fields built in code and fields inflated from layouts get the same Open Sans regular face.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import com.velbevik.util.FontUtils;

/**
 * Auto-complete field in the guide's text font
 */
public class EditTextAutoCompleteTVMtrip extends AutoCompleteTextView {

	public EditTextAutoCompleteTVMtrip(final Context context) {
		super(context);
		applyTypeface();
	}

	public EditTextAutoCompleteTVMtrip(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		applyTypeface();
	}

	public EditTextAutoCompleteTVMtrip(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		applyTypeface();
	}

	private void applyTypeface() {
		// Layout previews run in edit mode, where the font helper is skipped and the default
		// typeface stays.
		if (!isInEditMode()) {
			setTypeface(FontUtils.openSansRegular(getContext()));
		}
	}
}
