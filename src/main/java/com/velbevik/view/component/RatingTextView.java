/*
 * Shows a 0 to 5 rating as one row of font glyphs in two colors: a filled run in colorOn followed
 * by an empty run in colorOff. TextView's own text is made fully transparent but kept equal to the
 * combined glyph string, so measuring and layout follow the glyphs. onDraw paints the two runs
 * itself with a separate Paint. setRating rebuilds both strings and requests the redraw.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;
import com.velbevik.util.FontUtils;

public class RatingTextView extends TextView {

    /**
     * Starts at -1, so the first setRating with any value other than -1 rebuilds the strings.
     */
    private float rating = -1f;
    private String filledStars = "";
    private String emptyStars = "";
    private Paint paint;
    public boolean drawEnabled = true;
    private int colorOn;
    private int colorOff;
    private boolean starWhite = true;

    public RatingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public RatingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RatingTextView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        // Initial text, so the view measures a row of glyphs before any rating is set.
        setText("aaaaa");
        Typeface fontToUse = FontUtils.getTypeface(getContext());
        setTypeface(fontToUse);
        setBackgroundColor(0);
        // Text color 0 hides what TextView draws itself; the visible glyphs come from onDraw.
        setTextColor(0);
        setWillNotDraw(false);

        if (isInEditMode()) {
            setBackgroundColor(0xffff0000);
        } else {
            // paint exists only outside the layout editor, which is why onDraw checks it for null.
            paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
            paint.setAntiAlias(true);
            // Text size is copied once here, so a later setTextSize does not change the painted
            // glyphs.
            paint.setTextSize(getTextSize());
            paint.setTypeface(fontToUse);
            colorOn = AppUtils.getColor(getContext(), R.color.pref_color_stars_on);
            colorOff = AppUtils.getColor(getContext(), R.color.pref_color_stars_off);
            paint.setColor(colorOn);
            paint.setTextAlign(Paint.Align.LEFT);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // Every call, including the ones in initView, leaves the background transparent whatever
        // color is passed.
        super.setBackgroundColor(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (drawEnabled) {
            canvas.drawColor(0);
            if (paint != null && filledStars != null) {
                // Baseline for vertical centring: half the measured height minus the midpoint of
                // descent and ascent, which is negative when ascent outweighs descent, so the
                // baseline lands below the middle.
                int textY = (int) (((getMeasuredHeight() >> 1) - (paint.descent() + paint.ascent()) / 2));
                if (isInEditMode()) {
                    canvas.drawText("aaa", 1, textY, paint);
                } else {
                    // The empty run starts where the filled run ends, measured with the same
                    // paint, so the two runs join with no gap.
                    float onWidth = paint.measureText(filledStars);
                    paint.setColor(colorOn);
                    canvas.drawText(filledStars, 0, textY, paint);
                    paint.setColor(colorOff);
                    canvas.drawText(emptyStars, onWidth, textY, paint);
                }
            }
        }
    }

    /**
     * @param rating 0f..5f
     */
    public final void setRating(float rating, boolean newStarWhite) {
        starWhite = newStarWhite;
        // The argument is compared with the stored, clamped value; an equal value only updates
        // starWhite and visibility.
        if (this.rating != rating) { // new request, not refresh
            this.rating = rating;
            // Clamped to 0..5 so that at most five whole units are built.
            if (this.rating > 5) {
                this.rating = 5;
            }
            if (this.rating < 0) {
                this.rating = 0;
            }
            filledStars = "";
            emptyStars = "";
            // Example for 3.5: i = 3 gives filled "666"; the 0.5 fraction adds "P" to filled and
            // "a" to empty and raises i to 4; the last loop adds one "6", so empty becomes "a6". A
            // rating of 5 gives "66666" and an empty string, and 0 gives an empty filled run and
            // "66666".
            float fractionalRating = this.rating;
            int i = (int) fractionalRating;
            int count = i;

            while (count > 0) {
                filledStars += "6";
                count--;
            }
            fractionalRating -= i;
            if (fractionalRating > 0 && fractionalRating < 1) {
                filledStars += "P";
                emptyStars += "a";
                i++;
            }

            if (i < 5) {
                while (i < 5) {
                    emptyStars += "6";
                    i++;
                }

            }
            // The TextView text mirrors the painted glyphs so that the view measures to their
            // width.
            setText(filledStars + emptyStars);
            invalidate();
        }
        // Runs on every call, so setRating also makes a hidden view visible even when the rating
        // is unchanged.
        setVisibility(View.VISIBLE);
    }

}
