/*
 * Draws a price rating of up to three units as text in two colours. setPriceLevel picks the
 * colours for the chosen mode and splits three characters into a filled string and an unfilled
 * string. onDraw paints the filled string in the on colour, then the unfilled string right after
 * it in the off colour. The TextView keeps its own three-character text in a transparent colour,
 * so the view is sized for three units while that text stays invisible.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;
import com.velbevik.util.FontUtils;

public class PriceIconTextView extends TextView {

    private Paint paint;
    private int colorOn;
    private int colorOff;
    private float dollarCount;
    private Rect textBounds = new Rect();
    private String onText = "";
    private String offText = "";
    private boolean whiteMode = true;

    public PriceIconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public PriceIconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PriceIconTextView(Context context) {
        super(context);
        initView();
    }

    /**
     * Shared by all three constructors. The paint is created only outside edit mode, so onDraw and
     * setPriceLevel skip their paint work while paint is null.
     */
    private void initView() {
        setText("jjj");
        Typeface fontToUse = FontUtils.getTypeface(getContext());
        setTypeface(fontToUse);
        setBackgroundColor(0);
        setTextColor(0);
        setWillNotDraw(false);

        if (isInEditMode()) {
            setBackgroundColor(0xffff0000);
        } else {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
            // Uses the view's own text size and typeface, so the drawn strings are as wide as the
            // invisible measured text.
            paint.setTextSize(getTextSize());
            paint.setTypeface(fontToUse);
            colorOn = AppUtils.getColor(getContext(), whiteMode ? R.color.pref_color_dollar_on_white_mode_draw : R.color.pref_color_dollar_on_draw);
            colorOff = AppUtils.getColor(getContext(), whiteMode ? R.color.pref_color_dollar_off_white_mode_draw : R.color.pref_color_dollar_off_draw);
            paint.setColor(colorOn);
            paint.setTextAlign(Paint.Align.LEFT);
        }
    }

    /**
     * Every colour passed in, including the calls in initView, is replaced by 0, which is fully
     * transparent.
     */
    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(0);
        if (paint != null && onText != null) {
            // center vertically
            int textY = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2));
            if (isInEditMode()) {
                canvas.drawText("jjj", 1, textY, paint);
            } else {
                if (dollarCount > 3) {
                    dollarCount = 3;
                }
                // A level below 1, such as 0.5, draws nothing, even though setPriceLevel put one
                // filled character in onText.
                if (dollarCount >= 1) {
                    textBounds.setEmpty();
                    paint.getTextBounds(onText, 0, onText.length(), textBounds);
                    // The advance width places the unfilled string exactly where the filled one
                    // ends.
                    float onWidth = paint.measureText(onText);
                    paint.setColor(colorOn);
                    canvas.drawText(onText, 0, textY, paint);
                    paint.setColor(colorOff);
                    canvas.drawText(offText, onWidth, textY, paint);
                }
            }
        }
    }

    /**
     * Colours are refreshed on every call. The strings are rebuilt only when the level differs
     * from the stored one.
     */
    public final void setPriceLevel(float priceLevel, boolean whiteMode) {
        this.whiteMode = whiteMode;
        if (paint != null) {
            colorOn = AppUtils.getColor(getContext(), whiteMode ? R.color.pref_color_dollar_on_white_mode_draw : R.color.pref_color_dollar_on_draw);
            colorOff = AppUtils.getColor(getContext(), whiteMode ? R.color.pref_color_dollar_off_white_mode_draw : R.color.pref_color_dollar_off_draw);
            invalidate();
        }
        if (dollarCount != priceLevel) { // new request, not refresh
            dollarCount = priceLevel;
            onText = "";
            offText = "";
            int i = 0;
            // Each whole step below the level adds a filled character, up to three, and the rest
            // go to offText. For example, level 2 gives two filled and one unfilled, 2.5 gives
            // three filled, and 0 gives three unfilled.
            while (dollarCount > i && i < 3) {
                onText += "j";
                i++;
            }
            while (i < 3) {
                offText += "j";
                i++;
            }
            setText("jjj");
            invalidate();
        }
    }
}
