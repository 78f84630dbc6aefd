/*
 * Click listener that sends the user from the guide voyage activity to the travel settings screen
 * through the ActivityNavigator singleton.
 */
package com.velbevik.view;

import android.app.Activity;
import android.view.View;

import com.velbevik.ActivityNavigator;

final class GuideVoyageActivityClosure8 implements android.view.View.OnClickListener {
    final GuideVoyageActivity activity;

    GuideVoyageActivityClosure8(GuideVoyageActivity guidevoyageactivity) {
        activity = guidevoyageactivity;
    }

    @Override
    public final void onClick(View view) {
        ActivityNavigator.getInstance().openTravelSettings((Activity) activity);
    }
}
