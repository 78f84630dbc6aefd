/*
 * Each constructor runs the TextView constructor and then initView, so the icon typeface is set
 * however the view is built; a subclass overriding initView loses it unless it calls super.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velbevik.util.FontUtils;

/**
 * TextView showing a glyph of the icon font
 */
public class IconTextView extends TextView {

	public IconTextView(Context context) {
		super(context);
		initView();
	}

	public IconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public IconTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * Sets the icon font
	 */
	protected void initView() {
		// Skipped in layout previews, where FontUtils is not called.
		if (!isInEditMode()) {
			setTypeface(FontUtils.getIconTypeface(getContext()));
		}
	}
}
