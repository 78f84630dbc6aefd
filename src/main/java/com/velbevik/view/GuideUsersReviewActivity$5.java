/*
 * Holds only a reference to the review screen and defines no behavior.
 */
package com.velbevik.view;

final class GuideUsersReviewActivity$5
 {
    final GuideUsersReviewActivity activity;

    GuideUsersReviewActivity$5(GuideUsersReviewActivity guidesusersreviewactivity)
    {
        activity = guidesusersreviewactivity;
    }
}
