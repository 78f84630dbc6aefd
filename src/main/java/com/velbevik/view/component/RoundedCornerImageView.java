/*
 * Clips its image to a rectangle with 10 px rounded corners. The clip path is built once at
 * construction, rebuilt by onSizeChanged whenever the size changes, and applied in onDraw before
 * the image is drawn.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class RoundedCornerImageView extends ImageView {

    private Path clipPath;
    private int cornerRadius;

    public RoundedCornerImageView(Context context) {
        super(context);
        initView();
    }

    public RoundedCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RoundedCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    private void initView() {
        // Canvas.clipPath is not supported on hardware-accelerated canvases on older Android
        // versions, so the view draws in a software layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // At construction getWidth and getHeight are still 0, so this path is empty until
        // onSizeChanged or onDraw rebuilds it.
        updateClipPath();
    }

    private void updateClipPath() {
        cornerRadius = 10;
        clipPath = new Path();
        clipPath.addRoundRect(new RectF(0.0f, 0.0f, getWidth(), getHeight()),
                cornerRadius, cornerRadius, Path.Direction.CW);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The path is rebuilt only on a real size change, and it spans the whole view from 0,0 to
        // w,h.
        if (w != oldw || h != oldh) {
            clipPath = new Path();
            clipPath.addRoundRect(new RectF(0.0f, 0.0f, w, h),
                    cornerRadius, cornerRadius, Path.Direction.CW);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Until the view has a positive measured size, the path is rebuilt from the current size
        // on each draw.
        if (getMeasuredHeight() <= 0 || getMeasuredWidth() <= 0) {
            updateClipPath();
        }
        // The clip has to be set before super.onDraw so that the image is cut to the rounded
        // shape.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
