/*
 * Handles taps on the tour container by opening the pass tour list for the subject of the fragment
 * held by the GuideLoadTask.
 */
package com.velbevik.view.fragment.browser;

import android.view.View;

import com.velbevik.ActivityNavigator;

final class PhotoClickListener implements View.OnClickListener {
    final GuideLoadTask task;

    PhotoClickListener(final GuideLoadTask task) {
        this.task = task;
    }

    @Override
    public final void onClick(final View v) {
        ActivityNavigator.getInstance().openPassTourList(task.fragment.subjectId, task.fragment.getActivity());
    }
}
