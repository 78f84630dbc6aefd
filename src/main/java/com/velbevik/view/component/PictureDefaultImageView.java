/*
 * PositionImageView variant that, after the parent's setup in initView, forces showAlert on and
 * gives its text paint the icon typeface, leaving the font unset in the layout editor.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;

import com.velbevik.util.FontUtils;

/**
 * PositionImageView showing its alert with the icon typeface
 */
public class PictureDefaultImageView extends PositionImageView {

	public PictureDefaultImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PictureDefaultImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PictureDefaultImageView(Context context) {
		super(context);
	}

	@Override
	protected final void initView() {
		super.initView();
		showAlert = true;
		if (!isInEditMode()) {
			textPaint.setTypeface(FontUtils.getIconTypeface(getContext()));
		}
	}
}
