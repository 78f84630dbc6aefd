/*
 * Draws a single icon-font glyph, centred and faint, behind the image of an ImageViewWithCallBack,
 * and can clip that image to a rounded rectangle. The public flags choose which glyph is drawn and
 * whether clipping happens. onDraw reads the flags on every pass, so a change shows up on the next
 * redraw. Each constructor calls initView, which creates the textPaint and color that onDraw
 * depends on.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;
import com.velbevik.util.FontUtils;

public class PositionImageView extends ImageViewWithCallBack {

    /**
     * Reused on every clipping pass so that onDraw does not allocate a rectangle per frame.
     */
    final RectF bounds = new RectF();
    /**
     * Glyph drawn when none of showDegree, showAlert or showComma is set.
     */
    public String text = "\u1003";
    public boolean showText = true;
    public boolean showBorder = true;
    public boolean showDegree;
    public boolean showAlert;
    public boolean showComma;
    public boolean clipToRound;
    protected Paint textPaint;
    private float inset;
    private float cornerRadius;
    private int overlayAlpha;
    private Paint boldPaint;
    private int color;
    private int badgeWidth;
    private int badgeHeight;
    Path clipPath = new Path();
    private int textSize;

    public PositionImageView(Context context) {
        super(context);
        initView();
    }

    public PositionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PositionImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    protected void initView() {
        // A radius of 10 px gives an inset of 5 px, so the rounded clip sits 5 px inside each
        // edge.
        cornerRadius = 10;
        inset = cornerRadius / 2;
        // In the layout editor the color is fixed to opaque white instead of being read from
        // resources.
        if (isInEditMode()) {
            color = 0xffffffff;
        } else {
            color = AppUtils.getColor(getContext(), R.color.TGLightGreyColor);
        }

        boldPaint = new Paint();
        boldPaint.setTypeface(Typeface.DEFAULT_BOLD);
        boldPaint.setAntiAlias(true);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Sizes are converted from dp so the glyph keeps its physical size across screen
        // densities; textSize is applied to textPaint below.
        badgeWidth = AppUtils.dpToPx(65, metrics);
        textSize = AppUtils.dpToPx(50, metrics);
        badgeHeight = AppUtils.dpToPx(48, metrics);
        boldPaint.setFakeBoldText(true);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);

        // The icon typeface is loaded only at runtime; in the editor textPaint keeps the default
        // typeface.
        if (!isInEditMode()) {
            Typeface tf = FontUtils.getIconTypeface(getContext());
            setIconTypeface(tf);
        }
    }

    public final void setIconTypeface(Typeface newTypeface) {
        textPaint.setTypeface(newTypeface);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Any exception while drawing goes to AppUtils.logException instead of propagating, so one
        // failed frame does not bring down the view hierarchy.
        try {
            // Flags are checked in priority order: showDegree beats showAlert, which beats
            // showComma; text is drawn only when all three are false.
            if (showText) {
                if (showDegree) {
                    drawCenteredText(canvas, "°");
                } else if (showAlert) {
                    drawCenteredText(canvas, "!");
                } else if (showComma) {
                    drawCenteredText(canvas, ",");
                } else {
                    drawCenteredText(canvas, text);
                }
            }
            // The glyph is already drawn at this point, so the clip cuts only the image drawn by
            // super.onDraw; for example, a 100x80 view clips to the rectangle from 5,5 to 95,75
            // with 10 px corners.
            if (clipToRound) {
                // rewind empties the previous path so that a resize does not stack rectangles on
                // top of each other.
                clipPath.rewind();
                int width = getWidth();
                int height = getHeight();
                bounds.left = inset;
                bounds.top = inset;
                bounds.right = width - inset;
                bounds.bottom = height - inset;
                clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
                canvas.clipPath(clipPath);
            }
            super.onDraw(canvas);
        } catch (Exception e) {
            AppUtils.logException(e, false);
        }
    }

    private void drawCenteredText(Canvas canvas, String text) {
        if (!AppUtils.isNullOrEmpty(text)) {
            final float textWidth = textPaint.measureText(text);
            // getWidth()/2 is integer division, so a width of 101 and a text width of 30 give 50 -
            // 15 = 35. ascent is negative, so with ascent -40 and descent 10 the baseline is
            // height/2 + 15, which centres the glyph vertically.
            float xpos = (getWidth() / 2) - (textWidth / 2);
            float ypos = (getHeight() / 2) - ((textPaint.descent() + textPaint.ascent()) / 2);
            textPaint.setColor(color);
            // setColor resets alpha to the color's own value, so alpha 50 of 255 has to be set
            // after it to keep the glyph faint.
            textPaint.setAlpha(50);
            // A glyph wider than the view is pinned to the left edge, and the baseline never goes
            // below the bottom edge.
            if (xpos < 0) xpos = 0;
            if (ypos > getHeight()) ypos = getHeight();
            canvas.drawText(text, xpos, ypos, textPaint);
        }
    }

    public final void setOverlayAlpha(int alpha) {
        this.overlayAlpha = alpha;
    }
}
