/*
 * Map-screen option text view that, when its typeface is applied, turns on square mode and uses
 * the icon typeface from FontUtils outside the layout editor.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;

import com.velbevik.util.FontUtils;

/**
 * Button used in the map screen : force square ratio
 */
public class MapBtnSquareTextView extends SquareOptionTextView {

	public MapBtnSquareTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MapBtnSquareTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapBtnSquareTextView(Context context) {
		super(context);
	}

	@Override
	protected final void applyTypeface() {
		// Square mode is enabled even in the layout editor; only the font lookup is skipped there.
		enableSquareMode();
		if (!isInEditMode()) {
			setTypeface(FontUtils.getIconTypeface(getContext().getApplicationContext()));
		}
	}
}
