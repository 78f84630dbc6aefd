/*
 * Click listener used by both the write and edit review buttons; it opens the rate-review screen
 * for the activity's poiId with both flags true.
 */
package com.velbevik.view;

import android.view.View;

import com.velbevik.ActivityNavigator;

final class GuideUsersReviewActivity$4
    implements View.OnClickListener
{

    final GuideUsersReviewActivity activity;

    public final void onClick(View view)
    {
        ActivityNavigator.getInstance();
        ActivityNavigator.openRateReview(activity, activity.poiId, true, true);
    }

    GuideUsersReviewActivity$4(GuideUsersReviewActivity guidesusersreviewactivity)
    {
        activity = guidesusersreviewactivity;
    }
}
