/*
 * Icon text view that squares itself after normal measurement, using the larger measured side for
 * both width and height.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;

public class SquareIconTextView extends IconTextView {

	private boolean squareEnabled=true;

	public SquareIconTextView(Context context) {
		super(context);

	}

	public SquareIconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public SquareIconTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// squareEnabled has no setter, so squaring applies on every measure pass.
		if (squareEnabled) {
			// A 30x50 measurement becomes 50x50.
			int dim = Math.max(getMeasuredHeight(), getMeasuredWidth());
			setMeasuredDimension(dim, dim);
			setText(getText());
		}
	}

}
