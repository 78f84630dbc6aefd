package com.velbevik.view.component.waiting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;

/**
 * Shows a row of dots in which the active dot moves along.
 */
public class DotProgressView extends View {
	
	/** The number of dots. */
	int dotCount = 3;
	
	/** The runnable for drawing frames. */
	Runnable frameRunnable = new Runnable() {
		@Override
		public final void run() {
			if (dotCount != 0) {
				// The guard avoids modulo by zero. Starting from -1, the first frame shows dot 0.
				activeIndex = (activeIndex + 1) % dotCount;
			}
			invalidate();
			// The runnable reschedules itself every frameDelay ms until the callbacks are removed.
			handler.postDelayed(frameRunnable, frameDelay);
		}
	};

	/** Whether the animation is active. */
	private boolean active = false;
	
	/** The handler. */
	Handler handler = new Handler();

	/** The colors of the active and the inactive dots. */
	private int activeColor, inactiveColor;
	
	/** The dot size and the spacing between dots. */
	private float dotSize, dotSpacing;
	
	/** The base offset. */
	private int offsetX;

	/** The index of the active dot. */
	int activeIndex = 0;
	
	/** The number of millis between frames. */
	int frameDelay = 200;

	/** The paint for the dots. */
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	/**
	 * Instantiates a new dot progress view.
	 *
	 * @param context the context
	 */
	public DotProgressView(Context context) {
		this(context, null);
	}

	/**
	 * Instantiates a new dot progress view.
	 *
	 * @param context the context
	 * @param attrs the attributes
	 */
	public DotProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Instantiates a new dot progress view.
	 *
	 * @param context the context
	 * @param attrs the attributes
	 * @param defStyle the default style
	 */
	public DotProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Colors and sizes of the dots
		activeColor = AppUtils.getColor(this.getContext(), R.color.mainColor);
		inactiveColor = AppUtils.getColor(this.getContext(), R.color.mainColor_pressed);
		dotSize = AppUtils.dpToPx(10, getResources().getDisplayMetrics());
		dotSpacing = AppUtils.dpToPx(10, getResources().getDisplayMetrics());
		paint.setStyle(Paint.Style.FILL);

		// Start by default
		start();
	}
	
	/* (non-Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Draw the inactive dots
		for (int dotIdx = 0; dotIdx < dotCount; dotIdx++) {
			// With 30px dots, 30px spacing and no padding or offset, dot i starts at 15 + 60i with
			// its center at 30 + 60i.
			int x = (int)(getPaddingLeft() + offsetX + dotSpacing / 2 + dotIdx * (dotSpacing + dotSize));
			paint.setColor(inactiveColor);
			canvas.drawCircle(x + dotSize / 2, getPaddingTop() + dotSize / 2, dotSize / 2, paint);
		}
		
		if (active) {
			// Draw the active one, last (on top)
			int activeX = (int)(getPaddingLeft() + offsetX + dotSpacing / 2 + activeIndex * (dotSpacing + dotSize));
			paint.setColor(activeColor);
			canvas.drawCircle(activeX + dotSize / 2, getPaddingTop() + dotSize / 2, dotSize / 2, paint);
		}
	}
	
	/* (non-Javadoc)
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		
		int measuredWidth, measuredHeight;
		int widthPadding = this.getPaddingLeft() + this.getPaddingRight(),
		heightPadding = this.getPaddingTop() + this.getPaddingBottom();
		
		// Height fits one dot
		measuredHeight = heightPadding + (int)dotSize;

		// Width fits all the dots
		measuredWidth = widthPadding + (int)((dotSize + dotSpacing) * dotCount);
		
		// Let the superclass measure first
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// Apply the size calculated above
		this.setMeasuredDimension(measuredWidth, measuredHeight);
	}
	
	/**
	 * Starts the Spinner.
	 */
	public final void start() {
		active = true;
		// Set to -1 so the first frame advances it to index 0.
		activeIndex = -1;
		handler.removeCallbacks(frameRunnable);
		handler.post(frameRunnable);
		// start() makes the view visible and stop() sets it to GONE, so visibility follows the
		// animation state.
		this.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * Stops the Spinner.
	 */
	public final void stop() {
		active = false;
		handler.removeCallbacks(frameRunnable);
		this.invalidate();
		this.setVisibility(View.GONE);
	}

	/* (non-Javadoc)
	 * @see android.view.View#onAttachedToWindow()
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Callbacks are removed on detach, so the animation resumes here if it is still active.
		if (active) {
			handler.removeCallbacks(frameRunnable);
			handler.post(frameRunnable);
		}
	}

	/* (non-Javadoc)
	 * @see android.view.View#onDetachedFromWindow()
	 */
	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(frameRunnable);
		super.onDetachedFromWindow();
	}
}
