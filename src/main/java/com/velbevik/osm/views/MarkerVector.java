/*
 * Draws a map pin as a blurred shadow pin, a colored body and a white glyph, all with one reused
 * Paint and Path. Constructors set up the paint through the overridable setupPaint. The setters
 * change the color, typeface or text and request a redraw. onDraw rebuilds every shape from the
 * measured size on each pass.
 */
package com.velbevik.osm.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;
import com.velbevik.util.FontUtils;

public class MarkerVector extends ImageView {
	final        Paint     paint     = new Paint(Paint.ANTI_ALIAS_FLAG);
	final        Path      path      = new Path();
	final        Rect      textBounds = new Rect();
	final        RectF     arcBounds  = new RectF();
	static final int       SHADOW_COLOR = Color.parseColor("#b2000000");
	      public boolean    highlighted=false;
	protected    int       color;
	protected    String    text;

	public MarkerVector(Context context) {
		super(context);
		setupPaint();
	}

	public MarkerVector(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupPaint();
	}

	public MarkerVector(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupPaint();
	}
	protected void setupPaint() {
		// A software layer is used so that the setShadowLayer blur in onDraw is rendered for
		// paths, which hardware-accelerated drawing may not do.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(AppUtils.dpToPx(6, getResources().getDisplayMetrics()));
		paint.setAntiAlias(true);
		paint.setTextSize(getResources().getDimension(R.dimen.view_marker_text_size));
		path.setFillType(Path.FillType.EVEN_ODD);
		if(isInEditMode()) {
			setColorText(Color.BLUE, "\ue600");
		}
	}

	public void setColorText(int color, String text) {
		this.color=color;
		this.text=text;
		paint.setTypeface( FontUtils.getDefaultTypeface(getContext()) );
		paint.setColor(this.color);
		invalidate();
	}
	public final void setColor(int color) {
		this.color=color;
		paint.setColor(this.color);
		invalidate();
	}

	public final void setTypeface(Typeface typeface) {
		paint.setTypeface(typeface);
		invalidate();
	}

	public final void setText(String text) {
		this.text=text;
		invalidate();
	}

	@Override protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		try {
			// Keeps a 7 px margin on every side for the shadow blur, and the translate below moves
			// drawing into it. For a 54x74 view the pin spans 40x60.
			final int width = getMeasuredWidth()-14;
			final int height = getMeasuredHeight()-14;

			//draw shadow first
			canvas.translate(7,7);
			paint.setColor(SHADOW_COLOR);
			paint.setShadowLayer(7, 0, 0, Color.BLACK);

			{
				// The shadow pin is 2 px smaller than the body that is painted over it.
				final int w = width-2;
				final int h = height-2;
				path.reset();
				moveTo(w,   h/3);
				cubicTo(w,   h/7, w-w/4,    0, w/2,     0);
				cubicTo(w/7, 0,   0,        h/7, 0,     h/3);
				cubicTo(0,   h/2, w/2,      h, w/2,     h);
				cubicTo(w/2, h,   w,        h/2, w,     h/3);
				drawPath(canvas);
			}

			paint.clearShadowLayer();
			//draw base body with its color
			paint.setColor(color);
			path.reset();
			// The outline starts at the right edge a third of the way down and curves over the top
			// center to the left edge. It then curves down to the point at bottom center and back
			// up to the start.
			moveTo(width,   height/3);
			cubicTo(width,   height/7, width-width/4,    0, width/2,     0);
			cubicTo(width/7, 0,        0,                height/7, 0,     height/3);
			cubicTo(0,       height/2, width/2,          height, width/2,     height);
			cubicTo(width/2, height,   width,            height/2, width,     height/3);
			drawPath(canvas);

			//draw upper circle
			this.arcBounds.left   = 0 ;
			this.arcBounds.top    = 0 ;
			this.arcBounds.right  = width ;
			// The oval covers the top two thirds. A -180 sweep from 0 degrees fills its upper
			// half, which rounds the pin's head.
			this.arcBounds.bottom = height-(height/3);
			path.reset();
			path.addArc(arcBounds, 0, -180);
			drawPath(canvas);

			//Draw text
			paint.setColor(Color.WHITE);
			// If text is still null, as it is before any setter call, this throws. The catch logs
			// the exception and the glyph is skipped, while the shapes already drawn remain.
			paint.getTextBounds(text, 0, text.length(), textBounds);
			// The x position subtracts half the glyph's right edge from the center, and the
			// baseline sits below a third of the height. For example, with width 40, height 60,
			// bounds right 20 and centerY -8, the glyph is drawn at x 10, y 30.
			canvas.drawText(text,
							width/2-textBounds.right/2,
							height/3+Math.abs(textBounds.centerY())/2+2+4,
							paint);
		} catch(Exception e) {
			AppUtils.logException(e, false);
		}
	}
	private void moveTo(int x, int y) {
		path.moveTo(x, y);
	}
	private void cubicTo(int x1, int y1, int x2, int y2, int x3, int y3) {
		path.cubicTo(x1, y1, x2, y2, x3, y3);
	}
	private void drawPath(Canvas canvas) {
		canvas.drawPath(path, paint);
	}
}
