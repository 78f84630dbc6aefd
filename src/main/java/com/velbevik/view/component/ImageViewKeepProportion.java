/*
 * Image view that measures itself from the drawable's intrinsic aspect ratio against the size the
 * parent offers. With no drawable it measures as zero by zero, and any exception thrown while
 * measuring falls back to the standard ImageView measurement.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * ImageView that keeping image ratio
 */
public class ImageViewKeepProportion extends ImageViewWithCallBack {

	public ImageViewKeepProportion(Context context) {
		super(context);
	}

	public ImageViewKeepProportion(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageViewKeepProportion(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			Drawable sourceDrawable = getDrawable();
			int widthSource;
			int heightSource;

			if (sourceDrawable == null) {
				setMeasuredDimension(0, 0);
			} else {
				widthSource = sourceDrawable.getIntrinsicWidth();
				heightSource = sourceDrawable.getIntrinsicHeight();
				float ratioSource = (float) widthSource / (float) heightSource;

				// Compare ratios
				float ratioView = (float) MeasureSpec.getSize(widthMeasureSpec) / (float) MeasureSpec.getSize(heightMeasureSpec);
				// Worked case: a 100x200 drawable has ratioSource 0.5, and a 300x300 spec has
				// ratioView 1.0, so this branch keeps the width at 300 and sets the height to 300
				// / 0.5 = 600.
				if (ratioSource <= ratioView) {
					// Width is the constrain

					int newWidth = MeasureSpec.getSize(widthMeasureSpec);
					int newHeight = (int) (newWidth / ratioSource);
					setMeasuredDimension(newWidth, newHeight);
				} else {
					// Height is the constrain
					int newHeight = MeasureSpec.getSize(heightMeasureSpec);
					int newWidth = (int) (newHeight * ratioSource);
					setMeasuredDimension(newWidth, newHeight);
				}
			}
		} catch (Exception e) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
