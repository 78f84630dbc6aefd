/*
 * Applies pinch scaling to a PinchPdfImageView, multiplying its zoom by the detector's scale
 * factor while scrolling is enabled.
 */
package com.velbevik.view.component;

import android.view.ScaleGestureDetector;

public final class  PinchScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

	final PinchPdfImageView view;
	protected boolean started = false;

	public PinchScaleListener(PinchPdfImageView view) {
		super();
		this.view = view;
	}

	@Override
	public final boolean onScale(ScaleGestureDetector detector) {
		float span = detector.getCurrentSpan() - detector.getPreviousSpan();
		float zoom = view.getZoom() * detector.getScaleFactor();
		if (view.scrollEnabled) {
			if (started && span != 0) {
				view.stopScroll();
				// The lower bound sits 0.1 below the minimum: zoom 2 times factor 1.1 gives 2.2,
				// and with minimum 1 the floor is 0.9.
				zoom = Math.min(view.getMaxZoom(), Math.max(zoom, view.getMinZoom() - 0.1f));
				view.setZoom(zoom, detector.getFocusX(), detector.getFocusY());
				view.zoomDirection = 1;
				view.invalidate();
			} else if (!started) {
				// The first scale event only starts the gesture
				started = true;
			}
		}
		// Always reporting the event as handled makes the detector measure the next factor from
		// this event, even when no zoom was applied.
		return true;
	}
}
