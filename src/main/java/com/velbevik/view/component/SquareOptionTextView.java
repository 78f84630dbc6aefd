/*
 * Text view whose squaring is off until enableSquareMode is called; once on, measurement uses the
 * larger side for both dimensions. Every constructor calls the overridable applyTypeface, which by
 * default sets the text typeface from FontUtils.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velbevik.util.FontUtils;

public class SquareOptionTextView extends TextView {

	private boolean squareEnabled=false;

	/**
	 * There is no way to switch square mode back off.
	 */
	public final void enableSquareMode(){
		squareEnabled=true;
	}

	public SquareOptionTextView(Context context) {
		super(context);
		// This runs while a subclass is still being constructed, so an override runs before that
		// subclass's field initializers.
		applyTypeface();
	}

	public SquareOptionTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyTypeface();
	}

	public SquareOptionTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyTypeface();
	}

	protected void applyTypeface() {
		setTypeface(FontUtils.getTextTypeface(getContext()));
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (squareEnabled) {
			int dim = Math.max(getMeasuredHeight(), getMeasuredWidth());
			setMeasuredDimension(dim, dim);
			setText(getText());
		}
	}

}
