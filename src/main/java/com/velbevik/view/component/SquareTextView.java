/*
 * Square variant of SquareOptionTextView that always turns square mode on.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;

public class SquareTextView extends SquareOptionTextView {

	public SquareTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SquareTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SquareTextView(Context context) {
		super(context);
	}

	
	@Override
	protected void applyTypeface() {
		// Replaces the default body, so the FontUtils text typeface is not applied here.
		enableSquareMode();
	}
	
}
