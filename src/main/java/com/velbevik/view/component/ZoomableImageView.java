/*
 * One Matrix places the picture. fitPicture resets it to a fitted, centred picture whenever the
 * picture or the view size changes. The ScaleGestureDetector scales it around the pinch focus, and
 * onTouchEvent moves it on one-finger drags. After each scale or move, keepInside fixes the
 * translation. The scale field tracks the zoom over the fitted size, and drags only pan while it
 * is above 1.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Picture that can be zoomed with two fingers (up to four times) and moved while zoomed. A new
 * picture is shown whole, centred.
 */
public class ZoomableImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private final Matrix matrix = new Matrix();
	private ScaleGestureDetector scaleDetector;
	/**
	 * Zoom factor over the fitted picture
	 */
	private float scale = 1f;
	private float lastX, lastY;

	public ZoomableImageView(Context context) {
		super(context);
		init(context);
	}

	public ZoomableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ZoomableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				// Clamps the total zoom to 1..4 and recomputes the factor so the matrix gets only
				// the allowed part: at scale 3 a factor of 2 gives newScale 4 and factor 4/3.
				float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
				factor = newScale / scale;
				scale = newScale;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				keepInside();
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitPicture();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitPicture();
	}

	/**
	 * Shows the whole picture, centred
	 */
	private void fitPicture() {
		Drawable drawable = getDrawable();
		// Field initialisers run only after the super constructor returns, so when ImageView's
		// constructor sets a drawable the matrix field is still null.
		if (matrix == null) {
			// called by the ImageView constructor
			return;
		}
		scale = 1f;
		matrix.reset();
		if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
				&& getWidth() > 0 && getHeight() > 0) {
			float fit = Math.min((float) getWidth() / drawable.getIntrinsicWidth(),
					(float) getHeight() / drawable.getIntrinsicHeight());
			matrix.postScale(fit, fit);
			matrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * fit) / 2f,
					(getHeight() - drawable.getIntrinsicHeight() * fit) / 2f);
		}
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// lastX and lastY still update below, so a pan after a pinch starts from the current
			// finger point and does not jump.
			if (!scaleDetector.isInProgress() && scale > 1f) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				keepInside();
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		default:
			break;
		}
		// Returning true keeps the rest of the gesture's events coming to this view.
		return true;
	}

	/**
	 * Moves the zoomed picture back so that it covers the view where it is larger than it
	 */
	private void keepInside() {
		Drawable drawable = getDrawable();
		if (drawable != null) {
			float[] values = new float[9];
			matrix.getValues(values);
			float width = drawable.getIntrinsicWidth() * values[Matrix.MSCALE_X];
			float height = drawable.getIntrinsicHeight() * values[Matrix.MSCALE_Y];
			float dx = limit(values[Matrix.MTRANS_X], width, getWidth());
			float dy = limit(values[Matrix.MTRANS_Y], height, getHeight());
			matrix.postTranslate(dx, dy);
		}
		setImageMatrix(matrix);
	}

	/**
	 * @return the shift that brings the picture edge at the given offset back into place
	 */
	private static float limit(float offset, float size, float viewSize) {
		// A picture no larger than the view is centred: size 200 in a 500 view at offset 50 gives
		// a shift of 100, to offset 150. A larger picture is shifted only to close a gap at its
		// start or end edge.
		if (size <= viewSize) {
			return (viewSize - size) / 2f - offset;
		}
		if (offset > 0) {
			return -offset;
		}
		if (offset + size < viewSize) {
			return viewSize - (offset + size);
		}
		return 0;
	}
}
