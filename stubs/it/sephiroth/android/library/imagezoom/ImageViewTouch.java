/*
 * Stand-in for ImageViewZoom 1.x's it.sephiroth.android.library.imagezoom.ImageViewTouch (no registry here
 * serves the library): the zoomable ImageView of ImageViewTouchBase, driven by touch. Pinch zooms, a drag
 * pans a zoomed picture, a double tap zooms in one step and back to the fitted picture once at the largest
 * zoom. Zooms and pans are applied at once: no animation, no fling.
 */
package it.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class ImageViewTouch extends ImageViewTouchBase {

    private ScaleGestureDetector scaleDetector;

    private GestureDetector gestureDetector;

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void a() {
        super.a();
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                final float scale = Math.min(b(), Math.max(e() * detector.getScaleFactor(), c()));
                t = true;
                setZoom(scale, detector.getFocusX(), detector.getFocusY());
                invalidate();
                return true;
            }
        });
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (e2.getPointerCount() > 1 || scaleDetector.isInProgress() || e() == 1f) {
                    return false;
                }
                t = true;
                b(-distanceX, -distanceY);
                invalidate();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent event) {
                final float scale = e();
                final float target = scale * 3f <= b() ? scale * 3f : scale < b() ? b() : 1f;
                t = true;
                zoomTo(target, event.getX(), event.getY());
                invalidate();
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP && e() < c()) {
            b(c());
        }
        return true;
    }
}
