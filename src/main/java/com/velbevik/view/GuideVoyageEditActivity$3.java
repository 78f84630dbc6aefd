/*
 * Runnable run on the UI thread that shows a short toast with the None string on the edit activity
 * when no guides were loaded.
 */
package com.velbevik.view;

import com.depaso.euskadiguide.R;
import com.velbevik.util.GuideUtils;

final class GuideVoyageEditActivity$3 implements Runnable {
    final GuideVoyageEditActivity activity;

    GuideVoyageEditActivity$3(GuideVoyageEditActivity guidevoyageeditactivity) {
        activity = guidevoyageeditactivity;
    }

    @Override
    public final void run() {
        GuideUtils.showShortToast(activity, R.string.None);
    }
}
