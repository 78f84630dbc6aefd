/*
 * Draws a round download indicator: a filled disc, a thin ring, a progress arc, a centred label
 * glyph and an optional subtitle below it. The public show and progress methods only set the flags
 * (determinate, spinning, stopped, failed), sweepAngle, label and subtitle, then ask for a redraw;
 * onDraw reads those fields to pick what to paint. Spinning is animated by spinRunnable, which
 * reposts itself on the view's handler every 5 ms for as long as spinning stays true. The window
 * attach and detach hooks cancel and repost that runnable. Touches tint the label and ring while
 * the finger is down.
 */
package com.velbevik.view.component.waiting;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;
import com.velbevik.util.FontUtils;

/**
 * A circular progress view that can show a determinate progress, a spinning
 * animation, a stopped state and a failure mark.
 */
public class CircularDownloadProgressView extends View implements View.OnTouchListener {
	/**
	 * inset shrinks the disc radius inside the ring, and strokeWidth is the ring width; the
	 * progress arc uses twice that width. init sets both to 1 dp.
	 */
	private int inset = 1, progressColor, pressedColor, strokeWidth;
	boolean spinning = false;

	private String subtitle;
	private boolean failed = false;
	
	/**
	 * A Handler made with no arguments binds to the looper of the thread that builds the view, so
	 * spinRunnable always runs on that thread.
	 */
	Handler handler = new Handler();
	
	// RectF for drawing
	private RectF bounds = new RectF();

	private int viewWidth = 0, viewHeight = 0;

	// Paints for drawing
	private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG), ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG), progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG), subtitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG), labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	/**
	 * When false, onDraw always draws the arc. When true, the arc shows only for sweep angles
	 * strictly between 0 and 360, so 0% and 100% draw no arc.
	 */
	boolean determinate = false;

	// Angle of the progress arc
	int sweepAngle = 0;

	// Label to show as main text
	String label;

	// Whether the view shows the stopped state
	private boolean stopped;

	public CircularDownloadProgressView(Context context) {
		super(context);
		init();
	}

	public CircularDownloadProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public CircularDownloadProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public CircularDownloadProgressView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		init();
	}

	/**
	 * Initializes internal parameters of this view. Called from the
	 * constructors.
	 */
	private void init() {
		progressColor = Color.WHITE;
		pressedColor = AppUtils.getColor(getContext(), R.color.light_light_gray_pressed);
		sweepAngle = 0;
		subtitle = "";
		
		inset = AppUtils.dpToPx(1, getResources().getDisplayMetrics());
		strokeWidth = AppUtils.dpToPx(1, getResources().getDisplayMetrics());
		
		// Paint for drawing the background
		fillPaint.setColor(AppUtils.getColor(getContext(), R.color.shadow_light_light3));
		fillPaint.setStyle(Paint.Style.FILL);
		
		// Paint for drawing the subtitle
		subtitlePaint.setColor(Color.WHITE);

		// Text sizes from the system small and large text appearances
		final int[] attrs = { android.R.attr.textSize };
		TypedArray ta = this.getContext().obtainStyledAttributes(android.R.style.TextAppearance_Small, attrs);
		// Half the small text size; if the theme has no size, this is the 10 px fallback halved to
		// 5 px.
		subtitlePaint.setTextSize(ta.getDimensionPixelSize(0, 10) / 2);
		ta.recycle();

		ta = this.getContext().obtainStyledAttributes(android.R.style.TextAppearance_Large, attrs);
		labelPaint.setTextSize(ta.getDimensionPixelSize(0, 15));
		ta.recycle();
		labelPaint.setColor(Color.WHITE);
		labelPaint.setTypeface(FontUtils.getLabelTypeface(this.getContext().getApplicationContext()));
		
		// A stroke for drawing the contour of the progress ring 
		ringPaint.setColor(Color.WHITE);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(strokeWidth);

		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(strokeWidth * 2);
		progressPaint.setColor(progressColor);
		
		this.setOnTouchListener(this);
	}
	
	/**
	 * Resets the colors: transparent fill, light gray ring and white progress.
	 */
	public final void reset() {
		// Colour 0 is fully transparent, so the disc no longer shows.
		fillPaint.setColor(0);
		ringPaint.setColor(AppUtils.getColor(this.getContext(), R.color.light_gray));
		progressColor = Color.WHITE;
		progressPaint.setColor(Color.WHITE);
	}

	@Override
	public void setBackgroundColor(int color) {
		// Once fillPaint exists, the colour tints the drawn disc instead of the view background.
		if (fillPaint != null) {
			fillPaint.setColor(color);
		} else {
			super.setBackgroundColor(color);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		viewWidth = w;
		viewHeight = h;

		// Smallest side and paddings, not used below
		final int minWidth = Math.min(viewWidth, viewHeight);
		final int leftSquarePadding = getPaddingTop(),
				topSquarePadding = getPaddingBottom(),
				rightSquarePadding = getPaddingLeft(),
				bottomSquarePadding = getPaddingRight();

		// Create the bounds for drawing
		int w1 = getWidth(), h1 = getHeight();
		// onDraw sets bounds again on every frame, so this value only lasts until the first draw.
		bounds = new RectF(strokeWidth, strokeWidth, w1, h1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float w = getMeasuredWidth(), h = getMeasuredWidth();
		
		// The radius is half the smaller side, and the bounds are pulled in by strokeWidth. For
		// example, a width of 100 with strokeWidth 3 gives bounds from 3 to 97.
		float r = Math.min(w, h) / 2;
		
		bounds.set(w / 2 - r + strokeWidth, h / 2 - r + strokeWidth, w / 2 + r - strokeWidth, h / 2 + r - strokeWidth);
		
		// The disc radius is the smaller centre coordinate minus inset. With bounds from 3 to 97
		// the centre is 50, so the radius is 50 - inset.
		canvas.drawCircle(bounds.centerX(), bounds.centerY(), Math.min(bounds.centerX(), bounds.centerY()) - inset, fillPaint);
		canvas.drawArc(bounds, 0, 360, false, ringPaint);
		
		if (!determinate || (sweepAngle > 0 && sweepAngle < 360)) {
			if (spinning) {
				// While spinning, this draws a fixed 45-degree arc that starts at sweepAngle, so
				// each step of spinRunnable turns it. Otherwise the arc starts at 270 degrees, the
				// top of the circle, and grows clockwise.
				canvas.drawArc(bounds, sweepAngle, 45, false, progressPaint);
			} else {
				canvas.drawArc(bounds, -90 + 360, sweepAngle, false, progressPaint);
			}
		}
		
		if (!TextUtils.isEmpty(label)) {
			if (failed) {
				labelPaint.setTypeface(FontUtils.getFailureTypeface(getContext()));
			} else {
				labelPaint.setTypeface(FontUtils.getLabelTypeface(getContext()));
			}
			
			float labelWidth = labelPaint.measureText(label);
			float bottom = 0;

			float left = w / 2 - labelWidth / 2;
			// A label wider than the view starts at the left edge instead of a negative x.
			left = left < 0 ? 0 : left;

			// This centres the text vertically, since ascent is negative. With h 100, ascent -20
			// and descent 5, the baseline is 50 + 7.5 = 57.5.
			bottom = h / 2 - (labelPaint.descent() + labelPaint.ascent()) / 2;
			bottom = bottom > h ? h : bottom;

			canvas.drawText(label, left, bottom, labelPaint);
		}

		// Draw the subtitle, if there's any
		if (!spinning && !TextUtils.isEmpty(subtitle)) {
			float stw = subtitlePaint.measureText(subtitle);
			float stleft = getWidth() / 2 - stw / 2;
			stleft = (stleft < 0) ? 0 : stleft;
			
			final int height = this.getHeight();
			// The subtitle baseline sits a third of the height below the centred baseline and is
			// capped at the view height.
			final float stbottom = height / 2 - (subtitlePaint.descent() + subtitlePaint.ascent()) / 2 + height / 3;
			canvas.drawText(subtitle, stleft, stbottom > height ? height : stbottom, subtitlePaint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The view is made square by taking the larger measured side.
		final int max = Math.max(this.getMeasuredHeight(), this.getMeasuredWidth());
		this.setMeasuredDimension(max, max);
	}

	/**
	 * <p>Shows the view at the provided progress, in percent. Progress is
	 * bounded to be between 0 and 100.<p>
	 * <p>If the view was spinning, the spinning stops.<p>
	 * @param percent the progress in percent
	 */
	public final void setProgress(final int percent) {
		stopped = false;
		failed = false;
		// Leaving spin mode cancels the pending frame, so the runnable stops moving the arc.
		if (spinning) {
			failed = false;
			spinning = false;
			handler.removeCallbacks(spinRunnable);
			sweepAngle = 0;
			label = "T";
			invalidate();
		}
		// For example, 150 clamps to 100 and gives 360, while 25 gives 90.
		sweepAngle = percentToAngle(clampPercent(percent));
		
		if (!determinate) {
			label = "T";
		} else {
			label = "h";
		}
		
		postInvalidate();
	}

	static int clampPercent(int pct) {
		int ret = 0;
		ret = pct;
		if (ret < 0) {
			ret = 0;
		} else if (ret > 100) {
			ret = 100;
		}
		return ret;
	}
	static int percentToAngle(int pct) {
		// Multiplying before dividing keeps precision in integer math: 33 gives 11880 / 100 = 118.
		return (int)(pct * 360 / 100);
	}

	/**
	 * <p>Shows the loading state.</p>
	 * <p>The progress arc keeps its current position.</p>
	 */
	public final void showLoading() {
		stopped = false;
		failed = false;
		
		// With determinate set, the arc is hidden at 0 and 360 degrees but keeps sweepAngle
		// otherwise.
		determinate = true;
		
		label = "h";

		// Redraw from any thread
		postInvalidate();
	}
	
	public final void showStopped() {
		stopped = true;
		failed = false;
		spinning = false;
		// Removing the callbacks drops any queued frame. Clearing spinning also makes a frame
		// already running skip its repost.
		handler.removeCallbacks(spinRunnable);
		sweepAngle = 0;
		label = "\u00CA";
		subtitle = "";
		determinate = false;
		postInvalidate();
	}
	
	public final void showFailure() {
		stopped = false;
		failed = true;
		spinning = false;
		handler.removeCallbacks(spinRunnable);
		sweepAngle = 0;
		label = "!";
		subtitle = "";
		determinate = false;
		postInvalidate();
	}
	
	Runnable spinRunnable = new Runnable() {
		// The counter runs from 1 to 100, then wraps to 0, so one full turn takes 101 posts at
		// least 5 ms apart.
		private int i = 1;
		@Override
		public void run() {
			if (spinning) {
				if (i > 100) {
					i = 0;
				}
				sweepAngle = percentToAngle(clampPercent(i++));
				if (!determinate) {
					label = "T";
				}
				postInvalidate();
				
				// Reposting only inside the spinning check lets setting spinning to false end the
				// loop.
				handler.postDelayed(spinRunnable, 5);	
			}
		}
	};
	
	/**
	 * <p>Shows the loading as spinning.</p>
	 */
	public final void startSpinning() {
		stopped = false;
		// The guard keeps a second call from queueing a second copy of the runnable.
		if (!spinning) {
			failed = false;
			spinning = true;
			label = "\u00CA";
			subtitle = "";
			handler.removeCallbacks(spinRunnable);
			handler.post(spinRunnable);
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Detaching removed the callbacks, so a view still marked spinning restarts its loop when
		// it is attached again.
		if (spinning) {
			handler.removeCallbacks(spinRunnable);
			handler.post(spinRunnable);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(spinRunnable);
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// ACTION_DOWN tints the label and ring with the pressed colour, and every other action
		// turns them back to white.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (labelPaint != null) {
				labelPaint.setColor(pressedColor);
			}
			if (ringPaint != null) {
				ringPaint.setColor(pressedColor);
			}
			break;

		default:
			if (labelPaint != null) {
				labelPaint.setColor(Color.WHITE);
			}
			if (ringPaint != null) {
				ringPaint.setColor(Color.WHITE);	
			}
		}
		
		this.postInvalidate();
		
		// Returning false leaves the event unconsumed, so the view's normal touch handling still
		// runs.
		return false;
	}
}
