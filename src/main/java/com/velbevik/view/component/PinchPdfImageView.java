package com.velbevik.view.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;

import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

/**
 * ImageView Handling zoom and drag in PDF
 * 
 * This view can be zoomed in/out with pinch and pan, while displaying a PDF
 * 
 */
public class PinchPdfImageView extends ImageViewTouchBase {

	/**
	 * Touch slop of the device
	 */
	protected int touchSlop;

	/**
	 * Listener of the gesture detector
	 */
	protected GestureDetector.OnGestureListener gestureListener;

	/**
	 * Listener of the scale detector
	 */
	protected ScaleGestureDetector.OnScaleGestureListener scaleListener;

	/**
	 * Main GestureDetector to handle various gesture
	 */
	protected GestureDetector gestureDetector;

	/**
	 * ScaleGestureDetector to handle Zoom and other gesture
	 */
	protected ScaleGestureDetector scaleDetector;

	protected boolean zoomEnabled = true;

	protected boolean scrollEnabled = true;

	/**
	 * If true the user can move the image
	 */
	protected boolean panEnabled = true;

	/**
	 * 1 while zoom steps go on, -1 once the targeted scale is reached
	 */
	protected int zoomDirection;

	/**
	 * Scale step added at each zoom in
	 */
	protected float minZoom;

	public PinchPdfImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets up the detectors used by onTouchEvent and the scroll helpers; zoomDirection starts at 1
	 * so computeNextZoom first steps up.
	 */
	@Override
	protected final void a() {
		super.a();
		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		gestureListener = new PinchGestureListener(this);
		scaleListener = new PinchScaleListener(this);
		scaleDetector = new ScaleGestureDetector(getContext(), scaleListener);
		// A null handler makes the detector use the calling thread's looper.
		gestureDetector = new GestureDetector(getContext(), gestureListener, null, true);
		zoomDirection = 1;
	}

	/**
	 * Compute the zoom step after the base matrix setup
	 * 
	 * @param drawable Drawable for initial bounds
	 * @param supportMatrix Matrix being used in transition
	 * @param viewWidth first size value
	 * @param viewHeight second size value
	 */
	@Override
	protected final void a(final Drawable drawable, final Matrix supportMatrix, final float viewWidth, final float viewHeight) {
		super.a(drawable, supportMatrix, viewWidth, viewHeight);
		minZoom = b() / 3; // zoom step is a third of b()
	}

	/**
	 * super.a(s) is not called; this override acts only when s is below c().
	 */
	@Override
	protected final void a(float s) {
		// Prevent from zooming out under initial size
		if (s < c()) {
			b(c());
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// The scale detector sees every event; the gesture detector is skipped during a pinch so
		// it is not also read as a scroll or fling.
		scaleDetector.onTouchEvent(event);
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}

		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_UP:
			// On lift, when e() has ended below c(), b(c()) is applied.
			if (e() < c()) {
				b(c());
			}
			break;
		}
		// Always returns true, so every touch sequence stays with this view.
		return true;
	}

	public final boolean scrollImage(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		boolean returnValue = false;
		if (panEnabled) {
			if (e1 != null && e2 != null) {
				// Requires one pointer at both ends, no pinch in progress and e() not exactly 1;
				// the distances are passed to b negated.
				if (e1.getPointerCount() <= 1 && e2.getPointerCount() <= 1) {
					if (!scaleDetector.isInProgress()) {
						if (e() != 1f) {
							t = true;
							b(-distanceX, -distanceY);
							invalidate();
							returnValue = true;
						}
					}
				}
			}
		}
		return returnValue;
	}

	public final boolean flingImage(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean returnValue = false;
		if (panEnabled) {
			if (e1 != null && e2 != null && e1.getPointerCount() <= 1 && e2.getPointerCount() <= 1) {
				if (!scaleDetector.isInProgress()) {
					if (e() != 1f) {
						float diffX = e2.getX() - e1.getX();
						float diffY = e2.getY() - e1.getY();

						// Speed above 800 on either axis is enough; c receives half the finger
						// travel, e.g. a 300px swipe gives 150.
						if (Math.abs(velocityX) > 800 || Math.abs(velocityY) > 800) {
							t = true;
							c(diffX / 2, diffY / 2);
							invalidate();
							returnValue = true;
						}
					}
				}
			}
		}
		return returnValue;
	}

	/**
	 * Check if there is enough space for a move. If it is one one of the side, the scroll won't be done anymore
	 * 
	 * @param direction could be positive or negative
	 * @return true if there is enough space for the scroll
	 */
	public final boolean hasRoomToScroll(final int direction) {
        boolean response = false;
		RectF imageBounds = d();
		a(imageBounds, x);
		Rect global = new Rect();
		getGlobalVisibleRect(global);

		// Returns false when d() yields null.
		if (imageBounds != null) {
			// Right edge is checked only for a negative direction with the image reaching the
			// visible right edge; every other case compares left edges with x. Gaps of 1px or less
			// count as no room.
			if (imageBounds.right >= global.right && direction < 0) {
				// We reached the right side
				if (Math.abs(imageBounds.right - global.right) > 1) {
					response = true;
				}
			} else {
				if (Math.abs(imageBounds.left - x.left) > 1) {
					response = true;
				}
			}
		}
        return response;
	}

	/**
	 * Compute the next zoom value given the requested bounds
	 * 
	 * @param currentScale current value of the scale
	 * @param targetScale targeted value of the scale
	 * @return next zoom scale needed
	 */
	protected final float computeNextZoom(float currentScale, float targetScale) {
		float actualScale;
		// Steps by minZoom while two steps still fit below the target, e.g. current 1, step 1,
		// target 4 yields 2, 3, then 4 and flips direction.
		if (zoomDirection == 1) {
			if (currentScale + minZoom * 2 <= targetScale) {
				actualScale = currentScale + minZoom;
			} else {
				zoomDirection = -1;
				actualScale = targetScale;
			}
		} else {
			// The call after reaching the target returns 1 and restarts stepping upward.
			zoomDirection = 1;
			actualScale = 1f;
		}
		return actualScale;
	}
}
