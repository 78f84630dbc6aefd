/*
 * Text view that shrinks its text size in 2 px steps after drawing, until the lines fit the view
 * height. A size already under 8 px is not shrunk further, so the text can end as small as 6 px.
 * When autoFit is false, drawing is left unchanged.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class TextFitTextView extends TextView {

	boolean autoFit=true;

	public TextFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextFitTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(!autoFit){
			return;
		}
		// This runs inside onDraw, so fitting is repeated on every draw pass.
		while(true) {
			int height = getHeight();
			int width = getWidth();

			/* Figure out the text height */
			int lines = getLineCount();
			Rect lineBounds = new Rect();
			getLineBounds(0, lineBounds);
			// getLineBounds returns the baseline y of the given line, so the last line's baseline
			// is used as the text height.
			int allLinesHeight = getLineBounds(lines - 1, lineBounds);

			float ts = getTextSize();
			// With 30 px text whose last baseline sits at 110 in a 100 px view, the size drops to
			// 28 and the check repeats.
			if (allLinesHeight > height && ts >= 8.0f) {
				ts -= 2.0f;
				// getTextSize() is in pixels, so shrink in pixels too
				this.setTextSize(TypedValue.COMPLEX_UNIT_PX, ts);
				continue;
			}

			break;
		}
	}
}
