/*
 * Draws a filled dark grey arrow that points down. A stem one third of the width wide fills the
 * upper half, and a full-width triangle below it narrows to the bottom center. The path is rebuilt
 * from the measured size on every draw.
 */
package com.velbevik.osm.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;

public class UserRoutingMarkerVectorNEW extends View {
	final        Paint     paint = new Paint();
	final        Path      path = new Path();
	public UserRoutingMarkerVectorNEW(Context context) {
		super(context);
		setupPaint();
	}
	public UserRoutingMarkerVectorNEW(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupPaint();
	}
	public UserRoutingMarkerVectorNEW(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupPaint();
	}
	private void setupPaint() {
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(AppUtils.dpToPx(5, getResources().getDisplayMetrics()));
		paint.setAntiAlias(true);
	    paint.setStrokeJoin(Paint.Join.ROUND);
	    paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor( AppUtils.getColor(getContext(), R.color.darkGreyColor) );
	}
	@Override
	protected void onDraw(Canvas canvas) {
		try {
			final int width  = getMeasuredWidth();
			final int height = getMeasuredHeight();
			final int shadow = 0;

			path.reset();

			// With shadow at 0, left1 equals width. For a 30x40 view the points are (10,0),
			// (20,0), (20,20), (30,20), (15,40), (0,20), (10,20) and back to (10,0).
			int left1  = width   + shadow;
			// Subtracting a third of the width from the right gives a stem that covers the middle
			// third.
			int right3 = width   - left1/3;
			int top3   = height - height/2;
			int presumed_center_x = left1 / 2;
			path.moveTo(     left1/3,   0);            //left up
			path.lineTo(     right3,   0);            // right up
			path.lineTo(     right3,   top3);         // right down 1
			path.lineTo(     left1 + shadow, top3); // right down 2
			path.lineTo(     presumed_center_x, height + shadow);      //center down
			path.lineTo(     0,        top3);   //left down 2
			path.lineTo(     left1/3,  top3);   //left down 1
			path.lineTo(     left1/3,  0);
			canvas.drawPath(path, paint);

		} catch(Exception e) {
			AppUtils.logException(e, false);
		}
		super.onDraw(canvas);
	}
}
