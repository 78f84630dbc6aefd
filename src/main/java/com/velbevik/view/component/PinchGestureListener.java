/*
 * Routes single-finger gestures to a PinchPdfImageView: scroll and fling are forwarded, long press
 * triggers the view's long click, and double tap zooms.
 */
package com.velbevik.view.component;

import android.view.GestureDetector;
import android.view.MotionEvent;

public final class  PinchGestureListener extends GestureDetector.SimpleOnGestureListener {

	final PinchPdfImageView view;

	public PinchGestureListener(PinchPdfImageView view) {
		super();
		this.view = view;
	}

	@Override
	public final void onLongPress(MotionEvent e) {
		if (view.isLongClickable()) {
			// Skipped while a pinch is in progress, so a held two-finger gesture does not fire a
			// long click.
			if (!view.scaleDetector.isInProgress()) {
				view.setPressed(true);
				view.performLongClick();
			}
		}
	}

	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return view.scrollImage(e1, e2, distanceX, distanceY);
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return view.flingImage(e1, e2, velocityX, velocityY);
	}

	@Override
	public final boolean onDoubleTap(MotionEvent e) {

		if (view.zoomEnabled) {
			view.stopFling();
			float zoom = view.getZoom();
			float nextZoom = view.computeNextZoom(zoom, view.getMaxZoom());
			// Clamps to the view's zoom range, centred on the tap point; a next zoom of 5 with max
			// 4 and min 1 becomes 4.
			zoom = Math.min(view.getMaxZoom(), Math.max(nextZoom, view.getMinZoom()));
			view.zoomTo(zoom, e.getX(), e.getY());
			view.invalidate();
		}
		return super.onDoubleTap(e);
	}
}
