/*
 * Turns its StarsRatingBarWithToggleButton children into a tap-to-rate row. A tap colors every
 * child up to and including the tapped one with colorOn and stores the tapped index as the rating.
 * When a child matches the tapped id, the children after it get colorOff. setRating colors
 * children from code and, for a positive rating, detaches their click listeners so the row becomes
 * display-only. Both paths cast every child, so the layout must contain only
 * StarsRatingBarWithToggleButton children.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.depaso.euskadiguide.R;
import com.velbevik.util.AppUtils;

public class RatingBarWithView extends LinearLayout implements
        View.OnClickListener {

    private int colorOn;
    private int colorOff;
    /**
     * Stays -1 until a tap or setRating stores a value.
     */
    private float rating = -1f;

    public RatingBarWithView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            colorOn = AppUtils.getColor(getContext(), R.color.pref_color_stars_on);
            colorOff = AppUtils.getColor(getContext(), R.color.pref_color_stars_off);
        } else {
            colorOn = 0xff0000ff;
            colorOff = 0xffffff00;
        }
    }
    public RatingBarWithView(Context context) {
        super(context);

        if (!isInEditMode()) {
            colorOn = AppUtils.getColor(getContext(), R.color.pref_color_stars_on);
            colorOff = AppUtils.getColor(getContext(), R.color.pref_color_stars_off);
        } else {
            colorOn = 0xff0000ff;
            colorOff = 0xffffff00;
        }
    }

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();
        int myViewCount = this.getChildCount();
        for (int i = 0; i < myViewCount; i++) {
            View theView = this.getChildAt(i);
            // Only this type gets the listener; onClick ignores clicks from any other view.
            if(theView instanceof StarsRatingBarWithToggleButton )  {
                ((StarsRatingBarWithToggleButton) theView).setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(!(v instanceof StarsRatingBarWithToggleButton)) {
            return;
        }
        // The first loop colors children on until it reaches the one whose id equals the tapped
        // view's id, and that child's 0-based index becomes the rating. With five children,
        // tapping the third colors 0-2 on and sets rating to 2; the second loop then turns 3 and 4
        // off.
        int i = 0;
        int myViewCount = this.getChildCount();
        boolean lockColor = false;
        while (i < myViewCount) {
            View theView = this.getChildAt(i);
            ((StarsRatingBarWithToggleButton) theView)
                    .setTextColor(colorOn);

            // Matching is by id, so children need distinct ids; if ids repeat, the first match
            // wins.
            if ((theView.getId() == v.getId())) {
                lockColor = true;
                rating = i;
                break;
            }
            i++;
        }
        // Steps past the tapped child. If no id matched, i is already past the count and lockColor
        // is false, so nothing is turned off and rating keeps its old value.
        i++;
        while (i < myViewCount) {
            if (lockColor) {
                mergeColorOff(i);
            }
            i++;
        }
    }

    private void mergeColorOff(int i) {
        View theView;
        theView = this.getChildAt(i);
        ((StarsRatingBarWithToggleButton) theView)
                .setTextColor(colorOff);
    }

    public final float getRating() {
        return rating;
    }

    public final void setRating(float rating) {
        // getRating later returns this raw value, even if it is negative; only the local copy is
        // clamped to 0.
        this.rating = rating;
        if (rating < 0f) {
            rating = 0f;
        }
        int i = 0;
        int myViewCount = this.getChildCount();
        // The cast truncates, so 3.7 colors the first 3 children.
        int starsSelected = (int) rating;
        while (i < myViewCount) {
            StarsRatingBarWithToggleButton theStar = (StarsRatingBarWithToggleButton) this.getChildAt(i);
            // Any positive rating removes each child's click listener, so taps no longer change
            // the rating; 0 or a negative value leaves the children clickable.
            if (rating > 0
                    && rating > -1)
                theStar.setOnClickListener(null);
            if (rating > -1f) {
                // Children at or past starsSelected keep whatever color they already had.
                if (i < starsSelected) {
                    theStar.setTextColor(colorOn);
                }
            }
            i++;
        }


    }
}
