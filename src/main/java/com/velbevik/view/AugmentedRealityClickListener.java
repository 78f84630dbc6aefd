package com.velbevik.view;

import android.view.View;
import android.widget.TextView;

/**
 * Selects the subject of a subject button of the augmented reality screen
 */
final class AugmentedRealityClickListener implements View.OnClickListener {
	final AugmentedRealityActivity activity;
	final int subjectId;

	AugmentedRealityClickListener(AugmentedRealityActivity activity, int subjectId) {
		this.activity = activity;
		this.subjectId = subjectId;
	}

	@Override
	public final void onClick(View view) {
		if (!activity.isFinishing()) {
			activity.selectSubject(subjectId, (TextView) view);
		}
	}
}
