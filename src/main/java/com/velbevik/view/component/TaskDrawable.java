package com.velbevik.view.component;

import android.graphics.drawable.ColorDrawable;

import java.lang.ref.WeakReference;

// Transparent drawable that keeps a weak link to the task loading the view's image
final class TaskDrawable extends ColorDrawable {

	// Task associated with this drawable.
	private final WeakReference<ImageLoadTask> taskRef;

	public TaskDrawable(ImageLoadTask loadTask) {
		super(0);
		taskRef = new WeakReference<ImageLoadTask>(loadTask);
	}

	public ImageLoadTask getTask() {
		return taskRef.get();
	}
}
