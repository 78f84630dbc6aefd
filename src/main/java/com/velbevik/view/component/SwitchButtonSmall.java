/*
 * Each constructor lets SwitchButton build the view first, then shrink narrows it with a 36 dp
 * minimum switch width and a 10 sp label size.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * Smaller switch, for list rows
 */
public class SwitchButtonSmall extends SwitchButton {

	/**
	 * Width of the switch track, in dp
	 */
	private static final int TRACK_WIDTH_DP = 36;

	public SwitchButtonSmall(Context context) {
		super(context);
		shrink();
	}

	public SwitchButtonSmall(Context context, AttributeSet attrs) {
		super(context, attrs);
		shrink();
	}

	public SwitchButtonSmall(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		shrink();
	}

	private void shrink() {
		// applyDimension turns dp into pixels for this screen's density: at a density of 2 the 36
		// dp become 72 px, and the int cast drops any fraction.
		setSwitchMinWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TRACK_WIDTH_DP,
				getResources().getDisplayMetrics()));
		// Set after the super constructor, so this size replaces any text size given in the
		// attributes.
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
	}
}
