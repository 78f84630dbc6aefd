/*
 * Draws a downward-pointing arrow marker: a narrow upper bar that widens at half height into a
 * triangular head whose tip sits at the bottom centre. onDraw first strokes the outline in white
 * with the rounded 5dp paint from setupPaint, then fills the same shape with a horizontal green
 * gradient on top of it. All coordinates come from the measured size, inset by a fixed pixel
 * margin.
 */
package com.velbevik.osm.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.velbevik.util.AppUtils;

public class UserRoutingMarkerVector extends View {
	final        Paint     paint = new Paint();
	final        Path      path = new Path();
	final        Rect      bounds = new Rect();
	int colorDark   = Color.rgb(47, 73, 5);
	int colorMid    = Color.rgb(57, 89, 6);
	int colorLight  = Color.rgb(84, 126, 17);
	int colorBright = Color.rgb(115, 164, 37);
	public UserRoutingMarkerVector(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupPaint();
	}
	public UserRoutingMarkerVector(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupPaint();
	}
	private void setupPaint() {
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(AppUtils.dpToPx(5, getResources().getDisplayMetrics()));
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setPathEffect(new CornerPathEffect(1.0f));
	}
	@Override
	protected void onDraw(Canvas canvas) {
		try {
			final int width  = getMeasuredWidth();
			final int height = getMeasuredHeight();
			// Inset in raw pixels, not dp, so the outline stays inside the view at any density.
			final int shadow = 6;
			path.reset();
			paint.setStyle(Paint.Style.STROKE);
			paint.setShader(null);
			paint.setColor(Color.WHITE);

			// Example: a 60x60 view gives w=54, a bar from x=18 to 36, shoulders at y=30 reaching
			// x=6 and 48, and the tip at (27, 54).
			int w = width   - shadow;
			path.moveTo(w/3,              shadow);
			path.lineTo(w-w/3,            shadow);
			path.lineTo(w-w/3,            height-height/2);
			path.lineTo(w-shadow,         height-height/2);
			path.lineTo(w/2,              height-shadow);
			path.lineTo(shadow,           height-height/2);
			path.lineTo(w/3,              height-height/2);
			path.lineTo(w/3,              shadow);

			canvas.drawPath(path, paint);

			paint.setStyle(Paint.Style.FILL);

			// With null positions the nine colours are spaced evenly from x=6 to width/2+6; CLAMP
			// paints everything to the right in colorBright.
			int[] gradientColors = new int[]{colorDark,  colorDark,  colorMid,   colorMid,  colorMid, colorMid,
					colorLight, colorBright, colorBright};
			paint.setShader(new LinearGradient(shadow,shadow,
					width/2 + shadow,shadow,
					gradientColors, null, Shader.TileMode.CLAMP));

			w          = width - shadow;
			final int right1 = w - w/3;
			final int right2 = w - shadow;
			final int top1   = shadow * 1;
			final int left1  = shadow * 1;
			final int top2   = height - height/2;
			final int top3   = height - shadow;
			final int left2  = w / 3;
			final int left3  = shadow;
			final int left4  = w / 3;
			final int top4   = shadow;

			// The +1 and +2 offsets push the fill's right edge and tip slightly outward from the
			// stroked outline.
			path.moveTo(left2   ,    left1);
			path.lineTo(right1 + 1 , top1 );
			path.lineTo(right1 + 1 , top2 );
			path.lineTo(right2 + 2 , top2 );
			path.lineTo(w/2.0f + .5f, top3 + 2);
			path.lineTo(left3      , top2);
			path.lineTo(left4      , top2);
			path.lineTo(left4      , top4);

			canvas.drawPath(path, paint);
		} catch(Exception e) {
			// Drawing errors are logged rather than thrown, and super.onDraw still runs
			// afterwards.
			AppUtils.logException(e, false);
		}
		super.onDraw(canvas);
	}
}
