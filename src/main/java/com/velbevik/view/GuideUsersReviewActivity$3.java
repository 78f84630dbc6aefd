/*
 * Click listener for the share button; it asks the review screen to share with action 300, which
 * shareContent turns into a link post.
 */
package com.velbevik.view;

import android.view.View;

final class GuideUsersReviewActivity$3
    implements View.OnClickListener
{

    final GuideUsersReviewActivity activity;

    public final void onClick(View view)
    {
        activity.shareToFacebook(300);
    }

    GuideUsersReviewActivity$3(GuideUsersReviewActivity guidesusersreviewactivity)
    {
        activity = guidesusersreviewactivity;
    }
}
