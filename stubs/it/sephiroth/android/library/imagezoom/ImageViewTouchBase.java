/*
 * Stand-in for ImageViewZoom 1.x's it.sephiroth.android.library.imagezoom.ImageViewTouchBase (no registry
 * here serves the library): an ImageView that shows its picture through a matrix it can zoom and pan.
 * It keeps the names the first commit calls it by, which match no published version: the obfuscated
 * a() init, a(Drawable,Matrix,float,float) _setImageDrawable, a(float) onZoomAnimationCompleted,
 * b() getMaxScale, c() getMinScale, e() getScale, b(float) zoomTo, b(float,float) scrollBy,
 * c(float,float) scrollBy over a duration (folded away), d() getBitmapRect, a(RectF,RectF) updateRect,
 * b(c) setDisplayType, the fields t (mUserScaled) and x (mScrollRect); and the invented getZoom,
 * getMaxZoom, getMinZoom, setZoom, zoomTo(float,float,float), stopScroll and stopFling.
 * Zooms and scrolls are applied at once: no animation.
 */
package it.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewTouchBase extends ImageView {

    /** the matrix that fits the picture in the view */
    private Matrix baseMatrix = new Matrix();

    /** the user's zoom and pan, applied after baseMatrix */
    private final Matrix suppMatrix = new Matrix();

    private final Matrix displayMatrix = new Matrix();

    private final float[] matrixValues = new float[9];

    private final RectF bitmapRect = new RectF();

    private c displayType = c.a;

    /** -1 until set: computed from the picture and the view */
    private float minZoom = -1f;

    private float maxZoom = -1f;

    /** set up the matrices again at the next layout */
    private boolean pendingSetup;

    /** true once the user zoomed or panned: a new layout keeps the user's matrix */
    protected boolean t;

    /** the scroll of the last pan, limited to the picture's edges */
    protected RectF x = new RectF();

    public ImageViewTouchBase(Context context) {
        super(context);
        a();
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        a();
    }

    /**
     * Sets the view up (init).
     */
    protected void a() {
        setScaleType(ScaleType.MATRIX);
        if (getDrawable() != null) {
            pendingSetup = true;
        }
    }

    /**
     * Sets how the picture is first fitted to the view (setDisplayType).
     */
    public void b(c type) {
        if (type != displayType) {
            t = false;
            displayType = type;
            pendingSetup = true;
            requestLayout();
            if (getWidth() > 0) {
                setUpMatrices();
            }
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (baseMatrix == null) {
            // called by ImageView's constructor, before this class is set up: a() does it
            return;
        }
        a(drawable, null, -1f, -1f);
    }

    /**
     * Fits a new picture to the view (_setImageDrawable).
     *
     * @param drawable the picture
     * @param initialMatrix the user's zoom and pan to start with, or null
     * @param minZoom the smallest zoom, or -1 to compute it
     * @param maxZoom the largest zoom, or -1 to compute it
     */
    protected void a(Drawable drawable, Matrix initialMatrix, float minZoom, float maxZoom) {
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
        t = false;
        suppMatrix.reset();
        if (initialMatrix != null) {
            suppMatrix.set(initialMatrix);
            t = true;
        }
        pendingSetup = true;
        if (getWidth() > 0) {
            setUpMatrices();
        }
    }

    /**
     * Called once a zoom is done, with the new scale (onZoomAnimationCompleted).
     */
    protected void a(float scale) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed || pendingSetup) {
            setUpMatrices();
        }
    }

    private void setUpMatrices() {
        pendingSetup = false;
        final Drawable drawable = getDrawable();
        baseMatrix.reset();
        if (drawable == null || getWidth() <= 0 || getHeight() <= 0) {
            setImageMatrix(getImageViewMatrix());
            return;
        }
        final float viewWidth = getWidth();
        final float viewHeight = getHeight();
        final float w = drawable.getIntrinsicWidth();
        final float h = drawable.getIntrinsicHeight();
        if (w > 0 && h > 0) {
            final float scale = Math.min(viewWidth / w, viewHeight / h);
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate((viewWidth - w * scale) / 2f, (viewHeight - h * scale) / 2f);
        }
        if (!t) {
            suppMatrix.reset();
            setImageMatrix(getImageViewMatrix());
            final float defaultScale = getDefaultScale();
            if (defaultScale != 1f) {
                zoomTo(defaultScale, viewWidth / 2f, viewHeight / 2f);
                return;
            }
        }
        setImageMatrix(getImageViewMatrix());
        center();
    }

    /** the zoom the display type starts with */
    private float getDefaultScale() {
        final float baseScale = getValue(baseMatrix, Matrix.MSCALE_X);
        if (displayType == c.b || baseScale <= 0f) {
            return 1f;
        } else if (displayType == c.c) {
            return Math.min(1f, 1f / baseScale);
        }
        return 1f / baseScale;
    }

    private Matrix getImageViewMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    private float getValue(Matrix matrix, int whichValue) {
        matrix.getValues(matrixValues);
        return matrixValues[whichValue];
    }

    /**
     * @return the user's zoom, 1 being the picture fitted to the view (getScale)
     */
    public float e() {
        return getValue(suppMatrix, Matrix.MSCALE_X);
    }

    /**
     * @return the largest zoom (getMaxScale)
     */
    public float b() {
        if (maxZoom == -1f) {
            final Drawable drawable = getDrawable();
            if (drawable == null || getWidth() <= 0 || getHeight() <= 0) {
                return 1f;
            }
            final float fw = (float) drawable.getIntrinsicWidth() / getWidth();
            final float fh = (float) drawable.getIntrinsicHeight() / getHeight();
            maxZoom = Math.max(1f, Math.max(fw, fh) * 4f);
        }
        return maxZoom;
    }

    /**
     * @return the smallest zoom (getMinScale)
     */
    public float c() {
        if (minZoom == -1f) {
            final float baseScale = getValue(baseMatrix, Matrix.MSCALE_X);
            if (getDrawable() == null || baseScale <= 0f) {
                return 1f;
            }
            minZoom = Math.min(1f, 1f / baseScale);
        }
        return minZoom;
    }

    public float getZoom() {
        return e();
    }

    public float getMaxZoom() {
        return b();
    }

    public float getMinZoom() {
        return c();
    }

    /**
     * Zooms to the given scale around the view's centre (zoomTo).
     */
    public void b(float scale) {
        zoomTo(scale, getWidth() / 2f, getHeight() / 2f);
    }

    /**
     * Zooms to the given scale, at most the largest zoom, around the given point, and tells a(float).
     */
    public void zoomTo(float scale, float centerX, float centerY) {
        setZoom(Math.min(scale, b()), centerX, centerY);
        a(e());
    }

    /**
     * Sets the zoom to the given scale around the given point, as a gesture goes on.
     */
    public void setZoom(float scale, float focusX, float focusY) {
        final float current = e();
        if (current <= 0f) {
            return;
        }
        final float deltaScale = scale / current;
        suppMatrix.postScale(deltaScale, deltaScale, focusX, focusY);
        setImageMatrix(getImageViewMatrix());
        center();
    }

    /**
     * Stops a scroll in progress; scrolls are applied at once here, so none is ever in progress.
     */
    public void stopScroll() {
    }

    /**
     * Stops a fling in progress; flings are applied at once here, so none is ever in progress.
     */
    public void stopFling() {
    }

    /**
     * Pans the picture, at most to its edges (scrollBy).
     */
    protected void b(float dx, float dy) {
        final RectF rect = d();
        x.set(dx, dy, 0f, 0f);
        a(rect, x);
        suppMatrix.postTranslate(x.left, x.top);
        setImageMatrix(getImageViewMatrix());
        center();
    }

    /**
     * Pans the picture, at most to its edges (scrollBy over a duration; done at once here).
     */
    protected void c(float dx, float dy) {
        b(dx, dy);
    }

    /**
     * @return the picture's bounds on the view, or null without a picture (getBitmapRect)
     */
    public RectF d() {
        final Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        bitmapRect.set(0f, 0f, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getImageViewMatrix().mapRect(bitmapRect);
        return bitmapRect;
    }

    /**
     * Limits a scroll so that the picture's edges stay on the view's edges (updateRect).
     *
     * @param bitmapRect the picture's bounds on the view
     * @param scrollRect left and top hold the scroll; changed in place
     */
    protected void a(RectF bitmapRect, RectF scrollRect) {
        if (bitmapRect == null) {
            return;
        }
        final int width = getWidth();
        final int height = getHeight();
        if (bitmapRect.top >= 0 && bitmapRect.bottom <= height) {
            scrollRect.top = 0;
        }
        if (bitmapRect.left >= 0 && bitmapRect.right <= width) {
            scrollRect.left = 0;
        }
        if (bitmapRect.top + scrollRect.top >= 0 && bitmapRect.bottom > height) {
            scrollRect.top = (int) (0 - bitmapRect.top);
        }
        if (bitmapRect.bottom + scrollRect.top <= height && bitmapRect.top < 0) {
            scrollRect.top = (int) (height - bitmapRect.bottom);
        }
        if (bitmapRect.left + scrollRect.left >= 0) {
            scrollRect.left = (int) (0 - bitmapRect.left);
        }
        if (bitmapRect.right + scrollRect.left <= width) {
            scrollRect.left = (int) (width - bitmapRect.right);
        }
    }

    /**
     * Centres a picture smaller than the view, and keeps a larger one's edges on the view's edges.
     */
    private void center() {
        final RectF rect = d();
        if (rect == null) {
            return;
        }
        final int width = getWidth();
        final int height = getHeight();
        float deltaX = 0f;
        float deltaY = 0f;
        if (rect.height() < height) {
            deltaY = (height - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < height) {
            deltaY = height - rect.bottom;
        }
        if (rect.width() < width) {
            deltaX = (width - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            deltaX = -rect.left;
        } else if (rect.right < width) {
            deltaX = width - rect.right;
        }
        if (deltaX != 0f || deltaY != 0f) {
            suppMatrix.postTranslate(deltaX, deltaY);
            setImageMatrix(getImageViewMatrix());
        }
    }
}
