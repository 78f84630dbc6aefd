package com.velbevik.view.fragment.browser;

import android.content.Context;
import android.view.View;

import com.velbevik.ActivityNavigator;
import com.velbevik.storage.StoragePaths;

final class BClosure1x1 implements View.OnClickListener {
    /**
     * Read on each click for the fragment's activity, model and subject id.
     */
    final GuideLoadTask task;

    BClosure1x1(GuideLoadTask task) {
        this.task = task;
    }

    @Override
    public final void onClick(final View view) {
        ActivityNavigator.getInstance();
        // The data directory is looked up at click time, so the base URL follows the directory
        // current then.
        ActivityNavigator.openWebViewWithBackground((Context) this.task.fragment.getActivity(), this.task.fragment.getModel().getOverviewPath(this.task.fragment.subjectId), "", "file://" + StoragePaths.getInstance(this.task.fragment.getContext()).getCurrentDataDir(this.task.fragment.getContext()) + "/files", -16777216);
    }
}
