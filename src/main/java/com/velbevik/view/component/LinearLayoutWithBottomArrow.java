/*
 * LinearLayout that paints a filled grey triangle in its bottom-right corner, with legs sized as a
 * percentage of its height. initArrow runs in both constructors to set up the paint and the arrow
 * size. onMeasure sets the right padding once from that same percentage, and onDraw rebuilds the
 * triangle path from the measured size on every draw before drawing the normal content.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;

public class LinearLayoutWithBottomArrow extends LinearLayout {

	Path arrowPath = new Path();
	private boolean paddingApplied = false;
	private Paint paint;
	/**
	 * Used as a percentage of the height, not as pixels: initArrow replaces it with 14 dp
	 * converted to px, so at 3x density it becomes 42 and each triangle leg is 42% of h.
	 */
	private int arrowSize = 10;
	private int borderInset = 4;

	public LinearLayoutWithBottomArrow(Context context) {
		super(context);
		initArrow();
	}

	public LinearLayoutWithBottomArrow(Context context, AttributeSet attrs) {
		super(context, attrs);
		initArrow();
	}

	@SuppressWarnings("deprecation")
	private void initArrow() {
		// LinearLayout skips onDraw by default, so without this line the arrow would never be
		// painted.
		setWillNotDraw(false);
		arrowSize = AppUtils.dpToPx(14, getResources().getDisplayMetrics());
		paint = new Paint();
		if (!isInEditMode()) {
			paint.setColor(AppUtils.getColor(getContext(), R.color.lightGreyColor));
		} else {
			setBackgroundColor(Color.BLUE);
		}
		paint.setAntiAlias(true);
		paint.setStyle(Style.FILL);
		if(isInEditMode()){
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		arrowPath.reset();
		int w = getMeasuredWidth() - borderInset;
		int h = getMeasuredHeight() - borderInset;

		// Bottom right corner

		arrowPath.moveTo(w, h);
		// For example, with h = 100 and arrowSize 42 the legs run 42 px left and 42 px up from the
		// inset corner.
		float sizeHeight = (h * (((float) arrowSize / (float) 100)));
		arrowPath.lineTo(w - sizeHeight, h);
		arrowPath.lineTo(w, h - sizeHeight);
		arrowPath.close();
		canvas.drawPath(arrowPath, paint);

		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int h = getMeasuredHeight();
		// Runs only once, on the first pass with a positive height, and replaces any right padding
		// given in XML.
		if (!paddingApplied) {
			if (h > 0) {
				// Right padding so the content does not overlap the arrow
				float delta = h * ((float) arrowSize / 100) - borderInset;
				setPadding(getPaddingLeft(), getPaddingTop(), (int) delta, getPaddingBottom());
				paddingApplied = true;
			}
		}
	}
}
